/*
 * Reads six string extras from one fixed Intent and caches them, so callers can tell whether the
 * intent carries something not yet handled. isNewRequest compares the extras with the cache
 * without changing it. getRequestBundle refreshes the cache and then copies it into a new Bundle.
 * Any extra that is present therefore makes isNewRequest true until getRequestBundle has run once;
 * after that, it is true only if the extras of the same Intent object change.
 */
package com.velsatec.aviation.services.venue

import android.content.Intent
import android.os.Bundle

/**
 * IntentRequestManager class is reponsible of managing intent request data send by CE Venue app.
 * It retrieves the information : { mediaId, requestId, mediaType, position, playWhenReady, looping}
 * bundles these information into class member fields
 */
class IntentRequestManager(private val intent: Intent) {

    /**
     * Cached values start null and are only ever replaced by non-null extras, so once set they
     * never go back to null.
     */
    private var mRequestMediaId: String? = null
    private var mRequestMediaType: String? = null
    private var mRequestId: String? = null
    private var mRequestPosition: String? = null

    private var mRequestPlayWhenReady: String? = null
    private var mRequestLoop: String? = null

    /**
     * True only when media_id exists and is not empty; the other extras are not checked, so a
     * request without a media type still passes.
     */
    fun isRequestValid(): Boolean {
        val mediaId = intent.getStringExtra("media_id")
        return !(mediaId == null || mediaId.isEmpty())
    }

    /**
     * An extra that is present counts as new when it differs from its cached value, ignoring case;
     * an absent extra never does. For example, cached request_id "R1" with extra "r1" gives false,
     * while extra "R2" gives true.
     */
    fun isNewRequest(): Boolean {
        var newRequest = false

        // Check RequestID
        val requestId = intent.getStringExtra("request_id")
        if (requestId != null) {
            if (!requestId.equals(mRequestId, ignoreCase = true)) {
                newRequest = true
            }
        }

        // Check MediaID
        val mediaId = intent.getStringExtra("media_id")
        if (mediaId != null) {
            if (!mediaId.equals(mRequestMediaId, ignoreCase = true)) {
                newRequest = true
            }
        }

        // Check MediaType
        val mediaType = intent.getStringExtra("media_type")
        if (mediaType != null) {
            if (!mediaType.equals(mRequestMediaType, ignoreCase = true)) {
                newRequest = true
            }
        }

        // Check position
        val position = intent.getStringExtra("position")
        if (position != null) {
            if (!position.equals(mRequestPosition, ignoreCase = true)) {
                newRequest = true
            }
        }

        // Check playWhenReady
        val playWhenReady = intent.getStringExtra("play_when_ready")
        if (playWhenReady != null) {
            if (!playWhenReady.equals(mRequestPlayWhenReady, ignoreCase = true)) {
                newRequest = true
            }
        }

        // Check Loop
        val loop = intent.getStringExtra("loop")
        if (loop != null) {
            if (!loop.equals(mRequestLoop, ignoreCase = true)) {
                newRequest = true
            }
        }

        return newRequest
    }

    /**
     * A missing extra keeps the last known value, and a change only in letter case keeps the old
     * spelling: cached "Video" with extra "VIDEO" stays "Video".
     */
    private fun retrieveRequestExtras() {
        // MEDIA ID
        val mediaId = intent.getStringExtra("media_id")
        if (mediaId != null) {
            if (!mediaId.equals(mRequestMediaId, ignoreCase = true)) {
                mRequestMediaId = mediaId
            }
        }

        // MEDIA TYPE
        val mediaType = intent.getStringExtra("media_type")
        if (mediaType != null) {
            if (!mediaType.equals(mRequestMediaType, ignoreCase = true)) {
                mRequestMediaType = mediaType
            }
        }

        // REQUEST ID
        val requestId = intent.getStringExtra("request_id")
        if (requestId != null) {
            if (!requestId.equals(mRequestId, ignoreCase = true)) {
                mRequestId = requestId
            }
        }

        // Check position
        val position = intent.getStringExtra("position")
        if (position != null) {
            if (!position.equals(mRequestPosition, ignoreCase = true)) {
                mRequestPosition = position
            }
        }

        // Check playWhenReady
        val playWhenReady = intent.getStringExtra("play_when_ready")
        if (playWhenReady != null) {
            if (!playWhenReady.equals(mRequestPlayWhenReady, ignoreCase = true)) {
                mRequestPlayWhenReady = playWhenReady
            }
        }

        // Check Loop
        val loop = intent.getStringExtra("loop")
        if (loop != null) {
            if (!loop.equals(mRequestLoop, ignoreCase = true)) {
                mRequestLoop = loop
            }
        }
    }

    fun getRequestBundle(): Bundle {
        val bundle = Bundle()
        // Refreshing first merges the current extras over the older cache, so isNewRequest returns
        // false afterwards for the same extras.
        retrieveRequestExtras()

        // A field still null is left out, so the receiver sees an absent key rather than a null
        // value.
        if (mRequestMediaId != null) {
            bundle.putString("media_id", mRequestMediaId)
        }

        if (mRequestMediaType != null) {
            bundle.putString("media_type", mRequestMediaType)
        }

        if (mRequestId != null) {
            bundle.putString("request_id", mRequestId)
        }

        if (mRequestPosition != null) {
            bundle.putString("position", mRequestPosition)
        }

        if (mRequestPlayWhenReady != null) {
            bundle.putString("play_when_ready", mRequestPlayWhenReady)
        }

        if (mRequestLoop != null) {
            bundle.putString("loop", mRequestLoop)
        }
        return bundle
    }

}

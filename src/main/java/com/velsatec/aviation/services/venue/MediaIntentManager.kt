/*
 * Turns an incoming media Intent into a MediaRequest and resolves the requested media of type T
 * through the supplied MediaIntentReceiverBuilder. It then keeps the Venue now-playing state (app
 * status, player state, active media key and playlist metadata) in step by publishing it through a
 * MediaReceiverManager. initialize must run first so that a request exists;
 * initPlayingStatusAndPublish then stores the manager, takes its now-playing data and publishes
 * everything. The later methods edit that same now-playing object and publish it again, and they
 * have nothing to publish until both steps have run. mCurrentMediaData holds the media that
 * doMediaAction passes back to the builder.
 */
package com.velsatec.aviation.services.venue

import android.content.Intent

import com.velsatec.aviation.model.MediaRequest
import com.galtebex.venueapplibrary.share.media.message.MediaKey
import com.galtebex.venueapplibrary.share.media.message.MediaMetadata
import com.galtebex.venueapplibrary.share.media.message.MediaPlayerState
import com.galtebex.venueapplibrary.share.media.message.MediaReceiverState
import com.galtebex.venueapplibrary.share.media.message.MediaType
import com.galtebex.venueapplibrary.share.media.message.NowPlayingAppStatus
import com.galtebex.venueapplibrary.share.media.message.NowPlayingMediaData
import com.galtebex.venueapplibrary.share.media.message.PlaylistMetadata
import com.galtebex.venueapplibrary.share.media.receiver.MediaReceiverManager

import timber.log.Timber

/**
 * MediaIntentManager  class is responsible of managing media interactions and Intent extra data
 * sent by the CE-Venue app.
 * This class is designed to provide generic management of video and music media interactions.
 *
 *  @param T generic type of the media content.
 *
 */
class MediaIntentManager<T>(private val mediaIntentReceiverBuilder: MediaIntentReceiverBuilder<T>) {

    private var mMediaReceiverManager: MediaReceiverManager? = null
    private var mNowPlayingMediaData: NowPlayingMediaData? = null
    private var mMediaMetadata: MediaMetadata? = null

    /**
     * Snapshot of the last published playlist; it starts empty, so a first playlist that is also
     * empty is not treated as a change.
     */
    private var mPrevPlayList: Array<PlaylistMetadata> = arrayOf()

    private var mMediaRequest: MediaRequest? = null
    private var mCurrentMediaData: T? = null

    fun initialize(intent: Intent?) {
        if (intent != null) {
            val requestId = intent.getStringExtra("request_id")
            val mediaId = intent.getStringExtra("media_id")
            val mediaType = intent.getStringExtra("media_type")

            Timber.d("Get requestId: $requestId - mediaId: $mediaId - mediaType: $mediaType")

            // A missing or empty position defaults to 0; any other text goes through toLong, which
            // throws NumberFormatException for non-numeric input such as "12s".
            val startPosition = intent.getStringExtra("position")?.let {
                if (it.isNotEmpty()) it.toLong() else 0L
            } ?: 0L

            // A missing or empty value means play at once; otherwise toBoolean is true only for
            // "true" in any case, so "yes" or "1" become false.
            val playWhenReady = intent.getStringExtra("play_when_ready")?.let {
                if (it.isNotEmpty()) it.toBoolean() else true
            } ?: true

            val loop = intent.getStringExtra("loop")?.let {
                if (it.isNotEmpty()) it.toBoolean() else false
            } ?: false

            // Both id and type are required; if either is missing, no request is built and the
            // earlier mMediaRequest and mCurrentMediaData stay as they were. A null request id is
            // allowed.
            if (mediaId != null && mediaType != null) {
                val mediaRequest = MediaRequest(requestId = requestId,
                        mediaId = mediaId,
                        mediaType = mediaType,
                        position = startPosition,
                        playWhenReady = playWhenReady,
                        loop = loop)

                Timber.i("Request id : %s", requestId)
                // Retrieve current media data
                mCurrentMediaData = mediaIntentReceiverBuilder.retrieveMediaData(mediaRequest)
                mCurrentMediaData?.apply {
                    Timber.i("Metadata of current media: $this")
                } ?: run {
                    Timber.e("Unable to retrieve the requested media: $requestId")
                }

                mMediaRequest = mediaRequest
            }
        } else {
            Timber.e("Unable to get the intent")
        }
    }

    fun initPlayingStatusAndPublish(mediaReceiverManager: MediaReceiverManager?) {
        mMediaReceiverManager = mediaReceiverManager
        // The manager is stored even when it is null or no request exists, but status is only
        // built and published when both are present. The elvis branch only logs, because also
        // returns the non-null manager.
        mMediaRequest?.also { mediaRequest ->

            mMediaReceiverManager?.also {
                mMediaReceiverManager?.setDefaults()

                mNowPlayingMediaData = mMediaReceiverManager?.nowPlayingData

                Timber.i("Init playing status")

                val nowPlayingAppStatus = NowPlayingAppStatus(
                        mediaRequest.requestId,
                        "com.example.mediareceiver",
                        "group.com.example.venue.Receiver",
                        MediaReceiverState.READY)
                nowPlayingAppStatus.setResult(mediaRequest.mediaType, mediaRequest.mediaId)

                mMediaReceiverManager?.setNowPlayingAppStatus(nowPlayingAppStatus)
                mNowPlayingMediaData?.setMediaPlayerState(MediaPlayerState.IDLE)
                mNowPlayingMediaData?.setActiveMediaKey(MediaKey(mediaRequest.mediaType, mediaRequest.mediaId).also {
                    it.mediaMetadataIndex = mediaIntentReceiverBuilder.defineMediaMetadataIndex(mediaRequest)
                })

                if (mNowPlayingMediaData?.mediaMetadata == null) {
                    // No metadata yet: build it from the request's playlist
                    val metadata = MediaMetadata(MediaType.fromString(mediaRequest.mediaType))
                    metadata.playlist = mediaIntentReceiverBuilder.buildMediaMetadataPlayList(mediaRequest)
                    mNowPlayingMediaData?.mediaMetadata = metadata
                }

                mMediaReceiverManager?.nowPlayingData = mNowPlayingMediaData
                mMediaReceiverManager?.publishAll()
            } ?: Timber.e("Media Receiver Manager is null. Cannot update status to Venue.")
        }
    }

    /**
     * Clears only the local now-playing object without publishing, so the change reaches Venue
     * with the next publish call.
     */
    fun deleteActiveMedia() {
        mNowPlayingMediaData?.setActiveMediaKey(null)
        mNowPlayingMediaData?.mediaMetadata = null
    }

    fun updatePlayingStatusAndPublish(mediaPlayerState: MediaPlayerState) {
        Timber.i("Update media player state: ${mediaPlayerState.message}")
        mNowPlayingMediaData?.setMediaPlayerState(mediaPlayerState)

        mMediaReceiverManager?.nowPlayingData = mNowPlayingMediaData

        mMediaReceiverManager?.publishChanges()
    }

    /**
     * The active key is set only when a request exists, but the publish and the mCurrentMediaData
     * update always run. A null mediaMetadata therefore clears the media that doMediaAction uses.
     */
    fun defineMediaKeyAndPublish(mediaIndex: MediaIndex<T>) {
        Timber.i("Update media key: ${mediaIndex.mediaMetadata} at ${mediaIndex.index}")
        mMediaRequest?.also { request ->
            mNowPlayingMediaData?.setActiveMediaKey(MediaKey(request.mediaType, mediaIndex.mediaId).also {
                it.mediaMetadataIndex = mediaIndex.index
            })
        }

        mMediaReceiverManager?.nowPlayingData = mNowPlayingMediaData

        mMediaReceiverManager?.publishChanges()

        mCurrentMediaData = mediaIndex.mediaMetadata
    }

    /**
     * Same steps as defineMediaKeyAndPublish, but sends through publishAll instead of
     * publishChanges.
     */
    fun defineMediaKeyAndPublishAll(mediaIndex: MediaIndex<T>) {
        mMediaRequest?.also { request ->
            mNowPlayingMediaData?.setActiveMediaKey(MediaKey(request.mediaType, mediaIndex.mediaId).also {
                it.mediaMetadataIndex = mediaIndex.index
            })
        }

        mMediaReceiverManager?.nowPlayingData = mNowPlayingMediaData

        mMediaReceiverManager?.publishAll()

        mCurrentMediaData = mediaIndex.mediaMetadata
    }

    /**
     * Publishes only when the rebuilt playlist differs from the last published one. In that case
     * mCurrentMediaData takes mediaIndex's media, or null when no index is passed.
     */
    fun defineNewMediaListAndPublish(mediaIndex: MediaIndex<T>? = null) {
            mMediaRequest?.also { request ->
                val metadata = MediaMetadata(MediaType.fromString(request.mediaType))
                metadata.playlist = mediaIntentReceiverBuilder.buildMediaMetadataPlayList(request)
                if (isPlayListDifferent(mPrevPlayList, metadata.playlist)) {
                    Timber.i("Update media playlist. Old size: ${mPrevPlayList.size} New size: ${metadata.playlist.size}")
                    // copyOf keeps a separate array, so the snapshot does not share the array
                    // stored in the new metadata.
                    mPrevPlayList = metadata.playlist.copyOf()

                    mNowPlayingMediaData?.mediaMetadata = metadata

                    mMediaReceiverManager?.nowPlayingData = mNowPlayingMediaData

                    mMediaReceiverManager?.publishChanges()

                    mCurrentMediaData = mediaIndex?.mediaMetadata
                }
            }
    }

    /**
     * The size check comes first, which also keeps indexing newPlaylist in range; items are then
     * compared by title only. [A, B] against [A, C] differs, while [A, B] against [A, B] with
     * other fields changed does not.
     */
    fun isPlayListDifferent(prevPlaylist: Array<PlaylistMetadata> , newPlaylist: Array<PlaylistMetadata>): Boolean {
        return (prevPlaylist.size != newPlaylist.size) || prevPlaylist.indices.any { prevPlaylist[it].title != newPlaylist[it].title }
    }


    fun doMediaAction() {
        mCurrentMediaData?.also {
            mediaIntentReceiverBuilder.mediaAction(it)
        }
    }

    fun isMediaReceiverManagerInitialized(): Boolean = (mMediaReceiverManager != null)

    /**
     * Pairs a media item with its playlist position; index -1 and a null item both mean unset, as
     * isEmpty checks.
     */
    class MediaIndex<T> {
        var mediaMetadata: T? = null
        var index: Int = -1

        // Built from the item's toString, so a null item yields the text "null".
        val mediaId: String
            get() {
                return mediaMetadata.toString()
            }

        fun isEmpty():Boolean {
            return (mediaMetadata == null || index == -1)
        }
    }
}

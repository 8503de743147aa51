/*
 * Exposes two JavaScript-callable methods to web content that forward to the media controller
 * singleton: one hides the share view, the other applies the share with the request's arguments.
 */
package com.galtebex.venueapplibrary.share.media.controller;

import android.webkit.JavascriptInterface;

import com.galtebex.venueapplibrary.hybridbridge.BaseMessenger;
import com.galtebex.venueapplibrary.hybridbridge.IVenueHybridClient;
import com.galtebex.venueapplibrary.hybridbridge.message.JsRequest;

public class MediaControllerMessenger extends BaseMessenger {

    /**
     * Bound once when the messenger is built, so every bridge call goes to the same manager
     * instance.
     */
    private MediaControllerManager mMediaControllerManager = MediaControllerManager.getInstance();

    private static MediaControllerMessenger sMediaControllerMessenger;

    /**
     * Synchronized so concurrent first calls create only one messenger; the router passed on any
     * later call is ignored.
     */
    public static synchronized MediaControllerMessenger getInstance(IVenueHybridClient router) {
        if (sMediaControllerMessenger == null) {
            sMediaControllerMessenger = new MediaControllerMessenger(router);
        }
        return sMediaControllerMessenger;
    }

    private MediaControllerMessenger(IVenueHybridClient router) {
        super(router);
    }

    @JavascriptInterface
    public void closeMediaShare(JsRequest request) {
        mMediaControllerManager.hide();
    }

    @JavascriptInterface
    public void applyMediaShare(JsRequest request) {
        mMediaControllerManager.applyMediaShare(request.arguments);
    }
}

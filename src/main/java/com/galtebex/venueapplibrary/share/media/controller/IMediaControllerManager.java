/*
 * Declares the contract for a media-share controller. It covers adding and removing three kinds of
 * listener, checking whether sharing is allowed or a receiver can take a given media item, and
 * sending a ShareRequest. It also covers moving to a named page and reading the current receiver
 * statuses. Two nested callback interfaces report destination-info updates and, for controller
 * listeners, the closing of a share and receiver status changes.
 */
package com.galtebex.venueapplibrary.share.media.controller;

import com.galtebex.venueapplibrary.common.MediaShareListener;
import com.galtebex.venueapplibrary.common.MediaShareListenerForAudio;
import com.galtebex.venueapplibrary.share.media.message.MediaType;
import com.galtebex.venueapplibrary.share.media.receiver.MediaReceiverStatus;

import java.util.List;

public interface IMediaControllerManager {

    boolean isPA();

    void addMediaControllerListener(MediaControllerListener listener);

    void removeMediaControllerListener(MediaControllerListener listener);

    void addMediaShareListener(MediaShareListener listener);

    void removeMediaShareListener(MediaShareListener listener);

    boolean isReceiverAvailableForMedia(MediaType mediaType, String mediaId);

    boolean isMediaShareAllowed();

    public interface DestinationInfoListener {
        void onDestinationInfoUpdatedEvent();
    }

    public void shareMedia(ShareRequest request);

    void addMediaShareForAudioListener(MediaShareListenerForAudio mediaShareListener);

    void removeMediaShareForAudioListener(MediaShareListenerForAudio listener);

    void gotoPage(String pageName);

    List<MediaReceiverStatus> getMediaReceiverStatus();

    public interface MediaControllerListener {
        /**
         * Cause codes passed to onMediaShareClosed; fields in an interface are implicitly public,
         * static and final.
         */
        final int CAUSE_USER_APPLY = 1;
        final int CAUSE_USER_CANCEL = 2;
        final int CAUSE_SYSTEM_CANCEL = 3;

        void onMediaShareClosed(int cause, String[] appConfigKeys);

        void onMediaReceiverStatusChange(MediaReceiverStatus status);
    }
}

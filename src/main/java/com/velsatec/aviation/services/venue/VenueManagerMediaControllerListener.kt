/*
 * Logs media share closure and receiver status changes without acting on them.
 */
package com.velsatec.aviation.services.venue

import com.galtebex.venueapplibrary.share.media.controller.IMediaControllerManager
import com.galtebex.venueapplibrary.share.media.receiver.MediaReceiverStatus
import timber.log.Timber

class VenueManagerMediaControllerListener : IMediaControllerManager.MediaControllerListener {

    override fun onMediaShareClosed(cause: Int, selectedReceiverId: Array<out String>?) {
        Timber.i("Media share closed: cause: $cause selectedReceiverId: $selectedReceiverId")
    }


    /**
     * Unlike the other venue listeners, this class holds no VenueManager, so status changes reach
     * no app listener.
     */
    override fun onMediaReceiverStatusChange(newReceiverStatus: MediaReceiverStatus) {
        Timber.i("Received new media status: $newReceiverStatus")
    }

}

/*
 * Translates remote command messages into media controller calls. On the UI thread, each msgId
 * string is matched to one venueMediaControllerListener method, and the value is passed on only
 * for "jump" and "jump_init_play". Unknown or null ids fall through the when and do nothing. If
 * mActivity or the listener is null, the command is dropped after logging.
 */
package com.velsatec.aviation.services.venue

import com.galtebex.venueapplibrary.common.MessageListener
import timber.log.Timber

/**
 * Internal, so only code in this module can create it. It reads mActivity and
 * venueMediaControllerListener from VenueManager as each message arrives, so a listener set later
 * takes effect from the next message.
 */
internal class VenueManagerMessageListener(private val venueManager: VenueManager) : MessageListener {

    override fun onMessage(msgId: String?, value: String?) {
        Timber.i("Received Command: $msgId Value: $value")
        venueManager.mActivity?.runOnUiThread {
            // Matching is exact and case-sensitive: "nav_up" calls navigationUpMedia, while
            // "NAV_UP" matches nothing. Every id except "jump" and "jump_init_play" ignores value;
            // those two assert it is non-null.
            when (msgId) {
                "set_language" -> venueManager.venueMediaControllerListener?.setLanguageMedia()
                "jump_init_play" -> venueManager.venueMediaControllerListener?.jumpAndInitPlay(value!!)
                "nav_up" -> venueManager.venueMediaControllerListener?.navigationUpMedia()
                "exit" -> venueManager.venueMediaControllerListener?.exitMedia()
                "jump" -> venueManager.venueMediaControllerListener?.jumpMedia(value!!)
                "loop" -> venueManager.venueMediaControllerListener?.loopMedia()
                "menu" -> venueManager.venueMediaControllerListener?.menuMedia()
                "next" -> venueManager.venueMediaControllerListener?.nextMedia()
                "play" -> venueManager.venueMediaControllerListener?.playMedia()
                "prev" -> venueManager.venueMediaControllerListener?.previousMedia()
                "seek" -> venueManager.venueMediaControllerListener?.seekMedia()
                "pause" -> venueManager.venueMediaControllerListener?.pauseMedia()
                "nav_right" -> venueManager.venueMediaControllerListener?.navigationRightMedia()
                "nav_select" -> venueManager.venueMediaControllerListener?.navigationSelectMedia()
                "shuffle" -> venueManager.venueMediaControllerListener?.shuffleMedia()
                "nav_down" -> venueManager.venueMediaControllerListener?.navigationDownMedia()
                "nav_left" -> venueManager.venueMediaControllerListener?.navigationLeftMedia()
                "skip_back" -> venueManager.venueMediaControllerListener?.skipBackMedia()
                "skip_fwd" -> venueManager.venueMediaControllerListener?.skipForwardMedia()
            }
        }
    }

}

/*
 * Media-control callbacks for navigation, playback, seeking, shuffle, loop and sharing; all but
 * three have empty default bodies, so implementers override only what they need.
 */
package com.velsatec.aviation.services.venue.listeners

interface VenueMediaControllerListener {
    fun setLanguageMedia(){}
    fun jumpMedia(mediaName : String ){}
    fun jumpAndInitPlay(mediaName: String){}
    fun navigationSelectMedia(){}
    fun menuMedia(){}
    fun navigationLeftMedia(){}
    fun navigationUpMedia(){}
    fun navigationDownMedia(){}
    fun navigationRightMedia(){}
    /**
     * exitMedia, playMedia and pauseMedia have no body, so every implementer must define them.
     */
    fun exitMedia()
    fun skipBackMedia(){}
    fun skipForwardMedia(){}
    fun seekMedia(){}
    fun previousMedia(){}
    fun nextMedia(){}
    fun playMedia()
    fun pauseMedia()
    fun shuffleMedia(){}
    fun loopMedia(){}
    fun mediaSharedAllowedChange(mediaSharedIsAllowed : Boolean){}
}

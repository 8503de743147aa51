package com.velsatec.aviation.services.venue

import com.velsatec.aviation.model.MediaRequest
import com.galtebex.venueapplibrary.share.media.message.PlaylistMetadata

/**
 * Interface that defines specific process to manage Media CE-Venue interactions
 *
 * @param <T> Generic type for Media Content.
 */
interface MediaIntentReceiverBuilder<T> {

    /**
     * Retrieve media data<T> according the MediaRequest object that contains all the information
     * retrieved from the Intent's extras.
     *
     * @param mediaRequest
     */
    fun retrieveMediaData(mediaRequest: MediaRequest): T?

    /**
     * Execute action the media interactions.
     *
     * @param mediaData generic Media <T> data
     */
    fun mediaAction(mediaData: T?)

    /**
     * Create all PlaylistMetadata to define the MetadataMedia.
     * The MetadataMedia is sent to the Venue App.
     *
     * @param mediaRequest
     */
    fun buildMediaMetadataPlayList(mediaRequest: MediaRequest): Array<PlaylistMetadata?>

    /**
     * Define the index of the actual Media in the playlist array according to the MediaId in MediaReqest object.
     *
     * @param mediaRequest
     */
    fun defineMediaMetadataIndex(mediaRequest: MediaRequest): Int
}

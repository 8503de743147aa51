/*
 * Adds nothing to its base class; it only passes the hybrid client to the superclass constructor.
 */
package com.galtebex.venueapplibrary.venuehome;

import com.galtebex.venueapplibrary.hybridbridge.BaseMessenger;
import com.galtebex.venueapplibrary.hybridbridge.IVenueHybridClient;

public class VenueHomeMessenger extends BaseMessenger {
    public VenueHomeMessenger(IVenueHybridClient client) {
        super(client);
    }
}

package com.galtebex.venueapplibrary.venuehome;

import com.galtebex.venueapplibrary.hybridbridge.BaseMessenger;
import com.galtebex.venueapplibrary.hybridbridge.IVenueHybridClient;

/**
 * Bridge between the Venue Home page and native code: the page uses the actions that every
 * {@link BaseMessenger} answers (launchApps, showOverlay, subscribe...).
 */
public class VenueHomeMessenger extends BaseMessenger {

    public VenueHomeMessenger(IVenueHybridClient client) {
        super(client);
    }
}

package com.velsatec.aviation

import android.content.Context
import com.velsatec.aviation.resources.updateResourcesByAppLocale
import com.galtebex.venueapplibrary.VenueAppLibrary

/**
 * Application that applies the app's selected locale to the base context.
 */
class CameraApp : VenueAppLibrary() {
    override fun attachBaseContext(base: Context) {
        // The wrapped context goes to super, so later resource lookups use the app locale.
        super.attachBaseContext(base.updateResourcesByAppLocale())
    }
}

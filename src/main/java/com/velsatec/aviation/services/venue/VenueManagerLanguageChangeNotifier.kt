/*
 * A Runnable that, when run, passes the stored language JSON to the manager's language listener
 * and then reports the locale currently held by LocaleManager.
 */
package com.velsatec.aviation.services.venue

import com.galtebex.venueapplibrary.language.LocaleManager
import java.util.Locale
import org.json.JSONObject

class VenueManagerLanguageChangeNotifier(private val jsonObject: JSONObject,
                                         private val venueManager: VenueManager
) : Runnable {
    override fun run() {
        venueManager.venueLanguageListener?.languageJSONData(jsonObject)
        venueManager.venueLanguageListener?.languageChange(Locale(LocaleManager.getInstance().getLocale()))
    }
}

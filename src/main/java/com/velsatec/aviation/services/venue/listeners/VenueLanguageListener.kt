/*
 * Callbacks that receive a new Locale and language data as an org.json JSONObject.
 */
package com.velsatec.aviation.services.venue.listeners

import java.util.Locale

import org.json.JSONObject

interface VenueLanguageListener {
    fun languageChange(locale: Locale)
    fun languageJSONData(langJSON: JSONObject)
}

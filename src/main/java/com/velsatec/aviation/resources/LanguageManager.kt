/*
 * Keeps a process-wide locale and an optional JSON string table in top-level mutable variables,
 * and offers lookups against them. Resource strings are resolved by building a configuration
 * context for the chosen locale, so the device locale is left untouched. getStringByAppLocale
 * reads appLocale at call time, so assigning it must come before lookups. JSON lookups return the
 * default when no table was set or the key is absent.
 */
package com.velsatec.aviation.resources

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.StringRes
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

var jObject: JSONObject? = null
 /**
  * Captured once, from the default locale when this file's top-level state is first initialised.
  */
 var appLocale: Locale = Locale.getDefault()

public fun Context.getStringByAppLocale(@StringRes resId: Int, formatArgs: Any? = null): String =
    getStringByLocale(resId, appLocale, formatArgs)

public fun setLangJSONObject(langJson: JSONObject) {
    jObject = langJson
}

fun getJSONStringWithDefault(
    key: String,
    defaultString: String?
): String {
    return if (jObject != null) {
        try {
            jObject!!.getString(key)
        } catch (e: JSONException) {
            Timber.e(e,"JSONException: ")
            // A null default becomes the text "null" through Kotlin's nullable toString.
            defaultString.toString()
        }
    } else {
        defaultString.toString()
    }
}

public fun Context.getStringByLocale(@StringRes resId: Int, locale: Locale, formatArgs: Any? = null): String {
    var result: String
    val config = resources.configuration
    val overrideConfiguration = Configuration(config)
    overrideConfiguration.setLocale(locale)

    val context = createConfigurationContext(overrideConfiguration)
    result = if (formatArgs != null) {
        // formatArgs goes in as a single vararg element, so only one placeholder can be filled.
        context.resources.getString(resId, formatArgs)
    } else {
        context.resources.getString(resId)
    }

    return result
}

public fun Context.updateResourcesByAppLocale() : Context {
    return updateResources(appLocale)
}

public fun Context.updateResources(locale: Locale): Context {
    // Changes the JVM-wide default locale, which every later Locale.getDefault caller sees.
    Locale.setDefault(locale)

    val configuration = resources.configuration
    val overrideConfiguration = Configuration(configuration)
    overrideConfiguration.setLocale(locale)

    return createConfigurationContext(overrideConfiguration)
}

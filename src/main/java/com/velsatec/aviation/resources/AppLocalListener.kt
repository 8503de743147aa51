/*
 * Declares one no-argument callback, appLocaleChange, for implementers to receive.
 */
package com.velsatec.aviation.resources

public interface AppLocalListener {
    public fun appLocaleChange()

}

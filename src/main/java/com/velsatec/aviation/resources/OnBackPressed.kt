/*
 * One method returning a Boolean that the caller acts on.
 */
package com.velsatec.aviation.resources

public interface OnBackPressed {

    public fun onBackPressed(): Boolean
}

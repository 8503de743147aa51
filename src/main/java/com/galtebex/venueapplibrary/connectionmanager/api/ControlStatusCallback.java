/*
 * Receives results for a ControlStatus message: status updates or errors.
 */
package com.galtebex.venueapplibrary.connectionmanager.api;

public interface ControlStatusCallback {
	public void statusUpdate(ControlStatus message);
	public void error(ControlStatus message);
}

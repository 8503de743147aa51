/*
 * Executes a ControlStatus message, taking the callback to report to.
 */
package com.galtebex.venueapplibrary.connectionmanager.api;

public interface ControlStatusApi {
	public void exec(ControlStatus message, ControlStatusCallback callback);
}

/*
 * Static facade over the ConnectionManager singleton: initialize registers a client's callbacks
 * for an id, unregister removes them, and isInitialized reports the singleton's state.
 */
package com.galtebex.venueapplibrary.connectionmanager.api;

import com.galtebex.venueapplibrary.connectionmanager.ConnectionManager;

public class ConnectionManagerApi {

	public static boolean isInitialized() {
		return ConnectionManager.getInstance().isInitialized();
	}
	
	public static void initialize(CM_InitCallback cb, ControlStatusCallback controlStatusCb, long clientId, boolean useSecureServer) {
		ConnectionManager.getInstance().initConnectionManager(cb, controlStatusCb, clientId, useSecureServer);
	}
	
	public static void unregister(CM_InitCallback cb, long clientId){
		ConnectionManager.getInstance().RemoveInitCb(cb, clientId);
	}

}

/*
 * Callbacks a connection-manager client implements: initComplete delivers its id, server and
 * client info and APIs; initError and disconnect report failure; whoami updates client info.
 */
package com.galtebex.venueapplibrary.connectionmanager.api;

import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.common.serverinfo.ServerInfo;
import com.galtebex.venueapplibrary.filedb.FileDBStatusApi;

public interface CM_InitCallback {
	public void initComplete(long clientId, ServerInfo serverInfo, ClientInfo clientInfo,ControlStatusApi controlStatusApi,
                             ClientConfigApi configApi, FileDBStatusApi fileDBStatusApi);
	public void initError(int code, String desc);
	public void disconnect(String desc);
	public void whoami(ClientInfo clientInfo);
}

/*
 * Supplies what HybridWebView.setupBridge reads for one view: its name, bridge name, server port
 * and launch file path.
 */
package com.galtebex.venueapplibrary.hybridbridge;

import com.galtebex.venueapplibrary.connectionmanager.IVenueClient;

public interface IVenueHybridClient extends IVenueClient {
    String getWebViewName();
    String getBridgeName();
    int getServerPort();
    String getLaunchFilePath();

}

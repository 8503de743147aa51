/*
 * Get and set test IPs for Linux and the LRU. The two constants are also DeviceStateType's JSON
 * keys.
 */
package com.galtebex.venueapplibrary.filedb;

public interface SimulationDataApi {
    String LINUX_IP_TEST = "linux_ip_test";
    String LRU_IP_TEST = "lru_ip_test";

    String getLinuxIpTest();

    void setLinuxIpTest(String linux_ip_address);

    String getLruIpTest();

    void setLruIpTest(String lru_ip_address);
}

/*
 * Extends ControlStatus with a SysHdr serialized under the key sysHdr. It has its own toJson and
 * fromJson so that this subtype, including the extra header, is what gets written and read.
 */
package com.galtebex.venueapplibrary.connectionmanager.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.connectionmanager.message.AppHdr;
import com.galtebex.venueapplibrary.connectionmanager.message.SysHdr;

import java.util.List;

public class SysControlStatus extends ControlStatus {
	
	@SerializedName("sysHdr")
	public SysHdr mSysHdr;
	
	/**
	 * The implicit superclass constructor has already created a default AppHdr and an empty list
	 * before the default SysHdr is set.
	 */
	public SysControlStatus() {
		mSysHdr = new SysHdr();
	}
	
	public SysControlStatus(SysHdr sysHdr, AppHdr appHdr, AppData appData) {
		mSysHdr = sysHdr;
		mAppHdr = appHdr;
		// This appends into the empty ArrayList the superclass constructor created, after the
		// default header has been replaced.
		mAppDataArray.add(appData);
	}
	
	public SysControlStatus(SysHdr sysHdr, AppHdr appHdr, List<AppData> appDataArray) {
		mSysHdr = sysHdr;
		mAppHdr = appHdr;
		// Replaces the superclass's empty list with the caller's list, which is kept as it is.
		mAppDataArray = appDataArray;
	}

	public void setSysHdr(SysHdr sysHdr) {
		mSysHdr = sysHdr;
	}
	
	public static String toJson(SysControlStatus sysControlStatus) {
		Gson gson = new GsonBuilder()
				.serializeNulls()
				.setPrettyPrinting()
				.create();
		return gson.toJson(sysControlStatus);
	}
	
	public static SysControlStatus fromJson(String jsonString) {
		Gson gson = new Gson();
		return gson.fromJson(jsonString, SysControlStatus.class);
	}
}

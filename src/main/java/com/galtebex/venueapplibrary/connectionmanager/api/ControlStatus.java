/*
 * Gson-mapped message holding one AppHdr header and a list of AppData entries, serialized under
 * the JSON keys appHdr and appData. Callers build one, set the header and append entries, then
 * pass it to ControlStatusApi.exec. toJson writes null fields and pretty-prints, while fromJson
 * reads with a default Gson.
 */
package com.galtebex.venueapplibrary.connectionmanager.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.connectionmanager.message.AppHdr;

import java.util.ArrayList;
import java.util.List;

public class ControlStatus {
	
	@SerializedName("appHdr")
	public AppHdr mAppHdr;
	
	@SerializedName("appData")
	public List<AppData> mAppDataArray;
	
	public ControlStatus() {
		mAppHdr = new AppHdr();
		mAppDataArray = new ArrayList<AppData>();
	}

    // copy constructor
    public ControlStatus(ControlStatus cs) {
        mAppHdr = new AppHdr();
        mAppDataArray = new ArrayList<AppData>();

        // The header is rebuilt through AppHdr's copy constructor and the list is new, but the
        // AppData elements themselves are shared with the source.
        mAppHdr = new AppHdr(cs.getAppHdr());
        mAppDataArray = new ArrayList<AppData>(cs.getAppDataArray());
    }
	
	public ControlStatus(AppHdr appHdr, AppData appData) {
		mAppDataArray = new ArrayList<AppData>();
		mAppHdr = appHdr;
		mAppDataArray.add(appData);
	}
	
	public ControlStatus(AppHdr appHdr, List<AppData> appDataArray) {
		mAppDataArray = new ArrayList<AppData>();
		mAppHdr = appHdr;
		// The caller's list is stored as it is, so later changes the caller makes show up here,
		// and addAppData appends into that same list.
		mAppDataArray = appDataArray;
	}

	public AppHdr getAppHdr() {
		return mAppHdr;
	}
	
	public void setAppHdr(AppHdr appHdr) {
		mAppHdr = appHdr;
	}
	
	public List<AppData> getAppDataArray() {
		return mAppDataArray;	
	}
	
	public void setAppDataArray(List<AppData> appDataArray) {
		mAppDataArray = appDataArray;
	}
	
	/* methods for adding to the AppData list */
	public void addAppData(AppData appData) {
		mAppDataArray.add(appData);
	}
	
	public static String toJson(ControlStatus controlStatus) {
		Gson gson = new GsonBuilder()
				.serializeNulls()
				.setPrettyPrinting()
				.create();
		return gson.toJson(controlStatus);
	}
	
	public static ControlStatus fromJson(String jsonString) {
		Gson gson = new Gson();
		return gson.fromJson(jsonString, ControlStatus.class);
	}
}

/*
 * Keeps one shared flight-data record current from connection-manager status messages and owns a
 * hybrid web view overlay for flight info. getInstance builds the single instance and registers it
 * as a CM client. A successful connection subscribes to the FlightInfo device, and the status
 * callback writes incoming values into mBasicFlightData, then notifies the listeners. initialize
 * must run before show, hide or loadLaunchUrl act, since it sets mActivity and mMainWebView.
 * Visibility changes on the view send enter/exit transitions to the page, and getCityNameFromCode
 * reads the city JSON kept from the last update.
 */
package com.galtebex.venueapplibrary.flightinfo;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.connectionmanager.api.AbstractCmClient;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.connectionmanager.message.CmdType;
import com.galtebex.venueapplibrary.core.IHybridWebViewManager;
import com.galtebex.venueapplibrary.core.device.FlightInfo;
import com.galtebex.venueapplibrary.core.util.StringTool;
import com.galtebex.venueapplibrary.flightinfo.api.BasicFlightData;
import com.galtebex.venueapplibrary.flightinfo.api.IFlightInfoManager;
import com.galtebex.venueapplibrary.hybridbridge.BaseMessenger;
import com.galtebex.venueapplibrary.hybridbridge.HybridWebView;

import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * FlightInfo Manager class to handle Flight Information for Flight
 *
 */
public class FlightInfoManager extends AbstractCmClient implements IHybridWebViewManager,
        IFlightInfoManager, HybridWebView.HybridWebViewEventListener {
    /**
     * Created by the first getInstance call and reused after that.
     */
    private static FlightInfoManager sFlightInfoManager;
    private Activity mActivity;
    /**
     * destroy sets this to null, so the methods that touch the view check for null first.
     */
    private HybridWebView mMainWebView;
    /*----------------------
       Listener Lists
    -----------------------*/
    private final CopyOnWriteArraySet<FlightInfoListener> listeners =
            new CopyOnWriteArraySet<>();
    /**
     * Changed in place by every status update. getBasicFlightData and the listener callbacks all
     * hand out this same object, so after setBasicFlightData, later updates write into the new
     * object.
     */
    private BasicFlightData mBasicFlightData;
    /**
     * Holds city names as JSON keyed by upper-case language code, taken from the DESTINATION_CITY
     * control. It stays empty until that control arrives, and getCityNameFromCode then returns "".
     */
    private String destCityJsonStr = "";
    
    /**
     * Receives replies to the subscribe call made in onConnectionStatusChange.
     */
    private ControlStatusCallback mStatusCallback = new ControlStatusCallback() {
        @Override
        public void statusUpdate(ControlStatus status) {
            // Only GET and SUBSCRIBE replies are applied. A status with no app header or any other
            // command is ignored.
            if ((status.getAppHdr() != null) && ((status.getAppHdr().getCmd() == CmdType.GET) || (status.getAppHdr()
                    .getCmd() == CmdType.SUBSCRIBE))) {
                BasicFlightData basicflightData = getBasicFlightData();
                // Set by any known control in the batch, so listeners get one notification per
                // status, not one per value.
                boolean isFlightRecordChanged = false;
                
                for (AppData appData : status.getAppDataArray()) {
                    // Entries for other devices in the same status are skipped.
                    if (appData.getDevId().equals(FlightInfo.ID)) {
                        switch (appData.getControlId()) {
                            case FlightInfo.ESTIMATED_TIME:
                                // -1 is the default argument handed to StringTool.toLong.
                                basicflightData.setTtd(StringTool.toLong(appData.getValue(), -1));
                                isFlightRecordChanged = true;
                                break;
                            case FlightInfo.DESTINATION_CITY_CODE:
                                basicflightData.setDestAirportCode(StringTool.toString(appData.getValue(), ""));
                                isFlightRecordChanged = true;
                                break;
                            case FlightInfo.DISTANCE_TRAVELED_PERCENT:
                                // The long is narrowed to int. A value of "42" stores 42.
                                basicflightData.setFlightPathPercent((int) StringTool.toLong(appData.getValue(), -1));
                                isFlightRecordChanged = true;
                                break;
                            case FlightInfo.DESTINATION_CITY:
                                // Not part of BasicFlightData, but it still counts as a change and
                                // triggers a notification.
                                destCityJsonStr = StringTool.toString(appData.getValue(), "");
                                isFlightRecordChanged = true;
                                break;
                            default:
                                break;
                        }
                    }
                }
                
                // A status carrying both ESTIMATED_TIME and DISTANCE_TRAVELED_PERCENT yields one
                // call that carries both new values.
                if (isFlightRecordChanged) {
                    notifyFlightInfoListeners(basicflightData);
                }
            }
        }
        
        @Override
        public void error(ControlStatus status) {
        
        }
    };
    
    /**
     * Constructor method of Flight Information manager
     */
    private FlightInfoManager() {
        super(VenueClient.FLIGHT_INFO_MANAGER.getClientId(), VenueClient.FLIGHT_INFO_MANAGER.getClientName());
        mBasicFlightData = new BasicFlightData();
    }
    
    public static FlightInfoManager getInstance() {
        if (sFlightInfoManager == null) {
            sFlightInfoManager = new FlightInfoManager();
            // Register ourselves to CM Client
            sFlightInfoManager.registerAsCmClient();
        }
        return sFlightInfoManager;
    }
    
    @Override
    public BasicFlightData getBasicFlightData() {
        return mBasicFlightData;
    }
    
    public void setBasicFlightData(BasicFlightData basicFlightData) {
        mBasicFlightData = basicFlightData;
    }
    
    @Override
    public void onConnectionStatusChange(boolean success) {
        // Subscribes only when the connection succeeds. Failures and client-info changes take no
        // action here.
        if (success) {
            subscribe(FlightInfo.ID, "1", mStatusCallback);
        }
    }
    
    @Override
    public void onConnectionClientInfoChange(ClientInfo clientinfo) {
    
    }
    
    @Override
    public void onConnectionFailed() {
    
    }
    
    @Override
    public void addFlightInfoListener(FlightInfoListener listener) {
        // Adding the same listener twice keeps one entry in the set.
        listeners.add(listener);
    }
    
    @Override
    public void removeFlightInfoListener(FlightInfoListener listener) {
        listeners.remove(listener);
    }
    
    /* Notify All listeners when there is a change in Flightrecord data */
    public void notifyFlightInfoListeners(BasicFlightData basicFlightData) {
        // CopyOnWriteArraySet iterates over a snapshot, so a listener may add or remove listeners
        // during its callback without disturbing this loop.
        for (FlightInfoListener listener : this.listeners) {
            listener.onBasicFlightDataChanged(basicFlightData);
        }
    }
    
    @Override
    public WebView initialize(Activity activity) {
        // show and hide use this activity to reach the UI thread.
        mActivity = activity;
        
        BaseMessenger messenger = new BaseMessenger(VenueClient.FLIGHT_INFO);
        mMainWebView = new HybridWebView(activity);
        mMainWebView.setupBridge(VenueClient.FLIGHT_INFO, messenger);
        mMainWebView.setBackgroundColor(Color.BLACK);
        // Registering this manager makes onWebViewVisibilityChanged fire for this view.
        mMainWebView.addListener(this);
        mMainWebView.loadLaunchUrl();
        // Set initial visibility to hidden
        mMainWebView.setVisibility(View.INVISIBLE);
        
        // Add to the scene
        VenueContext.getInstance().addOverlayToScene(mMainWebView);
        return mMainWebView;
    }
    
    @Override
    public void loadLaunchUrl() {
        mMainWebView.loadLaunchUrl();
    }
    
    @Override
    public void show() {
        // The visibility change is posted to the UI thread so callers may invoke show from any
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMainWebView != null) {
                    mMainWebView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    
    @Override
    public void hide() {
        // Before initialize there is no activity, so hide does nothing.
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMainWebView != null) {
                    mMainWebView.setVisibility(View.GONE);
                }
            }
        });
    }
    
    @Override
    public void destroy() {
        // Listeners and the subscription are left in place. Afterwards isVisible returns false and
        // the posted show/hide runnables do nothing until initialize runs again.
        if (mMainWebView != null) {
            mMainWebView.setVisibility(View.GONE);
            mMainWebView.destroy();
            mMainWebView = null;
        }
    }
    
    @Override
    public boolean isVisible() {
        return ((mMainWebView != null) && (mMainWebView.getVisibility() == View.VISIBLE));
    }
    
    @Override
    public void orientationChangeCall(String position) 
    {
        if (mMainWebView != null) 
        {
            // The GCB height is sent first as a decimal string, then the new notch position.
            mMainWebView.sendTransition(BaseMessenger.ORIENTATION_CHANGE, Integer.toString(VenueContext.getInstance().getGCBHeight()));
            mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_NOTCH_POSITION_CHANGE, position);
        }
    }
    
    @Override
    public void onGuiReady(WebView webView, String viewName) {
        // No-op
    }
    
    @Override
    public void onWebViewVisibilityChanged(WebView webView, String viewName, int visibility) {
        if (mMainWebView != null) {
            // Any value other than VISIBLE, INVISIBLE and GONE included, sends the exit
            // transition.
            if (visibility == View.VISIBLE) {
                mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_ENTER, "");
            } else {
                mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_EXIT, "");
            }
        }
    }
    
    @Override
    public void onWebViewUrlLoaded(WebView webView, String viewName, String url) {
        // No-op
    }

    public String getCityNameFromCode(String destCityCode, String languageCode)
    {
        String cityName = "";
        if(!destCityJsonStr.equalsIgnoreCase(""))
        {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(destCityJsonStr);
                // For languageCode "fr" the key "FR" is tried, and "EN" is the fallback. If
                // neither key exists, cityName stays "".
                if(jsonObject.has(languageCode.toUpperCase()))
                    cityName = jsonObject.get(languageCode.toUpperCase()).toString();
                else if(jsonObject.has("EN"))
                    cityName = jsonObject.get("EN").toString();
            } catch (JSONException e) {
                // On a parse failure the raw string is logged and "" is returned.
                Timber.e(e, "FlightInfoManager:getCityNameFromCode() JSONException, City Name JSON String: %s", destCityJsonStr);
            }
        }
        return cityName;
    }
}

/*
 * Handles the VT notification tap by opening a fixed page. When the broadcast action is
 * "VT_NOTIFICATION", it parses SYSTEM_PAGE_REQUEST into a LaunchAppRequest. It then starts the
 * activity directly while VenueContext is not initialized, or passes the request to
 * AppLaunchManager once it is. Unlike the other receivers in this package, it cancels no
 * notification.
 */
package com.galtebex.venueapplibrary.notificationmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.appmanager.AppLaunchManager;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.core.util.StringTool;
import com.galtebex.venueapplibrary.share.media.message.LaunchAppRequest;

import timber.log.Timber;

/**
 * Receiver to handle incoming broadcasts related to VT.
 */
public class VTBroadcastReceiver extends BroadcastReceiver {

    /**
     * This int is the value that callers pass to createIntent as the action extra.
     */
    public static final int EXTRA_START_BROADCAST_SERVICE = 1;
    public static final String INTENT_EXTRA_ACTION = "intent_action";
    private static final String SYSTEM_PAGE_REQUEST = "{\"appId\":com.dassault.falconcabin,\"appKey\":\"app\",\"params\":{\"page\":\"app.cabinSystem.toilet\"}}";

    private final Gson mGson;

    /**
     * The int goes into the INTENT_EXTRA_ACTION extra, but onReceive acts only when the intent's
     * action is "VT_NOTIFICATION", so callers must set that action as well.
     */
    public static Intent createIntent(Context context, int action) {
        Intent intent = new Intent(context, VTBroadcastReceiver.class);
        intent.putExtra(INTENT_EXTRA_ACTION, action);
        return intent;
    }

    /**
     * The Gson instance is built once per receiver and reused for each broadcast.
     */
    public VTBroadcastReceiver() {
        mGson = new GsonBuilder().create();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("onReceive() : %s", intent);

        // The action is matched ignoring case. A null or different action leaves the method
        // without doing anything.
        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("VT_NOTIFICATION")) {
            // The same constant JSON is parsed on every matching broadcast, so each launch gets a
            // new LaunchAppRequest.
            final LaunchAppRequest launchAppRequest = mGson.fromJson(SYSTEM_PAGE_REQUEST, LaunchAppRequest.class);
            if (!VenueContext.getInstance().isInitialized()) {
                // venue context not initialized: start the activity directly
                Intent launchIntent = new Intent();
                String appId = launchAppRequest.getAppId();
                // With no appId in the request, the app's own package name is used.
                if (appId == null) {
                    appId = VenueAppLibrary.getApp().getPackageName();
                }
                // An empty activity name uses the package's default launch intent. Otherwise an
                // explicit component is built from the appId and the activity name.
                if (StringTool.isEmpty(launchAppRequest.getActivityName())){
                    launchIntent = VenueAppLibrary.getApp().getPackageManager().getLaunchIntentForPackage(appId);
                } else {
                    launchIntent.setClassName(appId, launchAppRequest.getActivityName());
                }
                // Any exception from startActivity is logged with the request and swallowed, so
                // the receiver always returns normally.
                try {
                    VenueAppLibrary.getApp().startActivity(launchIntent);
                } catch (Exception ex) {
                    Timber.e(ex, "handleRequest: Error handling %s", launchAppRequest.toString());
                }
            } else {
                final AppLaunchManager appLaunchManager = AppLaunchManager.getInstance();
                // Nothing is launched when there is no AppLaunchManager instance or when canLaunch
                // rejects the appId.
                if (appLaunchManager != null && appLaunchManager.canLaunch(launchAppRequest.getAppId()))
                    appLaunchManager.launchApp(VenueClient.VENUE_HOME.getClientName(), launchAppRequest);

            }
        }
    }
}

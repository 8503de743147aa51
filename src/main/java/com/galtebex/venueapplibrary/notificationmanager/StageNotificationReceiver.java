/*
 * Handles the alert and dismiss buttons of the three stage-status notifications (amber, locked,
 * repair). An alert parses a fixed JSON request into a LaunchAppRequest, opens the requested page
 * through launchCMSAppScreen and then cancels its notification. A dismiss only cancels.
 * launchCMSAppScreen starts the activity directly while VenueContext is not initialized, and
 * otherwise routes the request through AppLaunchManager.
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
 * {@link StageNotificationReceiver} handles the alert and dismiss actions of the stage status
 * notifications.
 */
public class StageNotificationReceiver extends BroadcastReceiver {

    /**
     * This int is what callers pass to createIntent as the action extra.
     */
    public static final int STAGE_START_BROADCAST_SERVICE = 1;
    /**
     * This extra key is written by createIntent, but onReceive dispatches only on the intent's
     * action string.
     */
    public static final String INTENT_EXTRA_ACTION = "intent_action";
    public static final String SN_AMBER_ALERT = "SN_AMBER_ALERT";
    public static final String SN_LOCKED_ALERT = "SN_LOCKED_ALERT";
    public static final String SN_REPAIR_ALERT = "SN_REPAIR_ALERT";
    public static final String SN_AMBER_DISMISS = "SN_AMBER_DISMISS";
    public static final String SN_LOCKED_DISMISS = "SN_LOCKED_DISMISS";
    public static final String SN_REPAIR_DISMISS = "SN_REPAIR_DISMISS";
    /**
     * SYNC_PAGE_REQUEST is parsed for both the amber and the locked alert. REPAIR_PAGE_REQUEST is
     * parsed only for the repair alert, and it differs only in its "page" parameter.
     */
    private static final String SYNC_PAGE_REQUEST = "{\"appId\":com.dassault.falconcabin,\"appKey\":\"app\",\"params\":{\"page\":\"aircraft.sync\"}}";
    private static final String REPAIR_PAGE_REQUEST = "{\"appId\":com.dassault.falconcabin,\"appKey\":\"app\",\"params\":{\"page\":\"maintenance\"}}";
    /**
     * One Gson instance is created per receiver instance and reused for each parse in onReceive.
     */
    private final Gson mGson;


    /**
     * Callers must also set one of the SN_ actions on the returned intent, because the int stored
     * here does not decide which branch runs.
     */
    public static Intent createIntent(Context context, int action) {
        Intent intent = new Intent(context, StageNotificationReceiver.class);
        intent.putExtra(INTENT_EXTRA_ACTION, action);
        return intent;
    }

    public StageNotificationReceiver() {
        mGson = new GsonBuilder().create();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Each branch first checks for a null action and then matches it ignoring case. An action
        // that matches no branch falls through every branch, and nothing is launched or cancelled.
        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(SN_AMBER_ALERT)) {
            // The request is parsed before the notification is cancelled, so a launch failure
            // inside launchCMSAppScreen is logged and the cancel still runs.
            final LaunchAppRequest launchAppRequest = mGson.fromJson(SYNC_PAGE_REQUEST, LaunchAppRequest.class);
            launchCMSAppScreen(launchAppRequest);
            AppNotificationManager.cancelNotification(context, NotificationConstants.STAGE_AMBER_STATUS);
        } else if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(SN_LOCKED_ALERT)) {
            final LaunchAppRequest launchAppRequest = mGson.fromJson(SYNC_PAGE_REQUEST, LaunchAppRequest.class);
            launchCMSAppScreen(launchAppRequest);
            AppNotificationManager.cancelNotification(context, NotificationConstants.STAGE_LOCKED_STATUS);
        }  else if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(SN_REPAIR_ALERT)) {
            final LaunchAppRequest launchAppRequest = mGson.fromJson(REPAIR_PAGE_REQUEST, LaunchAppRequest.class);
            launchCMSAppScreen(launchAppRequest);
            AppNotificationManager.cancelNotification(context, NotificationConstants.STAGE_REPAIR_STATUS);
        } else if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(SN_AMBER_DISMISS)) {
            // The three dismiss branches cancel the same IDs as their alerts but launch nothing.
            AppNotificationManager.cancelNotification(context, NotificationConstants.STAGE_AMBER_STATUS);
        } else if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(SN_LOCKED_DISMISS)) {
            AppNotificationManager.cancelNotification(context, NotificationConstants.STAGE_LOCKED_STATUS);
        } else if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(SN_REPAIR_DISMISS)) {
            AppNotificationManager.cancelNotification(context, NotificationConstants.STAGE_REPAIR_STATUS);
        }
    }

    /**
     * Sends the request along one of two paths depending on whether the venue context is
     * initialized. The direct path starts an activity and logs any failure. The managed path hands
     * the request to AppLaunchManager under the VENUE_HOME client name.
     */
    private void launchCMSAppScreen(LaunchAppRequest launchAppRequest) {

        if (!VenueContext.getInstance().isInitialized()) {
            // venue context not initialized: start the activity directly
            Intent launchIntent = new Intent();
            String appId = launchAppRequest.getAppId();
            // A request without an appId targets this application's own package.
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
            // Any exception from starting the activity is logged with the request and not
            // rethrown, so the caller goes on to cancel the notification.
            try {
                VenueAppLibrary.getApp().startActivity(launchIntent);
            } catch (Exception ex) {
                Timber.e(ex, "handleRequest: Error handling %s", launchAppRequest.toString());
            }
        } else {
            // If there is no AppLaunchManager instance, or canLaunch rejects the appId, the
            // request is dropped without a log entry.
            final AppLaunchManager appLaunchManager = AppLaunchManager.getInstance();
            if (appLaunchManager != null && appLaunchManager.canLaunch(launchAppRequest.getAppId()))
                appLaunchManager.launchApp(VenueClient.VENUE_HOME.getClientName(), launchAppRequest);
        }
    }
}

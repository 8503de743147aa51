/*
 * Singleton connection-manager client that turns device status updates and server configuration
 * into Android system notifications, dialogs and full-screen overlays for the current activity.
 * initSetUpNotification starts the first language file download and the VT status text request.
 * When the language file response arrives, the notification GUI plan is requested, and the views
 * it lists are stored and subscribed with one shared status callback. That callback routes GET
 * updates by device ID to show or cancel methods, which read localized strings with resource
 * fallbacks and post through getNotificationBuilder. The public notificationActive array, indexed
 * by notification ID, records which notifications are up and is cleared by cancelNotification.
 * mActivity must be set through setActivity before any notification path runs.
 */
package com.galtebex.venueapplibrary.notificationmanager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.galtebex.venueapplibrary.R;
import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.bluetooth.localization.LocalizationManager;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.common.clientinfo.HidType;
import com.galtebex.venueapplibrary.common.clientinfo.LruInfo;
import com.galtebex.venueapplibrary.common.clientinfo.LruType;
import com.galtebex.venueapplibrary.common.guiplan.CrewRequest;
import com.galtebex.venueapplibrary.common.guiplan.GuiPlan;
import com.galtebex.venueapplibrary.common.serverinfo.ServerInfo;
import com.galtebex.venueapplibrary.common.system.Customization;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.connectionmanager.api.AbstractCmClient;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.connectionmanager.message.CmdType;
import com.galtebex.venueapplibrary.core.device.ControlId;
import com.galtebex.venueapplibrary.core.device.DeviceId;
import com.galtebex.venueapplibrary.core.device.PortalSoftwareNotification;
import com.galtebex.venueapplibrary.core.device.RoleSeat;
import com.galtebex.venueapplibrary.core.device.SeatBluetooth;
import com.galtebex.venueapplibrary.core.device.Stage_Notification;
import com.galtebex.venueapplibrary.core.device.System;
import com.galtebex.venueapplibrary.core.device.System_Notification;
import com.galtebex.venueapplibrary.core.device.VT_System_Status;
import com.galtebex.venueapplibrary.core.util.StringTool;
import com.galtebex.venueapplibrary.filedb.FileDBManager;
import com.galtebex.venueapplibrary.language.LocaleManager;
import com.galtebex.venueapplibrary.restapi.ConnectionStatusListener;
import com.galtebex.venueapplibrary.restapi.NetworkStatus;
import com.galtebex.venueapplibrary.restapi.RestAPIConnection;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Extends AbstractCmClient so it can subscribe to device instances, request configuration URLs and
 * receive connection callbacks. One instance is shared through getInstance, and the static
 * cancelNotification reaches back into that same instance to clear its flags.
 */
public class AppNotificationManager extends AbstractCmClient {
    /**
     * Relative path of the notification GUI plan request; the value of getContext() is appended,
     * so the final request is this prefix followed by the current seat context.
     */
    private static final String NOTIFICATION_DATAMAP_URL = "/api/RcGuiPlans/getNotificationGuiPlan?context=";
    private static final String VT_STATUS_DATAMAP_URL = "/api/RcDataMap/VN_VTStatus";
    /**
     * Sentinel timeout for showImageNotification that keeps the image overlay up until a newer
     * image replaces it; any other value becomes the CountDownTimer length in milliseconds.
     */
    private static final int TIMEOUT_INFINITE = -1;
    /**
     * Multipliers applied to the downloaded image: LAM_HD doubles its size, LAM_4K multiplies it
     * by four, and any other HID type keeps 1, so a 300 px wide image becomes 600 px on LAM_HD and
     * 1200 px on LAM_4K.
     */
    private static final int IMAGE_RESIZE_MEASURE_HD = 2;
    private static final int IMAGE_RESIZE_MEASURE_4K = 4;
    private static final int IMAGE_RESIZE_MEASURE = 1;
    /**
     * Flags indexed directly by notification ID, so any ID passed to cancelNotification or set
     * here must be below MAX_NUMBER_OF_NOTIFICATIONS or the array access throws. Show paths set
     * entries to true and cancelNotification sets them back to false.
     */
    public boolean[] notificationActive = new boolean[NotificationConstants.MAX_NUMBER_OF_NOTIFICATIONS];
    private static AppNotificationManager mNotificationMgr;
    /**
     * Views from the latest notification GUI plan. registerDevices and unRegisterDevices both walk
     * this list, so the old subscriptions must be removed before the list is cleared and refilled.
     */
    private ArrayList<GuiPlan.RCGuiPlan.Screen.Panel.View> mNotificationViews = new ArrayList<>();
    /**
     * Maps raw VT_UI_STATUS values to display text, filled from the VN_VTStatus data map; when a
     * raw value has no entry, the raw value itself is shown.
     */
    private HashMap<String, String> mVTStatusTextMap = new HashMap<>();
    /**
     * Last SYSTEM_READY value seen. The ready notification fires only on a change to true, and
     * unRegisterDevices resets this to "false" so the first true after resubscription notifies
     * again.
     */
    private String mSystemReadyStatus = "false";
    private Activity mActivity;
    /**
     * Seat role recorded when the GUI plan was last applied; onConnectionClientInfoChange
     * refetches the plan when LocalizationManager reports a different role.
     */
    private String seatRole = "";
    /**
     * Last STAGE_CONTENT_EXPIRY_DATE value, appended as-is to the ALMOST AVAILABLE stage
     * description; it stays empty until that control arrives.
     */
    private String contentExpiryDate = "";
    /**
     * Locale recorded after a language file response; a client language that differs from it,
     * ignoring case, triggers a new download.
     */
    private String mLocale = "";
    /**
     * True until initSetUpNotification runs. While it is true, connection and client-info changes
     * do not download the language file, so the first download only comes from
     * initSetUpNotification.
     */
    private boolean showNotificationOnStartup = true;
    /**
     * Last value per control ID for system events, used to suppress repeated alerts. Only the
     * camera-inhibit entry is written, and showConnectionLossNotification clears the map so the
     * next true after a reconnect alerts again.
     */
    private Map<String, String> systemEventCurrentValue = new HashMap<>();
    /**
     * RoleSeat instance taken from the GUI plan view whose ID is CREW_INSTANCE_ID. It is used to
     * subscribe for crew requests and as the target of the grant or deny reply.
     */
    private static String crewDevInstanceId;
    /**
     * Most recently parsed crew request; the overlay buttons write their result into this object
     * and send it back as JSON.
     */
    private CrewRequest crewRequest;
    private TextView title_txtview, desc_txtview;
    private ImageView img;
    private Button posBtn, negBtn;
    /**
     * Set from client info on connect. It selects which announcement control applies to this unit
     * and whether VHF2 inhibit views are subscribed.
     */
    private LruType lruType;
    /**
     * Updated on each client-info change. GTS adds stage action buttons, and LAM_4K and LAM_HD
     * skip stage notifications.
     */
    private HidType hidType;
    /**
     * Pixel size of the last downloaded image. It is written on the executor thread and read by
     * the LiveData observer on the main thread to size the overlay.
     */
    private int width;
    private int height;
    /**
     * Views attached to the activity content frame. The crew overlay reference is null whenever no
     * crew overlay is shown; the image overlay is kept and only hidden with GONE.
     */
    private View mCrewAuthenticationOverlay, mImgNotificationOverlay;
    /**
     * Request whose overlay is currently up. While it is set and the overlay exists, a new show
     * request from the same client ID is ignored.
     */
    private CrewRequest pendingCrewRequest;
    /**
     * Hides the image overlay after its timeout; it is cancelled when a new image replaces the
     * overlay.
     */
    private CountDownTimer mImgNotificationToastCountDown;
    /**
     * Reused result object: every resetNotificationLanguage call overwrites all four fields and
     * returns this same instance.
     */
    private NotificationDetails notificationDetails = new NotificationDetails();
    /**
     * Set when the crew overlay hid the soft keyboard, so removeCrewAuthOverlayLayout knows to
     * show it again.
     */
    private boolean isKeyboardOpen = false;
    /**
     * Description of the last localization notification; an identical description is not reposted
     * unless forced.
     */
    private String previousNotificationDescription = "";
    /**
     * Location last seen by isLocationChanged. It starts empty, so the first non-empty location
     * counts as a change.
     */
    private String previousLocation = "";
    /**
     * Requests held back until the language file is loaded, with at most one per notification
     * type; launchQueuedNotifications replays them by reflection.
     */
    private List<NotificationRequest> queuedNotifications = new ArrayList<>();
    /**
     * Single background thread for image downloads, so downloads run one at a time in the order
     * they were submitted.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * VT state per device instance, built from FWD_TOILET_STATUS and AFT_TOILET_STATUS views in
     * the GUI plan. Its keys are the instances subscribed for VT_System_Status.
     */
    private HashMap<String, VtStatus> mVtStatusMap = new HashMap<>();
    /**
     * URL of the language file being fetched; it is compared with the en.json URL so that a 404
     * falls back only once.
     */
    private String mLangFileUrl = "";
    /**
     * Becomes true after the first language file response, whatever its outcome. Until then a
     * seat-role change does not refetch the GUI plan, because the language response requests it.
     */
    private boolean languageFileDownloaded = false;
    /**
     * Shared callback for all subscriptions. It acts only on updates with a GET header and at
     * least one AppData entry, and handles each entry according to its device ID.
     */
    private ControlStatusCallback mControlStatusCallback = new ControlStatusCallback() {
        @Override
        public void statusUpdate(ControlStatus controlStatus) {

            if (controlStatus.getAppHdr() != null && controlStatus.getAppHdr().getCmd() == CmdType.GET &&
                    controlStatus.getAppDataArray().size() > 0) {

                // Only the first entry is logged; the loop below handles all entries.
                Timber.d("data: %s:%s:%s:%s", controlStatus.getAppDataArray().get(0).getDevId(), controlStatus.getAppDataArray().get(0).getDevInst(), controlStatus.getAppDataArray().get(0).getControlId(), controlStatus.getAppDataArray().get(0).getValue());

                for (AppData data : controlStatus.getAppDataArray()) {
                    switch (data.getDevId()) {
                        case DeviceId.CAMERA_INHIBIT:
                            if (data.getControlId().equals(ControlId.CAMERA_INHIBIT_NOTIFICATION)) {
                                // Alerts only on a change to true. With stored values null and
                                // then "true", the first true update alerts and a repeated "true"
                                // does not. Any other value cancels the notification.
                                if (data.getValue().equalsIgnoreCase("true")) {
                                    String currentValue = systemEventCurrentValue.get(ControlId.CAMERA_INHIBIT_NOTIFICATION);
                                    if (currentValue == null || !currentValue.equalsIgnoreCase("true"))
                                        showNativeAlertView(NotificationConstants.CAMERA_INHIBIT_NOTIFICATION);
                                } else {
                                    cancelNotification(mActivity.getApplicationContext(), NotificationConstants.CAMERA_INHIBIT_NOTIFICATION);
                                }
                                // Stored after handling so the next update compares against this
                                // value.
                                systemEventCurrentValue.put(ControlId.CAMERA_INHIBIT_NOTIFICATION, data.getValue());
                            }
                            break;
                        case System_Notification.ID:
                            switch (data.getControlId()) {
                                // Each announcement control goes to one kind of unit: TP to SIB,
                                // LAMP to DEU units whose HID is not GTS, GTS to DEU units with a
                                // GTS HID, and PED to PED. All other units ignore it.
                                case System_Notification.SHOW_NOTIFICATION_TP:
                                    if (lruType == LruType.SIB) {
                                        showAnnouncementNotification(data.getValue());
                                    }
                                    break;
                                case System_Notification.SHOW_NOTIFICATION_LAMP:
                                    if (lruType == LruType.DEU && (hidType != HidType.GTS)) {
                                        showAnnouncementNotification(data.getValue());
                                    }
                                    break;
                                case System_Notification.SHOW_NOTIFICATION_GTS:
                                    if (lruType == LruType.DEU && (hidType == HidType.GTS)) {
                                        showAnnouncementNotification(data.getValue());
                                    }
                                    break;
                                case System_Notification.SHOW_NOTIFICATION_PED:
                                    if (lruType == LruType.PED) {
                                        showAnnouncementNotification(data.getValue());
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case SeatBluetooth.ID:
                            // Only a true value posts the pairing alert; other values are not
                            // acted on.
                            if (data.getControlId().equals(SeatBluetooth.BLUETOOTH_SHOW_NOTIFICATION)) {
                                    if (data.getValue().equalsIgnoreCase("true")) {
                                        showNativeAlertView(NotificationConstants.BT_PAIRING_NOTIFICATION);
                                    }
                            }
                            break;
                        case DeviceId.VHF2_INHIBIT:
                            if (data.getControlId().equals(ControlId.VHF2_INHIBIT_NOTIFICATION)) {
                                // No previous value is kept here, unlike the camera case, so every
                                // true update posts the alert again.
                                if (data.getValue().equalsIgnoreCase("true")) {
                                    showNativeAlertView(NotificationConstants.VHF2_INHIBIT_NOTIFICATION);
                                } else {
                                    cancelNotification(mActivity.getApplicationContext(), NotificationConstants.VHF2_INHIBIT_NOTIFICATION);
                                }
                            }
                            break;
                        case RoleSeat.ID:
                            // Crew requests are handled only on GTS HID units, and an empty value
                            // is skipped before JSON parsing.
                            if (getClientInfo().getHidType() == HidType.GTS) {
                                if (data.getControlId().equals(RoleSeat.CREW_AUTHORIZATION_REQUEST) && !data.getValue().equals("")) {
                                    // Parsed with the Gson instance from the base class; the
                                    // result replaces crewRequest, which the overlay buttons later
                                    // answer.
                                    crewRequest = mGson.fromJson(data.getValue(), CrewRequest.class);
                                    Timber.d("crewRequest: %s", crewRequest.toString());
                                    Timber.d("pendingCrewRequest: %s", ((pendingCrewRequest == null) ? "null" : pendingCrewRequest.toString()));
                                    Timber.d("mCrewAuthenticationOverlay is null: %s", Boolean.toString(mCrewAuthenticationOverlay == null));
                                    if (crewRequest.getShow()) {

                                        // Skip a request from the same client while its overlay is still shown
                                        if ((pendingCrewRequest != null) && pendingCrewRequest.getClientId().equalsIgnoreCase(crewRequest.getClientId()) && (mCrewAuthenticationOverlay != null)) {
                                            continue;
                                        }

                                        // If the keyboard is open, close it and set the flag to reopen it when the overlay closes
                                        if(mActivity.getCurrentFocus() != null) {
                                            InputMethodManager inputmanager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                            if (inputmanager.isAcceptingText()) {
                                                isKeyboardOpen=true;
                                                inputmanager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);                                            }
                                        }

                                        // Stored before showing, so a duplicate that arrives while
                                        // the overlay is up is filtered by the check above.
                                        pendingCrewRequest = crewRequest;
                                        showCrewAuthenticationOverlayView();
                                    } else {
                                        // A show=false request withdraws the overlay. Removal runs
                                        // on the UI thread because the overlay is attached to the
                                        // activity views.
                                        pendingCrewRequest = null;
                                        try {
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mCrewAuthenticationOverlay != null) {
                                                        removeCrewAuthOverlayLayout();
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            Timber.e(e, "Exception hiding mCrewAuthenticationOverlay");
                                        }
                                    }
                                }
                            }
                            break;
                        case VT_System_Status.ID:
                            // VT updates are shown only for crew seat roles and only for instances
                            // registered from the GUI plan.
                            boolean validCrewRole = LocalizationManager.getInstance().isSeatRoleCrew();
                            VtStatus vtStatus = mVtStatusMap.get(data.getDevInst());
                            if (vtStatus != null && validCrewRole) {
                                if (data.getControlId().equalsIgnoreCase(VT_System_Status.VT_UI_STATUS)) {
                                    // A raw value found in mVTStatusTextMap is shown as its mapped
                                    // text, while an unmapped raw value is used directly as the
                                    // status text.
                                    String statusText = mVTStatusTextMap.get(data.getValue());
                                    if (statusText == null) {
                                        Timber.w("Display Text for VT Status %s is missing. Possible LCP issue.", data.getValue());
                                        statusText = data.getValue();
                                    }
                                    // Posts only when the display text changes, so repeated
                                    // identical statuses do not repost.
                                    if (!statusText.equals(vtStatus.status)) {

                                        vtStatus.status = statusText;
                                        updateVtNotification(vtStatus);
                                    }
                                } else if (data.getControlId().equalsIgnoreCase(VT_System_Status.VT_POPUP_ALERT)) {
                                    // Any value other than "true", ignoring case, counts as false;
                                    // a change to false cancels the notification through
                                    // updateVtNotification.
                                    boolean tmpShowNotification = data.getValue().equalsIgnoreCase("true");
                                    if (tmpShowNotification != vtStatus.showNotification) {
                                        vtStatus.showNotification = tmpShowNotification;
                                        updateVtNotification(vtStatus);
                                    }
                                }
                            }
                            break;
                        case System.ID:
                            validCrewRole = LocalizationManager.getInstance().isSeatRoleCrew();
                            if (validCrewRole) {
                                if (data.getControlId().equals(System.SYSTEM_READY)) {
                                    String status = data.getValue();
                                    // Alerts only on a change from a non-true value to true; the
                                    // new value is stored whether or not it alerted.
                                    if (status.equalsIgnoreCase("true")) {
                                        if (!mSystemReadyStatus.equalsIgnoreCase(status)) {
                                            showNativeAlertView(NotificationConstants.SYSTEM_READY_ID_NOTIFICATION);
                                        }
                                    }
                                    mSystemReadyStatus = status;
                                }
                            }
                            break;
                        case Customization.DEVICE_ID:
                            // Acts only on PED units when control "39" is true. The values of
                            // parameters "10", "11" and "12" are passed on as language, system
                            // unit and clock format.
                            if (data.getControlId().equalsIgnoreCase("39") && data.getValue().equalsIgnoreCase(Boolean.TRUE.toString())
                                    && lruType == LruType.PED) {
                                String language = Customization.getInstance().getParameter("10");
                                String systemUnit = Customization.getInstance().getParameter("11");
                                String clockFormat = Customization.getInstance().getParameter("12");
                                // An empty language falls back to the default_cusp_language
                                // resource string.
                                if (language.isEmpty()) {
                                    language = mActivity.getString(R.string.default_cusp_language);
                                }
                                showLocalSettingsResetNotification(language, systemUnit, clockFormat);
                            }
                            break;
                        case Stage_Notification.ID:
                            switch (data.getControlId()) {
                                case Stage_Notification.STAGE_COMM_LOST_STATUS:
                                    // Boolean.parseBoolean returns false for anything other than
                                    // "true" ignoring case, so any such value posts the repair
                                    // notification when stage notifications apply.
                                    boolean stageEnabled = Boolean.parseBoolean(data.getValue());

                                    if (isStageNotificationRequired() && !stageEnabled) {
                                        String desc = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.STAGE_REPAIR_DESC, mActivity.getString(R.string.stage_repair_desc));
                                        String title = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.STAGE_REPAIR_TITLE, mActivity.getString(R.string.stage_repair_title));
                                        notificationActive[NotificationConstants.STAGE_REPAIR_STATUS] = true;
                                        showStageSyncNotification(title, desc, StageNotificationReceiver.SN_REPAIR_ALERT, StageNotificationReceiver.SN_REPAIR_DISMISS, NotificationConstants.STAGE_REPAIR_STATUS, R.drawable.maintenance_alert);
                                    }
                                    break;
                                case Stage_Notification.STAGE_CONTENT_EXPIRY_STATUS:
                                    String sync = data.getValue();
                                    // UNAVAILABLE posts the locked alert, and ALMOST AVAILABLE
                                    // posts the amber alert with contentExpiryDate appended. Other
                                    // values post nothing.
                                    if (isStageNotificationRequired() && sync.equalsIgnoreCase("UNAVAILABLE")) {
                                        String desc = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.STAGE_SYNC_DESC, mActivity.getString(R.string.stage_sync_desc));
                                        String title = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.STAGE_AUTH_TITLE, mActivity.getString(R.string.stage_auth_title));
                                        notificationActive[NotificationConstants.STAGE_LOCKED_STATUS] = true;
                                        showStageSyncNotification(title, desc, StageNotificationReceiver.SN_LOCKED_ALERT, StageNotificationReceiver.SN_LOCKED_DISMISS, NotificationConstants.STAGE_LOCKED_STATUS, R.drawable.locked_alert);
                                    } else if (isStageNotificationRequired() && sync.equalsIgnoreCase("ALMOST AVAILABLE")) {
                                        String desc = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.STAGE_AUTH_DESC, mActivity.getString(R.string.stage_auth_desc));
                                        String title = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.STAGE_AUTH_TITLE, mActivity.getString(R.string.stage_auth_title));
                                        // Plain concatenation with no separator, so any spacing
                                        // before the date must come from the localized
                                        // description.
                                        desc = desc + contentExpiryDate;
                                        notificationActive[NotificationConstants.STAGE_AMBER_STATUS] = true;
                                        showStageSyncNotification(title, desc, StageNotificationReceiver.SN_AMBER_ALERT, StageNotificationReceiver.SN_AMBER_DISMISS, NotificationConstants.STAGE_AMBER_STATUS, R.drawable.amber_alert);
                                    }
                                    break;
                                case Stage_Notification.STAGE_CONTENT_EXPIRY_DATE:
                                    // Only stored here; the next ALMOST AVAILABLE update uses it,
                                    // so the date has to arrive before that update to appear.
                                    contentExpiryDate = data.getValue();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case PortalSoftwareNotification.ID:
                            // Software-available alerts apply only to crew seat roles: true posts
                            // the alert and any other value cancels it.
                            if (LocalizationManager.getInstance().isSeatRoleCrew() && data.getControlId().equals(PortalSoftwareNotification.SHOW_SW_AVAILABLE_NOTIFICATION)) {
                                if (data.getValue().equalsIgnoreCase("true")) {
                                    showNativeAlertView(NotificationConstants.SHOW_SW_AVAILABLE_STATUS);
                                } else {
                                    cancelNotification(mActivity.getApplicationContext(), NotificationConstants.SHOW_SW_AVAILABLE_STATUS);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }


        @Override
        public void error(ControlStatus controlStatus) {

        }
    };

    /**
     * Private, so instances come only from getInstance; the client ID is taken from
     * VenueClient.APP_NOTIFICATION.
     */
    private AppNotificationManager() {
        super(VenueClient.APP_NOTIFICATION.getClientId(), AppNotificationManager.class.getSimpleName());
        Arrays.fill(notificationActive, false);
    }

    /**
     * Creates the instance on the first call and returns the same one on every later call.
     */
    public static AppNotificationManager getInstance() {
        if (mNotificationMgr == null) {
            mNotificationMgr = new AppNotificationManager();
        }
        return mNotificationMgr;
    }

    /**
     * Set the activity to be used for launching notifications.
     * @param activity that notifications should launch from
     */
    public void setActivity(Activity activity){
        mActivity = activity;
    }

    /**
     * Registers the shared instance with the connection manager, and connection callbacks such as
     * onConnectionStatusChange follow from that registration. It reads the static field, so
     * getInstance must have created the singleton first. The activity is supplied through
     * setActivity.
     */
    public void initNotificationManager(Activity activity) {

        mNotificationMgr.registerAsCmClient();
    }

    /**
     * Subscribes the shared callback to the GUI-plan views that have a device ID and instance,
     * except VHF2 views on non-SIB units. It also subscribes the fixed System_Notification, System
     * and PortalSoftwareNotification instances, the crew RoleSeat instance on GTS units, and each
     * VT instance in mVtStatusMap.
     */
    private void registerDevices() {

        for (GuiPlan.RCGuiPlan.Screen.Panel.View view : mNotificationViews) {
            // VHF2 inhibit views are subscribed only on SIB units; unRegisterDevices applies the
            // same skip.
            if (DeviceId.VHF2_INHIBIT.equals(view.getDeviceId()) && lruType != LruType.SIB) {
                continue;
            }
            Timber.d("Subscribing to : " + view.getLabel() + ":" + view.getDeviceId() + ":" + view.getInstance());
            if (view.getDeviceId() != null && view.getInstance() != null) {
                subscribe(view.getDeviceId(), view.getInstance(), mControlStatusCallback);
            }
        }
        subscribe(System_Notification.ID, System_Notification.INSTANCE, mControlStatusCallback);
        if (getClientInfo().getHidType() == HidType.GTS) {
            subscribe(RoleSeat.ID, crewDevInstanceId, mControlStatusCallback);
        }

        for (String instance : mVtStatusMap.keySet()) {
            subscribe(VT_System_Status.ID, instance, mControlStatusCallback);
        }
        // register static
        subscribe(System.ID, System.INSTANCE, mControlStatusCallback);
        subscribe(PortalSoftwareNotification.ID, PortalSoftwareNotification.INSTANCE, mControlStatusCallback);
    }

    /**
     * Uses the same skip rules as registerDevices, so each view unsubscribe matches an earlier
     * subscribe.
     */
    private void unRegisterDevices() {

        for (GuiPlan.RCGuiPlan.Screen.Panel.View view : mNotificationViews) {
            if ((DeviceId.VHF2_INHIBIT.equals(view.getDeviceId()) && lruType != LruType.SIB) || (view.getDeviceId() == null) || (view.getInstance() == null)) {
                continue;
            }
            unsubscribe(view.getDeviceId(), view.getInstance(), mControlStatusCallback);
        }
        unsubscribe(System_Notification.ID, System_Notification.INSTANCE, mControlStatusCallback);
        if (getClientInfo().getHidType() == HidType.GTS && crewDevInstanceId != null) {
            unsubscribe(RoleSeat.ID, crewDevInstanceId, mControlStatusCallback);
        }

        for (String instance : mVtStatusMap.keySet()) {
            unsubscribe(VT_System_Status.ID, instance, mControlStatusCallback);
        }


        // Reset so that the first SYSTEM_READY true after resubscription raises the ready
        // notification again.
        mSystemReadyStatus = "false";
        unsubscribe(PortalSoftwareNotification.ID, PortalSoftwareNotification.INSTANCE, mControlStatusCallback);
    }


    /**
     * Posts or cancels the VT notification from the current state. When shown, the strings are
     * refreshed for the current language and the status is looked up under a key made by
     * upper-casing it and replacing spaces with underscores, for example "In use" becomes IN_USE,
     * with the status text itself passed as the default.
     */
    private void updateVtNotification(VtStatus vtStatus) {
        // Send Notification
        if (vtStatus.showNotification) {
            if (vtStatus.status != null) {
                vtStatus.refreshNotificationStrings();
                String statusText = VenueAppLibrary.getJSONStringWithDefault(vtStatus.status.toUpperCase().replaceAll(" ", "_"), vtStatus.status);
                showVTNotification(vtStatus.notificationId, vtStatus.title, vtStatus.descBase + " " + statusText);
            } else Timber.d("AppNotificationManager: Received VtNotification status null");
        } else {
            cancelNotification(mActivity.getApplicationContext(), vtStatus.notificationId);
        }

    }

    /**
     * Stage notifications apply only to crew seat roles on HID types other than LAM_4K and LAM_HD.
     */
    private boolean isStageNotificationRequired() {
        return ((LocalizationManager.getInstance().isSeatRoleCrew()) && (hidType != HidType.LAM_4K && hidType != HidType.LAM_HD));
    }

    /**
     * The value is split on commas with any surrounding whitespace, so "PA , x" gives ["PA", "x"],
     * and only the first element is matched, by substring. Branches are tested in the order PA,
     * Briefing, FSB, NS, and the first match wins.
     */
    private void showAnnouncementNotification(String value) {
        List<String> announcement = Arrays.asList(value.split("\\s*,\\s*"));
        // All four announcement notifications are cancelled first, so at most one announcement
        // shows at a time. An update that matches none of the branches, or arrives in the
        // background, only clears them.
        dismissedNotificationAlert();
        if (VenueAppLibrary.getApp().getAppLifeCycleMonitor().isAppInForeground()) {
            // PA, FSB and NS are skipped for crew seat roles; Briefing is shown to all roles.
            if (announcement.get(0).contains("PA") && !LocalizationManager.getInstance().isSeatRoleCrew()) {
                String desc = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.PA_DESC, mActivity.getString(R.string.pa_desc));
                String title = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.PA_TITLE, mActivity.getString(R.string.pa_title));

                NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = getNotificationBuilder("ann_chan", title, desc, manager, R.drawable.speakers);

                // PA and Briefing are ongoing and use big text; FSB and NS are ordinary
                // notifications with single-line text.
                builder.setOngoing(true);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(desc));
                manager.notify(NotificationConstants.PA_NOTIFICATION, builder.build());

            } else if (announcement.get(0).contains("Briefing")) {
                String desc = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.BRIEFING_DESC, mActivity.getString(R.string.briefing_desc));
                String title = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.BRIEFING_TITLE, mActivity.getString(R.string.briefing_title));

                NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = getNotificationBuilder("ann_chan", title, desc, manager, R.drawable.speakers);

                builder.setOngoing(true);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(desc));
                manager.notify(NotificationConstants.BRIEFING_NOTIFICATION, builder.build());

            } else if (announcement.get(0).contains("FSB") && !LocalizationManager.getInstance().isSeatRoleCrew()) {
                String desc = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.FSB_DESC, mActivity.getString(R.string.fsb_desc));
                String title = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.FSB_TITLE, mActivity.getString(R.string.fsb_title));

                NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = getNotificationBuilder("ann_chan", title, desc, manager, R.drawable.fasten_seatbelt_ordinanc);

                manager.notify(NotificationConstants.FSB_NOTIFICATION, builder.build());

            } else if (announcement.get(0).contains("NS") && !LocalizationManager.getInstance().isSeatRoleCrew()) {
                String desc = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.NS_DESC, mActivity.getString(R.string.ns_desc));
                String title = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.NS_TITLE, mActivity.getString(R.string.ns_title));

                NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = getNotificationBuilder("ann_chan", title, desc, manager, R.drawable.no_smoking);

                manager.notify(NotificationConstants.NS_NOTIFICATION, builder.build());
            }
        }
    }

    private void dismissedNotificationAlert() {
        NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NotificationConstants.PA_NOTIFICATION);
        notificationManager.cancel(NotificationConstants.BRIEFING_NOTIFICATION);
        notificationManager.cancel(NotificationConstants.FSB_NOTIFICATION);
        notificationManager.cancel(NotificationConstants.NS_NOTIFICATION);
    }

    /**
     * Replaces any visible image overlay. It hides the old view, cancels its timer, inflates a new
     * overlay and hides the system bars, then starts the download. The overlay is attached only
     * after the download completes.
     */
    public void showImageNotification(String imageUrl, int timeout) {

        final String uriString = imageUrl;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mImgNotificationOverlay != null) {
                    mImgNotificationOverlay.setVisibility(View.GONE);
                }
                if (mImgNotificationToastCountDown != null) {
                    mImgNotificationToastCountDown.cancel();
                }
                LayoutInflater inflater = mActivity.getLayoutInflater();
                mImgNotificationOverlay = inflater.inflate(R.layout.notification_image_overlay, null);
                // From Android R the bars are hidden through WindowInsetsController and reappear
                // briefly on swipe; older versions set immersive sticky flags on the overlay view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                    mActivity.getWindow().setDecorFitsSystemWindows(false);
                    final WindowInsetsController controller = mActivity.getWindow().getInsetsController();
                    if (controller != null) {
                        controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    }

                } else {
                    mImgNotificationOverlay.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
                new DownloadImageTask(timeout).execute(uriString);
            }
        });

    }


    /**
     * One download per call. The bitmap is fetched and scaled on executorService, then handed to
     * the main thread through a LiveData observer, which attaches the overlay.
     */
    private class DownloadImageTask {
        private int timeout;

        public DownloadImageTask(int timeout) {
            this.timeout = timeout;
        }

        private void execute(String urlToLoad) {
            final String urlString = urlToLoad;
            // postValue from the worker thread delivers the bitmap to observers on the main
            // thread, so the view changes in onChanged run on the UI thread.
            final MutableLiveData<Bitmap> bitmapResult = new MutableLiveData<>();
            // execute is called inside runOnUiThread, as observeForever requires the main thread.
            // The observer removes itself in finally after the first value, so it runs once per
            // task.
            bitmapResult.observeForever(new Observer<Bitmap>() {
                @Override
                public void onChanged(@Nullable Bitmap bitmap) {
                    try {
                        // done loading
                        ImageView imgView = mImgNotificationOverlay.findViewById(R.id.imageView);
                        imgView.setImageBitmap(bitmap);

                        FrameLayout contentFrameLayout = (FrameLayout) mActivity.findViewById(Window.ID_ANDROID_CONTENT);
                        FrameLayout.LayoutParams lp = null;
                        // The overlay is square, with each side equal to the image width times the
                        // scale. For example, a width of 300 on LAM_4K gives a 1200 by 1200 frame
                        // centered in the content view.
                        int scale = IMAGE_RESIZE_MEASURE;
                        if (getClientInfo().getHidType() == HidType.LAM_4K) {
                            scale = IMAGE_RESIZE_MEASURE_4K;
                        } else if (getClientInfo().getHidType() == HidType.LAM_HD) {
                            scale = IMAGE_RESIZE_MEASURE_HD;
                        }
                        lp = new FrameLayout.LayoutParams(getWidth() * scale, (getWidth() * scale));
                        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                        // Detached from any earlier parent first, because addView rejects a view
                        // that already has a parent.
                        if (mImgNotificationOverlay.getParent() != null) {
                            ((ViewGroup) mImgNotificationOverlay.getParent()).removeView(mImgNotificationOverlay);
                        }
                        contentFrameLayout.addView(mImgNotificationOverlay, lp);
                        mImgNotificationOverlay.setVisibility(View.VISIBLE);
                        // A finite timeout hides the overlay after that many milliseconds; the
                        // one-second ticks are only logged.
                        if (timeout != TIMEOUT_INFINITE) {
                            mImgNotificationToastCountDown = new CountDownTimer(timeout, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    Timber.d("onTick: %d", millisUntilFinished);
                                }

                                public void onFinish() {
                                    Timber.d("onFinish");
                                    mImgNotificationOverlay.setVisibility(View.GONE);
                                }
                            };
                            mImgNotificationToastCountDown.start();
                        }

                    } catch (Exception e) {
                        // Could be a null pointer exception, an image loading error, etc.
                        Timber.e(e, "Error in onPostExecute");
                    } finally {
                        bitmapResult.removeObserver(this);
                    }
                }
            });
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Any exception is logged and whatever bmp holds at that point is still
                    // posted, so the observer always receives exactly one value.
                    Bitmap bmp = null;
                    try {
                        URL url = new URL(urlString);
                        URLConnection connection = url.openConnection();
                        InputStream input = connection.getInputStream();
                        bmp = BitmapFactory.decodeStream(input);
                        // Stored before scaling, so the observer sizes the overlay from the
                        // original width times the same scale.
                        setWidth(bmp.getWidth());
                        setHeight(bmp.getHeight());

                        int scale = IMAGE_RESIZE_MEASURE;
                        if (getClientInfo().getHidType() == HidType.LAM_4K) {
                            scale = IMAGE_RESIZE_MEASURE_4K;
                        } else if (getClientInfo().getHidType() == HidType.LAM_HD) {
                            scale = IMAGE_RESIZE_MEASURE_HD;
                        }

                        // For example, a 400 by 300 image on LAM_HD is scaled to 800 by 600
                        // without filtering.
                        bmp = Bitmap.createScaledBitmap(bmp, (getWidth() * scale), (getHeight() * scale), false);

                    } catch (Exception e) {
                        // Could be a null pointer exception, an image loading error, etc.
                        Timber.e(e, "Error in loading image");
                    }
                    bitmapResult.postValue(bmp);
                }
            });
        }
    }

    /**
     * Builds and shows a non-cancelable dialog from custom_alert_layout and stores its views in
     * fields, which showLocalizationNotify or showStageContentNotify then fill. Only
     * LOCALIZATION_NOTIFICATION on PED units and STAGE_CONTENT_NOTIFICATION fill the dialog.
     */
    public void showCustomNativeAlertView(int notificationId) {
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    LayoutInflater inflater = mActivity.getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.custom_alert_layout, null);
                    title_txtview = (TextView) dialogView.findViewById(R.id.title_view);
                    desc_txtview = (TextView) dialogView.findViewById(R.id.notification_desc);
                    img = (ImageView) dialogView.findViewById(R.id.img_view);
                    posBtn = (Button) dialogView.findViewById(R.id.pos_btn_id);
                    negBtn = (Button) dialogView.findViewById(R.id.neg_btn_id);
                    builder.setView(dialogView);
                    AlertDialog dialog = builder.create();
                    dialog.getWindow().setGravity(Gravity.CENTER);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    switch (notificationId) {
                        case NotificationConstants.LOCALIZATION_NOTIFICATION:
                            if (lruType == LruType.PED) {
                                showLocalizationNotify(dialog);
                            }
                            break;
                        case NotificationConstants.STAGE_CONTENT_NOTIFICATION:
                            showStageContentNotify(dialog);
                            break;
                    }
                }
            });
        } catch (Exception e) {
            Timber.e(e, "Exception occur in showCustomNativeAlertView: ");
        }
    }

    /**
     * Fills the dialog fields set by showCustomNativeAlertView, so it must run after them on the
     * UI thread. The positive button opens the localization screen, and both buttons dismiss the
     * dialog.
     */
    private void showLocalizationNotify(AlertDialog alertDialog) {
        posBtn.setVisibility(View.VISIBLE);
        negBtn.setVisibility(View.VISIBLE);
        posBtn.setText(VenueAppLibrary.getJSONString(NotificationConstants.LOCALIZE));
        negBtn.setText(VenueAppLibrary.getJSONString(NotificationConstants.IGNORE));
        img.setImageResource(R.drawable.icn_ent_notification);
        title_txtview.setText(VenueAppLibrary.getJSONString(NotificationConstants.LOCALIZATION_TITLE));
        desc_txtview.setText(VenueAppLibrary.getJSONString(NotificationConstants.LOCALIZATION_DESC));
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalizationManager.getInstance().showLocalizationScreen();
                alertDialog.dismiss();

            }
        });
        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Relies on the same fields and call order as showLocalizationNotify; both buttons only
     * dismiss the dialog.
     */
    private void showStageContentNotify(AlertDialog alertDialog) {
        posBtn.setVisibility(View.VISIBLE);
        negBtn.setVisibility(View.VISIBLE);
        posBtn.setText(VenueAppLibrary.getJSONString(NotificationConstants.PROCEED));
        negBtn.setText(VenueAppLibrary.getJSONString(NotificationConstants.DISMISS));
        img.setImageResource(R.drawable.icn_ent_notification);
        title_txtview.setText(VenueAppLibrary.getJSONString(NotificationConstants.STAGE_CONTENT_TITLE));
        desc_txtview.setText(VenueAppLibrary.getJSONString(NotificationConstants.STAGE_CONTENT_DESC));
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

            }
        });
        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Chooses the title, description and small icon for the notification ID, then posts them under
     * that ID through showAlertView. For LOCALIZED_NOTIFICATION the localized seat instance is
     * appended to the description.
     */
    public void showNativeAlertView(int notificationId) {
        String title = "";
        String desc = "";
        int image_drawable = 0;
        switch (notificationId) {
            case NotificationConstants.LOCALIZED_NOTIFICATION:
                title = VenueAppLibrary.getJSONString(NotificationConstants.LOCALIZATION_TITLE);
                desc = VenueAppLibrary.getJSONString(NotificationConstants.LOCALIZATION_DESC) + LocalizationManager.getInstance().getLocalizedSeatInstance();
                if ((desc == null) || desc.equals("")) {
                    desc = mActivity.getString(R.string.localization_desc);
                }
                if ((title == null) || title.equals("")) {
                    title = mActivity.getString(R.string.localization_title);
                }
                image_drawable = R.drawable.connection_marker;
                break;
            case NotificationConstants.SYSTEM_READY_ID_NOTIFICATION:
                title = VenueAppLibrary.getJSONStringWithDefault("SYSTEM_INITIALIZATION", mActivity.getString(R.string.sys_init_title));
                desc = VenueAppLibrary.getJSONStringWithDefault("SYSTEM_INITIALIZATION_DESC", mActivity.getString(R.string.sys_init_desc));
                image_drawable = R.drawable.loading;
                break;
            case NotificationConstants.CAMERA_INHIBIT_NOTIFICATION:
                title = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.CAMERA_INHIBIT_TITLE, mActivity.getString(R.string.camera_inhibit_title));
                desc = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.CAMERA_INHIBIT_DESC, mActivity.getString(R.string.camera_inhibit_desc));
                image_drawable = R.drawable.camera_inhibit;
                break;
            case NotificationConstants.VHF2_INHIBIT_NOTIFICATION:
                title = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.VHF2_INHIBIT_TITLE, mActivity.getString(R.string.vhf2_inhibit_title));
                desc = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.VHF2_INHIBIT_DESC, mActivity.getString(R.string.vhf2_inhibit_desc));
                image_drawable = R.drawable.vhf2_inhibit;
                break;
            case NotificationConstants.BT_PAIRING_NOTIFICATION:
                title = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.BT_PAIRING_TITLE, mActivity.getString(R.string.bt_pairing_title));
                desc = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.BT_PAIRING_DESC, mActivity.getString(R.string.bt_pairing_desc));
                image_drawable = R.drawable.bluetooth_headset;
                break;
            case NotificationConstants.SHOW_SW_AVAILABLE_STATUS:
                title = VenueAppLibrary.getJSONStringWithDefault("SHOW_SW_AVAILABLE_TITLE", mActivity.getString(R.string.portal_sw_title));
                desc = VenueAppLibrary.getJSONStringWithDefault("SHOW_SW_AVAILABLE_DESC", mActivity.getString(R.string.portal_sw_desc));
                image_drawable = R.drawable.download;
                break;
            default:
                break;
        }
        showAlertView(title, desc, notificationId, image_drawable);
    }

    /**
     * Posts through channel my_channel on the UI thread, and only while the app is in the
     * foreground. In the background nothing is posted or queued.
     */
    private void showAlertView(String title, String desc, int notificationId, int image_drawable) {
        try {
            if (VenueAppLibrary.getApp().getAppLifeCycleMonitor().isAppInForeground()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationCompat.Builder builder = getNotificationBuilder("my_channel", title, desc, manager, image_drawable);
                        manager.notify(notificationId, builder.build());
                    }
                });
            }
        } catch (Exception e) {
            Timber.e(e, "Exception occur in showNativeAlertView: ");
        }
    }

    /**
     * Maps a seat location description to the NotificationConstants key of its localized text.
     * Matching is exact and case-sensitive, and any other value returns an empty key.
     */
    private String mapDescriptionString(String zoneDesc) {
        String updatedDesc = "";
        switch (zoneDesc) {
            case "Aft":
                updatedDesc = NotificationConstants.AFT_DESC;
                break;
            case "Mid":
                updatedDesc = NotificationConstants.MID_DESC;
                break;
            case "Fwd":
                updatedDesc = NotificationConstants.FWD_DESC;
                break;
            case "Divan Fwd":
                updatedDesc = NotificationConstants.DIVAN_FWD_DESC;
                break;
            case "Divan Center":
                updatedDesc = NotificationConstants.DIVAN_CENTER_DESC;
                break;
            case "Divan Aft":
                updatedDesc = NotificationConstants.DIVAN_AFT_DESC;
                break;
            case "Fwd Window":
                updatedDesc = NotificationConstants.WINDOW_FWD_DESC;
                break;
            case "Aft Window":
                updatedDesc = NotificationConstants.WINDOW_AFT_DESC;
                break;
            case "CrewRest":
                updatedDesc = NotificationConstants.CREWREST_DESC;
                break;
            case "Aft HD":
                updatedDesc = NotificationConstants.AFT_HD_DESC;
                break;
        }
        return updatedDesc;
    }

    /**
     * Returns early when the location is unchanged, the localization notification is active and
     * the call is not forced. isLocationChanged is evaluated first, so it records the new location
     * on every call. Without a localized template the request is queued for replay after the
     * language file loads; otherwise the template is filled with zone, side and seat description.
     */
    public void showLocalizationNotification(String zoneDesc, String seatLocation, String locationDesc, boolean forceNotification) {
        if (!isLocationChanged(mClientInfo.getLocation()) && notificationActive[NotificationConstants.LOCALIZED_NOTIFICATION] && !forceNotification) {
            return;
        }
        String msg = VenueAppLibrary.getJSONString(NotificationConstants.LOCALIZATION_DESC);
        if (msg == null || msg.isEmpty()) {
            Timber.d("The translated description is not available for localization notification text");
            NotificationRequest r = new NotificationRequest(NotificationConstants.LOCALIZED_NOTIFICATION, "showLocalizationNotification", zoneDesc, seatLocation, locationDesc, forceNotification);
            addNotificationRequestToQueue(r);
        } else {
            String title = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.LOCALIZATION_TITLE, mActivity.getString(R.string.localization_title));
            // AFT, MID and FWD match ignoring case; any other zone maps to GALLEY_ZONE.
            String zone = zoneDesc.equalsIgnoreCase("AFT") ? NotificationConstants.AFT_ZONE :
                    zoneDesc.equalsIgnoreCase("MID") ? NotificationConstants.MID_ZONE :
                            zoneDesc.equalsIgnoreCase("FWD") ? NotificationConstants.FWD_ZONE :
                                    NotificationConstants.GALLEY_ZONE;
            zone = VenueAppLibrary.getJSONString(zone);
            // A null or empty side gives empty text; LH gives LH_POSITION and any other value
            // gives RH_POSITION.
            String location = (seatLocation == null || seatLocation.isEmpty()) ? "" : (seatLocation.equalsIgnoreCase("LH")) ? VenueAppLibrary.getJSONString(NotificationConstants.LH_POSITION) :
                    VenueAppLibrary.getJSONString(NotificationConstants.RH_POSITION);


            String seatDesc = (locationDesc == null || locationDesc.isEmpty()) ? "" : VenueAppLibrary.getJSONString(mapDescriptionString(locationDesc));
            // Empty parts leave repeated spaces, which are collapsed to one. For example, "%s %s
            // %s" with "Forward", "" and "Window" becomes "Forward  Window" and then "Forward
            // Window".
            String desc = String.format(msg, zone, location, seatDesc).replaceAll("\\s+", " ");
            int image_drawable = R.drawable.connection_marker;
            showGenericLocalizationNotification(title, desc, NotificationConstants.LOCALIZED_NOTIFICATION, image_drawable, forceNotification);
        }
    }

    /**
     * Keeps one request per notification type: an earlier request of the same type is removed and
     * the new one is appended at the end.
     */
    private void addNotificationRequestToQueue(NotificationRequest r) {
        int i = 0;
        for (i = 0; i < queuedNotifications.size(); i++) {
            if (queuedNotifications.get(i).getNotificationType() == r.getNotificationType()) {
                queuedNotifications.remove(i);
                break;
            }
        }
        queuedNotifications.add(r);
    }

    /**
     * Replays queued requests by calling the stored method name on this class reflectively, with
     * the stored values as arguments. The parameter types are derived from those values.
     */
    private void launchQueuedNotifications() {
        for (int i = 0; i < queuedNotifications.size(); i++) {
            NotificationRequest request = queuedNotifications.get(i);
            Object[] requestParameters = request.getParameters();
            Class[] parameterTypes = new Class[requestParameters.length];
            for (int j = 0; j < requestParameters.length; j++) {
                // Boxed values map to primitive types, Integer to int and Boolean to boolean, so
                // getDeclaredMethod matches signatures such as
                // showLocalizationNotification(String, String, String, boolean).
                if (requestParameters[j] instanceof Integer) {
                    parameterTypes[j] = int.class;
                } else if (requestParameters[j] instanceof String) {
                    parameterTypes[j] = String.class;
                } else if (requestParameters[j] instanceof Boolean) {
                    parameterTypes[j] = boolean.class;
                }
            }
            Method method = null;
            try {
                Class cls = Class.forName("com.galtebex.venueapplibrary.notificationmanager.AppNotificationManager");
                // The method name comes from the request, for example
                // "showLocalizationNotification" when queued by showLocalizationNotification.
                method = cls.getDeclaredMethod(request.getNotificationMethod(), parameterTypes);
                method.invoke(getInstance(), request.getParameters());

            } catch (Exception e) {
                Timber.e(e, "Exception while launching queued Requests");
                Timber.i(e.getCause());
            } finally {
                // Removed whether or not the call succeeded, so a failed request is not retried
                // from here.
                queuedNotifications.remove(i);
            }
        }
    }

    /**
     * Checks the active state and posts on the UI thread. When the localization notification is
     * already active, an unforced identical description is dropped; otherwise the old notification
     * is cancelled before reposting. The flag and the last description are then updated.
     */
    private void showGenericLocalizationNotification(String title, String desc, int notificationId, int image_drawable, boolean forceNotification) {

        try {
            if (VenueAppLibrary.getApp().getAppLifeCycleMonitor().isAppInForeground()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (notificationActive[NotificationConstants.LOCALIZED_NOTIFICATION]) {
                            // An unchanged description is shown again only when forced
                            if (desc.equals(previousNotificationDescription) && !forceNotification) {
                                return;
                            }
                            // showing the notification again, so cancel the old one
                            cancelLocalizationNotification();
                        }
                        notificationActive[NotificationConstants.LOCALIZED_NOTIFICATION] = true;
                        previousNotificationDescription = desc;
                        NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationCompat.Builder builder = getNotificationBuilder("localization_channel", title, desc, manager, image_drawable);
                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(desc));
                        manager.notify(notificationId, builder.build());
                    }
                });
            }
        } catch (Exception e) {
            Timber.e(e, "Exception occur in showGenericLocalizationNotification: ");
        }
    }

    /**
     * Returns true and stores the new value when it differs ignoring case. For example, with a
     * previous value of "" a current value of "A" returns true, and a following "a" returns false.
     */
    private boolean isLocationChanged(String currentLocation) {
        if (previousLocation.equalsIgnoreCase(currentLocation)) {
            return false;
        }
        previousLocation = currentLocation;
        return true;
    }

    /**
     * Tapping the VT notification sends a broadcast with action VT_NOTIFICATION to
     * VTBroadcastReceiver, and the notification then cancels itself.
     */
    private void showVTNotification(int notificationId, String title, String desc) {
        try {
            if (VenueAppLibrary.getApp().getAppLifeCycleMonitor().isAppInForeground()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                        int image_drawable = R.drawable.toilet_status;
                        Intent finalIntent = VTBroadcastReceiver.createIntent(mActivity.getApplicationContext(), VTBroadcastReceiver.EXTRA_START_BROADCAST_SERVICE);
                        finalIntent.setAction("VT_NOTIFICATION");
                        PendingIntent closeIntent = PendingIntent.getBroadcast(mActivity.getApplicationContext(), 0, finalIntent, 0);
                        NotificationCompat.Builder builder = getNotificationBuilder("my_channel", title, desc, manager, image_drawable);
                        builder.setContentIntent(closeIntent);
                        builder.setAutoCancel(true);
                        manager.notify(notificationId, builder.build());
                    }
                });
            }
        } catch (Exception e) {
            Timber.e(e, "Exception occur in showNativeAlertView: ");
        }
    }

    /**
     * A Wi-Fi-off notification replaces a connection-loss one: the loss notification is cancelled
     * and the Wi-Fi flag is set. While that flag is set, showConnectionLossNotification returns
     * early, until cancelNotification clears it.
     */
    public void showWifiNotEnabledNotification() {
        String title = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.WIFI_TITLE, mActivity.getString(R.string.wifi_title));
        String desc = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.WIFI_DESC, mActivity.getString(R.string.wifi_desc));
        String type = "";
        int notifyId = NotificationConstants.WIFI_NOT_ENABLED_ID;
        int image_drawable = R.drawable.no_wifi;
        if (notificationActive[NotificationConstants.CONNECTION_LOST_ID]) {
            cancelConnectionLossNotification();
        }
        notificationActive[NotificationConstants.WIFI_NOT_ENABLED_ID] = true;
        showGenericConnectionNotification(title, desc, type, notifyId, image_drawable);
    }


    /**
     * Returns early while the Wi-Fi notification is active. Otherwise it clears
     * systemEventCurrentValue so that camera-inhibit alerts repeat after a reconnect.
     */
    public void showConnectionLossNotification() {
        String title = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.CONNECTIVITY_TITLE, mActivity.getString(R.string.connectivity_title));
        String desc = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.CONNECTIVITY_DESC, mActivity.getString(R.string.connectivity_desc));
        String type = ConnectionLostBroadcastReceiver.CL_VAL_RETRY;
        int notifyId = NotificationConstants.CONNECTION_LOST_ID;
        int image_drawable = R.drawable.system_status;
        if (notificationActive[NotificationConstants.WIFI_NOT_ENABLED_ID]) {
            return;
        }
        notificationActive[NotificationConstants.CONNECTION_LOST_ID] = true;
        systemEventCurrentValue.clear();
        showGenericConnectionNotification(title, desc, type, notifyId, image_drawable);
    }

    /**
     * Runs on the calling thread and only in the foreground. When LruInfo reports an LRU, the
     * notification cancels itself on tap with an empty activity intent. Otherwise only
     * CONNECTION_LOST_ID gets a Retry action that broadcasts the given type to
     * ConnectionLostBroadcastReceiver. A large icon is added from Android O.
     */
    public void showGenericConnectionNotification(String title, String desc, String type, int notificationId, int image_drawable) {
        try {
            if (VenueAppLibrary.getApp().getAppLifeCycleMonitor().isAppInForeground()) {

                Context context = mActivity.getApplicationContext();
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = getNotificationBuilder("conn_lost_id", title, desc, manager, image_drawable);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(desc));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), image_drawable));
                }
                if (LruInfo.isRunningInLru()) {
                    builder.setAutoCancel(true);
                    Intent intent = new Intent();
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                    builder.setContentIntent(pendingIntent);
                } else if (notificationId == NotificationConstants.CONNECTION_LOST_ID) {
                    String retry = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.RETRY, mActivity.getString(R.string.retry_button));
                    Intent intent = ConnectionLostBroadcastReceiver.createIntent(context);

                    intent.setAction(type);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
                    builder.addAction(R.drawable.system_status, retry, pendingIntent);
                }
                manager.notify(notificationId, builder.build());
            }
        } catch (Exception e) {
            Timber.e(e, "Exception occur in showGenericConnectionNotification: ");
        }
    }

    /**
     * Show the Stage Sync notification
     *
     * @param title                 title as text
     * @param desc                  description as text
     * @param type                  this is action to send to Stage Sync notification receiver
     * @param dismissIntentAction   String that the action is for clicking the dismiss button
     * @param notificationId        ID of the notification to post or cancel
     * @param notificationImageRId  Resource ID for the notification image
     */
    public void showStageSyncNotification(String title, String desc, String type, String dismissIntentAction, int notificationId, int notificationImageRId) {
        try {
            if (VenueAppLibrary.getApp().getAppLifeCycleMonitor().isAppInForeground()) {

                Context context = mActivity.getApplicationContext();
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = getNotificationBuilder("stage_notify_id", title, desc, manager, notificationImageRId);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(desc));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), notificationImageRId));
                }

                // Only GTS units get action buttons: Repair for STAGE_REPAIR_STATUS and Sync for
                // other IDs, followed by Dismiss. Other units show the notification without
                // actions.
                if (hidType == HidType.GTS) {
                    String actionButtonText;

                    Intent intent = StageNotificationReceiver.createIntent(context, StageNotificationReceiver.STAGE_START_BROADCAST_SERVICE);
                    intent.setAction(type);
                    // Both PendingIntents use request code 0 but carry different actions, so
                    // intent matching keeps them distinct.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

                    String dismiss = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.DISMISS, mActivity.getString(R.string.dismiss_button_text));

                    if (notificationId == NotificationConstants.STAGE_REPAIR_STATUS) {
                        actionButtonText = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.REPAIR, mActivity.getString(R.string.repair_button_text));
                        builder.addAction(R.drawable.repair_alert, actionButtonText, pendingIntent);
                    } else {
                        actionButtonText = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.SYNC, mActivity.getString(R.string.sync_button_text));
                        builder.addAction(R.drawable.async_alert, actionButtonText, pendingIntent);
                    }
                    Intent intent2 = StageNotificationReceiver.createIntent(context, StageNotificationReceiver.STAGE_START_BROADCAST_SERVICE);
                    intent2.setAction(dismissIntentAction);
                    PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, intent2, 0);
                    builder.addAction(R.drawable.dismiss, dismiss, pendingIntent2);
                }
                manager.notify(notificationId, builder.build());
            }
        } catch (Exception e) {
            Timber.e(e, "Exception occur in showStageSyncNotification: ");
        }
    }

    /**
     * Builds lookup keys from the value, an underscore and the tag upper-cased with spaces
     * replaced by underscores. For example, tags {"English", "Metric"} with value "en" give
     * en_ENGLISH and en_METRIC.
     */
    public static List<String> getvalue(String key[], String value) {
        List<String> arrList = new ArrayList<>();
        for (String tag : key) {
            String res = value + '_' + tag.toUpperCase().replaceAll(" ", "_");
            arrList.add(res);
        }
        return arrList;
    }

    /**
     * Builds the title, button labels and description for the settings reset notification from the
     * phone language, the client language and the CUSP language code. If the phone language is a
     * supported code, text is keyed by it, and a second paragraph is added when the phone language
     * matches neither the client language nor the CUSP code. Otherwise keys use
     * DEFAULT_SYSTEM_LANGUAGE. An empty supported-language map leaves all four values empty.
     */
    public NotificationDetails resetNotificationLanguage(String language, String prop_system_unit, String prop_clock_format) {

        String cusp_system_language = NotificationConstants.DEFAULT_SYSTEM_LANGUAGE;
        String phone_language = Locale.getDefault().getLanguage();
        String lang_title = "";
        String lang_desc = "";
        String lbl_accept_btn = "";
        String lbl_denied_btn = "";
        String notification_desc = "";
        String client_system_language = ClientInfo.getInstance().getLanguage();
        String cusp_language = language.toLowerCase();
        // Resource template filled with the raw values; it is passed as the default whenever a
        // language-specific template key is looked up.
        String defaultNotification_desc = mActivity.getString(R.string.notification_desc, language, prop_system_unit, prop_clock_format);
        HashMap<String, String> icsLanguageCodes = VenueContext.getInstance().getIcsSupportedLanguageList();
        String cusp_language_code = icsLanguageCodes.get(cusp_language);
        String[] stringArray = {language, prop_system_unit, prop_clock_format};
        // The map goes from lower-case language name to code, as the lookup with cusp_language
        // shows, so containsValue checks whether the phone language is a supported code.
        if ((icsLanguageCodes.size() > 0) && (icsLanguageCodes.containsValue(phone_language))) {
            if (phone_language.equalsIgnoreCase(client_system_language)) {
                String id = phone_language + NotificationConstants.NOTIFICATION_DESC;
                List<String> cusp_setting = getvalue(stringArray, phone_language);
                // The template is formatted with three localized values, each passed its raw
                // setting as the default.
                notification_desc = String.format(VenueAppLibrary.getJSONStringWithDefault(id, defaultNotification_desc),
                        VenueAppLibrary.getJSONStringWithDefault(cusp_setting.get(0), language), VenueAppLibrary.getJSONStringWithDefault(cusp_setting.get(1), prop_system_unit),
                        VenueAppLibrary.getJSONStringWithDefault(cusp_setting.get(2), prop_clock_format));
            } else if (!(phone_language.equalsIgnoreCase(client_system_language))) {


                String id = phone_language + NotificationConstants.NOTIFICATION_DESC;
                List<String> cusp_setting = getvalue(stringArray, phone_language);

                String client_id = cusp_language_code + NotificationConstants.NOTIFICATION_DESC;
                List<String> client_cusp_setting = getvalue(stringArray, cusp_language_code);
                if (phone_language.equalsIgnoreCase(cusp_language_code)) {
                    notification_desc = String.format(VenueAppLibrary.getJSONStringWithDefault(id, defaultNotification_desc),
                            VenueAppLibrary.getJSONStringWithDefault(cusp_setting.get(0), language), VenueAppLibrary.getJSONStringWithDefault(cusp_setting.get(1), prop_system_unit),
                            VenueAppLibrary.getJSONStringWithDefault(cusp_setting.get(2), prop_clock_format));

                } else {
                    // Two paragraphs separated by a blank line: the phone-language text first,
                    // then the CUSP-language text.
                    notification_desc = String.format(VenueAppLibrary.getJSONStringWithDefault(id, defaultNotification_desc),
                            VenueAppLibrary.getJSONStringWithDefault(cusp_setting.get(0), language), VenueAppLibrary.getJSONStringWithDefault(cusp_setting.get(1), prop_system_unit),
                            VenueAppLibrary.getJSONStringWithDefault(cusp_setting.get(2), prop_clock_format)) + "\n" + "\n"
                            + String.format(VenueAppLibrary.getJSONStringWithDefault(client_id, defaultNotification_desc),
                            VenueAppLibrary.getJSONStringWithDefault(client_cusp_setting.get(0), language),
                            VenueAppLibrary.getJSONStringWithDefault(client_cusp_setting.get(1), prop_system_unit),
                            VenueAppLibrary.getJSONStringWithDefault(client_cusp_setting.get(2), prop_clock_format));
                }

            }
            lang_title = VenueAppLibrary.getJSONStringWithDefault(phone_language + NotificationConstants.NOTIFICATION_TITLE, mActivity.getString(R.string.notification_title));
            String accept_btn_text = phone_language + NotificationConstants.NOTIFICATION_ACCEPT_BTN;
            String denied_btn_text = phone_language + NotificationConstants.NOTIFICATION_DISMISS_BTN;
            lbl_accept_btn = VenueAppLibrary.getJSONStringWithDefault(accept_btn_text, mActivity.getString(R.string.notification_accept_btn));
            lbl_denied_btn = VenueAppLibrary.getJSONStringWithDefault(denied_btn_text, mActivity.getString(R.string.notification_dismiss_btn));
        } else if ((icsLanguageCodes.size() > 0) && !(icsLanguageCodes.containsValue(phone_language))) {

            if (!(phone_language.equalsIgnoreCase(client_system_language))) {
                // cusp_language_code is null when the CUSP language name is not in the supported
                // list.
                if (cusp_language_code == null) {
                    String id = cusp_system_language + NotificationConstants.NOTIFICATION_DESC;
                    List<String> cusp_setting = getvalue(stringArray, cusp_system_language);
                    notification_desc = String.format(VenueAppLibrary.getJSONStringWithDefault(id, defaultNotification_desc),
                            VenueAppLibrary.getJSONStringWithDefault(cusp_setting.get(0), language), VenueAppLibrary.getJSONStringWithDefault(cusp_setting.get(1), prop_system_unit),
                            VenueAppLibrary.getJSONStringWithDefault(cusp_setting.get(2), prop_clock_format));

                } else if (cusp_language_code.equalsIgnoreCase(cusp_system_language)) {
                    String id = cusp_system_language + NotificationConstants.NOTIFICATION_DESC;
                    List<String> cusp_setting = getvalue(stringArray, cusp_system_language);
                    notification_desc = String.format(VenueAppLibrary.getJSONStringWithDefault(id, defaultNotification_desc),
                            VenueAppLibrary.getJSONStringWithDefault(cusp_setting.get(0), language), VenueAppLibrary.getJSONStringWithDefault(cusp_setting.get(1), prop_system_unit),
                            VenueAppLibrary.getJSONStringWithDefault(cusp_setting.get(2), prop_clock_format));
                } else {
                    String client_id = cusp_language_code + NotificationConstants.NOTIFICATION_DESC;
                    List<String> client_cusp_setting = getvalue(stringArray, cusp_language_code);
                    String cusp_id = cusp_system_language + NotificationConstants.NOTIFICATION_DESC;
                    List<String> cusp_setting = getvalue(stringArray, phone_language);
                    notification_desc = String.format(VenueAppLibrary.getJSONStringWithDefault(client_id, defaultNotification_desc),
                            VenueAppLibrary.getJSONStringWithDefault(client_cusp_setting.get(0), language), VenueAppLibrary.getJSONStringWithDefault(client_cusp_setting.get(1), prop_system_unit),
                            VenueAppLibrary.getJSONStringWithDefault(client_cusp_setting.get(2), prop_clock_format)) + "\n" + "\n"
                            + String.format(VenueAppLibrary.getJSONStringWithDefault(cusp_id, defaultNotification_desc),
                            VenueAppLibrary.getJSONStringWithDefault(cusp_setting.get(0), language),
                            VenueAppLibrary.getJSONStringWithDefault(cusp_setting.get(1), prop_system_unit),
                            VenueAppLibrary.getJSONStringWithDefault(cusp_setting.get(2), prop_clock_format));

                }
            }

            // In this branch the title and button labels always use the default system language.
            lang_title = VenueAppLibrary.getJSONStringWithDefault(cusp_system_language + NotificationConstants.NOTIFICATION_TITLE, mActivity.getString(R.string.notification_title));
            String accept_btn_text = cusp_system_language + NotificationConstants.NOTIFICATION_ACCEPT_BTN;
            String denied_btn_text = cusp_system_language + NotificationConstants.NOTIFICATION_DISMISS_BTN;

            lbl_accept_btn = VenueAppLibrary.getJSONStringWithDefault(accept_btn_text, mActivity.getString(R.string.notification_accept_btn));
            lbl_denied_btn = VenueAppLibrary.getJSONStringWithDefault(denied_btn_text, mActivity.getString(R.string.notification_dismiss_btn));

        }
        notificationDetails.setNotificationDescription(notification_desc);
        notificationDetails.setNotificationTitle(lang_title);
        notificationDetails.setTextAcceptBtn(lbl_accept_btn);
        notificationDetails.setTextDenyBtn(lbl_denied_btn);
        return notificationDetails;
    }

    /**
     * Posts the reset notification with Accept and Dismiss actions for
     * LocalSettingsResetNotificationReceiver. The Accept intent carries the locale, system_unit
     * and clock_format extras.
     */
    public void showLocalSettingsResetNotification(String language, String prop_system_unit, String prop_clock_format) {
        try {
            if (VenueAppLibrary.getApp().getAppLifeCycleMonitor().isAppInForeground()) {
                Context context = mActivity.getApplicationContext();
                NotificationDetails notificationDetails = resetNotificationLanguage(language, prop_system_unit, prop_clock_format);
                String notification_desc = notificationDetails.getNotificationDescription();
                String notification_title = notificationDetails.getNotificationTitle();
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = getNotificationBuilder("local_settings_reset_notify_id", notification_title, notification_desc, manager, R.drawable.language);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notification_desc));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.language));
                }
                String btn_deny_txt = notificationDetails.getTextDenyBtn();
                String btn_accept_txt = notificationDetails.getTextAcceptBtn();

                Intent intent = LocalSettingsResetNotificationReceiver.createIntent(context);
                intent.setAction(LocalSettingsResetNotificationReceiver.LSR_ACCEPT);
                // The language name is replaced by its supported code before it goes into the
                // extra; a name missing from the map yields null.
                language = VenueContext.getInstance().getIcsSupportedLanguageList().get(language.toLowerCase());
                intent.putExtra("locale", language);
                intent.putExtra("system_unit", prop_system_unit);
                intent.putExtra("clock_format", prop_clock_format);
                // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so
                // Accept delivers the latest settings.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.check_mark, btn_accept_txt, pendingIntent);

                Intent intent2 = LocalSettingsResetNotificationReceiver.createIntent(context);
                intent2.setAction(LocalSettingsResetNotificationReceiver.LSR_DISMISS);
                PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, intent2, 0);
                builder.addAction(R.drawable.dismiss, btn_deny_txt, pendingIntent2);
                manager.notify(NotificationConstants.LOCAL_SETTINGS_RESET_NOTIFICATION_ID, builder.build());
            }
        } catch (Exception e) {
            Timber.e(e, "Exception occur in showLocalSettingsResetNotification: ");
        }
    }

    /**
     * From Android O a channel with the given ID is created with IMPORTANCE_HIGH and named after
     * the title; creating an existing channel ID again is allowed. Before O the builder uses
     * PRIORITY_HIGH instead. Vibration is the default in both cases.
     */
    private NotificationCompat.Builder getNotificationBuilder(String channelId, String title, String desc, NotificationManager manager, int image_drawable) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(mActivity, channelId).setSmallIcon(image_drawable).setContentTitle(title).setContentText(desc).setDefaults(NotificationCompat.DEFAULT_VIBRATE);

        } else {
            builder = new NotificationCompat.Builder(mActivity, channelId).setSmallIcon(image_drawable).setContentTitle(title).setContentText(desc).setDefaults(NotificationCompat.DEFAULT_VIBRATE).setPriority(Notification.PRIORITY_HIGH);
        }
        return builder;
    }


    /**
     * This and the next two cancel helpers do nothing until an activity has been set.
     */
    public void cancelConnectionLossNotification() {
        if (mActivity != null) {
            cancelNotification(mActivity.getApplicationContext(), NotificationConstants.CONNECTION_LOST_ID);
        }
    }

    public void cancelWifiNotEnabledNotification(Context context) {
        if (mActivity != null) {
            cancelNotification(mActivity.getApplicationContext(), NotificationConstants.WIFI_NOT_ENABLED_ID);
        }
    }

    public void cancelLocalizationNotification() {
        if (mActivity != null) {
            cancelNotification(mActivity.getApplicationContext(), NotificationConstants.LOCALIZED_NOTIFICATION);
        }
    }

    /**
     * PED units take the startup language from VenueContext and other units take the FileDBManager
     * locale. The resulting file is requested from assets/l10n on the GCB server port, and the
     * response goes to onControlReceivedData.
     */
    private void downloadLanguageFile() {
        String serverDefaultSystemLanguage = NotificationConstants.DEFAULT_SYSTEM_LANGUAGE;
        FileDBManager fileDBManager = FileDBManager.getInstance();
        String cuspLanguage;
        if (mClientInfo.getLruType() == LruType.PED) {
            cuspLanguage = VenueContext.getInstance().findAppStartupLanguage();
        } else {
            cuspLanguage = fileDBManager.getLocale();
        }
        String language;
        // Only the first two characters name the file, so "en-US" gives en.json.
        if (cuspLanguage != null && cuspLanguage.length() >= 2)
            language = cuspLanguage.substring(0, 2);
        else
            language = cuspLanguage;

        String fileName = language + ".json";
        mLangFileUrl = getServerUrl(ServerInfo.ServerPort.GCB.getValue()) + File.separator + "assets/l10n" + File.separator + fileName;
        new RestAPIConnection(mLangFileUrl, "".getBytes(), onControlReceivedData, "GET");
    }

    @Override
    public void onConnectionFailed() {

    }

    /**
     * On connect the LRU type is refreshed. The language file is downloaded here only after
     * initSetUpNotification has run.
     */
    @Override
    public void onConnectionStatusChange(boolean isConnected) {

        if (isConnected) {
            lruType = getClientInfo().getLruType();
            if (!showNotificationOnStartup) {
                downloadLanguageFile();
            }

        }
    }

    /**
     * Handles the language file response. Except for the one 404 retry, a non-empty body becomes
     * the app's JSON strings and replays queued notifications when client info and activity exist.
     * The GUI plan is then requested and the locale recorded, even after a failed download.
     */
    private ConnectionStatusListener onControlReceivedData = new ConnectionStatusListener() {
        @Override
        public void onNetworkStatus(NetworkStatus networkStatus) {
            int response = networkStatus.getNetworkResponseCode();
            Timber.d("onControlReceivedData response is %d", networkStatus.getNetworkResponseCode());
            if (response != 200) {
                Timber.w("onNetworkStatus.Response Code: %d. Failed to download Language file %s", networkStatus.getNetworkResponseCode(), mLangFileUrl);

                String fallBackLanguageFile = getServerUrl(ServerInfo.ServerPort.GCB.getValue()) + File.separator + "assets/l10n" + File.separator + "en.json";
                // A 404 retries once with en.json; once en.json itself has failed, or on other
                // error codes, processing goes on with whatever body arrived.
                if (response == 404 && !mLangFileUrl.equals(fallBackLanguageFile)) {
                    mLangFileUrl = fallBackLanguageFile;
                    new RestAPIConnection(mLangFileUrl, "".getBytes(), onControlReceivedData, "GET");
                    return;
                }
            }
            if (!(StringTool.isEmpty(networkStatus.getServerResponseData()))) {
                try {
                    JSONObject obj = new JSONObject(networkStatus.getServerResponseData());
                    VenueAppLibrary.getApp().setJSONObj(obj);
                    // launch the queued notifications once the language file has been downloaded
                    if (mClientInfo != null && mActivity != null) {
                        launchQueuedNotifications();
                    }
                } catch (JSONException e) {
                    Timber.e(e, "JSON file format exception in Language file %s", mLangFileUrl);
                } catch (Exception e) {
                    Timber.e(e, "Unknown error in Language file %s", mLangFileUrl);
                }
            }
            languageFileDownloaded = true;
            Timber.i("Fetching GUI plan once the language file has been downloaded");
            String url = NOTIFICATION_DATAMAP_URL + getContext();
            requestConfig(url, mNotificationConnectionListener);
            mLocale = LocaleManager.getInstance().getLocale();
        }
    };

    /**
     * Applies a new notification GUI plan on a 200 response: old subscriptions are removed, then
     * the views are rebuilt and subscribed again. VT toilet views also create VtStatus entries
     * keyed by instance, and on GTS units the crew RoleSeat instance is taken from the plan.
     */
    private ConnectionStatusListener mNotificationConnectionListener = new ConnectionStatusListener() {

        @Override
        public void onNetworkStatus(NetworkStatus networkStatus) {

            if (networkStatus.getNetworkResponseCode() != 200) {
                Timber.w("LopaConnectionListener Response Code: %d", networkStatus.getNetworkResponseCode());
                return;
            }
            // Unsubscribing needs the old view list, so it must happen before clear().
            unRegisterDevices();

            mNotificationViews.clear();
            GuiPlan guiPlan = mGson.fromJson(networkStatus.getServerResponseData(), GuiPlan.class);
            Timber.d("Get Notification Response : %s", networkStatus.getServerResponseData());
            if ((guiPlan.getRcGuiPlan() != null) && (guiPlan.getRcGuiPlan().getNotification() != null)) {
                for (GuiPlan.RCGuiPlan.Screen screen : guiPlan.getRcGuiPlan().getNotification()) {

                    // LaunchControls screens are skipped, so their views are neither stored nor
                    // subscribed; null panel or view lists are skipped too.
                    if (screen.getId().equals("LaunchControls")) {
                        continue;
                    }
                    ArrayList<GuiPlan.RCGuiPlan.Screen.Panel> panels = screen.getPanel();
                    if (panels == null) continue;
                    for (GuiPlan.RCGuiPlan.Screen.Panel panel : panels) {
                        ArrayList<GuiPlan.RCGuiPlan.Screen.Panel.View> views = panel.getView();
                        if (views == null) continue;
                        for (GuiPlan.RCGuiPlan.Screen.Panel.View view : views) {
                            Timber.d("Adding view : %s %s", view.getLabel(), view.getInstance());

                            // Only VT_System_Status views labelled FWD_TOILET_STATUS or
                            // AFT_TOILET_STATUS with a non-empty instance get a VtStatus entry.
                            if (view.getDeviceId().equalsIgnoreCase(VT_System_Status.ID) && ((view.getLabel().equalsIgnoreCase("FWD_TOILET_STATUS") || view.getLabel().equalsIgnoreCase("AFT_TOILET_STATUS")))) {
                                String instanceIndex = view.getInstance();
                                if (!StringTool.isEmpty(instanceIndex)) {
                                    mVtStatusMap.put(instanceIndex, new VtStatus(instanceIndex, view.getLabel()));
                                }
                            }
                            mNotificationViews.add(view);
                            if (getClientInfo().getHidType() == HidType.GTS && view.getDeviceId().equalsIgnoreCase(RoleSeat.ID) && view.getId().equalsIgnoreCase(RoleSeat.CREW_INSTANCE_ID)) {
                                crewDevInstanceId = view.getInstance();
                            }
                        }
                    }
                }
                Timber.i("%s - AppNotificationManager Ready.", VenueAppLibrary.getEventTag());
                // Subscriptions are made only when the plan contains notification screens;
                // otherwise the earlier ones stay removed.
                registerDevices();
                seatRole = LocalizationManager.getInstance().getLocalizedSeatRole();
            }

        }
    };

    /**
     * Runs only once: it clears showNotificationOnStartup, then starts the language download and
     * the VT status data map request.
     */
    public void initSetUpNotification() {
        if (showNotificationOnStartup) {
            showNotificationOnStartup = false;
            downloadLanguageFile();
            requestConfig(VT_STATUS_DATAMAP_URL, onDataMapReceived);
        }
    }

    /**
     * Fills mVTStatusTextMap from the item array. A malformed item is logged and skipped without
     * stopping the loop.
     */
    private ConnectionStatusListener onDataMapReceived = new ConnectionStatusListener() {

        @Override
        public void onNetworkStatus(NetworkStatus networkStatus) {
            if (networkStatus.getNetworkResponseCode() != 200) {
                Timber.w("AppNotificationManager: DataMap Response Code : %d", networkStatus.getNetworkResponseCode());
                return;
            }
            try {

                JSONObject parent = new JSONObject(networkStatus.getServerResponseData());
                JSONArray items = parent.getJSONArray("item");
                for (int i = 0; i < items.length(); i++) {

                    try {
                        JSONObject item = items.getJSONObject(i);
                        String key = item.getString("key");
                        String value = item.getString("value");

                        // The data map ID is checked inside the loop, so a response with any other
                        // ID adds nothing to mVTStatusTextMap.
                        String datamapId = parent.optString("id");
                        if (datamapId.equalsIgnoreCase("VN_VTStatus")) {
                            mVTStatusTextMap.put(key, value);
                        }

                    } catch (JSONException e) {
                        Timber.e(e, "JSONException: ");
                    }
                }

            } catch (JSONException e) {
                Timber.e(e, "JSONException: ");
            }
        }
    };

    /**
     * On each client-info change hidType is refreshed. The GUI plan is refetched when the seat
     * role changed and the language file has loaded, and the language file is downloaded again
     * when the client language differs from mLocale after startup.
     */
    @Override
    public void onConnectionClientInfoChange(ClientInfo clientInfo) {
        String url = NOTIFICATION_DATAMAP_URL + getContext();
        hidType = getClientInfo().getHidType();
        Timber.d("appNotificationManager seat context : %s", getContext());
        // Role comparison ignores case; the new role is stored before any refetch.
        if (!(seatRole.equalsIgnoreCase(LocalizationManager.getInstance().getLocalizedSeatRole()))) {
            seatRole = LocalizationManager.getInstance().getLocalizedSeatRole();
            if (languageFileDownloaded) {
                requestConfig(url, mNotificationConnectionListener);
            }
        }
        if (!(mLocale.equalsIgnoreCase(clientInfo.getLanguage())) && !showNotificationOnStartup) {
            downloadLanguageFile();
        }
    }

    /**
     * Runs only in the foreground. On the UI thread any existing crew overlay is removed, and a
     * new one is inflated, given localized texts with resource fallbacks, and added full size to
     * the content frame.
     */
    private void showCrewAuthenticationOverlayView() {
        if (VenueAppLibrary.getApp().getAppLifeCycleMonitor().isAppInForeground()) {

            try {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LayoutInflater inflater = LayoutInflater.from(mActivity);
                        if (mCrewAuthenticationOverlay != null) {
                            removeCrewAuthOverlayLayout();
                        }
                        mCrewAuthenticationOverlay = inflater.inflate(R.layout.view_crew_authentication_overlay, null);
                        if (mCrewAuthenticationOverlay != null) {
                            // The touch listener returns true, so touches on the overlay are
                            // consumed and do not reach the views beneath it.
                            mCrewAuthenticationOverlay.setOnTouchListener(new View.OnTouchListener() {
                                public boolean onTouch(View v, MotionEvent event) {
                                    return true;
                                }
                            });

                            if (crewRequest.getShow()) {
                                mCrewAuthenticationOverlay.setVisibility(View.VISIBLE);
                            }
                            String DescMsg = mActivity.getResources().getString(R.string.DescMsg);
                            String Grant = mActivity.getResources().getString(R.string.Grant);
                            String Deny = mActivity.getResources().getString(R.string.Deny);
                            String notification_desc = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.CREW_AUTH_DESC, DescMsg) + crewRequest.getClientName();
                            TextView desc = mCrewAuthenticationOverlay.findViewById(R.id.notification_desc);
                            desc.setText(notification_desc);

                            TextView grant = mCrewAuthenticationOverlay.findViewById(R.id.grant);
                            grant.setText(VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.GRANT, Grant));
                            grant.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Grant and Deny both write the result into crewRequest, send
                                    // it as JSON to GRANT_REQUEST on the crew instance with the
                                    // shared callback, and then remove the overlay.
                                    crewRequest.setResult(mActivity.getResources().getString(R.string.GRANTED));
                                    setDevStatus(RoleSeat.ID,
                                            crewDevInstanceId, RoleSeat.GRANT_REQUEST, mGson.toJson(crewRequest), mControlStatusCallback
                                    );
                                    removeCrewAuthOverlayLayout();
                                }
                            });
                            TextView deny = mCrewAuthenticationOverlay.findViewById(R.id.deny);
                            deny.setText(VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.DENY, Deny));
                            deny.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    crewRequest.setResult(mActivity.getResources().getString(R.string.DENIED));
                                    setDevStatus(RoleSeat.ID,
                                            crewDevInstanceId, RoleSeat.GRANT_REQUEST, mGson.toJson(crewRequest), mControlStatusCallback
                                    );
                                    removeCrewAuthOverlayLayout();
                                }
                            });

                            FrameLayout contentFrameLayout = (FrameLayout) mActivity.findViewById(Window.ID_ANDROID_CONTENT);
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                            if (mCrewAuthenticationOverlay.getParent() != null) {
                                Timber.w("This shouldn't happen.  This layer should have been closed by a button push or a cancel from PED");
                                ((ViewGroup)mCrewAuthenticationOverlay.getParent()).removeView(mCrewAuthenticationOverlay);
                            }
                            contentFrameLayout.addView(mCrewAuthenticationOverlay, lp);
                            contentFrameLayout.requestLayout();
                        }
                    }
                });
            } catch (Exception e) {
                Timber.e(e, "Exception occur in showCrewAuthenticationOverlayView: ");
            }
        }
    }

    /**
     * Must run on the UI thread with an overlay present, since it dereferences
     * mCrewAuthenticationOverlay. Clearing pendingCrewRequest lets a new request from the same
     * client show, and the keyboard is reopened if the overlay had hidden it.
     */
    public void removeCrewAuthOverlayLayout() {
        mCrewAuthenticationOverlay.setVisibility(View.GONE);
        pendingCrewRequest = null;
        if(mCrewAuthenticationOverlay.getParent() != null) {
            ((ViewGroup)mCrewAuthenticationOverlay.getParent()).removeView(mCrewAuthenticationOverlay);
        }
        mCrewAuthenticationOverlay = null;
        if(isKeyboardOpen && mActivity.getCurrentFocus() != null){
            InputMethodManager inputmanager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputmanager.isAcceptingText()) {
                isKeyboardOpen = false;
                inputmanager.showSoftInput(mActivity.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Static and based on a Context, so it can be called without holding the instance. It also
     * broadcasts ACTION_CLOSE_SYSTEM_DIALOGS and clears the flag in the singleton's array, so
     * notifyId must be a valid index of that array.
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(notifyId);
        ctx.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        AppNotificationManager manager = AppNotificationManager.getInstance();
        manager.notificationActive[notifyId] = false;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Per-instance VT state. status holds the last display text and showNotification the last
     * popup flag, and both are compared before reposting. The zone key fixes the notification ID,
     * title and description base.
     */
    class VtStatus {
        String status;
        String instance;
        String descBase;
        String title;
        int notificationId;
        boolean showNotification = false;
        private String zoneKey;

        VtStatus(String instance, String key) {
            this.instance = instance;
            this.zoneKey = key;
            refreshNotificationStrings();
        }

        /**
         * Reads the localized title and description again, so a language change applies at the
         * next post. A zone key other than the two toilet labels leaves them unset.
         */
        public void refreshNotificationStrings() {
            //set notification ID based on zone

            if ("FWD_TOILET_STATUS".equalsIgnoreCase(zoneKey)) {
                notificationId = NotificationConstants.VT_FWD_NOTIFICATION;
                title = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.FWD_VT_NOTIFICATION_TITLE, mActivity.getString(R.string.fwd_vt_title));
                descBase = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.FWD_VT_NOTIFICATION_DESC, mActivity.getString(R.string.fwd_vt_desc));

            } else if ("AFT_TOILET_STATUS".equalsIgnoreCase(zoneKey)) {
                notificationId = NotificationConstants.VT_AFT_NOTIFICATION;
                title = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.AFT_VT_NOTIFICATION_TITLE, mActivity.getString(R.string.aft_vt_title));
                descBase = VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.AFT_VT_NOTIFICATION_DESC, mActivity.getString(R.string.aft_vt_desc));
            }

        }
    }

}

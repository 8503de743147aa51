/*
 * Runs the venue home hybrid web view and the app launching that the web view drives, as a
 * connection-manager client reached through a singleton. initialize builds the web view, marks the
 * module as not loaded, adds the view hidden to the scene and subscribes to media share events.
 * onGuiReady later marks the module as loaded and carries out any show that was requested before
 * then. Launch requests from the page arrive as JSON in appLauncher. It either opens the system
 * apps dialog, or launches an app and schedules hiding the overlay, or offers a store link when
 * the app cannot be launched.
 */
package com.galtebex.venueapplibrary.venuehome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtebex.venueapplibrary.R;
import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.VenueModule;
import com.galtebex.venueapplibrary.appmanager.AppInfo;
import com.galtebex.venueapplibrary.appmanager.AppLaunchManager;
import com.galtebex.venueapplibrary.appmanager.AppLifeCycleMonitor;
import com.galtebex.venueapplibrary.bluetooth.localization.LocalizationManager;
import com.galtebex.venueapplibrary.common.MediaShareListener;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.common.clientinfo.HidType;
import com.galtebex.venueapplibrary.common.clientinfo.LruType;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.connectionmanager.api.AbstractCmClient;
import com.galtebex.venueapplibrary.core.IHybridWebViewManager;
import com.galtebex.venueapplibrary.hybridbridge.BaseMessenger;
import com.galtebex.venueapplibrary.hybridbridge.HybridWebView;
import com.galtebex.venueapplibrary.notificationmanager.NotificationConstants;
import com.galtebex.venueapplibrary.share.media.controller.IMediaControllerManager;
import com.galtebex.venueapplibrary.share.media.message.LaunchAppRequest;

import java.util.ArrayList;
import java.util.Arrays;

import timber.log.Timber;

public class VenueHomeManager extends AbstractCmClient implements IHybridWebViewManager, HybridWebView.HybridWebViewEventListener {

    private static VenueHomeManager venueHomeManager;
    /**
     * True while the system apps dialog is open. SystemAppsView clears it through setPopupWindow
     * on cancel, so repeated SystemApps requests open only one dialog.
     */
    private boolean isPopOverShowing = false;
    /**
     * A show call made before guiReady sets this flag instead of showing. onGuiReady then performs
     * the show once, and hide clears the flag.
     */
    private boolean showOnGuiReady;
    private boolean guiReady;
    private Activity mActivity;
    private VenueHomeMessenger mMainMessenger;
    private HybridWebView mMainWebView;
    /**
     * False until the first show sends an enter transition with an empty name; every later show
     * sends VenueHome as the name.
     */
    private boolean isOnEnterTransitionCalledAlready = false;
    private LruType mLruType;
    private HidType mHidType;
    private int mGCBBarHeight;
    /**
     * Bound to the main looper, so mHideHomeRunnable runs on the UI thread. The runnable is posted
     * in appLauncher and removed by the lifecycle listener through this same handler.
     */
    private Handler mHideHomeHandler = new Handler(Looper.getMainLooper());
    private Runnable mHideHomeRunnable = new Runnable() {
        @Override
        public void run() {
            Timber.d("mHideHomeRunnable: Hiding Venue Home.");
            VenueContext.getInstance().hideOverlay(VenueClient.VENUE_HOME.getWebViewName());
        }
    };
    /**
     * Added after each successful launch. On a background event it hides the overlay unless the
     * package is the fixed one checked below. In every background case it also removes the pending
     * delayed hide so that the hide cannot fire later.
     */
    private AppLifeCycleMonitor.AppLifeCycleChangeListener mAppLiveCycleChangeListener = new AppLifeCycleMonitor.AppLifeCycleChangeListener() {

        @Override
        public void onAppLifeCycleChange(final int state, final String pkg, final String name) {
            if (state == AppLifeCycleMonitor.APP_BACKGROUND) {
                Timber.d("AppLifeCycleChangeListener: Hiding Venue Home.");
                if (!pkg.equalsIgnoreCase("com.dassault.falconcabin")) {
                    VenueContext.getInstance().hideOverlay(VenueClient.VENUE_HOME.getWebViewName());
                }
                mHideHomeHandler.removeCallbacks(mHideHomeRunnable);
            }
        }
    };
    /**
     * Parses launch requests and turns client info into JSON for the page.
     */
    protected final Gson mGson = new GsonBuilder().create();

    private VenueHomeManager() {
        super(VenueClient.VENUE_HOME.getClientId(), VenueClient.VENUE_HOME.getClientName());
    }


    public static VenueHomeManager getInstance() {
        if (venueHomeManager == null) {
            venueHomeManager = new VenueHomeManager();
            // Registration with the connection manager happens once, right after the single
            // instance is created.
            venueHomeManager.registerAsCmClient();
        }
        return venueHomeManager;
    }

    @Override
    public WebView initialize(Activity activity) {
        mActivity = activity;
        // The module counts as not loaded until onGuiReady calls didLoad.
        VenueContext.getInstance().resetLoad(VenueModule.VENUE_HOME);
        addViews(activity);
        mMainWebView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.transparent));
        mMainWebView.setVisibility(View.INVISIBLE);
        VenueContext.getInstance().addOverlayToScene(mMainWebView);
        VenueContext.getInstance().getMediaControllerManager().addMediaShareListener(mediaShareListener);
        return mMainWebView;
    }

    @Override
    public void loadLaunchUrl() {
        mMainWebView.loadLaunchUrl();
    }

    @Override
    public void show() {
        // Until the page reports its GUI ready, a show request is only recorded; onGuiReady
        // performs it later.
        if (!guiReady) {
            showOnGuiReady = true;
            return;
        }

        if (mMainWebView != null) {
            if(isOnEnterTransitionCalledAlready) {
                mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_ENTER, "VenueHome");
            } else {
                mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_ENTER, "");
                isOnEnterTransitionCalledAlready = true;
            }
        }

        // The transition is sent first. The visibility change and the re-localization calls then
        // run on the UI thread, and the null check there covers a destroy that happens in between.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMainWebView != null) {
                    mMainWebView.setVisibility(View.VISIBLE);
                    LocalizationManager.getInstance().initializeReLocalization();
                    LocalizationManager.getInstance().updateReLocalizationStatus();
                }
            }
        });
    }

    @Override
    public void hide() {
        // Cleared even when no activity is set yet, so a show deferred until GUI ready is
        // cancelled as well.
        showOnGuiReady = false;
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
        // Hides, destroys and drops the web view; afterwards isVisible returns false and the
        // posted runnables do nothing.
        if(mMainWebView != null){
            mMainWebView.setVisibility(View.GONE);
            mMainWebView.destroy();
            mMainWebView = null;
        }
    }

    @Override
    public boolean isVisible() {
        return mMainWebView != null && mMainWebView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void orientationChangeCall(String centerSide) {
        if (mMainWebView != null) {
            mMainWebView.sendTransition(BaseMessenger.ORIENTATION_CHANGE, Integer.toString(VenueContext.getInstance().getGCBHeight()));
            mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_NOTCH_POSITION_CHANGE, centerSide);
        }
    }

    /**
     * Starts an activity named by a fixed package and class, asking it to show venue home through
     * the page extra. NEW_TASK lets a non-activity context start it, and SINGLE_TOP reuses an
     * instance already on top. A failure such as a missing component is logged rather than thrown.
     */
    public void show(Context context) {
        try {

            Intent intent = new Intent();
            intent.setClassName("com.dassault.falconcabin", "com.galtebex.falconcabin.activity.CmsActivity");
            intent.putExtra("page", "VENUE_HOME");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            Timber.e(e, "VenueHomeManager : show : Error in Exception");
        }
    }

    /**
     * The same request as show(Context), with the hide page value.
     */
    public void hide(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.dassault.falconcabin", "com.galtebex.falconcabin.activity.CmsActivity");
            intent.putExtra("page", "VENUE_HOME_HIDE");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            Timber.e(e, "VenueHomeManager : hide : Error in Exception");
        }
    }

    public void addViews(Activity activity) {
        mMainMessenger = new VenueHomeMessenger(VenueClient.VENUE_HOME);
        mMainWebView = new HybridWebView(activity);
        // A generated id gives the web view a view id that no other view in the hierarchy uses.
        mMainWebView.setId(View.generateViewId());
        mMainWebView.setupBridge(VenueClient.VENUE_HOME, mMainMessenger);
        mMainWebView.addListener(this);
        mMainWebView.loadLaunchUrl();
        mMainWebView.isFocusable();
        // Registers this web view with VenueContext as its ICS web view.
        VenueContext.getInstance().setIcsWebView(mMainWebView);
    }


    public BaseMessenger getMainMessenger() {
        return mMainMessenger;
    }

    @Override
    public void onGuiReady(WebView view, String webviewname) {
        Timber.d("%s: onGuiReady", webviewname);
        VenueContext.getInstance().didLoad(VenueModule.VENUE_HOME);
        guiReady = true;
        if (showOnGuiReady) {
            show();
            showOnGuiReady = false;
        }
        // Reads the orientation from mActivity, so initialize must have run before the page
        // reports ready.
        VenueContext.getInstance().sendOrientationUpdate(mActivity.getResources().getConfiguration().orientation);

    }

    @Override
    public void onWebViewUrlLoaded(WebView view, String webviewname, String url) {
        Timber.d("%s: onWebViewUrlLoaded for %s ", url, webviewname);
    }

    @Override
    public void onWebViewVisibilityChanged(WebView view, String webviewname, int visibility) {
        Timber.d("%s: onWebViewVisibilityChanged", webviewname);
        if (mMainWebView != null) {
            // VISIBLE sends an enter transition and any other visibility sends an exit transition.
            // show also sends its own enter transition.
            if (visibility == View.VISIBLE) {
                mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_ENTER, "");
            } else {
                mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_EXIT, "");
            }
        }
    }

    public void onResumeWebView() {
        // Resume and pause switch between VISIBLE and INVISIBLE, which keeps layout space; hide
        // uses GONE instead.
        if(mMainWebView != null)
            mMainWebView.setVisibility(View.VISIBLE);
    }

    public void onPauseWebView() {
        if(mMainWebView != null)
            mMainWebView.setVisibility(View.INVISIBLE);
    }

    public HybridWebView getMainWebView() {
        return mMainWebView;
    }

    @Override
    public void onConnectionFailed() {
    }

    @Override
    public void onConnectionStatusChange(boolean isConnected) {
        // Client types are copied only on connect; a disconnect leaves the previous values.
        if(isConnected) {
            mLruType = ClientInfo.getInstance().getLruType();
            mHidType = ClientInfo.getInstance().getHidType();
        }
    }

    @Override
    public void onConnectionClientInfoChange(ClientInfo clientInfo) {
        mLruType = clientInfo.getLruType();
        mHidType = clientInfo.getHidType();
        // Refreshes the installed app list on every client info change. appLauncher also refreshes
        // it before opening the dialog.
        mAppInfoList = mAppLauncher.getInstalledApps();
    }
    private ArrayList<AppInfo> mAppInfoList;
    private AppLaunchManager mAppLauncher;

    {
        mAppLauncher = AppLaunchManager.getInstance();

    }

    public void setPopupWindow(boolean value) {
        isPopOverShowing = value;
    }

    public void appLauncher(final String jsonLaunchRequest) {
        final LaunchAppRequest appLaunchRequest = mGson.fromJson(jsonLaunchRequest, LaunchAppRequest.class);
        Timber.i("LaunchAppRequest: %s", mGson.toJson(appLaunchRequest));
        // The id SystemApps opens the app grid instead of launching anything. Any other id is
        // compared with package names below and placed in the store link.
        if (appLaunchRequest.getAppId().equals("SystemApps")) {
            if (isPopOverShowing == false) {
                isPopOverShowing = true;
                mAppInfoList = mAppLauncher.getInstalledApps();
                SystemAppsView systemAppsView = new SystemAppsView(mActivity, mAppLauncher, mAppInfoList);
            }
        } else {
            if (mAppLauncher.canLaunch(appLaunchRequest.getAppId())) {
                // A non-null launch result counts as success. Only then are the lifecycle listener
                // added and the delayed hide posted.
                if (mAppLauncher.launchApp(VenueClient.VENUE_HOME.getClientName(),
                        appLaunchRequest) != null) {
                    VenueAppLibrary.getApp().getAppLifeCycleMonitor().addAppLifeCycleChangeListener(mAppLiveCycleChangeListener);
                    boolean isFalconCabin = appLaunchRequest.getAppId().equalsIgnoreCase("com.dassault.falconcabin");
                    boolean isOwnPackage = appLaunchRequest.getAppId().equalsIgnoreCase(mActivity.getPackageName());
                    // No delayed hide is posted when the host app is itself the fixed package
                    // checked here.
                    if (!mActivity.getPackageName().equalsIgnoreCase("com.dassault.falconcabin")) {
                        // The delay is 250 ms for this app's own package, 1000 ms for the fixed
                        // package and 2000 ms for any other app. For example, launching some other
                        // app posts the hide 2 s later, unless a background event reaches the
                        // listener first and removes it.
                        int delay = 2000;
                        if (isOwnPackage) {
                            delay = 250;
                        } else if (isFalconCabin) {
                            delay = 1000;
                        }
                        mHideHomeHandler.postDelayed(mHideHomeRunnable, delay);
                    }
                }
            } else {
                // For an app that cannot be launched, a two-item dialog is built on the UI thread:
                // the store entry at position 0 and cancel at 1. Both texts come from the JSON
                // strings, with string resources as the fallback.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String[] items = {VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.GOOGLE_PLAYSTORE, mActivity.getString(R.string.google_play_store)),
                                VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.CANCEL, mActivity.getString(R.string.cancel))};

                        final ArrayList<String> itemList = new ArrayList<>(Arrays.asList(items));

                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppAlertDialog);
                        LayoutInflater inflater = mActivity.getLayoutInflater();
                        View listviewlayout = inflater.inflate(R.layout.list_view_layout, null);
                        builder.setView(listviewlayout);

                        TextView titleView = listviewlayout.findViewById(R.id.title_view);
                        ImageView imgView = listviewlayout.findViewById(R.id.img_view);
                        imgView.setImageResource(R.drawable.icn_ent_notification);
                        titleView.setText(VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.POPUP_TITLE, mActivity.getString(R.string.download_app_title)));
                        ListView listView = listviewlayout.findViewById(R.id.list_popover);

                        listView.setAdapter(new ArrayAdapter(mActivity, R.layout.simplerow, itemList));

                        // Create and show the AlertDialog
                        final AlertDialog dialog = builder.create();
                        dialog.getWindow().setGravity(Gravity.CENTER);
                        // Back presses and outside taps cannot close this dialog; only a tap on a
                        // list item dismisses it.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();

                        listView.setDividerHeight(1);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (position != 0) {
                                    dialog.dismiss();
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setData(Uri.parse("market://details?id=" + appLaunchRequest.getAppId()));
                                    try {
                                        VenueAppLibrary.getApp().startActivity(intent);
                                    } catch (Exception e) {
                                        Timber.w(e, "handleRequest: Error handling %s", jsonLaunchRequest);
                                    }
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * The media controller manager is looked up once, when this listener object is created.
     */
    private MediaShareListener mediaShareListener = new MediaShareListener() {
        boolean isMediaShareAllowed = false;
        IMediaControllerManager mMediaControllerManager = VenueContext.getInstance().getMediaControllerManager();

        @Override
        public void isMediaShareAvailable() {
            // When sharing is allowed, the client info is turned into JSON with Gson and sent to
            // the page, as long as the web view still exists.
            isMediaShareAllowed = mMediaControllerManager.isMediaShareAllowed();
            if (isMediaShareAllowed) {
                ClientInfo clientInfo = getClientInfo();
                String clientInfoToJson = mGson.toJson(clientInfo);
                if (mMainWebView != null) {
                    mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_CLIENT_INFO_CHANGE, clientInfoToJson);
                }
            }
        }

    };
}

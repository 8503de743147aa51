/*
 * Singleton connection-manager client that tracks the device language from two sources and pushes
 * each new value to registered listeners. The first source is an operating-system locale-change
 * broadcast, which is registered only when the file DB says the locale follows the device default.
 * The second is a status reply carrying the DefaultCabinLanguage control, which is subscribed for
 * whenever the connection reports connected. Both sources store the value in mDeviceLocale before
 * notifying. getLocale instead reads the value stored in the file DB, so it can differ from what
 * listeners last received.
 */
package com.galtebex.venueapplibrary.language;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.connectionmanager.api.AbstractCmClient;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.connectionmanager.message.CmdType;
import com.galtebex.venueapplibrary.core.device.Customization;
import com.galtebex.venueapplibrary.filedb.FileDBManager;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LocaleManager extends AbstractCmClient implements ControlStatusCallback {

    private final static String DEFAULT_LANGUAGE = "en_US";
    /**
     * Registering the same listener twice leaves one entry, because this is a set, and
     * notification order is unspecified.
     */
    private Set<LocaleChangeListener> mLocaleChangeListeners = new HashSet<>();
    private FileDBManager mDbManager;
    /**
     * Holds the last language reported by either source; it is null until the first broadcast or
     * matching status reply arrives.
     */
    private String mDeviceLocale;
    private LocaleChangeReceiver mLocaleChangeReceiver;

    private static LocaleManager sLocaleManager;

    private LocaleManager(long appId, String appName) {
        super(appId, appName);
        registerAsCmClient();
        init();
    }
    /**
     * The first call builds the instance with a fixed app id and the class name as app name, and
     * that construction registers the instance and runs init; later calls return the same object.
     */
    public static LocaleManager getInstance() {
        if (sLocaleManager == null) {
            sLocaleManager = new LocaleManager(888, LocaleManager.class.getName());
        }
        return sLocaleManager;
    }

    private void init() {
        mDbManager = FileDBManager.getInstance();
        // The null check stops a repeated init from registering a second receiver, and the
        // receiver is registered against the library instance only when the stored setting follows
        // the device default.
        if (mLocaleChangeReceiver == null && mDbManager.isLocaleDeviceDefault()) {
            mLocaleChangeReceiver = new LocaleChangeReceiver();
            VenueAppLibrary.getInstance().registerReceiver(mLocaleChangeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        }
    }

    public interface LocaleChangeListener {
        void onLocaleChanged(String newLanguage);
    }

    /**
     * gets the locale stored in the file DB
     *
     * @return the stored locale
     */
    public String getLocale() {
        // Reads the persisted value on each call rather than returning mDeviceLocale.
        return mDbManager.getLocale();
    }

    private void notifyLocaleChanged() {
        for (LocaleChangeListener listener : mLocaleChangeListeners) {
            // Every listener receives the same mDeviceLocale value, which was set just before this
            // call.
            listener.onLocaleChanged(mDeviceLocale);
        }
    }

    public void addLocaleChangeListener(LocaleChangeListener listener) {
        mLocaleChangeListeners.add(listener);
    }

    public void removeLocaleChangeListener(LocaleChangeListener listener) {
        mLocaleChangeListeners.remove(listener);
    }

    @Override
    public void onConnectionStatusChange(boolean connected) {
        if (connected) {
            // Subscribes again after each reconnect, with this object as the callback, so the
            // replies arrive in statusUpdate.
            subscribe(Customization.ID, "1", this);
        }
    }

    @Override
    public void statusUpdate(ControlStatus controlStatus) {
        // Only GET replies are handled, and the header null check skips statuses that have no app
        // header.
        if (controlStatus.getAppHdr() != null && controlStatus.getAppHdr().getCmd() == CmdType.GET) {
            List<AppData> appDataList = controlStatus.getAppDataArray();
            if (appDataList.size() > 0) {
                for (AppData appData : appDataList) {
                    // Each matching entry overwrites mDeviceLocale and notifies, so a reply that
                    // repeats the control fires the listeners once per copy.
                    if (appData.getControlId().equals(Customization.DefaultCabinLanguage)) {
                        mDeviceLocale = appData.getValue();
                        notifyLocaleChanged();
                    }
                }
            }
        }
    }

    @Override
    public void error(ControlStatus controlStatus) {

    }

    @Override
    public void onConnectionClientInfoChange(ClientInfo clientInfo) {

    }

    @Override
    public void onConnectionFailed() {

    }

    private class LocaleChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                // Takes the JVM default locale in Locale.toString form, for example en_US.
                mDeviceLocale = Locale.getDefault().toString();
                notifyLocaleChanged();
            }
        }
    }
}

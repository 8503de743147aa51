/*
 * Applies or drops the locale, unit system and clock format carried by the local-settings-reset
 * notification. On accept, it reads three string extras from the intent and writes each one to the
 * FileDBManager singleton only when it differs from the stored value. Every broadcast, accept or
 * not, ends by cancelling that notification.
 */
package com.galtebex.venueapplibrary.notificationmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtebex.venueapplibrary.common.clientinfo.ClockFormat;
import com.galtebex.venueapplibrary.common.clientinfo.SystemOfUnits;
import com.galtebex.venueapplibrary.filedb.FileDBManager;

/**
 * {@code LocalSettingsResetNotificationReceiver} to handle the accept and dismiss actions of the
 * local settings reset notification
 */
public class LocalSettingsResetNotificationReceiver extends BroadcastReceiver {

    public static final String LSR_ACCEPT = "LSR_ACCEPT";
    public static final String LSR_DISMISS = "LSR_DISMISS";

    /**
     * No action is set here. The caller must set LSR_ACCEPT or LSR_DISMISS, and any action other
     * than LSR_ACCEPT only cancels the notification.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, LocalSettingsResetNotificationReceiver.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(LSR_ACCEPT)) {
            // sync locale
            String locale = intent.getStringExtra("locale");
            // A null locale extra leaves the stored locale unchanged. The comparison ignores case,
            // so "EN" and "en" count as equal and nothing is written.
            if (locale != null && !FileDBManager.getInstance().getLocale().equalsIgnoreCase(locale)) {
                FileDBManager.getInstance().setLocale(locale);
            }

            // System units
            String systemUnits = intent.getStringExtra("system_unit");
            // Every value other than IMPERIAL's name, compared without case, falls back to METRIC.
            // For example, "imperial" gives IMPERIAL, while "SI" or "Metric" gives METRIC.
            SystemOfUnits systemOfUnits = systemUnits.equalsIgnoreCase(SystemOfUnits.IMPERIAL.toString()) ?
                    SystemOfUnits.IMPERIAL : SystemOfUnits.METRIC;
            if (!FileDBManager.getInstance().getSystemOfUnit().equals(systemOfUnits)) {
                FileDBManager.getInstance().setSystemOfUnit(systemOfUnits.toString());
            }

            // Clock Format
            String clockFormat  = intent.getStringExtra("clock_format");
            // Only the exact text "12 Hour", ignoring case, selects TWELVE_HOUR. Any other text,
            // such as "12h", selects TWENTY_FOUR_HOUR.
            ClockFormat format = clockFormat.equalsIgnoreCase("12 Hour") ?
                    ClockFormat.TWELVE_HOUR : ClockFormat.TWENTY_FOUR_HOUR;
            // The clock format is compared by ordinal and stored as its ordinal, not as a name, so
            // reordering the ClockFormat constants would change the values that are persisted.
            if (FileDBManager.getInstance().getClockFormat().ordinal() != format.ordinal()) {
                FileDBManager.getInstance().setClockFormat(format.ordinal());
            }
        }
        // This runs for accept, dismiss and any other action, so every broadcast removes the
        // notification.
        AppNotificationManager.cancelNotification(context, NotificationConstants.LOCAL_SETTINGS_RESET_NOTIFICATION_ID);
    }
}

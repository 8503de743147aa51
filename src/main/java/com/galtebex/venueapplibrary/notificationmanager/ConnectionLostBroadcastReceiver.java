/*
 * Handles the user's retry action from the connection-lost notification. When the broadcast
 * carries CL_VAL_RETRY, it restarts the connection through the ConnectionManager singleton, brings
 * the current app to the front and removes the notification.
 */
package com.galtebex.venueapplibrary.notificationmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtebex.venueapplibrary.appmanager.AppLaunchManager;
import com.galtebex.venueapplibrary.connectionmanager.ConnectionManager;

import timber.log.Timber;

/**
 * <p>
 * Receiver to handle the retry connection action
 * </p>
 */
public class ConnectionLostBroadcastReceiver extends BroadcastReceiver {

    public static final String CL_VAL_RETRY = "CL_VAL_RETRY";

    /**
     * The intent targets this receiver by class but has no action set. The caller must set
     * CL_VAL_RETRY as the action, or onReceive ignores the broadcast.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ConnectionLostBroadcastReceiver.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("onReceive() : %s", intent);
        // The action is matched ignoring case, so "cl_val_retry" also triggers a retry. A missing
        // or different action does nothing, and the notification stays up.
        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(CL_VAL_RETRY)) {
            // The retry count is reset before the new attempt starts, so the attempt begins from a
            // count of zero.
            ConnectionManager.getInstance().resetRetryCount();
            ConnectionManager.getInstance().establishConnection();

            AppLaunchManager.bringCurrentAppToForeground(context);
            AppNotificationManager.cancelNotification(context, NotificationConstants.CONNECTION_LOST_ID);
        }
    }

}

/*
 * Runs as a service whose single job is to clear this app's notifications when the user removes
 * its task. Binding returns a TaskKillBinder that holds the service itself. Starting it returns
 * START_STICKY so the system restarts it after killing it, keeping onTaskRemoved available to
 * fire.
 */
package com.galtebex.venueapplibrary.notificationmanager;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Objects;

/**
 * {@link TaskKillMonitorService} cancels all notifications when the application's task is
 * removed, see {@link TaskKillMonitorService#onTaskRemoved(Intent)}.
 */
public class TaskKillMonitorService extends Service {

    /**
     * The binder is created once per service instance and returned to every client that binds.
     */
    private final IBinder taskKillBinder = new TaskKillBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return taskKillBinder;
    }

    /**
     * Gives bound clients a direct reference to the running service through the public service
     * field.
     */
    public class TaskKillBinder extends Binder {

        public final Service service;

        TaskKillBinder(Service service) {
            this.service = service;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // cancelAll removes every notification posted by this app, whatever its ID. requireNonNull
        // throws if the system returns no NotificationManager.
        super.onTaskRemoved(rootIntent);
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        Objects.requireNonNull(notificationManager).cancelAll();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after the process is killed. The
        // incoming intent is not used.
        return START_STICKY;
    }
}

/*
 * Derives foreground state from activity callbacks by counting the activities that are started but
 * not yet stopped. Listeners hear of a change only when that count moves from 0 to 1 (foreground)
 * or from 1 to 0 (background). Each resume records the resumed activity's class name.
 */
package com.galtebex.venueapplibrary.appmanager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArraySet;

import timber.log.Timber;

/**
 * Follows the app's activities: which one is active and whether the app is in the foreground.
 * Listeners are told when the app comes to the foreground (0) and when it leaves it (1).
 */
public class AppLifeCycleMonitor implements Application.ActivityLifecycleCallbacks {
    public static final int APP_FOREGROUND = 0;
    public static final int APP_BACKGROUND = 1;

    public interface AppLifeCycleChangeListener {
        void onAppLifeCycleChange(int state, String pkg, String name);
    }

    /**
     * Listeners may be added during a notification, since iteration works on a snapshot.
     */
    private final CopyOnWriteArraySet<AppLifeCycleChangeListener> mListeners = new CopyOnWriteArraySet<>();
    /**
     * The app counts as foreground while this is above zero.
     */
    private int mStartedCount = 0;
    /**
     * Empty until the first resume. Pauses do not clear it, so it keeps the name of the last
     * resumed activity.
     */
    private String mActiveActivity = "";

    public void addAppLifeCycleChangeListener(AppLifeCycleChangeListener listener) {
        mListeners.add(listener);
    }

    public String getActiveActivity() {
        return mActiveActivity;
    }

    public boolean isAppInForeground() {
        return mStartedCount > 0;
    }

    private void notifyListeners(int state, Activity activity) {
        for (AppLifeCycleChangeListener listener : mListeners) {
            // Each listener gets the package name and the full class name of the activity that
            // caused the transition.
            listener.onAppLifeCycleChange(state, activity.getPackageName(), activity.getClass().getName());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old count. When activity A opens B, B starts (count 2)
        // before A stops (count 1), so no spurious background/foreground pair is sent.
        if (mStartedCount++ == 0) {
            Timber.d("App entered foreground: %s", activity.getClass().getName());
            notifyListeners(APP_FOREGROUND, activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mActiveActivity = activity.getClass().getName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The > 0 guard keeps an unmatched stop from driving the count negative; only the stop
        // that reaches zero notifies.
        if (mStartedCount > 0 && --mStartedCount == 0) {
            Timber.d("App left foreground: %s", activity.getClass().getName());
            notifyListeners(APP_BACKGROUND, activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

/*
 * Adds an installed package with a launcher activity to Robolectric's package manager, connects,
 * prepares the overlays and gets Venue Home's JavaScript bridge. It posts three launchApps
 * messages as the page would. For the installed app it checks the started component and the
 * NEW_TASK flag. For SystemApps it finds the app in the dialog grid and clicks it. For a missing
 * app it waits for a new dialog, clicks its first choice and checks the store URI.
 */
package com.galtebex.venueapplibrary.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.GridView;
import android.widget.ListView;

import com.galtebex.venueapplibrary.R;
import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.VenueTestBase;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.hybridbridge.JsMessenger;
import com.galtebex.venueapplibrary.venuehome.VenueHomeManager;
import com.galtebex.venueserver.VenueServerStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** L11: Venue Home's launchApps: an installed app is started, "SystemApps" opens the grid of installed apps (a tap
 *  launches one), an app that is not installed offers its store page. */
public class AppLaunchTest extends VenueTestBase {

    /**
     * Holds the intent started by the first launch.
     */
    private Intent next;

    @Test
    public void launchSystemAppsAndStore() throws Exception {
        ShadowPackageManager packages = shadowOf(VenueAppLibrary.getApp().getPackageManager());
        PackageInfo notes = new PackageInfo();
        notes.packageName = "org.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        packages.installPackage(notes);
        ComponentName main = new ComponentName(notes.packageName, "org.example.notes.Main");
        // Installing the package does not add an activity by itself, so the main activity and a
        // MAIN/LAUNCHER filter are added to make org.example.notes.Main findable as its launcher
        // activity.
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);

        VenueServerStub.start();
        connect("PED");
        waitFor("connected", () -> bus.isConnectionActive());
        venue.prepareOverlays(activity);
        JsMessenger venueHome = (JsMessenger) shadowOf(VenueHomeManager.getInstance().getMainWebView())
                .getJavascriptInterface(VenueClient.VENUE_HOME.getBridgeName());
        ShadowApplication app = shadowOf(VenueAppLibrary.getApp());

        // The arguments are a JSON string nested inside the message, hence the escaped quotes;
        // unescaped they read {"appId":"org.example.notes"}.
        venueHome.postMessage("{\"callbackId\":1,\"action\":\"launchApps\",\"arguments\":\"{\\\"appId\\\":\\\"org.example.notes\\\"}\"}");
        // Read right after the post with no waitFor, so the launch has to happen during
        // postMessage.
        next = app.getNextStartedActivity();
        assertEquals(main, next.getComponent());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        venueHome.postMessage("{\"callbackId\":2,\"action\":\"launchApps\",\"arguments\":\"{\\\"appId\\\":\\\"SystemApps\\\"}\"}");
        // The latest dialog at this point is the grid that SystemApps opened.
        Dialog grid = ShadowDialog.getLatestDialog();
        GridView apps = grid.findViewById(R.id.grid_popover);
        int position = -1;
        // Searches the grid's adapter for the position of the notes app.
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if (((AppInfo) apps.getAdapter().getItem(i)).getAppId().equals("org.example.notes")) {
                position = i;
            }
        }
        // A click with a null view, where position and id are both the found index.
        apps.performItemClick(null, position, position);
        assertEquals(main, app.getNextStartedActivity().getComponent());

        venueHome.postMessage("{\"callbackId\":3,\"action\":\"launchApps\",\"arguments\":\"{\\\"appId\\\":\\\"org.example.absent\\\"}\"}");
        // A different latest dialog means the download offer has opened.
        waitFor("download dialog", () -> ShadowDialog.getLatestDialog() != grid);
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list_popover);
        choices.performItemClick(null, 0, 0);
        assertEquals("market://details?id=org.example.absent", app.getNextStartedActivity().getDataString());
    }
}

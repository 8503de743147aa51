package com.galtebex.venueapplibrary.notificationmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.galtebex.venueapplibrary.VenueTestBase;
import com.galtebex.venueapplibrary.filedb.FileDBManager;
import com.galtebex.venueserver.VenueServerStub;

import org.junit.Test;

/** L7 on a PED: an announcement posts its notification; the settings reset notification's Accept applies the locale. */
public class NotificationTest extends VenueTestBase {

    @Test
    public void announcementAndSettingsResetAccept() throws Exception {
        VenueServerStub.start();
        connect("PED");
        NotificationManager manager = activity.getSystemService(NotificationManager.class);

        VenueServerStub.set("525", "1", "4", "PA,Pilot");
        waitFor("PA notification", () -> shadowOf(manager).getNotification(1) != null);

        VenueServerStub.set("551", "1", "10", "French");
        VenueServerStub.set("551", "1", "39", "true");
        waitFor("settings reset notification", () -> shadowOf(manager).getNotification(19) != null);
        Notification.Action accept = shadowOf(manager).getNotification(19).actions[0];
        accept.actionIntent.send();
        waitFor("locale accepted", () -> "fr".equals(FileDBManager.getInstance().getLocale())
                && shadowOf(manager).getNotification(19) == null);
    }
}

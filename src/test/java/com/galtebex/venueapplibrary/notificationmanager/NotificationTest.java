package com.galtebex.venueapplibrary.notificationmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.galtebex.venueapplibrary.VenueTestBase;
import com.galtebex.venueapplibrary.bluetooth.localization.LocalizationManager;
import com.galtebex.venueapplibrary.filedb.FileDBManager;
import com.galtebex.venueserver.VenueServerStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.nio.file.Files;

/** L7 on a PED: an announcement posts its notification; the settings reset notification's Accept applies the locale;
 *  a localization notification asked for before any language file has loaded is posted once one loads; on a crew
 *  seat, the content's repair and locked notifications have their own texts. */
public class NotificationTest extends VenueTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void announcementAndSettingsResetAccept() throws Exception {
        // Without en.json no language file loads until French is chosen.
        Files.delete(serverDataCopy(tmp.getRoot().toPath()).resolve("www/50301/assets/l10n/en.json"));
        VenueServerStub.start();
        connect("PED");
        NotificationManager manager = activity.getSystemService(NotificationManager.class);

        VenueServerStub.set("525", "1", "4", "PA,Pilot");
        // Notification 1 is the announcement posted for PA,Pilot.
        waitFor("PA notification", () -> shadowOf(manager).getNotification(1) != null);
        // no language file yet (no English one): the localization notification waits for the French one
        AppNotificationManager.getInstance().showLocalizationNotification("AFT", "LH", "Aft Window", false);

        VenueServerStub.set("551", "1", "10", "French");
        // Set after the language, so Accept has French to apply.
        VenueServerStub.set("551", "1", "39", "true");
        waitFor("settings reset notification", () -> shadowOf(manager).getNotification(19) != null);
        // The first action of notification 19 is Accept.
        Notification.Action accept = shadowOf(manager).getNotification(19).actions[0];
        accept.actionIntent.send();
        // Accepting sets the locale to fr and removes notification 19.
        waitFor("locale accepted", () -> "fr".equals(FileDBManager.getInstance().getLocale())
                && shadowOf(manager).getNotification(19) == null);
        // The localization notification asked for above is posted once the French file loads.
        waitFor("localization notification", () -> shadowOf(manager).getNotification(9) != null);

        // the PED on a crew seat: the content's repair and locked notifications each show their own text
        waitFor("localization ready", () -> LocalizationManager.getInstance().isServiceReady());
        // SEAT.2 is used as the crew seat.
        LocalizationManager.getInstance().setLocalizedSeatInstance("SEAT.2", false);
        VenueServerStub.set("562", "1", "7", "false");
        VenueServerStub.set("562", "1", "8", "UNAVAILABLE");
        // Notification 18 is repair and 17 is locked. Both must be present before their texts are
        // read.
        waitFor("repair and locked notifications", () -> shadowOf(manager).getNotification(18) != null
                && shadowOf(manager).getNotification(17) != null);
        assertEquals("Le contenu média doit être réparé.",
                shadowOf(manager).getNotification(18).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Le contenu média doit être synchronisé.",
                shadowOf(manager).getNotification(17).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}

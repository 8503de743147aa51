/*
 * Starts the app from the splash screen against the venue server stub, with a configuration
 * version already announced, follows it to the controller, then checks the update dialog's text
 * and that its positive button starts an activity whose data is a store URI. Each step that the
 * app does on its own time is awaited with waitFor, which polls the given condition.
 */
package com.velsatec.aviation.services.controller;

import static com.galtebex.venueapplibrary.VenueTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dassault.falconskyview.R;
import com.galtebex.venueserver.VenueServerStub;
import com.velsatec.aviation.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A12: on a PED, a system configuration newer than the app supports brings up the update prompt. */
public class AppUpdatePromptTest extends AppTestBase {

    @Test
    public void pedPromptsForTheUpdate() throws Exception {
        // The stub is started and the value announced before startSplash, so the version is
        // already in place when the app starts.
        VenueServerStub.start();
        VenueServerStub.announce("cfgVer", "2::1"); // LCP version 2: newer than the app supports
        MediaControllerActivity controller = next(startSplash("10.241.14.20", new Intent()), MediaControllerActivity.class);
        // Both the dialog type and isShowing are polled, so no other dialog and no dismissed one
        // can satisfy the wait.
        waitFor("update prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(controller.getString(R.string.app_update_message),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns the same one.
        waitFor("store opened", () -> shadowOf(controller).peekNextStartedActivity() != null);
        assertTrue(shadowOf(controller).getNextStartedActivity().getDataString().startsWith("market://details?id="));
    }
}

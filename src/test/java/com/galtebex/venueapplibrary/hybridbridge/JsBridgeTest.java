/*
 * JSON requests are posted to the localization web view's JsMessenger just as its page would send
 * them. Each answer is read back from the last JavaScript the shadow web view evaluated, and
 * RESPONSE splits it into callback id, status, reuse flag and URI-decoded data. The requests cover
 * a one-time status read, a subscription followed by a server-side change, a missing config file
 * and an unknown action. The last case is a confirm on a web view themed without AppCompat.
 */
package com.galtebex.venueapplibrary.hybridbridge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.webkit.JsResult;

import com.galtebex.venueapplibrary.VenueTestBase;
import com.galtebex.venueapplibrary.bluetooth.localization.LocalizationActivity;
import com.galtebex.venueapplibrary.bluetooth.localization.LocalizationManager;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueserver.VenueServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** L6: the localization page's requests through the JS bridge are answered through VENUE.Bridge.handleResponse. */
public class JsBridgeTest extends VenueTestBase {

    /**
     * Group 1 is the quoted callback id, groups 2 and 3 are single digits (the status may be
     * negative), and group 4 is the encoded payload up to the last quote. For example,
     * handleResponse("2", 0, 1, (decodeURIComponent("x"))); is read as "2 0 1 x".
     */
    private static final Pattern RESPONSE = Pattern.compile(
            "VENUE\\.Bridge\\.handleResponse\\(\"(.*?)\", (-?\\d), (\\d), \\(decodeURIComponent\\(\"(.*)\"\\)\\)\\);");
    /**
     * The test assigns this field before any call to lastResponse reads it.
     */
    private HybridWebView view;

    /** The page's last response, as "callbackId status reuse data". */
    private String lastResponse() {
        // Null before any script has run. It becomes "", which fails the match, so callers see ""
        // and keep waiting.
        String js = shadowOf(view).getLastEvaluatedJavascript();
        Matcher m = RESPONSE.matcher(js == null ? "" : js);
        // matches() needs the whole script to fit the pattern. Any other last script, such as
        // unrelated JavaScript, also yields "".
        return m.matches() ? m.group(1) + " " + m.group(2) + " " + m.group(3) + " "
                + URLDecoder.decode(m.group(4), StandardCharsets.UTF_8) : "";
    }

    /**
     * The arguments become a JSON string value, so their inner quotes are escaped. For example,
     * [{"devId":"507"}] is embedded as [{\"devId\":\"507\"}].
     */
    private static String request(String callbackId, String action, String arguments) {
        return "{\"callbackId\":\"" + callbackId + "\",\"action\":\"" + action + "\",\"arguments\":\""
                + arguments.replace("\"", "\\\"") + "\"}";
    }

    @Test
    public void pageRequestsAreAnswered() throws Exception {
        VenueServerStub.start();
        connect("PED");
        waitFor("connected", () -> bus.isConnectionActive());
        Robolectric.buildActivity(LocalizationActivity.class).setup();
        view = LocalizationManager.getInstance().getMainWebView();
        JsMessenger page = (JsMessenger) shadowOf(view).getJavascriptInterface(VenueClient.LOCALIZATION.getBridgeName());
        String camera = "[{\"devId\":\"507\",\"devInst\":\"1\",\"controlId\":\"4\"}]";

        page.postMessage(request("1", "getDevStatus", camera));
        // A one-time read answers with status 0 and reuse 0, and the control starts at "false".
        waitFor("get answered", () -> lastResponse().matches("1 0 0 .*\"controlId\":\"4\",\"value\":\"false\".*"));

        page.postMessage(request("2", "subscribe", camera));
        // A subscription answers with reuse 1. The later push for the changed value comes back
        // under the same callback id 2.
        waitFor("subscription answered", () -> lastResponse().matches("2 0 1 .*\"value\":\"false\".*"));
        VenueServerStub.set("507", "1", "4", "true");
        waitFor("change pushed to the page", () -> lastResponse().matches("2 0 1 .*\"controlId\":\"4\",\"value\":\"true\".*"));

        page.postMessage(request("3", "configRequest", "/api/RcDataMap/NoSuchMap"));
        // A config file that does not exist comes back with status -1 and the HTTP 404 code in the
        // data.
        waitFor("missing file refused", () -> lastResponse().matches("3 -1 0 .*\"networkResponseCode\":404.*"));

        page.postMessage(request("4", "noSuchAction", ""));
        waitFor("unknown action refused", () -> lastResponse().startsWith("4 -1 0 postMessage: Action: noSuchAction"));

        // a page's confirm whose dialog can't be shown (no AppCompat theme) is cancelled instead of waiting forever
        // in the main loop (which would run the queued failure)
        HybridWebView plain = new HybridWebView(new ContextThemeWrapper(view.getContext(), android.R.style.Theme_Material));
        // The result listener does nothing, and cancellation is read from the shadow instead.
        JsResult confirm = new JsResult(result -> { });
        Handler main = new Handler(Looper.getMainLooper());
        // This sentinel is posted before the confirm. If onJsConfirm ran the main loop while
        // waiting for a dialog, the sentinel would run and fail the test. It is removed
        // afterwards.
        Runnable waiting = () -> { throw new AssertionError("the confirm waits for a dialog"); };
        main.post(waiting);
        assertTrue(shadowOf(plain).getWebChromeClient().onJsConfirm(plain, "", "Sure?", confirm));
        main.removeCallbacks(waiting);
        assertTrue(shadowOf(confirm).wasCancelled());
    }
}

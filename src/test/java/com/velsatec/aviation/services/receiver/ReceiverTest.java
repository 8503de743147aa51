/*
 * Starts the splash at a LAM address with a share request in the intent extras, and checks its
 * waiting text. It then follows the splash to the receiver and drives it by writing JSON commands
 * into field 3 of venue value 501.2. What the receiver publishes is read back from fields 10 and
 * 11 of the same value.
 */
package com.velsatec.aviation.services.receiver;

import static com.galtebex.venueapplibrary.VenueTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dassault.falconskyview.R;

import com.galtebex.venueserver.VenueServerStub;
import com.velsatec.aviation.AppTestBase;
import com.velsatec.aviation.builder.SplashScreenActivity;

import org.junit.Test;

/** A8: a camera shared to a LAM display opens the receiver, which plays it, publishes it and follows the commands. */
public class ReceiverTest extends AppTestBase {

    @Test
    public void receiverPlaysPublishesAndFollowsCommands() throws Exception {
        // The extras carry the request id and name the shared media, camera forward.
        Intent request = new Intent()
                .putExtra("request_id", "r1").putExtra("media_type", "CAMERA").putExtra("media_id", "forward");
        SplashScreenActivity splash = startSplash("10.241.12.2", request);
        // the LAM's HID type comes from the venue after connecting: until then the splash waits, with its warning
        assertEquals(splash.getString(R.string.wait_framework_initialization) + "\n" + splash.getString(R.string.device_type_not_recognized),
                ((TextView) splash.findViewById(R.id.connection_state_server_text)).getText().toString());
        // next follows the splash on to the receiver once it leaves the waiting state.
        MediaReceiverActivity receiver = next(splash, MediaReceiverActivity.class);
        // The wait covers both sides: the receiver's own metadata, and the state and media it
        // published in 501.2.
        waitFor("forward playing, published", () -> "forward".equals(String.valueOf(receiver.getCameraMediaMetadata()))
                && "playing".equals(VenueServerStub.values("501.2").get("10"))
                && String.valueOf(VenueServerStub.values("501.2").get("11")).contains("forward"));

        // With the menu order tail, forward, righthand, aft, lefthand, next from forward is
        // expected to land on righthand.
        VenueServerStub.set("501", "2", "3", "{\"control\":\"next\"}");
        waitFor("next camera", () -> "righthand".equals(String.valueOf(receiver.getCameraMediaMetadata()))
                && String.valueOf(VenueServerStub.values("501.2").get("11")).contains("righthand"));
        // jump names its target camera in param.
        VenueServerStub.set("501", "2", "3", "{\"control\":\"jump\",\"param\":\"tail\"}");
        waitFor("jump to tail", () -> "tail".equals(String.valueOf(receiver.getCameraMediaMetadata())));
        // exit is expected to finish the activity; the assertion below checks it once more after
        // the wait.
        VenueServerStub.set("501", "2", "3", "{\"control\":\"exit\"}");
        waitFor("exit", receiver::isFinishing);
        assertTrue(receiver.isFinishing());
    }
}

/*
 * Builds a list of monitors from a configuration query, checks each monitor's device state, and
 * lets the user send typed text to a chosen monitor over UDP. onCreate starts the chain: the
 * config callback fills mInstanceDEUMap with non-galley VN_MONITOR entries, then asks the message
 * bus for each device's status. The status callback collects replies and, once their count matches
 * the map size, fills the spinner on the UI thread. The send button derives a target address from
 * the selected label and hands the text to PeerToPeerCommunication in client mode, which writes
 * replies to consoleTextView.
 */
package com.galtebex.venueapplibrary.ptp;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galtebex.venueapplibrary.R;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.common.VenueMessageBus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.connectionmanager.message.CmdType;
import com.galtebex.venueapplibrary.core.util.NetUtils;
import com.galtebex.venueapplibrary.restapi.ConnectionStatusListener;
import com.galtebex.venueapplibrary.restapi.NetworkStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import timber.log.Timber;

public class ClientActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance of this activity; it is assigned in onCreate
     * before any use.
     */
    private static VenueContext mVenueContext;
    private VenueMessageBus mVenueMessageBus;
    private TextView deviceIpTextView;
    /**
     * Control id that a status entry must carry to be counted at all.
     */
    private static final String LAM_TYPE = "2";
    private Spinner lruListSpinner;
    private EditText editTextMessage;
    private TextView consoleTextView;
    /**
     * Keys are device instances; values are display labels built as "label id", which later become
     * the spinner items.
     */
    private Map<String, String> mInstanceDEUMap = new HashMap<>();
    private static final String MONITOR_COMPLETION_DEVICE_ID = "544";
    /**
     * Spinner text of the chosen monitor; it stays null until the user picks one, and
     * sendMessageOnClick refuses to send while it is null.
     */
    private String selectedLAMType;
    private List<String> listLAMS = new ArrayList<>();
    public static final String MONITOR_SPEAKER_SETTINGS_URL
            = "/api/RcGuiPlans/getDestinationList?context=DISPLAY.10-Galley";
    /**
     * Receives one device instance per matching status entry, including those with value "0", so
     * its size tracks replies rather than listed monitors.
     */
    private List<String> validatorList = new ArrayList<>();
    /**
     * The last address octet is appended later from the digits of the selected label; the system
     * property can replace this default prefix.
     */
    private static final String DEU_IP_ADDRESS_PREFIX = System.getProperty("DEU_IP_ADDRESS_PREFIX", "10.225.12.");
    private static final int serverPort=50550;

    private ConnectionStatusListener configQueryCallBack = new ConnectionStatusListener() {

        @Override
        public void onNetworkStatus(NetworkStatus networkStatus) {
            // Only a 200 response is parsed; any other code is just logged, so no status requests
            // go out and the spinner stays empty.
            if (networkStatus.getNetworkResponseCode() == 200) {
                try {

                    final JSONObject rootObj = (JSONObject) new JSONTokener(networkStatus.getServerResponseData()).nextValue();
                    JSONArray resultsArray = rootObj.getJSONArray("results");
                    for (int i = 0; i < resultsArray.length(); i++) {
                        JSONObject result = resultsArray.getJSONObject(i);
                        String zones = result.getString("zones");
                        String devInst = result.getString("devInst");
                        String id = result.getString("id");
                        String position = result.getString("label");
                        String monNum = position + " " + id;
                        String deviceName = result.getString("deviceName");
                        // A repeated devInst overwrites the earlier label, so the map holds one
                        // entry per instance.
                        if (deviceName.equals("VN_MONITOR")) {
                            if (!zones.equalsIgnoreCase("GALLEY")) {
                                mInstanceDEUMap.put(devInst, monNum);
                            }
                        }
                    }
                    // Called after the whole array is parsed so that each mapped instance is
                    // requested exactly once; with an empty map nothing is requested.
                    getDeviceState();
                } catch (JSONException e) {
                    Timber.e(e, "configQueryCallBack : JSONException ");
                    e.printStackTrace();
                }
            } else {
                Timber.d("Response Code : %d", networkStatus.getNetworkResponseCode());
            }
        }
    };
    private ControlStatusCallback mControlStatusCallback = new ControlStatusCallback() {
        @Override
        public void statusUpdate(ControlStatus controlStatus) {
            // Accepts replies that have no header, or GET replies that carry data; anything else
            // is ignored.
            if (controlStatus.getAppHdr() == null
                    || (controlStatus.getAppHdr().getCmd() == CmdType.GET
                    && controlStatus.getAppDataArray().size() != 0)) {
                try {
                    for (AppData appData : controlStatus.getAppDataArray()) {
                        if (appData.getControlId().equals(LAM_TYPE)) {
                            validatorList.add(appData.getDevInst());
                            // Example: with three mapped instances whose replies hold "1", "0" and
                            // "2", validatorList reaches 3 but listLAMS holds only two labels, and
                            // those two fill the spinner.
                            if (!appData.getValue().equals("0")) {
                                listLAMS.add(mInstanceDEUMap.get(appData.getDevInst()));
                            }
                        }
                    }
                    // The comparison is on counts, not distinct instances, and the spinner is
                    // built only when the counts are exactly equal.
                    if ((mInstanceDEUMap.size()) == (validatorList.size())) {
                        setLamTypes();
                    }
                } catch (Exception e) {
                    Timber.e(e, "mControlStatusCallback : Exception ");
                }
            }
        }

        @Override
        public void error(ControlStatus controlStatus) {
            Timber.e("Error Response: %s", controlStatus.toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        mVenueContext = VenueContext.getInstance();
        mVenueMessageBus = mVenueContext.getVenueMessageBus();
        deviceIpTextView = findViewById(R.id.deviceIp);
        lruListSpinner = findViewById(R.id.spinner_monitor_list);
        editTextMessage = findViewById(R.id.message);
        consoleTextView = findViewById(R.id.console);
        deviceIpTextView.setText("Device IP : " + NetUtils.getIPAddress(true));
        //Add scroll to TextView
        consoleTextView.setMovementMethod(new ScrollingMovementMethod());
        // Starts the asynchronous chain; every later step runs from the two callbacks above.
        requestQuery(MONITOR_SPEAKER_SETTINGS_URL);
    }

    /**
     * Method to get all monitor LRU's from VN system configuration
     */
    private void requestQuery(String monitorSpeakerSettingsUrl) {
        mVenueMessageBus.requestConfig(monitorSpeakerSettingsUrl, configQueryCallBack);
    }

    /**
     * Method to get Devices State
     */
    private void getDeviceState() {
        // Requests are issued back to back; replies come back through mControlStatusCallback in
        // whatever order the bus delivers them.
        for (String devInst : mInstanceDEUMap.keySet()) {
            mVenueMessageBus.getDevStatus(MONITOR_COMPLETION_DEVICE_ID, devInst, mControlStatusCallback);
        }
    }

    /**
     * Focus moves to the given field before the toast, so the user lands where input is needed.
     */
    private void showToast(String Message, EditText editTextName) {
        editTextName.requestFocus();
        Toast.makeText(this, Message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Click Event for Reset Button
     */

    public void clear(View view) {
        consoleTextView.setText("");
    }

    /**
     * Click Event for Close Button
     */
    public void closeView(View view) {
        onBackPressed();
    }

    private void setLamTypes() {
        try {
            // Posting to the UI thread lets the adapter be set whatever thread delivered the
            // status callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter wraps listLAMS itself, so spinner positions index straight into
                    // that list.
                    ArrayAdapter<String> adapter = new ArrayAdapter<>
                            (ClientActivity.this,
                                    android.R.layout.simple_spinner_item, listLAMS);
                    adapter.setDropDownViewResource(
                            android.R.layout.simple_spinner_dropdown_item);
                    lruListSpinner.setAdapter(adapter);
                    lruListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            ((TextView) view).setTextColor(Color.WHITE);
                            selectedLAMType = listLAMS.get(position);
                            // The message box is cleared on every selection, so text is never
                            // carried over to another monitor.
                            editTextMessage.setText("");
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
            });
        } catch (Exception e) {
            Timber.e(e, "setLamIpAddress() : Exception");
        }
    }

    public void sendMessageOnClick(View view) {
        if (editTextMessage.getText().toString().trim().isEmpty()) {
            showToast("Enter message", editTextMessage);
        } else if (selectedLAMType == null) {
            showToast("Select a monitor", editTextMessage);
        } else {
            String sendToLam = selectedLAMType.replaceAll("[^0-9]", "");
            String message=editTextMessage.getText().toString();
            // A new instance is created per click, and each starts its own sending thread.
            PeerToPeerCommunication peerToPeerCommunication=new PeerToPeerCommunication(this,consoleTextView);
            // Address and port must be set before setClientServerCommunication, because the client
            // thread copies the address and text when it is constructed.
            peerToPeerCommunication.sendMessage(message);
            peerToPeerCommunication.setServerIPAddress(DEU_IP_ADDRESS_PREFIX+sendToLam);
            peerToPeerCommunication.setServerPort(serverPort);
            peerToPeerCommunication.setClientServerCommunication("Client");
        }
    }
}

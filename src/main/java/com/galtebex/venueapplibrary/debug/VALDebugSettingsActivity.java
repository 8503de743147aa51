/*
 * Debug screen that lets a user choose how the CM address is found and which LRU IP the client
 * uses, then stores both through the shared preference manager. onCreate loads the LRU IP list
 * from resources, wires the Apply and Clear buttons, and fills the controls from saved values.
 * Apply checks and saves the CM choice first and saves the LRU choice only if that succeeds. Clear
 * asks FileDBManager to write its default values. Both buttons end with a toast asking for an app
 * restart.
 */
package com.galtebex.venueapplibrary.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.galtebex.venueapplibrary.R;
import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.common.clientinfo.LruType;
import com.galtebex.venueapplibrary.filedb.FileDBManager;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class VALDebugSettingsActivity extends Activity {
    private SharedPreferenceManager mSharedPreference;

    private RadioGroup cmConfigRadioGroup;
    private EditText cmIp;

    private List<String> mLruIPList;
    /**
     * Index last reported by the spinner's selection callback. It stays 0 until the spinner
     * reports a selection, so Apply would then save the first list entry.
     */
    private int mSelectedLruPosition;

    static final Pattern PATTERN = Pattern.compile(
            "^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}" + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

    /**
     * Fallback looked up in the LRU IP list when no LRU IP has been saved yet.
     */
    private final String DEFAULT_LRU_TYPE = "PED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_val_debug);

        mSharedPreference = VenueAppLibrary.getSharedPrefManager();

        String[] lruIPArray = getResources().getStringArray(R.array.lruIpList);
        // Kept so a saved IP string can be mapped back to a spinner position.
        mLruIPList = Arrays.asList(lruIPArray);

        findViewById(R.id.apply).setOnClickListener(applyClickListener);
        findViewById(R.id.clear).setOnClickListener(clearClickListener);

        setUpCMSettings();
        setUpClientInfoSettings();
    }

    private View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A false result means the custom IP failed validation. In that case the LRU choice is
            // not saved either, and no success toast is shown.
            if (applyCmSettings()) {
                applyClientInfoSettings();

                Toast.makeText(getApplicationContext(), "Settings saved. Restart the app.", Toast.LENGTH_LONG).show();
            }
        }
    };

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FileDBManager.getInstance().writeDefaultValue();

            Toast.makeText(getApplicationContext(), "Local Settings (including File settings) cleared. Restart the app.", Toast.LENGTH_LONG).show();
        }
    };

    private void setUpCMSettings() {
        cmConfigRadioGroup = (RadioGroup) findViewById(R.id.cm_config_radio);
        cmIp = (EditText) findViewById(R.id.custom_ip);

        cmConfigRadioGroup.setOnCheckedChangeListener(cmConfigCheckedChangeListener);

        // The radio listener is attached above before any button is checked, so checking a button
        // here also fires it. The IP field's enabled state is still set directly in each branch.
        if (mSharedPreference.isCmModeAutomatic()) {
            RadioButton discovery = (RadioButton) findViewById(R.id.discovery_packets_radio);
            discovery.setChecked(true);
            cmIp.setEnabled(false);
        } else {
            RadioButton custom = (RadioButton) findViewById(R.id.custom_ip_radio);
            custom.setChecked(true);
            // The custom IP is shown only in custom mode, and the field stays editable so it can
            // be corrected before Apply.
            String ip = mSharedPreference.getCustomCMIp();
            cmIp.setText(ip);
            cmIp.setEnabled(true);
        }
    }

    private void setUpClientInfoSettings()  {
        Spinner mLruListSpinner = (Spinner) findViewById(R.id.spinner_lru_list);
        mLruListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSelectedLruPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        String selLruIP = mSharedPreference.getString("KEY_CLIENT_LRU_IP", DEFAULT_LRU_TYPE);
        // indexOf gives the position of the saved value in the resource list, or -1 when that
        // value is not in the list.
        mLruListSpinner.setSelection(mLruIPList.indexOf(selLruIP));
    }

    private RadioGroup.OnCheckedChangeListener cmConfigCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
            // Only the custom option allows typing an IP. Any other checked id disables the field.
            if (checkId == R.id.custom_ip_radio) {
                cmIp.setEnabled(true);
            } else {
                cmIp.setEnabled(false);
            }
        }
    };

    private boolean applyCmSettings() {
        // In automatic mode only the mode is written, and any previously stored KEY_CM_IP is left
        // as it was.
        if (cmConfigRadioGroup.getCheckedRadioButtonId() == R.id.custom_ip_radio) {
            if (!isValidIp(cmIp.getText().toString())) {
                Toast.makeText(this, "Enter Valid IP", Toast.LENGTH_SHORT).show();
                return false;
            }

            mSharedPreference.putString("KEY_CM_MODE", "CM_MODE_CUSTOM");
            // The IP is stored only after it passes isValidIp, so KEY_CM_IP holds a well-formed
            // IPv4 string whenever the mode is custom.
            mSharedPreference.putString("KEY_CM_IP", cmIp.getText().toString());
        } else {
            mSharedPreference.putString("KEY_CM_MODE", "CM_MODE_AUTOMATIC");
        }

        return true;
    }

    private boolean applyClientInfoSettings() {
        // Reads the same resource array again rather than using mLruIPList, so the stored spinner
        // position maps to the same string either way. The method always returns true.
        List<String> lruIpList = Arrays.asList(getResources().getStringArray(R.array.lruIpList));
        mSharedPreference.putString("KEY_CLIENT_LRU_IP", lruIpList.get(mSelectedLruPosition));
        return true;
    }

    public boolean isValidIp(String ip){
        return PATTERN.matcher(ip).matches();
    }

    /**
     * Builds an array of LruType constant names in declaration order, one entry per constant.
     */
    private String[] getLruTypes() {
        LruType[] values = LruType.values();
        String[] lruTypes = new String[values.length];

        for (int arrayCounter = 0; arrayCounter < values.length; arrayCounter++) {
            lruTypes[arrayCounter] = values[arrayCounter].name();
        }

        return lruTypes;
    }

    /**
     * Opens UIGridSettingsActivity. The View argument is not read.
     */
    public void gutterSetings(View view) {
        Intent intent = new Intent(this, UIGridSettingsActivity.class);
        startActivity(intent);
    }
}

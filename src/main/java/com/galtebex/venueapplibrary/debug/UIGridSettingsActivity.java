package com.galtebex.venueapplibrary.debug;

import android.app.Activity;
import android.os.Bundle;

// Opened by the debug settings screen's grid (gutter) button. No grid setting is kept by the library.
public class UIGridSettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set, so the screen shows only its title.
        setTitle("UI Grid Settings");
    }
}

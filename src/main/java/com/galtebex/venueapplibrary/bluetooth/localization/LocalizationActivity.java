package com.galtebex.venueapplibrary.bluetooth.localization;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.venueapplibrary.R;
import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.core.util.TargetDeviceKind;
import com.galtebex.venueapplibrary.hybridbridge.HybridWebView;
import com.galtebex.venueapplibrary.notificationmanager.NotificationConstants;

/**
 * This activity is responsible for showing SeatLocalization
 */
public class LocalizationActivity extends Activity {

    private LocalizationManager localizationManager;
    HybridWebView localizationWebView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        localizationManager = LocalizationManager.getInstance();

        localizationManager.addViews(this);
        // Restores the seat saved in onSaveInstanceState under the same "selectedSeat" key.
        if (savedInstanceState != null) {
            String seatInstanceName = savedInstanceState.getString("selectedSeat");
            localizationManager.setSelectedSeatInstance(seatInstanceName);
        }

        // create a view to show information while localization is in progress
        // this view is added to the content view
        RelativeLayout localizationInProgressView = new RelativeLayout(this);
        localizationInProgressView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        ));
        TextView seatlocalizationText = new TextView(this);
        seatlocalizationText.setText(VenueAppLibrary.getJSONStringWithDefault(NotificationConstants.INITIALIZING_LOCALIZATION,
                this.getString(R.string.initializing_localization)));
        seatlocalizationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        seatlocalizationText.setTextColor(getResources().getColor(R.color.White));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        localizationInProgressView.addView(seatlocalizationText, params);

        // add onto this layout the main web view, to allow continued web app execution through the
        // duration of seat localization
        localizationWebView = localizationManager.getMainWebView();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        localizationWebView.setLayoutParams(layoutParams);
        localizationWebView.setVisibility(View.INVISIBLE);
        // addView throws if the web view still has a parent, so the previous screen must have
        // detached it, as onDestroy does here.
        localizationInProgressView.addView(localizationWebView);

        // apply background and finalize view
        localizationInProgressView.setBackgroundColor(Color.BLACK);
        setContentView(localizationInProgressView);

        // set flag in localization process
        localizationManager.setCurrentlyLocalizing(true);
        // Re-localization is held off while this screen localizes; onDestroy clears the flag and
        // calls updateReLocalizationStatus.
        localizationManager.stopReLocalization();

        if (VenueAppLibrary.getApp().getDeviceInfo().getDeviceKind() == TargetDeviceKind.TABLET) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // This marker lets onResume tell the first resume after onCreate apart from later ones.
        getIntent().setAction(this.getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        // The marker is cleared on the first resume, so every later resume recreates the activity,
        // and onCreate adds the web view again.
        String action = this.getIntent().getAction();
        if ((action == null) || !action.equals(this.getClass().getSimpleName())) {
            // recreate activity unless this resume directly follows onCreate
            this.recreate();
        } else {
            getIntent().setAction(null);
        }
        super.onResume();
        localizationManager.setToImmersiveMode();
        localizationManager.updateLocalizationStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localizationManager.setCurrentlyLocalizing(false);
        localizationManager.updateReLocalizationStatus();
        // the main web view goes on with the web app: it leaves this screen, undestroyed, for the next one
        ((ViewGroup) localizationWebView.getParent()).removeView(localizationWebView);
        localizationWebView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // keep the selected seat across recreation
        if (localizationManager.getSelectedSeatInstance() != null) {
            // Key must match the one read in onCreate.
            savedInstanceState.putString("selectedSeat", localizationManager.getSelectedSeatInstance());
        }
    }

    @Override
    public void onBackPressed() {
        // block back press and not call super -- prevent exit
    }

    @Override
    protected void onPause() {
        super.onPause();
        // ensure localization is stopped when the activity leaves the foreground
        localizationManager.stopLocalization();
    }
}

/*
 * Builds and at once shows a modal dialog that lists installed apps in a grid, and launches the
 * tapped app through the shared launch manager for the venue home client. All of the work happens
 * in the constructor. initView inflates the layout and fills the title and cancel texts from the
 * library's JSON strings. It then binds the app list to an adapter and sizes the grid from one
 * measured icon cell and the screen size before showing the dialog. Cancel clears the venue home
 * pop-up flag before dismissing, which lets venue home open the dialog again.
 */
package com.galtebex.venueapplibrary.venuehome;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galtebex.venueapplibrary.R;
import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.appmanager.AppInfo;
import com.galtebex.venueapplibrary.appmanager.AppLaunchManager;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.notificationmanager.NotificationConstants;
import com.galtebex.venueapplibrary.share.media.message.LaunchAppRequest;

import java.util.ArrayList;

public class SystemAppsView {
    private AlertDialog mAlertDialog;
    private Activity mActivity;
    private AppListAdapter mGridViewAdapter;
    private AppLaunchManager mAppLaunchManager;
    /**
     * The same list object that was passed in. The adapter reads it and the click handler indexes
     * it by position, so both must see the same order.
     */
    private ArrayList<AppInfo> mAppInfoList;

    public SystemAppsView(Activity activity, AppLaunchManager appLaunchManager, ArrayList<AppInfo> appList) {
        mActivity = activity;
        mAppLaunchManager = appLaunchManager;
        mAppInfoList = appList;
        // Constructing an instance is enough to show the dialog; no further call is needed.
        initView();
    }

    private void initView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppAlertDialog);

        LayoutInflater inflater = mActivity.getLayoutInflater();
        View gridviewlayout = inflater.inflate(R.layout.grid_view_layout, null);
        TextView titleView = gridviewlayout.findViewById(R.id.title_view);
        Button cancelButton = gridviewlayout.findViewById(R.id.cancel_btn);
        cancelButton.setText(VenueAppLibrary.getJSONString(NotificationConstants.CANCEL));
        titleView.setText(VenueAppLibrary.getJSONString(NotificationConstants.SYSTEM_APPS));

        GridView gridview = gridviewlayout.findViewById(R.id.grid_popover);
        mGridViewAdapter = new AppListAdapter(mActivity.getApplicationContext());
        mGridViewAdapter.setData(mAppInfoList);
        gridview.setAdapter(mGridViewAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfo appInfo = (AppInfo) mGridViewAdapter.getItem(position);
                // The request is built from the list entry at the clicked position: its string
                // form, then its app id and app name. It is sent under the venue home client name.
                LaunchAppRequest appLaunchRequest = new LaunchAppRequest(mAppInfoList.get(position).toString());
                appLaunchRequest.setAppId(mAppInfoList.get(position).getAppId());
                appLaunchRequest.setAppName(mAppInfoList.get(position).getAppname());
                mAppLaunchManager.launchApp(VenueClient.VENUE_HOME.getClientName(), appLaunchRequest);
            }
        });

        LinearLayout bottomLayout = gridviewlayout.findViewById(R.id.grid_view_layout);
        // A weight of 1 with MATCH_PARENT both ways lets this layout take the space left in its
        // parent LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        bottomLayout.setLayoutParams(layoutParams);
        // One icon cell is inflated and measured off-screen, and its measured width becomes the
        // width of every grid column.
        Point tempView = getViewSize(inflater.inflate(R.layout.button_icon_layout, null));
        gridview.setColumnWidth(tempView.x);
        ViewGroup.LayoutParams params = gridview.getLayoutParams();
        // The integer division runs first, so a 1080 px screen height gives 1080 / 100 = 10, and
        // 10 × 70 = 700 px of grid height.
        params.height = mActivity.getApplicationContext().getResources().getDisplayMetrics().heightPixels / 100 * 70;
        // The same rounding applies to width: 1920 px gives 19 × 40 = 760 px.
        params.width = mActivity.getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100 * 40;
        gridview.setLayoutParams(params);
        builder.setView(gridviewlayout);

        // Create and show the AlertDialog
        mAlertDialog = builder.create();
        mAlertDialog.getWindow().setGravity(Gravity.CENTER);
        // Back presses and outside taps cannot close the dialog, so in this code only the cancel
        // button dismisses it and resets the pop-up flag.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();

        // The listener is attached after show. This works because the button belongs to the
        // inflated view that was already set on the dialog.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag first lets the next SystemApps request in
                // VenueHomeManager.appLauncher build a new dialog.
                VenueHomeManager.getInstance().setPopupWindow(false);
                mAlertDialog.dismiss();
            }
        });
    }

    private Point getViewSize(View view) {
        // The view is put in a temporary FrameLayout with wrap-content params so that measure has
        // layout params to read. It is then measured with a fixed spec of 1000 for both width and
        // height and detached again, leaving only the measured size.
        FrameLayout frame = new FrameLayout(mActivity.getApplicationContext());
        frame.addView(view, new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.forceLayout();
        view.measure(1000, 1000);
        int measuredWidth = view.getMeasuredWidth();
        int measuredHeight = view.getMeasuredHeight();
        frame.removeAllViews();
        return new Point(measuredWidth, measuredHeight);
    }
}

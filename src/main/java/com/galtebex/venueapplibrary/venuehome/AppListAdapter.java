/*
 * Backs a list view with the list given to setData, which replaces the whole list and asks the
 * view to redraw. Positions double as item ids, so an id is not stable when the list changes.
 */
package com.galtebex.venueapplibrary.venuehome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtebex.venueapplibrary.R;
import com.galtebex.venueapplibrary.appmanager.AppInfo;

import java.util.ArrayList;

// Tiles of the SystemApps grid: one button_icon_layout per app: its icon above its name.
public class AppListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private ArrayList<AppInfo> mAppList = new ArrayList<>();

    public AppListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<AppInfo> appList) {
        // The list is kept by reference, not copied, so a caller who changes it afterwards must
        // call setData again to refresh.
        mAppList = appList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAppList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled tile when one is given, otherwise inflates a new one; both paths
        // overwrite the icon and the name, so no stale content remains.
        View tile = convertView != null ? convertView : mInflater.inflate(R.layout.button_icon_layout, parent, false);
        AppInfo appInfo = mAppList.get(position);
        ((ImageView) tile.findViewById(R.id.app_icon)).setImageDrawable(appInfo.getIcon());
        ((TextView) tile.findViewById(R.id.app_name)).setText(appInfo.getAppname());
        return tile;
    }
}

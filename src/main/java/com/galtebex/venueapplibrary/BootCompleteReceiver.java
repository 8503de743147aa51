package com.galtebex.venueapplibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtebex.venueapplibrary.common.clientinfo.LruInfo;
import com.galtebex.venueapplibrary.filedb.FileDBManager;

public class BootCompleteReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only the CMS app acts on boot completion
        if(context.getPackageName().equals(BuildConfig.CMS_APP_ID))
        {
            // The locale is cleared only when LruInfo reports running in an LRU; otherwise it
            // survives a reboot.
            if (LruInfo.isRunningInLru())
            {
                //Clear the stored locale preference when the device reboots
                FileDBManager.getInstance().setLocale("");
            }
        }
    }
}

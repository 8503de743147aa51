/*
 * Static Android helpers shared across the library: runtime permission checks and the dialogs that
 * ask for them, an app update dialog whose neutral button notifies registered listeners, reading
 * and writing system properties through the getprop and setprop binaries with an optional cache,
 * and loading text assets. isPermissionAvailable also refreshes the shared GPS flag that
 * requestPermission reads right after calling it, so the two calls must stay in that order.
 */
package com.galtebex.venueapplibrary.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.galtebex.venueapplibrary.R;
import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.appmanager.AppUpdateManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

@SuppressWarnings("unused")
public class AndroidUtil
{
    /**
     * Last dialog built by showAppUpdateAlert; null until the first call.
     */
    public static AlertDialog     appUpdateAlert                                  = null;
    /**
     * GPS provider state as last read by isPermissionAvailable; false until that first runs.
     */
    private static boolean        isGpsEnabled                                    = false;
    private static List<AppUpdateListener>
                                    mAppUpdateListeners                           = new ArrayList<>();

    /**
     * Cache for readSystemProperty(name, force), keyed by property name; a value is null when that
     * read failed.
     */
    private static HashMap<String, String> mStoredPropertyMap                       = new HashMap<>();

    public interface AppUpdateListener {
        void onAppUpdateInput();
    }
    /**
     * Looks the name up as a string resource in the app's package; an unknown name gives id 0, and
     * getString then throws Resources.NotFoundException.
     */
    public static @NonNull
    String getStringResourceByName(Context context, String aString)
    {
        String packageName = context.getPackageName();
        return context.getString(context.getResources().getIdentifier(aString, "string", packageName));
    }

    /**
     * True only if every permission in the group is granted and, when ACCESS_FINE_LOCATION is
     * among them, the GPS provider is on. It stops at the first failure, and an empty group
     * returns true.
     */
    public static boolean isPermissionAvailable(@NonNull Context context, @NonNull Permission permission)
    {
        String[] permissionArray = permission.getPermissions();
        // Read on every call, before the loop, so isGpsEnabled is current for requestPermission
        // even when this returns early.
        isGpsEnabled = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
        for(String perm : permissionArray)
        {
            if(ActivityCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
            else
            {
                if(perm.equals(Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    if(!isGpsEnabled)
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * True as soon as any permission in the group should get a rationale. context must be an
     * Activity, or the cast throws ClassCastException.
     */
    public static boolean shouldShowPermissionRationale(@NonNull Context context, @NonNull Permission permission)
    {
        String[] permissionArray = permission.getPermissions();
        for(String perm : permissionArray)
        {
            if(ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, perm))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Calls listeners in the order they were added, on the caller's thread.
     */
    public static void notifyAppUpdateListeners()
    {
        for (AppUpdateListener listener : mAppUpdateListeners) {
            listener.onAppUpdateInput();
        }
    }

    public static void addAppUpdateListener(AppUpdateListener listener)
    {
        // contains uses equals, so adding the same listener twice keeps one entry.
        if ((mAppUpdateListeners != null) && (!mAppUpdateListeners.contains(listener))) {
            mAppUpdateListeners.add(listener);
        }
    }

    /**
     * Shows a modal update dialog whose texts come from getJSONStringWithDefault keyed by
     * AppUpdateManager constants, with the string resources as fallback. The positive button opens
     * linkToPlaystoreApp with ACTION_VIEW; the neutral one notifies the AppUpdateListeners.
     */
    public static void showAppUpdateAlert(final @NonNull Context context, final String linkToPlaystoreApp){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppAlertDialog);
        // With setCanceledOnTouchOutside below, neither back nor an outside tap closes it, so the
        // user must pick a button.
        builder.setCancelable(false);
        builder.setTitle(VenueAppLibrary.getJSONStringWithDefault(AppUpdateManager.APP_UPDATE_TITLE, context.getString(R.string.app_update_title)));
        builder.setMessage(VenueAppLibrary.getJSONStringWithDefault(AppUpdateManager.APP_UPDATE_MESSAGE, context.getString(R.string.app_update_message)));
        builder.setPositiveButton(VenueAppLibrary.getJSONStringWithDefault(AppUpdateManager.APP_UPDATE_BUTTON_TEXT, context.getString(R.string.app_update_button_text)), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                context.startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(linkToPlaystoreApp) ));
            }
        });
        builder.setNeutralButton(VenueAppLibrary.getJSONStringWithDefault(AppUpdateManager.APP_UPDATE_OK_TEXT, context.getString(R.string.ok)), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                notifyAppUpdateListeners();
            }
        });

        appUpdateAlert = builder.create();
        appUpdateAlert.setCanceledOnTouchOutside(false);
        appUpdateAlert.show();
    }

    /**
     * Returns true when no request is needed: on API 22 and below, or when isPermissionAvailable
     * already passes. Otherwise it shows one of three modal dialogs and returns false; the result
     * of a system request arrives later in the Activity's onRequestPermissionsResult with the
     * permission's request code.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static boolean requestPermission(final @NonNull Context context, @NonNull Permission permission)
    {
        final String[] permissionArray = permission.getPermissions();
        List<String> permissionList = Arrays.asList(permissionArray);
        final int requestCode = permission.getRequestCode();
        final String permissionMessage = permission.getMessage();
        boolean permissionReady = false;

        // Runtime permissions only exist from API 23 on.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            return true;
        }

        // This call also refreshes isGpsEnabled, which the GPS branch below relies on.
        if(isPermissionAvailable(context, permission))
        {
            return permissionReady = true;
        }
        else if(shouldShowPermissionRationale(context, permission))
        {
            // The user denied before, so show the permission's message, then request again on OK;
            // context must be an Activity for the cast in the click handler.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppAlertDialog);
            builder.setCancelable(false);
            builder.setTitle(context.getString(R.string.permission_warning_title));
            builder.setMessage(permissionMessage);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {ActivityCompat.requestPermissions((Activity) context, permissionArray, requestCode);}});
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        else if (permissionList.contains(Manifest.permission.ACCESS_FINE_LOCATION) && !isGpsEnabled)
        {
            // Reached when no rationale is due, the group includes fine location and GPS is off,
            // whether or not the permission itself is granted. OK opens the location settings in a
            // new cleared task and finishes context if it is an Activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppAlertDialog);
            builder.setCancelable(false);
            builder.setTitle(context.getString(R.string.enable_GPS_title));
            builder.setMessage(R.string.permission_location);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    if(context instanceof Activity)
                    {
                        ((Activity)context).finish();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        else
        {
            // Remaining case, such as a first request: show the message, then ask the system on
            // OK.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppAlertDialog);
            builder.setCancelable(false);
            builder.setTitle(context.getString(R.string.permission_warning_title));
            builder.setMessage(permissionMessage);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {ActivityCompat.requestPermissions((Activity) context, permissionArray, requestCode);}});
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        return permissionReady;
    }

    /**
     * Returns the cached value unless forceNewRead_ is true or the name was never read; otherwise
     * reads through getprop and caches the result. A failed read caches null, and containsKey
     * still finds it, so that null is returned again until a forced read.
     */
    public static String readSystemProperty(@NonNull final String property_, boolean forceNewRead_)
    {
        if ((!forceNewRead_) && (mStoredPropertyMap.containsKey(property_))) return mStoredPropertyMap.get(property_);
        String property = readSystemProperty(property_);
        mStoredPropertyMap.put(property_, property);
        return property;
    }

    /**
     * Runs /system/bin/getprop with the name and returns the first line it prints, or null if it
     * prints nothing or the process cannot be started.
     */
    public static String readSystemProperty(final String propName_)
    {
        Process       systemProcess = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufReader = null;
        try
        {
            systemProcess = Runtime.getRuntime().exec(new String[] { "/system/bin/getprop", propName_ });
            inputStreamReader = new InputStreamReader(systemProcess.getInputStream());
            bufReader = new BufferedReader(inputStreamReader);
            return bufReader.readLine();
        }
        catch (IOException ex)
        {
            return null;
        }
        finally
        {
            // The readers are closed and the process destroyed on every path, including the return
            // inside try.
            closeQuietly(inputStreamReader);
            closeQuietly(bufReader);
            if (systemProcess != null)
            {
                systemProcess.destroy();
            }
        }
    }

    /**
     * Uses the uncached read; only null brings in the default, so an empty line of output is
     * returned as-is.
     */
    public static String readSystemPropertyWithDefault(final String propName_, final String defaultValue_)
    {
        String returnValue = readSystemProperty(propName_);
        if (returnValue != null)
        {
            return returnValue;
        }
        else
        {
            return defaultValue_;
        }
    }

    /**
     * Runs /system/bin/setprop with the name and value and returns the first line it prints, or
     * null if there is none or on IOException, so null alone does not tell success from failure.
     */
    public static String writeSystemProperty(final String propName_, final String propValue_)
    {
        Process       systemProcess = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufReader = null;
        try
        {
            systemProcess = Runtime.getRuntime().exec( new String[] { "/system/bin/setprop", propName_, propValue_ } );
            inputStreamReader = new InputStreamReader(systemProcess.getInputStream());
            bufReader = new BufferedReader(inputStreamReader);
            return bufReader.readLine();
        }
        catch (IOException ex)
        {
            return null;
        }
        finally
        {
            closeQuietly(inputStreamReader);
            closeQuietly(bufReader);
            if (systemProcess != null)
            {
                systemProcess.destroy();
            }
        }
    }

    /**
     * Accepts null and swallows IOException, so it can sit in finally blocks without hiding an
     * earlier error.
     */
    public static void closeQuietly(Closeable closeable)
    {
        try
        {
            if( closeable == null )
            {
                return;
            }

            closeable.close();
        }
        catch (IOException ignored)
        {
        }
    }

    /**
     * Reads a text asset and joins its lines with a line feed and no trailing newline; for
     * example, an asset holding a, CRLF, b, LF gives "a", LF, "b". An empty asset gives an empty
     * string. Returns null after logging when the asset cannot be opened or read.
     */
    public static @Nullable
    String loadAssetTextAsString(Context context, String name_)
    {
        BufferedReader in = null;

        try
        {
            StringBuilder buf = new StringBuilder();
            InputStream is = context.getAssets().open(name_);
            in = new BufferedReader(new InputStreamReader(is));

            String str;
            boolean isFirst = true;
            // readLine strips each line ending, so separators are added back by hand and CRLF
            // comes out as LF.
            while ( (str = in.readLine()) != null )
            {
                if (isFirst)
                {
                    isFirst = false;
                }
                else
                {
                    buf.append('\n');
                }

                buf.append(str);
            }

            return buf.toString();
        }
        catch (IOException e)
        {
            Timber.e("loadAssetTextAsString: Error opening asset %s", name_);
        }
        finally
        {
            // Closing the BufferedReader also closes the wrapped asset stream.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    Timber.e("loadAssetTextAsString: Error closing asset %s", name_);
                }
            }
        }

        return null;
    }
}

/*
 * Collects display, build and Bluetooth facts about the running Android device once, when it is
 * constructed, and serves them through getters and a log dump. The constructor gathers the app
 * display metrics, the default display and its full-screen metrics, then calls generateDeviceInfo.
 * generateDeviceInfo derives aspect ratio, a density label, the diagonal in inches and a phone,
 * phablet or tablet class, and stores them as strings in an instance map. The getters and
 * printDeviceInfo read that map and the cached metrics. Other helpers read the navigation bar
 * size, the real screen size, the display cutout and emulator hints on demand.
 */
package com.galtebex.venueapplibrary.core.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

public class DeviceInfo {
    private Context mContext;

    private final BluetoothAdapter mBluetoothAdapter;

    /**
     * Resolved once in the constructor. getRealScreenSize and printDeviceInfo read it later.
     */
    private Display mDefaultDisplay; // default display of the device

    /**
     * App display metrics from the context resources. These can leave out system UI, unlike
     * mRealMetrics.
     */
    private DisplayMetrics mDisplayMetrics;   // default screen info

    private DisplayMetrics mRealMetrics;      // full screen info (including system UI items)

    private TargetDeviceKind mDeviceKind;

    /**
     * Holds every derived and build value as a string under fixed keys. It is filled by
     * generateDeviceInfo during construction and read by the getters.
     */
    private Map<String, String> sInfoMap = null;

    /**
     * A long-to-short side ratio above this marks the display as wide.
     */
    private static final double WIDE_DISP_ASPECT_RATIO = 1.5;

    /**
     * Diagonal size in inches at or above which the device is classed as a tablet.
     */
    private static final double MAX_DISP_SIZE_FOR_TALL_LAYOUT = 7.5;

    /**
     * Lower diagonal bound in inches for the phablet band, which ends below
     * MAX_DISP_SIZE_FOR_TALL_LAYOUT.
     */
    private static final double MAX_PHONE_MIN_INCH = 6.6;

    /**
     * Runs all measurement up front, so later getters give the state at construction time and do
     * not follow later rotation or resizing.
     */
    public DeviceInfo(Context context) {
        mContext = context;

        mDisplayMetrics = mContext.getResources().getDisplayMetrics();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));

        // From Android R the default display is taken through a display context. Older versions
        // ask the WindowManager for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mDefaultDisplay = context.createDisplayContext(context.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY)).getDisplay();
        } else {
            mDefaultDisplay = wm.getDefaultDisplay();
        }
        mRealMetrics = new DisplayMetrics();
        mDefaultDisplay.getRealMetrics(mRealMetrics);

        // Must run last, because it reads mDisplayMetrics and mBluetoothAdapter set above.
        generateDeviceInfo();
    }

    private void generateDeviceInfo() {
        sInfoMap = new HashMap<>();
        // A fixed en-US format gives a '.' decimal separator, so the formatted value can be parsed
        // back by Double.parseDouble in any device locale.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
        decimalFormat.applyPattern("#.#");

        sInfoMap.put("orientation", String.valueOf(this.mContext.getResources().getConfiguration().orientation));

        // Using the longer and shorter sides makes the ratio independent of orientation, e.g.
        // 1080x2400 and 2400x1080 both give 2400/1080 ≈ 2.22, which is above 1.5 and counts as
        // wide.
        double displayHeight = Math.max(mDisplayMetrics.heightPixels, mDisplayMetrics.widthPixels);
        double displayWidth = Math.min(mDisplayMetrics.heightPixels, mDisplayMetrics.widthPixels);
        double aspectRatio = displayHeight / displayWidth;
        sInfoMap.put("aspectRatio", String.valueOf(aspectRatio));
        boolean isWide = aspectRatio > WIDE_DISP_ASPECT_RATIO;
        sInfoMap.put("isDisplayWide", String.valueOf(isWide));

        // Any densityDpi at or below the mdpi standard of 160 is labelled "mdpi", and every higher
        // density keeps the "xhdpi" label.
        String densityFactor = "xhdpi";
        int densityDpi = mDisplayMetrics.densityDpi;
        if (densityDpi <= TargetDisplayDensity.MDPI.standardDpi) {
            densityFactor = TargetDisplayDensity.MDPI.postfix;
        }
        sInfoMap.put("densityDpi", densityFactor);

        double heightInPixels = mDisplayMetrics.heightPixels;
        double widthInPixels = mDisplayMetrics.widthPixels;
        // The diagonal in pixels is divided by the logical densityDpi, e.g. 1080x2400 at 420 dpi
        // gives sqrt(1080² + 2400²) ≈ 2631.8 px, which is ≈ 6.27 in and rounds to 6.3 with the
        // "#.#" pattern.
        double diagonalInPixels = Math.sqrt(heightInPixels * heightInPixels + widthInPixels * widthInPixels);
        double diagonalInInches = diagonalInPixels / densityDpi;
        double displayInches = Double.parseDouble(decimalFormat.format(diagonalInInches));
        sInfoMap.put("displayInches", String.valueOf(displayInches));

        /*
         * This is a very crude approach to distinguish tablets from phones
         */
        mDeviceKind = displayInches < MAX_DISP_SIZE_FOR_TALL_LAYOUT ? TargetDeviceKind.PHONE : TargetDeviceKind.TABLET;
        // Continuing the example, 6.3 is below 6.6 and stays PHONE. A value of 7.0 would become
        // PHABLET, and 7.5 or more is TABLET.
        if (mDeviceKind == TargetDeviceKind.PHONE && displayInches >= MAX_PHONE_MIN_INCH && displayInches < MAX_DISP_SIZE_FOR_TALL_LAYOUT) {
            mDeviceKind = TargetDeviceKind.PHABLET;
        }
        sInfoMap.put("mDeviceKind", mDeviceKind.toString());

        sInfoMap.put("displayResolution", mDisplayMetrics.widthPixels + "x" + mDisplayMetrics.heightPixels);

        sInfoMap.put("osVersion", Build.VERSION.RELEASE);

        sInfoMap.put("deviceName", Build.DEVICE);

        sInfoMap.put("modelName", Build.MODEL);

        sInfoMap.put("hardwareName", Build.HARDWARE);

        sInfoMap.put("manufacturer", Build.MANUFACTURER);

        sInfoMap.put("serial", Build.SERIAL);

        sInfoMap.put("customName", makeCustomDeviceName());

        // When the device has no Bluetooth adapter, the custom manufacturer-and-model name is
        // stored in its place.
        if (mBluetoothAdapter != null) {
            sInfoMap.put("bluetoothName", mBluetoothAdapter.getName());
        } else {
            sInfoMap.put("bluetoothName", makeCustomDeviceName());
        }
    }

    public void printDeviceInfo() {
        Timber.i("*************Device Details*****************");
        Timber.i("%s : %s", "manufacturer", sInfoMap.get("manufacturer"));
        Timber.i("%s : %s", "modelName", sInfoMap.get("modelName"));
        Timber.i("%s : %s", "osVersion", sInfoMap.get("osVersion"));
        Timber.i("%s : %s", "hardwareName", sInfoMap.get("hardwareName"));
        Timber.i("%s : %s", "deviceName", sInfoMap.get("deviceName"));
        Timber.i("%s : %s", "customName", sInfoMap.get("customName"));
        Timber.i("%s : %s", "bluetoothName", sInfoMap.get("bluetoothName"));
        Timber.i("%s : %s", "serial", sInfoMap.get("serial"));
        Timber.i("%s : %s", "DefaultDisplay", mDefaultDisplay.toString());
        Timber.i("%s : %s", "DisplayMetrics", mDisplayMetrics.toString());
        Timber.i("%s : %s", "DisplayMetrics.densityDpi", String.valueOf(mDisplayMetrics.densityDpi));
        Timber.i("%s : %s", "DisplayMetrics.density", String.valueOf(mDisplayMetrics.density));
        Timber.i("%s : %s", "RealMetrics", mRealMetrics.toString());
        Timber.i("%s : %s", "orientation", sInfoMap.get("orientation"));

        Timber.i("*************Device Details - Derived*****************");

        Timber.i("%s : %s", "aspectRatio", sInfoMap.get("aspectRatio"));
        Timber.i("%s : %s", "displayInches", sInfoMap.get("displayInches"));
        Timber.i("%s : %s", "isDisplayWide", sInfoMap.get("isDisplayWide"));
    }

    /**
     * A model that already starts with the manufacturer string (case-sensitive) is used alone and
     * capitalized. Otherwise, e.g. manufacturer "abc" and model "xy 1", the result is "Abc xy 1",
     * with the model left as is.
     */
    private String makeCustomDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter at the start and after each whitespace. Non-letters before that
     * letter do not reset the flag, so "1st one" becomes "1St One". Null or empty input is
     * returned unchanged.
     */
    private String capitalize(String s) {
        if (StringTool.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    public String getCustomName() {
        return sInfoMap.get("customName");
    }

    public String getBluetoothName() {
        return sInfoMap.get("bluetoothName");
    }

    /**
     * Falls back to PHONE if the kind was never set.
     */
    public TargetDeviceKind getDeviceKind() {
        if (mDeviceKind == null) {
            return TargetDeviceKind.PHONE;
        }
        return mDeviceKind;
    }

    /**
     * Looks up the platform dimen "navigation_bar_height" by name and returns its size in pixels,
     * or 0 when the resource id is not found.
     */
    public int getNavBarHeight() {
        int result = 0;
        int resourceId = 0;
        Resources resources = mContext.getResources();
        resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * API 17+ uses getRealSize. API 14–16 calls the getRawWidth and getRawHeight methods through
     * reflection and logs any failure. On failure, or below API 14, the untouched fields stay 0.
     */
    public Point getRealScreenSize() {
        final Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mDefaultDisplay.getRealSize(size);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(mDefaultDisplay);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(mDefaultDisplay);
            } catch (IllegalAccessException e) {
                Timber.e(e, "DeviceInfo : getRealScreenSize : IllegalAccessException");
            } catch (InvocationTargetException e) {
                Timber.e(e, "DeviceInfo : getRealScreenSize : InvocationTargetException");
            } catch (NoSuchMethodException e) {
                Timber.e(e, "DeviceInfo : getRealScreenSize : NoSuchMethodException");
            }
        }
        return size;
    }

    /**
     * Same platform dimen lookup as getNavBarHeight, returning 0 when the resource is absent.
     */
    public int getSysNavBarHeight() {
        int result = 0;
        int resourceId = 0;
        resourceId = mContext.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Width of the full real display, including system UI, as measured at construction.
     */
    public int getScreenWidth() {
        return mRealMetrics.widthPixels;
    }

    public int getScreenHeight() {
        return mRealMetrics.heightPixels;
    }

    /**
     * Heuristic that returns true if any Build string matches a known emulator pattern. The BRAND
     * and DEVICE "generic" checks must both match, because && binds tighter than ||.
     */
    public static boolean isEmulator() {
        return Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.PRODUCT.contains("sdk_google")
                || Build.PRODUCT.contains("google_sdk")
                || Build.PRODUCT.contains("sdk")
                || Build.PRODUCT.contains("sdk_x86")
                || Build.PRODUCT.contains("vbox86p")
                || Build.PRODUCT.contains("emulator")
                || Build.PRODUCT.contains("simulator");
    }

    /**
     * Returns the safe insets as "top,right,bottom,left". It stays "0,0,0,0" below Android P,
     * without an activity or window, before the decor view has root insets, or when there is no
     * cutout. Each positive inset is passed through convertDpToPixel, and zero stays 0.
     */
    public String getDisplayCutOutBounds(Activity activity) {
        String bounds = "0,0,0,0";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activity != null && activity.getWindow() != null) {
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = null;
            if (windowInsets != null) {
                cutout = windowInsets.getDisplayCutout();
            }
            if (cutout != null) {
                int leftInsets = cutout.getSafeInsetLeft() > 0 ? convertDpToPixel(cutout.getSafeInsetLeft()) : 0;
                int rightInsets = cutout.getSafeInsetRight() > 0 ? convertDpToPixel(cutout.getSafeInsetRight()) : 0;
                int bottomInsets = cutout.getSafeInsetBottom() > 0 ? convertDpToPixel(cutout.getSafeInsetBottom()) : 0;
                int topInsets = cutout.getSafeInsetTop() > 0 ? convertDpToPixel(cutout.getSafeInsetTop()) : 0;

                bounds = topInsets + "," + rightInsets + "," + bottomInsets + "," + leftInsets;
            }
        }

        return bounds;
    }

    private int convertDpToPixel(int dp) {
        DisplayMetrics metric = mContext.getResources().getDisplayMetrics();
        float xdpi = metric.xdpi;
        float densityDpi = xdpi / 160;
        int pixel = Math.round(dp / densityDpi);
        return pixel;
    }
}

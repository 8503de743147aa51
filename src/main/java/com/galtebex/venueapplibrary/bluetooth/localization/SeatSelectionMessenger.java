package com.galtebex.venueapplibrary.bluetooth.localization;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.core.util.NetUtils;
import com.galtebex.venueapplibrary.core.util.StringTool;
import com.galtebex.venueapplibrary.hybridbridge.BaseMessenger;
import com.galtebex.venueapplibrary.hybridbridge.GenericCallbackHandler;
import com.galtebex.venueapplibrary.hybridbridge.IVenueHybridClient;
import com.galtebex.venueapplibrary.hybridbridge.message.JsRequest;
import com.galtebex.venueapplibrary.language.LocaleManager;

import timber.log.Timber;

/**
 * Provides a bridge between Native Code and the HTML/JS for the SeatSelection module
 */

public class SeatSelectionMessenger extends BaseMessenger  {

    /**
     * Contains SeatSelection logic
     */
    private LocalizationManager mLocalizationManager;

    /**
     * Constructor for SeatSelectionMessenger
     * @param localizationManager The object which contains all localization logic
     * @param client The implementation of IVenueHybridClient for communication with a hybrid
     *               browser environment. See {@link IVenueHybridClient} for more info.
     */
    public SeatSelectionMessenger (LocalizationManager localizationManager, IVenueHybridClient client) {
        super(client);
        mLocalizationManager = localizationManager;
    }

    /**
     * Constructor for SeatSelectionMessenger
     * @param localizationManager The object which contains all localization logic
     * @param mwvId the unique identifier for the native webview this messenger will be associated with
     * @param mwvTag the HTML tag with does next level identification of the hybrid and its
     *               specific code base. See {@link BaseMessenger} for more information.
     */
    public SeatSelectionMessenger(LocalizationManager localizationManager, long mwvId, String mwvTag) {
        super(mwvId, mwvTag);
        mLocalizationManager = localizationManager;
    }

    /**
     * Calls {@link LocalizationManager#getLopaJson()} over the {@link JavascriptInterface}.
     * The values return are asynchronous.
     * @param jsRequest object containing the payload and callback data for this async message
     */
    @JavascriptInterface
    public void getLopaJson(final JsRequest jsRequest) {
        // The lopa JSON is read and answered within this same call.
        GenericCallbackHandler callback = new GenericCallbackHandler(jsRequest.callbackId, false,
                mHybridWebView);

        String lopaJson = mLocalizationManager.getLopaJson();

        // An empty result goes to the failure callback with no payload, so the page never gets an
        // empty success.
        if(StringTool.isEmpty(lopaJson)){
            callback.onFailure(null);
        } else {
            callback.onSuccess(lopaJson);
        }
    }

    /**
     * Calls {@link LocalizationManager#setLocalizedSeatInstance(String, boolean)} over the
     * {@link JavascriptInterface}.
     * The values returns are not asynchronous.
     * @param jsRequest object containing the payload and callback data for this async message
     */
    @JavascriptInterface
    public void setLocation(final JsRequest jsRequest) {
        final String seatInstance = jsRequest.arguments;
        Timber.d("setLocation %s", seatInstance);

        // No callback is answered here, so the page gets no acknowledgement that the seat was set.
        mLocalizationManager.setLocalizedSeatInstance(seatInstance, false);
    }

    /**
     * Calls {@link LocalizationManager#getLocalizedSeatInstance()} over the {@link JavascriptInterface}
     * @param jsRequest object containing the payload and callback data for this async message
     */
    @JavascriptInterface
    public void getCurrentLocation(final JsRequest jsRequest) {
        new GenericCallbackHandler(jsRequest.callbackId, false, mHybridWebView)
                        .onSuccess(mLocalizationManager.getLocalizedSeatInstance());
    }

    /**
     * Calls {@link LocalizationManager#setSelectedSeatInstance(String)} over the
     * {@link JavascriptInterface}
     * @param jsRequest object containing the payload and callback data for this async message
     */
    @JavascriptInterface
    public void setUserSelectedLocation(final JsRequest jsRequest) {
        final String seatInstance = jsRequest.arguments;
        Timber.d("setUserSelectedLocation: %s", seatInstance);


        // Any non-null argument passes this check, the empty string included, so an empty value is
        // forwarded as well.
        if (seatInstance.length() > 0 || seatInstance.equalsIgnoreCase("")) {
            mLocalizationManager.setSelectedSeatInstance(seatInstance);
        }
    }

    /**
     * Calls {@link LocalizationManager#getSelectedSeatInstance()} over the {@link JavascriptInterface}.
     * The values returns back are not asynchronous.
     * @param jsRequest object containing the payload and callback data for this async message
     */
    @JavascriptInterface
    public void getUserSelectedLocation(final JsRequest jsRequest) {
        GenericCallbackHandler callback = new GenericCallbackHandler(jsRequest.callbackId, false, mHybridWebView);
        String seatInstanceValue = mLocalizationManager.getSelectedSeatInstance();
        Timber.d("getUserSelectedLocation: %s", seatInstanceValue);
        callback.onSuccess(seatInstanceValue);
    }

    /**
     * Calls {@link LocalizationManager#stopLocalization()} over the {@link JavascriptInterface}.
     *
     * @param jsRequest object containing the payload and callback data for this async message
     */
    @JavascriptInterface
    public void closeLocalizationScreen(final JsRequest jsRequest) {
        // When localization isn't active the call does nothing, and the screen is left open.
        if (mLocalizationManager.isLocalizationActive()) {
            Context context = mHybridWebView.getContext();
            // The webview may be hosted in a context that isn't an Activity. In that case nothing
            // is finished and localization is only stopped.
            if(context instanceof  Activity) {
                Activity activity = (Activity) mHybridWebView.getContext();
                activity.finish();
            }
            mLocalizationManager.stopLocalization();
            // Closing clears the manual-selection flag that notifyManualSelection sets.
            mLocalizationManager.setManualSeatSelection(false);
        }
    }

    /**
     * Calls {@link LocalizationManager#showLocalizationScreen()} over the {@link JavascriptInterface}.
     *
     * @param jsRequest object containing the payload and callback data for this async message
     */
    @JavascriptInterface
    public void showLocalizationScreen(final JsRequest jsRequest) {
        mLocalizationManager.showLocalizationScreen();
    }

    /**
     * Calls {@link LocalizationManager#isServiceReady()}
     * Returns the current state of the LocalizationService
     * @param jsRequest object containing the payload and callback data for this async message
     */
    @JavascriptInterface
    public void isServiceReady(final JsRequest jsRequest) {
        // This reads the singleton rather than mLocalizationManager. The result is sent as the
        // string "true" or "false".
        new GenericCallbackHandler(jsRequest.callbackId, false, mHybridWebView)
                .onSuccess(String.valueOf(LocalizationManager.getInstance().isServiceReady()));
    }

    /**
     * Calls {@link android.os.Build#MODEL}
     * Returns the device model name
     * @param jsRequest object containing the payload and callback data for this async message
     */
    @JavascriptInterface
    public void getDeviceName(final JsRequest jsRequest) {
        new GenericCallbackHandler(jsRequest.callbackId, false, mHybridWebView).onSuccess(Build.MODEL);
    }

    /**
     * Calls {@link NetUtils#getIPAddress(boolean)}
     * Returns the IP address
     * @param jsRequest object containing the payload and callback data for this async message
     */
    @JavascriptInterface
    public void getWifiAddress(final JsRequest jsRequest) {
        new GenericCallbackHandler(jsRequest.callbackId, false, mHybridWebView).onSuccess(NetUtils.getIPAddress(true));
    }

    /**
     * Used to asynchronously get the current locale of the application from the {@link LocaleManager}
     *
     * @param jsRequest object containing the payload and callback data for this async message
     */
    @JavascriptInterface
    @Override
    public void getLocale(final JsRequest jsRequest) {
        new GenericCallbackHandler(jsRequest.callbackId, false, mHybridWebView).onSuccess(LocaleManager.getInstance().getLocale());
    }
    /**
     * Registers for locale changes of the application with the {@link LocaleManager}; each new
     * locale is passed to the callback.
     *
     * @param jsRequest object containing the payload and callback data for this async message
     */
    @JavascriptInterface
    @Override
    public void registerLocaleChange(final JsRequest jsRequest) {
        // Unlike the other handlers here, this one is built with true and is kept by the listener,
        // so it answers every later locale change.
        final GenericCallbackHandler handler =  new GenericCallbackHandler(jsRequest.callbackId, true, mHybridWebView);
        // Each call adds another listener and none is removed here, so calling this twice delivers
        // every change twice.
        LocaleManager.getInstance().addLocaleChangeListener(new LocaleManager.LocaleChangeListener() {
            @Override
            public void onLocaleChanged(String locale) {
                handler.onSuccess(locale);
            }
        });
    }

    /**
     * Invoked by the HTML/JS over the {@link JavascriptInterface} when the user selects the seat
     * manually. Marks the selection as manual and stops localization.
     * @param jsRequest object containing the payload and callback data for this async message
     */
    @JavascriptInterface
    public void notifyManualSelection(JsRequest jsRequest) {
        Timber.d("isManualSeatSelection: initiated");
        // The flag is set before localization stops, which is the reverse of the order in
        // closeLocalizationScreen.
        mLocalizationManager.setManualSeatSelection(true);
        mLocalizationManager.stopLocalization();
    }

    private String getWifiMACAddress() {
        WifiManager wifiManager =
                (WifiManager) VenueAppLibrary.getApp().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);

        return wifiManager.getConnectionInfo().getMacAddress();
    }


    /**
     * Invoke a JavaScript function asynchronously on the javascript with the input values
     * @param event the name of the function to invoke from javascript
     * @param values the arguments to pass into the method
     */
    public void sendToJs(String event, Object... values) {
        // With no event name or no webview, the call is dropped without any log or error.
        if((event != null) && (mHybridWebView != null)) {
            boolean multiple = false;

            StringBuilder sb = new StringBuilder();
            sb.append("javascript:");
            // The event name is inserted unescaped, so it must be a plain JS function name on the
            // scope of the seat-localization-modal element.
            sb.append("angular.element(document.getElementsByClassName('seat-localization-modal')).scope()." + event + "(");

            // A null varargs array yields an empty argument list, e.g. scope().onReady().
            if(values != null) {
                for (Object value : values) {
                    // A comma goes before every value but the first, since every branch sets
                    // multiple once its value is written. For example, sendToJs("onSeat", "12A",
                    // 3, true, null) builds ...scope().onSeat('12A',3,true,null).
                    if (multiple) {
                        sb.append(",");
                    }

                    // Strings are quoted and escaped. For example, it's 50% becomes 'it\'s 50%25',
                    // and URL decoding turns that back into 50%.
                    if (value instanceof String) {
                        multiple = true;
                        sb.append("'");
                        // escape so the value stays inside the single-quoted JS string (the URL is percent-decoded first)
                        sb.append(((String) value).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
                                .replace("\r", "\\r").replace("%", "%25"));
                        sb.append("'");
                    } else if (value instanceof Number) {
                        multiple = true;
                        sb.append(value.toString());
                    } else if (value instanceof Boolean) {
                        multiple = true;
                        sb.append(value.toString());
                    } else {
                        // Any other type, such as a JSON object, is sent as null rather than
                        // serialized.
                        multiple = true;
                        sb.append("null");
                    }
                }
            }

            sb.append(")");

            Timber.d(sb.toString());
            // The script runs through a javascript: URL, so no result comes back to Java.
            mHybridWebView.loadUrl(sb.toString());
        }
    }
}

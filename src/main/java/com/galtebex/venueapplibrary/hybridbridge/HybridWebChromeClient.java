/*
 * Handles page JavaScript dialogs and console output for a HybridWebView. Alerts are answered at
 * once and shown as a native dialog afterwards. Confirm and prompt each show a native dialog and
 * then run a nested main-looper loop. A button click sets the result and posts a message whose
 * handler throws, which ends that loop, so the result is in place before the method returns.
 * Console messages go to Timber at a level matched to their severity.
 */
package com.galtebex.venueapplibrary.hybridbridge;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import timber.log.Timber;

public class HybridWebChromeClient extends WebChromeClient {
    /**
     * The view whose context shows the alert and whose name starts each console log line.
     */
    private HybridWebView mHybridWebView;

    public HybridWebChromeClient(HybridWebView hybridWebView) {
        mHybridWebView = hybridWebView;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
        // This is required to support Html Alerts shown from webpages
        result.confirm();
        // Confirming before the dialog appears lets the page's script carry on at once. The dialog
        // is queued on the view's message queue and shown later, so the alert does not hold up
        // JavaScript.
        view.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mHybridWebView.getContext())
                        .setTitle("Alert")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });
        // Returning true tells the WebView the alert is handled, so it shows no dialog of its own.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // Its only job is to break the nested loop below. handleMessage throws, the exception
        // leaves Looper.loop() on this thread, and it is caught there, which returns control to
        // onJsConfirm. Any message ends the loop; its content does not matter.
        final Handler mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                throw new RuntimeException();
            }
        };

        // Both buttons share this listener, and id says which one was pressed. The result is set
        // before the loop is ended, so the value is in place when onJsConfirm returns.
        DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (id == AlertDialog.BUTTON_POSITIVE)
                    result.confirm();
                else
                    result.cancel();

                // Calling sendEmptyMessage will terminate the looper associated with the handler
                mHandler.sendEmptyMessage(1);

            }
        };

        try {
            // Not cancelable, so the dialog closes only through a button, which is the only path
            // that sends the message ending the loop.
            new AlertDialog.Builder(view.getContext()).setTitle("Confirm").setMessage(message)
                    .setCancelable(false).setPositiveButton(android.R.string.ok, o)
                    .setNegativeButton(android.R.string.cancel, o).show();
        } catch (Exception e) {
            Timber.e("Unable to show Confirm dialog for Webview Url %s with Messages %s", url, message);
            // no dialog will end the loop below: the confirm is cancelled
            result.cancel();
            return true;
        }

        // Looper.loop() is static, so it runs the current thread's looper. WebChromeClient
        // callbacks arrive on the main thread, so this nests a second dispatch loop there, and
        // drawing and input keep being handled while the method waits.
        try {
            // This will block the active looper until sendEmptyMessage is called from the Alert Dialog
            Looper.getMainLooper().loop();
        } catch (RuntimeException e) {
            // Reached in the normal flow too, since the handler's exception is how the loop ends.
            // Other runtime errors thrown inside the nested loop land here as well.
            Timber.e(e, "HybridWebChromeClient:onJsConfirm() - RuntimeException");
        }

        // This is done for the JavaScript Confirm response to be sent to the WebView sub-system
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        // Same loop-breaking handler as in onJsConfirm.
        final Handler mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                throw new RuntimeException();
            }
        };

        // Starts with the prompt's default value and is read only when OK is pressed. Cancel
        // leaves the result cancelled, whatever was typed.
        final EditText editText = new EditText(view.getContext());
        editText.setText(defaultValue);

        // Pixels per dp, used to turn the dp sizes below into pixels.
        float dp = view.getContext().getResources().getDisplayMetrics().density;

        DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (id == AlertDialog.BUTTON_POSITIVE)
                    result.confirm(editText.getText().toString());
                else
                    result.cancel();

                // Calling sendEmptyMessage will terminate the looper associated with the handler
                mHandler.sendEmptyMessage(1);

            }
        };

        // The message becomes the title and the EditText the body. The dialog is not cancelable,
        // so only a button closes it and ends the loop.
        new AlertDialog.Builder(view.getContext()).setTitle(message).setView(editText)
                .setCancelable(false).setPositiveButton(android.R.string.ok, o)
                .setNegativeButton(android.R.string.cancel, o).show();

        // Set after show(), when the EditText is already in the dialog, so the layout uses these
        // params. At density 2.0 each side margin comes to 32 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) (16 * dp), 0, (int) (16 * dp), 0);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        editText.setLayoutParams(params);

        int padding = (int) (15 * dp);
        // Left padding is 5 dp less than the rest: at density 2.0 that is 20 px on the left and 30
        // px on the other sides.
        editText.setPadding(padding - (int) (5 * dp), padding, padding, padding);

        try {
            // This will block the active looper until sendEmptyMessage is called from the Alert Dialog
            Looper.getMainLooper().loop();
        } catch (RuntimeException e) {
            Timber.e(e, "HybridWebChromeClient:onJsPrompt() - RuntimeException");
        }

        // This is done for the JavaScript Prompt response to be sent to the WebView sub-system
        return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // ERROR logs with e, WARNING with w, and every other level (LOG, TIP, DEBUG) with d. Each
        // line reads view name, source, line and message, for example "main:app.js:12 - oops".
        switch (consoleMessage.messageLevel()) {
            case ERROR:
                Timber.e("%s:%s:%s - %s", mHybridWebView.getName(), consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message());
                break;
            case WARNING:
                Timber.w("%s:%s:%s - %s", mHybridWebView.getName(), consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message());
                break;
            default:
                Timber.d("%s:%s:%s - %s", mHybridWebView.getName(), consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message());
        }
        // True marks the message as handled, so the WebView does not log it in its default way.
        return true;
    }
}

package com.velsatec.aviation.resources;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Custom view for showing debug information.
 */
public class DebugView extends LinearLayout {

    private TextView appNumberView;
    private TextView appIdView;
    private TextView screenTextView;
    private TextView debugTextView;
    private View containerView;

    /**
     * Without an AttributeSet there is nothing to read, so init is skipped and the layout's own
     * texts stay.
     */
    public DebugView(Context context) {
        super(context);
        inflate(context);
    }

    public DebugView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
        init(context, attrs);
    }

    public DebugView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
        init(context, attrs);
    }

    public DebugView(Context context, AttributeSet attrs, int defStyleAttr,
                     int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context);
        init(context, attrs);
    }

    /**
     * Passing this as root attaches the layout's children to this view, and inflate then returns
     * the root. So containerView is this DebugView, and activate and deactivate toggle the whole
     * view.
     */
    protected void inflate(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = inflater.inflate(R.layout.debug_view, this);

        appNumberView = findViewById(R.id.debug_app_number_view);
        appIdView = findViewById(R.id.debug_app_id_view);
        screenTextView = findViewById(R.id.debug_screen_text_view);
        debugTextView = findViewById(R.id.debug_text_view);
    }

    /**
     * Must run after inflate, because the setters write into the TextViews found there.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DebugView);

            String appNumber = a.getString(R.styleable.DebugView_appNumber);
            // Only attributes present in XML overwrite the layout's default text.
            if (appNumber != null) {
                setAppNumber(appNumber);
            }

            String appId = a.getString(R.styleable.DebugView_appId);
            if (appId != null) {
                setAppId(appId);
            }

            String screen = a.getString(R.styleable.DebugView_screen);
            if (screen != null) {
                setScreen(screen);
            }

            String debugText = a.getString(R.styleable.DebugView_debugText);
            if (debugText != null) {
                setDebugText(debugText);
            }

            // The TypedArray must be recycled once read so the framework can reuse it.
            a.recycle();
        }
    }

    public void activate() {
        containerView.setVisibility(VISIBLE);
    }

    /**
     * GONE also removes the view from layout, unlike INVISIBLE.
     */
    public void deactivate() {
        containerView.setVisibility(GONE);
    }

    /**
     * Set debug text for applicationNumber to the view
     * @param appNumber application number text
     */
    public void setAppNumber(String appNumber) {
        appNumberView.setText(appNumber);
    }

    /**
     * Set applicationId for applicationObject to the view
     * @param appId application id text
     */
    public void setAppId(String appId) {
        appIdView.setText(appId);
    }

    /**
     * Set the screen text for the view
     * @param text screen text
     */
    public void setScreen(String text) {
        screenTextView.setText(text);
    }

    /**
     * Set the debug text for the view
     * @param text debug text
     */
    public void setDebugText(String text) {
        debugTextView.setText(text);
    }

    /**
     * Provides the value set by setAppNumber
     * @return CharSequence
     */
    public CharSequence getAppNumber() {
        // Returns the current text, which may be the layout's default if setAppNumber was never
        // called.
        return appNumberView.getText();
    }

    /**
     * Provides the value set by setAppId
     * @return CharSequence
     */
    public CharSequence getAppId() {
        return appIdView.getText();
    }

    /**
     * Provides the value set by setScreen
     * @return CharSequence
     */
    public CharSequence getScreen() {
        return screenTextView.getText();
    }

    /**
     * Provides the value set by setDebugText
     * @return CharSequence
     */
    public CharSequence getDebugText() {
        return debugTextView.getText();
    }

}

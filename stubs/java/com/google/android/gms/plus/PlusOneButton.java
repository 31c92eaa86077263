/*
 * Stand-in for Google Play services' com.google.android.gms.plus.PlusOneButton (play-services-plus):
 * a plain "+1" button. A tap hands an ACTION_VIEW Intent of the button's URL to its
 * OnPlusOneClickListener.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button labelled "+1". It does nothing until initialize() has given it a URL.
 */
public class PlusOneButton extends Button {
    private String mUrl;
    private OnPlusOneClickListener mOnPlusOneClickListener;

    public PlusOneButton(Context context) {
        this(context, null);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
    }

    /**
     * The request code is not used: the listener receives the Intent and starts it itself.
     */
    public void initialize(String url, int activityRequestCode) {
        mUrl = url;
    }

    public void setOnPlusOneClickListener(OnPlusOneClickListener listener) {
        mOnPlusOneClickListener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (mUrl != null && mOnPlusOneClickListener != null) {
            mOnPlusOneClickListener.onPlusOneClick(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
            return true;
        }
        return handled;
    }

    public interface OnPlusOneClickListener {

        void onPlusOneClick(Intent intent);
    }
}

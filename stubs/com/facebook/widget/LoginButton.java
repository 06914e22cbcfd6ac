/*
 * Stand-in for the Facebook Android SDK 3.x LoginButton, which no registry serves as a jar: a plain
 * button; the app sets its own click handling.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginButton extends Button {

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginButton(Context context) {
        super(context);
    }
}

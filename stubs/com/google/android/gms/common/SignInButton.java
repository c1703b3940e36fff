/*
 * Stand-in for Play Services' SignInButton (com.google.android.gms:play-services-base is not
 * served): the "Sign in with Google" button, here a plain button with that text.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The real SignInButton is a FrameLayout, not a Button.
 */
public class SignInButton extends Button {

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in with Google");
    }
}

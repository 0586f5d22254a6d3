/*
 * A small stand-in for widget.SnackBar of the rey5137 "material" library (com.rey.material),
 * written from its callers in this app. No registry serves that library.
 */
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Message bar placed in a layout. The app never shows a message in it, so it stays hidden.
 */
public class SnackBar extends FrameLayout {

    public SnackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }
}

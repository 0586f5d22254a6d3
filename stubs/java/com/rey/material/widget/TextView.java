/*
 * A small stand-in for widget.TextView of the rey5137 "material" library (com.rey.material),
 * written from its callers in this app. No registry serves that library.
 */
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A plain android.widget.TextView, inflated from layouts by its full name.
 */
public class TextView extends android.widget.TextView {

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

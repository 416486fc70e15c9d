/*
 * Adds no behaviour to android.widget.Button: each of the three constructors passes its arguments
 * straight to the matching superclass constructor, so layout inflation works unchanged.
 */
package com.melrenex.materialdesignlibs.vendors.material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Material Button; plain android.widget.Button.
 */
public class Button extends android.widget.Button {

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/*
 * Adds no behaviour to android.widget.ImageButton; each constructor only forwards its arguments to
 * the same-signature superclass constructor, so layouts can inflate it like the platform widget.
 */
package com.melrenex.materialdesignlibs.vendors.material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Material ImageButton; plain android.widget.ImageButton.
 */
public class ImageButton extends android.widget.ImageButton {

    public ImageButton(Context context) {
        super(context);
    }

    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/*
 * Adds no behaviour to android.widget.TextView; every constructor forwards its arguments unchanged
 * to the matching superclass constructor, so XML inflation and styling behave as for the platform
 * view.
 */
package com.melrenex.materialdesignlibs.vendors.material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Material TextView; plain android.widget.TextView.
 */
public class TextView extends android.widget.TextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

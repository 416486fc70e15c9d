/*
 * Adds no behaviour to android.widget.CheckBox; every constructor forwards its arguments unchanged
 * to the matching superclass constructor, so inflating it from layout XML works as usual.
 */
package com.melrenex.materialdesignlibs.vendors.material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Material CheckBox; plain android.widget.CheckBox.
 */
public class CheckBox extends android.widget.CheckBox {

    public CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

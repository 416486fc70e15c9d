/*
 * Adds no behaviour to android.widget.RadioButton; each constructor only forwards its arguments to
 * the same-signature superclass constructor, so it inflates and groups like the platform widget.
 */
package com.melrenex.materialdesignlibs.vendors.material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Material RadioButton; plain android.widget.RadioButton.
 */
public class RadioButton extends android.widget.RadioButton {

    public RadioButton(Context context) {
        super(context);
    }

    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

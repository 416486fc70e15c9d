package com.melrenex.materialdesignlibs.vendors.material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Material text field. An auto-complete field, since callers give it an adapter and show its
 * drop-down.
 */
public class EditText extends android.widget.AutoCompleteTextView {

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

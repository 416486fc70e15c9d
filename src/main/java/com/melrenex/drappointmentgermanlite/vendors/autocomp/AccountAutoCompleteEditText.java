package com.melrenex.drappointmentgermanlite.vendors.autocomp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Auto-complete text field used in the forms; every caller gives it its own adapter.
 */
public class AccountAutoCompleteEditText extends AutoCompleteTextView {

	public AccountAutoCompleteEditText(Context context) {
		super(context);
	}

	public AccountAutoCompleteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AccountAutoCompleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}

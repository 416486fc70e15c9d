package com.melrenex.materialdesignlibs.vendors.material.app;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A dialog laid out as a vertical list: its content, then a row with the negative and the
 * positive action button (ids android.R.id.button2 and android.R.id.button1).
 */
public class Dialog extends android.app.Dialog {

    private final LinearLayout mLayout;
    private final Button mPositiveButton;
    private final Button mNegativeButton;

    public Dialog(Context context) {
        super(context);
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        mNegativeButton = new Button(context);
        mNegativeButton.setId(android.R.id.button2);
        mPositiveButton = new Button(context);
        mPositiveButton.setId(android.R.id.button1);
        actions.addView(mNegativeButton);
        actions.addView(mPositiveButton);
        mLayout.addView(actions);
        setContentView(mLayout);
    }

    /**
     * Puts the content above the action buttons.
     */
    protected void setContent(View content) {
        mLayout.addView(content, 0);
    }

    void setPositiveAction(String text, View.OnClickListener listener) {
        mPositiveButton.setText(text);
        mPositiveButton.setOnClickListener(listener);
    }

    void setNegativeAction(String text, View.OnClickListener listener) {
        mNegativeButton.setText(text);
        mNegativeButton.setOnClickListener(listener);
    }

    /**
     * Describes a dialog for DialogFragment: the action labels, what the actions do, and how the
     * dialog is built.
     */
    public static abstract class Builder {

        String mPositiveAction;
        String mNegativeAction;

        public Builder positiveAction(String text) {
            mPositiveAction = text;
            return this;
        }

        public Builder negativeAction(String text) {
            mNegativeAction = text;
            return this;
        }

        public void onPositiveActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }

        public void onNegativeActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }

        public abstract Dialog build(Context context);
    }
}

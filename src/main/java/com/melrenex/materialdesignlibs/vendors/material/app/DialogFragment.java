package com.melrenex.materialdesignlibs.vendors.material.app;

import android.os.Bundle;
import android.view.View;

/**
 * Shows the dialog a Dialog.Builder builds; its action buttons call the builder's
 * onPositiveActionClicked / onNegativeActionClicked with this fragment.
 */
public class DialogFragment extends android.support.v4.app.DialogFragment {

    // Kept in a field only, so a fragment the system recreates has no builder.
    private Dialog.Builder mBuilder;

    public static DialogFragment newInstance(Dialog.Builder builder) {
        DialogFragment fragment = new DialogFragment();
        fragment.mBuilder = builder;
        return fragment;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = mBuilder.build(getActivity());
        dialog.setPositiveAction(mBuilder.mPositiveAction, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBuilder.onPositiveActionClicked(DialogFragment.this);
            }
        });
        dialog.setNegativeAction(mBuilder.mNegativeAction, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBuilder.onNegativeActionClicked(DialogFragment.this);
            }
        });
        return dialog;
    }
}

/*
 * Shows a ProgressDialog with a spinner and a fixed message, which the user cannot cancel with the
 * back button or an outside touch. init sets the message and the fragment-level cancelable flag,
 * and onCreateDialog applies both non-cancel settings to the dialog itself too.
 */
package com.braviren.trueyoga.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class TYProgressDialogFragment extends DialogFragment{
    private CharSequence message;

    public TYProgressDialogFragment() {
    }

    public static TYProgressDialogFragment init(String message) {
        TYProgressDialogFragment fragment = new TYProgressDialogFragment();
        // The message is kept in a field, not in the arguments bundle. setRetainInstance(true) in
        // onCreate keeps this same instance across configuration changes, and that is what keeps
        // the message.
        fragment.message = message;
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is intentionally not saved.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(message);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}

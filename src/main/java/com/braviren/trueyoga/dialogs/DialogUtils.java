/*
 * Shows alert and loading dialogs for an activity. Progress dialogs are tracked per activity in a
 * weak map, so each show pairs with a hide and repeated shows add only one dialog.
 */
package com.braviren.trueyoga.dialogs;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;

import com.braviren.trueyoga.R;

import java.util.Map;
import java.util.WeakHashMap;

public class DialogUtils {

    /**
     * The progress dialog each activity shows, so a second show is skipped and hide finds the
     * dialog even before its transaction has run.
     */
    private static final Map<FragmentActivity, TYProgressDialogFragment> progressDialogs = new WeakHashMap<>();

    /**
     * Returns quietly for a null activity, such as when a reply arrives after the fragment has
     * detached.
     */
    public static void showGeneralErrorAlert(FragmentActivity activity, String message, String title) {
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showProgressDialog(FragmentActivity activity) {
        if (activity == null || progressDialogs.containsKey(activity)) {
            return;
        }
        TYProgressDialogFragment dialog = TYProgressDialogFragment.init(activity.getString(R.string.loading));
        progressDialogs.put(activity, dialog);
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state.
        activity.getSupportFragmentManager().beginTransaction()
                .add(dialog, TYProgressDialogFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    public static void hideProgressDialog(FragmentActivity activity) {
        // Removing the entry first makes a second hide, or a hide with no dialog shown or a null
        // activity, a no-op.
        TYProgressDialogFragment dialog = progressDialogs.remove(activity);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }
}

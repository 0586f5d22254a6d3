package com.ralvarix.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.ralvarix.component.CustomProgressDialog;

/**
 * Progress dialog, message dialogs and toasts shown by the screens.
 */
public class NotificationUtils {

    private static final String NETWORK_MESSAGE = "No internet connection. Please check your network and try again.";
    private static final String DIALOG_TAG = "notification_dialog";

    /**
     * Shows the single progress dialog, replacing one that is already showing. The title is not
     * shown.
     */
    public static void showProgressDialog(Context context, String title, String message) {
        CustomProgressDialog.showProgressDialog(context, message, false);
    }

    /**
     * Closes the progress dialog; does nothing when none is showing.
     */
    public static void dismissProgressDialog() {
        CustomProgressDialog.removeDialog();
    }

    public static void showNetworkStatusToast(Context context) {
        Toast.makeText(context, NETWORK_MESSAGE, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the network toast and returns whether the network is available.
     */
    public static boolean showNetworkStatusToastAndReturn(Context context) {
        showNetworkStatusToast(context);
        return Utils.isNetworkAvailable(context);
    }

    public static void showNotificationToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a message dialog with an OK button. The type ("error", "success" or a title such as
     * "Alert") is the dialog title.
     */
    public static void showNotificationDialog(FragmentManager fragmentManager, String type, String message) {
        String title = type == null || type.length() == 0 ? "" : type.substring(0, 1).toUpperCase() + type.substring(1);
        show(fragmentManager, MessageDialogFragment.newInstance(title, message, false));
    }

    /**
     * Shows the new-version dialog with the version text. A mandatory update ("1") cannot be
     * dismissed. Saves isUpdateDisplay so it shows once.
     */
    public static void showBuildUpdateDialog(FragmentManager fragmentManager, String title, String message,
                                             String isMandatoryUpdate, FragmentActivity activity) {
        boolean mandatory = "1".equals(isMandatoryUpdate);
        SharedPreferencesUtil.savePreferences(activity, "isUpdateDisplay", true);
        show(fragmentManager, MessageDialogFragment.newInstance(title, message, mandatory));
    }

    private static void show(FragmentManager fragmentManager, DialogFragment dialog) {
        // Server answers can arrive after the screen saved its state.
        fragmentManager.beginTransaction().add(dialog, DIALOG_TAG).commitAllowingStateLoss();
    }

    /**
     * The message and update dialogs.
     */
    public static class MessageDialogFragment extends DialogFragment {

        private static final String ARG_TITLE = "title";
        private static final String ARG_MESSAGE = "message";
        private static final String ARG_MANDATORY = "mandatory";

        static MessageDialogFragment newInstance(String title, String message, boolean mandatory) {
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, title);
            args.putString(ARG_MESSAGE, message);
            args.putBoolean(ARG_MANDATORY, mandatory);
            MessageDialogFragment fragment = new MessageDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(args.getString(ARG_TITLE))
                    .setMessage(args.getString(ARG_MESSAGE));
            // A mandatory update can't be dismissed.
            boolean mandatory = args.getBoolean(ARG_MANDATORY);
            setCancelable(!mandatory);
            if (!mandatory) {
                builder.setPositiveButton("OK", null);
            }
            return builder.create();
        }
    }
}

/*
 * A small stand-in for SimpleDialog of the rey5137 "material" library (com.rey.material),
 * written from its callers in this app. No registry serves that library.
 */
package com.rey.material.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Holder of the Builder for a simple title, message and two-button dialog. The dialog itself is a
 * plain AlertDialog shown by {@link DialogFragment}.
 */
public class SimpleDialog {

    private SimpleDialog() {
    }

    /**
     * Describes the dialog. Subclasses override the action callbacks; by default both close the
     * dialog.
     */
    public static class Builder {

        private final int mStyleId;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveAction;
        private CharSequence mNegativeAction;

        /**
         * @param styleId dialog theme (an AppCompat dialog theme), or 0 for the default
         */
        public Builder(int styleId) {
            mStyleId = styleId;
        }

        public Builder title(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder message(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder positiveAction(CharSequence action) {
            mPositiveAction = action;
            return this;
        }

        public Builder negativeAction(CharSequence action) {
            mNegativeAction = action;
            return this;
        }

        public void onPositiveActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }

        public void onNegativeActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }

        /**
         * Builds the AlertDialog whose buttons report to this builder on behalf of the fragment.
         */
        Dialog build(Context context, final DialogFragment fragment) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, mStyleId);
            builder.setTitle(mTitle);
            builder.setMessage(mMessage);
            if (mPositiveAction != null) {
                builder.setPositiveButton(mPositiveAction, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositiveActionClicked(fragment);
                    }
                });
            }
            if (mNegativeAction != null) {
                builder.setNegativeButton(mNegativeAction, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeActionClicked(fragment);
                    }
                });
            }
            return builder.create();
        }
    }
}

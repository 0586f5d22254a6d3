/*
 * Keeps at most one full-screen progress dialog, held in a static field shared by all callers.
 * Showing a new one first dismisses the old one. The cancel flag controls both the framework
 * cancel behaviour and the Back-key handler. removeDialog clears the reference so that
 * isShowDialog reports false afterwards.
 */
package com.ralvarix.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.ralvarix.R;

public class CustomProgressDialog {
    /**
     * Only one dialog is held for the whole process; null means none is being tracked.
     */
    protected static Dialog mDialog = null;

    public static void showProgressDialog(Context mContext, String msg, final boolean isCancelable) {
        // Dismisses any earlier dialog first, so two shown calls in a row leave only the newer one
        // on screen.
        removeDialog();
        mDialog = new Dialog(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.progress_dialog, null);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        // A colour value of 0 is fully transparent, so only the inflated layout is visible and not
        // the default window frame.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isDismiss = true;
                // Back closes a cancelable dialog and is consumed, search is consumed with no effect,
                // and every other key returns false so the dialog handles it as usual.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (isCancelable) {
                            removeDialog();
                        }
                        break;
                    case KeyEvent.KEYCODE_SEARCH:
                        break;
                    default:
                        isDismiss = false;
                        break;
                }
                return isDismiss;
            }
        });
        mDialog.setCancelable(isCancelable);

        if (mDialog != null) {
            try {
                // Failures from show, for example when the context can no longer host a window,
                // are logged instead of thrown.
                mDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    public static boolean isShowDialog() {
        return mDialog != null ? mDialog.isShowing() : false;
    }

    public static void removeDialog() {
        if (mDialog != null) {
            try {
                mDialog.dismiss();
                // The field is cleared only after dismiss returns; if dismiss throws, the old
                // reference stays in place.
                mDialog = null;
            } catch (Exception e) {
                //ignore exception
            }
        }
    }

}

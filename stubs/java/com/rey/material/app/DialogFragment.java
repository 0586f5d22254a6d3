/*
 * A small stand-in for DialogFragment of the rey5137 "material" library (com.rey.material),
 * written from its callers in this app. No registry serves that library.
 */
package com.rey.material.app;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Support-library DialogFragment that shows the dialog described by a {@link SimpleDialog.Builder}.
 * The builder is kept in a field (it is not saved with the fragment's state).
 */
public class DialogFragment extends android.support.v4.app.DialogFragment {

    private SimpleDialog.Builder mBuilder;

    public static DialogFragment newInstance(SimpleDialog.Builder builder) {
        DialogFragment fragment = new DialogFragment();
        fragment.mBuilder = builder;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return mBuilder.build(getActivity(), this);
    }
}

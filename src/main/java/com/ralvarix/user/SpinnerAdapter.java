package com.ralvarix.user;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ralvarix.R;

import java.util.ArrayList;

/**
 * Shows the names of SpinnerRecords in R.layout.spinner_layout rows.
 */
public class SpinnerAdapter extends ArrayAdapter<SpinnerRecord> {

    public SpinnerAdapter(Context context, ArrayList<SpinnerRecord> records) {
        super(context, R.layout.spinner_layout, records);
    }
}

/*
 * Feeds a grid of drawn numbers, one TambolaNumber per cell, showing each number's text on a dark
 * grey background and marking the last entry in the list with the checked color and white text.
 */
package com.ralvarix.tombola;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvarix.R;

import java.util.List;

public class TambolaRandomNumberAdapter extends BaseAdapter {
    Context mContext;
    List<TambolaNumber> randomNumberList;

    public TambolaRandomNumberAdapter(Context c, List<TambolaNumber> list, Animation animation) {
        this.mContext = c;
        this.randomNumberList = list;
    }

    @Override
    public int getCount() {
        return randomNumberList.size();
    }

    @Override
    public Object getItem(int i) {
        return randomNumberList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View vi = convertView;
        TambolaNumber number = this.randomNumberList.get(i);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
            vi = inflater.inflate(R.layout.layout_gridview, null);

        TextView text = vi.findViewById(R.id.text1);
        text.setText(number.getNumbers());
        text.setBackgroundColor(mContext.getResources().getColor(R.color.grey_dark));

        // Highlight the most recently drawn number
        if ((randomNumberList.size() - 1) == i) {
            // For a list of 12 numbers only position 11 takes this branch.
            text.setBackgroundColor(mContext.getResources().getColor(R.color.rb_checked));
            text.setTextColor(mContext.getResources().getColor(R.color.white));
        } else
            text.setBackgroundColor(mContext.getResources().getColor(R.color.grey_dark));


        return vi;
    }
}

/*
 * Renders TambolaNumber values as cells of the 27-box layout only, giving each populated number
 * the second-ticket cross colour and disabling it. Text colour is left as the layout sets it.
 */
package com.ralvarix.tombola;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvarix.R;

import java.util.List;

public class TambolaCrossNumberSecondAdapter extends BaseAdapter {

    List<TambolaNumber> randomNumberList;
    Context mContext;
    boolean isFirstTicket;

    public TambolaCrossNumberSecondAdapter(Context mContext,
                                           List<TambolaNumber> randomNumberList) {
        this.isFirstTicket = isFirstTicket;
        this.mContext = mContext;
        this.randomNumberList = randomNumberList;
    }

    @Override
    public int getCount() {
        return randomNumberList.size();
    }

    @Override
    public Object getItem(int position) {
        return randomNumberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        TambolaNumber tambolaNumber = randomNumberList.get(position);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Recycled views are reused without reinflating; only fresh cells inflate the 27-box
        // layout.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.layout_grid_27_box, null);
        }
        TextView text = (TextView) vi.findViewById(R.id.text_27_box);
        text.setText(tambolaNumber.getNumbers());
        // Populated cells are marked and made non-interactive; other cells are left untouched.
        if (tambolaNumber.isPopulated()) {
            text.setBackgroundColor(mContext.getResources().getColor(R.color.tambola_second_cross));
            text.setClickable(false);
            text.setLongClickable(false);
            text.setEnabled(false);
        }
        return vi;
    }
}

/*
 * Renders a list of TambolaNumber values as grid cells, colouring and disabling each cell whose
 * number is populated. The layout depends on isTambolaTicketScreen and the cross colour on
 * isFirstTicket, both fixed when the adapter is created.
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

public class TambolaCrossNumberAdapter extends BaseAdapter {

    List<TambolaNumber> randomNumberList;
    Context mContext;
    /**
     * Picks the first-ticket cross colour over the second-ticket one for populated cells.
     */
    boolean isFirstTicket;
    /**
     * Selects the ticket layout instead of the 27-box layout when a cell view is inflated.
     */
    boolean isTambolaTicketScreen;

    public TambolaCrossNumberAdapter(Context mContext, List<TambolaNumber> randomNumberList,
                                     boolean isFirstTicket, boolean isTambolaTicketScreen) {
        this.isFirstTicket = isFirstTicket;
        this.isTambolaTicketScreen = isTambolaTicketScreen;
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
        // The position doubles as the id, so an id names a cell only as long as the list order
        // holds.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        TambolaNumber tambolaNumber = randomNumberList.get(position);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view is reused as is; the layout flag is fixed per adapter, so recycled views
        // already have the chosen layout, and both layouts must contain text_27_box.
        if (convertView == null) {
            if (isTambolaTicketScreen) {
                vi = inflater.inflate(R.layout.layout_tambola_grid_ticket, null);
            } else {
                vi = inflater.inflate(R.layout.layout_grid_27_box, null);
            }
        }
        TextView text = (TextView) vi.findViewById(R.id.text_27_box);
        text.setText(tambolaNumber.getNumbers());
        if (tambolaNumber.isPopulated()) {
            if (isFirstTicket) {
                text.setBackgroundColor(mContext.getResources().getColor(R.color.tambola_first_cross));
                text.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                text.setBackgroundColor(mContext.getResources().getColor(R.color.tambola_second_cross));
                text.setTextColor(mContext.getResources().getColor(R.color.white));
            }
            // Populated cells are disabled so they no longer respond to clicks or long clicks.
            text.setClickable(false);
            text.setLongClickable(false);
            text.setEnabled(false);
        }
        return vi;
    }
}

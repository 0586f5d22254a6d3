/*
 * Binds a list of string maps, one per game, to rows showing the game id, start date and end date
 * on alternating row backgrounds. The same list backs both the base ArrayAdapter and the oslist
 * field, so counts from the base class and lookups in getItem and getView agree by position.
 */
package com.ralvarix.tombola;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvarix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TambolaHomeActivityCommonAdapter  extends ArrayAdapter<HashMap<String, String>> {
    private final Activity context;
    ArrayList<HashMap<String, String>> oslist;

    public TambolaHomeActivityCommonAdapter(Activity context,
                                         ArrayList<HashMap<String, String>> oslist) {
        super(context, R.layout.item_list_view_game_summary, oslist);
        this.context = context;
        this.oslist = oslist;
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        // Reads the same list handed to super, so position i here is the row ArrayAdapter counts
        // as i.
        return oslist.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // A recycled row is reused as is, so every field below is rewritten on each call, not
            // only when the row is first inflated.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tambola_closed_game, parent, false);

        }
        TextView tambolaId = (TextView) convertView.findViewById(R.id.textViewGameName);
        TextView date = (TextView) convertView.findViewById(R.id.textViewEasyScore);
        TextView time = (TextView) convertView.findViewById(R.id.textViewMediumScore);

        // Keys are looked up exactly as spelled; a key missing from the map makes HashMap.get
        // return null, which the concatenation shows as "#null".
        tambolaId.setText("#" + oslist.get(position).get("TAMOLA_ID"));
        date.setText(oslist.get(position).get("TAMOLA_START_DATE"));
        time.setText(oslist.get(position).get("TAMOLA_END_DATE"));


        // Both branches set a color so a recycled row never keeps the previous row's shade:
        // position 0 is white, 1 gets list_even_bg, 2 is white again.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.list_even_bg));
        }
        return convertView;
    }
}

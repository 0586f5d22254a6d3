/*
 * Supplies rows for a list by inflating the game-summary row layout and alternating each row's
 * background between the list_1 and list_2 colours by position. getCount fixes the row count at 15
 * regardless of the list given to the constructor. Convert views handed back by the list are
 * reused instead of being inflated again.
 */
package com.ralvarix.tombola;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvarix.R;

import java.util.List;

public class TambolaWinnerActivityAdapter extends ArrayAdapter<String> {
    private final Context context;

    @Override
    public int getCount() {
        return 15;
    }

    public TambolaWinnerActivityAdapter(Context context, List<String>
            gameSummaryDtoList) {
        super(context, 0, gameSummaryDtoList);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Passing the parent with attach set to false gives the row the parent's layout params
            // but leaves attaching it to the ListView itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_view_game_summary, parent, false);

        }
        // Lookup view for data population
        TextView gameNameView = (TextView) convertView.findViewById(R.id.textViewGameName);
        TextView easyScoreView = (TextView) convertView.findViewById(R.id.textViewEasyScore);
        TextView mediumScoreView = (TextView) convertView.findViewById(R.id.textViewMediumScore);
        TextView advanceScoreView = (TextView) convertView.findViewById(R.id.textViewAdvanceScore);

        // The colour is set on every call because a recycled row keeps its previous background.
        // For example, position 3 is odd and gets list_2.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.list_1));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.list_2));
        }
        return convertView;
    }


}

/*
 * Fills rows of past winners from string maps, showing combination name, user name, city and
 * points, and gives each row a ticket icon that opens TambolaUserTicketActivity for that row's
 * user. The game id given at construction is the same for every row and goes with each ticket
 * request.
 */
package com.ralvarix.tombola;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvarix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TambolaLastGameWinnerAdapter extends ArrayAdapter<HashMap<String, String>> {

    private final Activity context;
    ArrayList<HashMap<String, String>> oslist;
    /**
     * Game id shared by all rows; sent as the TambolaId extra whenever a ticket is opened.
     */
    private String tambolaID;

    public TambolaLastGameWinnerAdapter(Activity context,
                                        ArrayList<HashMap<String, String>> oslist, String tambolaId) {
        super(context, R.layout.layout_tambola_previous_game_winners, oslist);
        this.context = context;
        this.oslist = oslist;
        this.tambolaID = tambolaId;
    }

    /**
     * position is final so the click listener below can capture it and look up this row's user
     * when tapped.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tambola_previous_game_winners, parent, false);

        }
        TextView combinationText = (TextView) convertView.findViewById(R.id.textViewGameName);
        TextView userNameText = (TextView) convertView.findViewById(R.id.textViewEasyScore);
        TextView cityText = (TextView) convertView.findViewById(R.id.textViewMediumScore);
        TextView pointsText = (TextView) convertView.findViewById(R.id.textViewAdvanceScore);
        ImageView viewTicket = (ImageView) convertView.findViewById(R.id.view_ticket);


        combinationText.setText(oslist.get(position).get("TAMOLA_WINNING_COMBINATION_NAME"));
        userNameText.setText(oslist.get(position).get("USER_NAME"));
        cityText.setText(oslist.get(position).get("USER_CITY"));
        pointsText.setText(oslist.get(position).get("TOTAL_EARNED_POINTS"));


        if (position % 2 == 0) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.list_even_bg));
        }

        // A new listener replaces the old one on every bind, so a recycled row's icon opens the
        // ticket of the row now shown, not the one it first displayed.
        viewTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TambolaUserTicketActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // USER_ID is read from the list at click time, so it reflects the list as it is
                // when tapped, not when the row was bound.
                intent.putExtra("UserId",oslist.get(position).get("USER_ID"));
                intent.putExtra("TambolaId",tambolaID);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

}

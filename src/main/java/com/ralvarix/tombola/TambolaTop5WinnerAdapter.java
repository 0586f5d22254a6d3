/*
 * Shows the top winners from string maps, each row with name, city, state, earned points and a
 * circular picture loaded by Picasso, on alternating white and list_even_bg backgrounds. The list
 * passed in backs both the base adapter and oslist.
 */
package com.ralvarix.tombola;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvarix.R;
import com.ralvarix.component.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class TambolaTop5WinnerAdapter extends ArrayAdapter<HashMap<String, String>> {

    private final Activity context;
    ArrayList<HashMap<String, String>> oslist;

    public TambolaTop5WinnerAdapter(Activity context,
                                   ArrayList<HashMap<String, String>> oslist) {
        super(context, R.layout.item_list_view_top_5_winner, oslist);
        this.context = context;
        this.oslist = oslist;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Recycled rows keep their old content, so every text, picture and background below is
            // rewritten on each call.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_view_top_5_winner, parent, false);

        }
        TextView userNameText = (TextView) convertView.findViewById(R.id.textViewGameName);
        TextView cityText = (TextView) convertView.findViewById(R.id.textViewEasyScore);
        TextView stateText = (TextView) convertView.findViewById(R.id.textViewMediumScore);
        TextView pointsText = (TextView) convertView.findViewById(R.id.textViewAdvanceScore);

        CircleImageView userProfilePicture = (CircleImageView) convertView.findViewById(R.id.userProfilePicture);

        userNameText.setText(oslist.get(position).get("USER_NAME"));
        cityText.setText(oslist.get(position).get("USER_CITY"));
        stateText.setText(oslist.get(position).get("USER_STATE"));
        // A key missing from the map gives null, which setText shows as empty text.
        pointsText.setText(oslist.get(position).get("TAMBOLA_EARNED_POINTS"));


        String img = oslist.get(position).get("USER_IMAGE");
        // An empty USER_IMAGE means no picture; any other value is handed to Picasso to load.
        if (!img.equals("")) {
            Picasso.with(context).load(img).into(userProfilePicture);
        } else {
            // Cancelling first keeps a load started for this row's previous user from landing on
            // the reused view after the grey placeholder is set.
            Picasso.with(context).cancelRequest(userProfilePicture);
            userProfilePicture.setImageDrawable(new ColorDrawable(Color.parseColor("#BDBDBD")));
        }
        // Even positions are white and odd ones list_even_bg, so position 3 gets list_even_bg.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.list_even_bg));
        }
        return convertView;
    }

}

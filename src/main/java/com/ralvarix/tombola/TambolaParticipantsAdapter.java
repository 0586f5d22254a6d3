/*
 * Renders Participant objects as rows with a picture, points, name, an age-gender-city summary and
 * a two-line city and state location, plus a ticket icon that opens TambolaUserTicketActivity for
 * that participant in the given game. The list passed in backs both the base ArrayAdapter and
 * participantLists, so adding to it and calling notifyDataSetChanged shows the new rows.
 */
package com.ralvarix.tombola;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvarix.R;
import com.ralvarix.component.CircleImageView;
import com.ralvarix.quiz.Participant;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TambolaParticipantsAdapter extends ArrayAdapter<Participant> {

    private Context context;
    private List<Participant> participantLists;
    private String tambolaID;

    public TambolaParticipantsAdapter(Context context, List<Participant> participantList,String tambolaID) {
        // Resource id 0 is passed because getView inflates its own row layout instead of calling
        // the base implementation.
        super(context, 0, participantList);
        this.context = context;
        this.participantLists = participantList;
        this.tambolaID = tambolaID;
    }

    /**
     * Counts the same list the base class holds, so the two counts stay equal.
     */
    public int getCount() {
        return participantLists.size();
    }

    public Participant getItem(int position) {
        return participantLists.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tambola_participants_list, parent, false);
        }
        // Final so the click listener below captures this row's participant object rather than a
        // position.
        final Participant participant = participantLists.get(position);

        TextView userEarnedPoints = (TextView) convertView.findViewById(R.id.pointsText);
        TextView nameTextView = (TextView) convertView.findViewById(R.id.userNameText);
        TextView userProfileTextView = (TextView) convertView.findViewById(R.id.userProfileText);
        TextView locationTextView = (TextView) convertView.findViewById(R.id.locationText);
        ImageView ticketImageView = (ImageView) convertView.findViewById(R.id.viewTicketImage);
        CircleImageView profileImageView = (CircleImageView) convertView.findViewById(R.id.userProfilePicture);
        // An empty image string means the participant has no picture; any non-empty value is
        // handed to Picasso to load into the circle view.
        if(!participant.getUserImage().equals("")){
            Picasso.with(context).load(participant.getUserImage()).into(profileImageView);
        } else {
            // a recycled row drops the picture of the participant it showed before
            Picasso.with(context).cancelRequest(profileImageView);
            profileImageView.setImageDrawable(new ColorDrawable(Color.parseColor("#BDBDBD")));
        }
        userEarnedPoints.setText(participant.getUserEarnedPoints());
        nameTextView.setText(participant.getUserName());
        userProfileTextView.setText(participantsProfileData(participant.getUserAge(), participant.getUserGender(), participant.getUserCity()));
        // City and state are joined by a newline so the location shows on two lines.
        locationTextView.setText(participant.getUserCity() + "\n" + participant.getUserState());

        // The listener is replaced on each bind, so a recycled icon always opens the ticket of the
        // participant now shown.
        ticketImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TambolaUserTicketActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("UserId", participant.getUserId());
                intent.putExtra("TambolaId", tambolaID);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Joins age, a gender letter and city with hyphens; gender is matched ignoring case, so "25",
     * "MALE", "Delhi" gives "25-M-Delhi", while any gender other than male or female adds no
     * letter and gives "25--Delhi".
     */
    private String participantsProfileData(String age, String userGender, String city) {
        StringBuilder userProfile = new StringBuilder();
        userProfile.append(age);
        userProfile.append("-");
        if (userGender.equalsIgnoreCase("Male")) {
            userProfile.append("M");
        } else if (userGender.equalsIgnoreCase("Female")) {
            userProfile.append("F");
        }
        userProfile.append("-");
        userProfile.append(city);
        return userProfile.toString();
    }
}

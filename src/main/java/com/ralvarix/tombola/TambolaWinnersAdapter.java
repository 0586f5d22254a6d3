/*
 * Draws one row per Participant in a tambola winners list. Each row shows the claim name, user
 * name, a short age-gender-city line and the claim time, plus a profile picture loaded with
 * Picasso when an image address is present. Tapping the row's ticket image starts
 * TambolaUserTicketActivity with the winner's user id and the game id given to the constructor.
 */
package com.ralvarix.tombola;

import android.content.Context;
import android.content.Intent;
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

public class TambolaWinnersAdapter extends ArrayAdapter<Participant> {
	private Context context;
	private List<Participant> participantLists;
	private String tambolaID;

	public TambolaWinnersAdapter(Context context,
										   List<Participant> participantLists,
										   String tambolaID) {
		// Resource 0 is passed because getView inflates its own row layout.
		super(context, 0, participantLists);
		this.context = context;
		this.participantLists = participantLists;
		this.tambolaID = tambolaID;

	}

	@Override
	public int getCount() {
		// Reads the list the caller passed in and still holds, so the row count follows later
		// changes to that list.
		return participantLists.size();
	}

	@Override
	public Participant getItem(int position) {
		return participantLists.get(position);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView inflates a new row; recycled rows are reused, and their child
		// views are looked up again on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tambola_winners_list, parent, false);
		}

		final Participant participant = participantLists.get(position);

		TextView claimText = (TextView) convertView.findViewById(R.id.claimText);
		TextView userNameText = (TextView) convertView.findViewById(R.id.userNameText);
		TextView userProfileText = (TextView) convertView.findViewById(R.id.userProfileText);
		TextView timeText = (TextView) convertView.findViewById(R.id.timeText);
		ImageView viewTicketImage = (ImageView) convertView.findViewById(R.id.viewTicketImage);
		CircleImageView userProfilePicture = (CircleImageView) convertView.findViewById(R.id.userProfilePicture);

		// An empty image string skips Picasso, so no load is attempted.
		if(!participant.getUserImage().equals("")) {
			Picasso.with(context).load(participant.getUserImage()).into(userProfilePicture);
		}

		claimText.setText(participant.getTambolaWinningCombinationName());
		userNameText.setText(participant.getUserName());
		userProfileText.setText(participantsProfileData(participant.getUserAge(),participant.getUserGender(),participant.getUserCity()));
		timeText.setText(participant.getClaimTime());

		viewTicketImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TambolaUserTicketActivity.class);
				intent.putExtra("UserId", participant.getUserId());
				intent.putExtra("TambolaId", tambolaID);
				// NEW_TASK lets the start succeed even when context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});


		return convertView;
	}

	/**
	 * Builds age-gender-city with the gender shortened to M or F, ignoring case. For example,
	 * "25", "female", "Delhi" gives "25-F-Delhi", and any other gender gives "25--Delhi".
	 */
	private String participantsProfileData(String age, String gender, String city) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(age);
		stringBuilder.append("-");
		if (gender.equalsIgnoreCase("Male")) {
			stringBuilder.append("M");
		}else if (gender.equalsIgnoreCase("Female")) {
			stringBuilder.append("F");
		}
		stringBuilder.append("-");
		stringBuilder.append(city);
		return stringBuilder.toString();
	}
}

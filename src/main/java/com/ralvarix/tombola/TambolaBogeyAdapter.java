/*
 * Adapter listing bogey claims in a tambola game, with one row per Participant. Each row shows the
 * claimed combination, the player's name, a compact age-gender-city line, the claim time and a
 * profile picture loaded through Picasso. The ticket icon opens that player's ticket for the game
 * whose id was given to the constructor.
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

public class TambolaBogeyAdapter extends ArrayAdapter<Participant> {

	private Context context;
	private List<Participant> participantLists;
	private String tambolaID;

	public TambolaBogeyAdapter(Context context,
			List<Participant> participantLists, String tambolaID) {
		// Passing 0 as the resource is fine because getView inflates the row layout itself.
		super(context, 0, participantLists);
		this.context = context;
		this.participantLists = participantLists;
		this.tambolaID = tambolaID;
	}

	@Override
	public int getCount() {
		return participantLists.size();
	}

	@Override
	public Participant getItem(int i) {
		return participantLists.get(i);
	}

	@Override
	public View getView(int position, View convertView,
			final ViewGroup viewGroup) {

		// Reuses a recycled row when the list provides one and inflates the bogey row layout only
		// otherwise.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.layout_tambola_bogey_list, viewGroup, false);

		final Participant participant = participantLists.get(position);

		TextView claimText = (TextView) convertView
				.findViewById(R.id.claimText);
		TextView nameTextView = (TextView) convertView
				.findViewById(R.id.userNameText);
		TextView userProfileTextView = (TextView) convertView
				.findViewById(R.id.userProfileText);
		TextView timeTextView = (TextView) convertView
				.findViewById(R.id.timeText);
		ImageView ticketImageView = (ImageView) convertView
				.findViewById(R.id.viewTicketImage);
		CircleImageView profileImageView = (CircleImageView) convertView
				.findViewById(R.id.userProfilePicture);

		// An empty image string skips the Picasso load entirely.
		if (!participant.getUserImage().equals(""))
			Picasso.with(context).load(participant.getUserImage())
					.into(profileImageView);

		claimText.setText(participant.getTambolaWinningCombinationName());
		nameTextView.setText(participant.getUserName());
		userProfileTextView.setText(participantsProfileData(
				participant.getUserAge(), participant.getUserGender(),
                participant.getUserCity()));
		timeTextView.setText(participant.getClaimTime());

		ticketImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,
						TambolaUserTicketActivity.class);
				intent.putExtra("UserId", participant.getUserId());
				intent.putExtra("TambolaId", tambolaID);
				// NEW_TASK is required because the stored context may not be an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Joins the parts with dashes and shortens the gender to one letter. For example, age 32,
	 * "female", city Paris gives "32-F-Paris". Any other gender value adds nothing, so the result
	 * is "32--Paris".
	 */
	private String participantsProfileData(String age, String gender, String city) {
		StringBuilder participantData = new StringBuilder();
		participantData.append(age).append("-");
		if (gender.equalsIgnoreCase("Male"))
			participantData.append("M");
		else if (gender.equalsIgnoreCase("Female"))
			participantData.append("F");
		participantData.append("-").append(city);
		return participantData.toString();
	}
}

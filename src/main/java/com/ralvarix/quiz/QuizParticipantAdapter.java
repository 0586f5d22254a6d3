/*
 * Binds each participant to a row showing rank, name, a compact age-gender-city line, time taken,
 * correct answers and score, plus a profile picture loaded with Picasso when a URL is present. The
 * adapter reads straight from the list it was given, so changes to that list appear on the next
 * refresh.
 */
package com.ralvarix.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvarix.R;
import com.ralvarix.component.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class QuizParticipantAdapter extends ArrayAdapter<Participant>{

    private List<Participant> participantLists;
    private Context context;

    /**
     * Resource id 0 is passed because getView inflates its own row layout instead of using the
     * ArrayAdapter default.
     */
    public QuizParticipantAdapter(Context context, List<Participant> participantList) {
        super(context, 0, participantList);
        this.context = context;
        participantLists = participantList;

    }

    @Override
    public int getCount() {
        return participantLists.size();
    }

    @Override
    public Participant getItem(int position) {
        return participantLists.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused and only its fields are rewritten; a new row is inflated only
        // when none is offered.
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.quiz_layout_participant_list, parent, false);
        }


        Participant currentParticipant = participantLists.get(position);

        TextView rankTextView = (TextView)convertView.findViewById(R.id.rankText);
        TextView nameTextView = (TextView)convertView.findViewById(R.id.userNameText);
        TextView profileTextView = (TextView)convertView.findViewById(R.id.userProfileText);
        TextView timeTextView = (TextView)convertView.findViewById(R.id.timeText);
        TextView answerTextView = (TextView)convertView.findViewById(R.id.answerText);
        TextView scoreTextView = (TextView) convertView.findViewById(R.id.scoreText);
        CircleImageView profilePictureView = (CircleImageView)convertView.findViewById(R.id.userProfilePicture);

        // Picasso loads the image asynchronously into the circle view; an empty URL skips the
        // request.
        if(!currentParticipant.getUserImage().equals(""))
            Picasso.with(context).load(currentParticipant.getUserImage()).into(profilePictureView);

        // The rank is concatenated onto an empty string to turn it into text.
        rankTextView.setText("" + currentParticipant.getUserQuizRank());
        nameTextView.setText(currentParticipant.getUserName());
        profileTextView.setText(participantsProfileData(currentParticipant.getUserAge(),
                currentParticipant.getUserGender(), currentParticipant.getUserCity()));
        timeTextView.setText(currentParticipant.getUserQuizTimeTaken());
        answerTextView.setText(currentParticipant.getUserCorrectAnswer());
        scoreTextView.setText(currentParticipant.getUserQuizScore());

        return convertView;
    }

    /**
     * Builds "age-G-city" with a one-letter gender. Example: "25", "female", "Leeds" gives
     * "25-F-Leeds". A gender other than male or female leaves the middle empty, as in "25--Leeds".
     */
    private String participantsProfileData(String age, String gender, String city){

        StringBuilder profileData = new StringBuilder();

        profileData.append(age);
        profileData.append("-");
        if(gender.equalsIgnoreCase("Male"))
            profileData.append("M");
        else if(gender.equalsIgnoreCase("Female"))
            profileData.append("F");
        profileData.append("-");
        profileData.append(city);

        return profileData.toString();
    }
}

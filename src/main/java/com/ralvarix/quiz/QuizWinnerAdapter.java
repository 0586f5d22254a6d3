/*
 * Binds participants to rows of the same winner layout the top-five adapter uses, but fills them
 * from the quiz result fields. Each row gets the stored quiz rank, an "age - gender - city" line,
 * the city as the location and the quiz score as the points. Backgrounds alternate by position.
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

import java.util.List;

public class QuizWinnerAdapter extends ArrayAdapter<Participant>{

    private List<Participant> participantLists;
    private Context context;

    /**
     * Resource id 0 is passed because getView inflates quiz_layout_winner itself.
     */
    public QuizWinnerAdapter(Context context, List<Participant> participantList) {
        super(context, 0, participantList);
        this.context = context;
        participantLists = participantList;

    }

    @Override
    public int getCount() {
        return participantLists.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.quiz_layout_winner, parent, false);
        }

        Participant currentParticipant = participantLists.get(position);

        // The background is reset on every bind, list_1 for even rows and list_2 for odd rows, so
        // a recycled row takes the stripe of its new position.
        if(position % 2 == 0){
            convertView.setBackgroundColor(context.getResources().getColor(R.color.list_1));
        }else{
            convertView.setBackgroundColor(context.getResources().getColor(R.color.list_2));
        }

        CircleImageView profilePictureView = (CircleImageView)convertView.findViewById(R.id.userProfilePicture);
        TextView rankTextView = (TextView)convertView.findViewById(R.id.rankText);
        TextView nameTextView = (TextView)convertView.findViewById(R.id.userNameText);
        TextView profileTextView = (TextView)convertView.findViewById(R.id.userProfileText);
        TextView cityTextView = (TextView)convertView.findViewById(R.id.locationText);
        TextView pointsTextView = (TextView) convertView.findViewById(R.id.pointsText);

        // The rank is the participant's own quiz rank, so the row's place in the list does not
        // change the number shown.
        rankTextView.setText("" + currentParticipant.getUserQuizRank() + "");
        nameTextView.setText(currentParticipant.getUserName());
        profileTextView.setText(participantsProfileData(currentParticipant.getUserAge(),currentParticipant.getUserGender(),currentParticipant.getUserCity()));
        cityTextView.setText(currentParticipant.getUserCity());
        pointsTextView.setText(currentParticipant.getUserQuizScore());

        return convertView;
    }

    /**
     * Example: "30", "Male", "Leeds" give "30 - M - Leeds". Any other gender leaves the middle
     * empty, as in "30 -  - Leeds".
     */
    private String participantsProfileData(String age, String gender, String city ){

        StringBuilder profileData = new StringBuilder();

        profileData.append(age);
        profileData.append(" - ");
        if(gender.equalsIgnoreCase("Male"))
            profileData.append("M");
        else if(gender.equalsIgnoreCase("Female"))
            profileData.append("F");

        profileData.append(" - ");

        profileData.append(city);

        return profileData.toString();
    }
}

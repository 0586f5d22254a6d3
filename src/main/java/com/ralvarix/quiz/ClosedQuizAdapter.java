/*
 * Renders closed quizzes as list rows, one Quiz per position, reusing recycled row views. Each row
 * shows "#" plus the quiz id, then the start date, start time and category, on a background that
 * alternates between two colours.
 */
package com.ralvarix.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvarix.R;

import java.util.List;

public class ClosedQuizAdapter extends ArrayAdapter<Quiz> {

    private Context context;
    private List<Quiz> closedQuizList;

    @Override
    public int getCount() {
        // The count comes from the same list that was handed to the superclass, so both always
        // agree on the size.
        return closedQuizList.size();
    }

    public ClosedQuizAdapter(Context context, List<Quiz> closedQuizList) {
        super(context, 0, closedQuizList);
        this.context = context;
        this.closedQuizList = closedQuizList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_view_game_summary, parent, false);
        }
        Quiz quiz = closedQuizList.get(position);
        TextView textViewGameName = (TextView) convertView.findViewById(R.id.textViewGameName);
        TextView textViewEasyScore = (TextView) convertView.findViewById(R.id.textViewEasyScore);
        TextView textViewMediumScore = (TextView) convertView.findViewById(R.id.textViewMediumScore);
        TextView textViewAdvanceScore = (TextView) convertView.findViewById(R.id.textViewAdvanceScore);

        // Even positions get list_1 and odd positions get list_2, so rows 0, 2 and 4 share one
        // colour and rows 1 and 3 share the other.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.list_1));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.list_2));
        }

        textViewGameName.setText("#" + quiz.getQuizId());
        // The views named for easy, medium and advance scores actually show the start date, start
        // time and category.
        textViewEasyScore.setText(quiz.getQuizStartDate());
        textViewMediumScore.setText(quiz.getQuizStartTime());
        textViewAdvanceScore.setText(quiz.getQuizCategory());
        return convertView;
    }
}

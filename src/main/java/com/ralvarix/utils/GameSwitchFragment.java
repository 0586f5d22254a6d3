/*
 * Gives the same tambola and quiz choice as a fragment embedded in an activity, using the same
 * layout as the popup. A tap starts the chosen home screen and then finishes the host activity, so
 * Back does not return to the screen that held the chooser. The listeners call getActivity(), so
 * they expect the fragment to be attached when the tap happens.
 */
package com.ralvarix.utils;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvarix.R;
import com.ralvarix.quiz.QuizHomeActivity;
import com.ralvarix.tombola.TambolaHomeActivity;

public class GameSwitchFragment extends Fragment {
    private ImageView tambolaImage;
    private ImageView quizImage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.game_switch_layout, container, false);
        tambolaImage=(ImageView)view.findViewById(R.id.tambola_game);
        quizImage=(ImageView)view.findViewById(R.id.quiz_game);
        tambolaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), TambolaHomeActivity.class));
                getActivity().finish();
            }
        });
        quizImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),QuizHomeActivity.class));
                getActivity().finish();
            }
        });
        return view;
    }
}

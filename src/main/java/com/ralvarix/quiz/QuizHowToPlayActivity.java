/*
 * Shows a static how-to-play screen from a layout. Each time the activity resumes, it styles the
 * action bar with a title, an up arrow, a purple background and a custom back icon.
 */
package com.ralvarix.quiz;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.ralvarix.BaseActivity;
import com.ralvarix.R;

public class QuizHowToPlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No data is loaded; all the content comes from the layout resource.
        setContentView(R.layout.activity_quiz_how_to_play);
    }

    @Override
    protected void onResume() {
        super.onResume();

        getSupportActionBar().setTitle("How To Play");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6A1C8C")));
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.navigation_back));
    }
}

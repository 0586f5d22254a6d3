/*
 * Shows a popup that lets the user jump to the tambola or the quiz home screen. The constructor
 * inflates the layout and shows the popup at the top of the given activity at once. Each image
 * starts its activity and then dismisses the popup, leaving the calling activity in place. Later
 * calls can show it again below a menu item, query it or hide it, all through the one PopupWindow
 * field.
 */
package com.ralvarix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ralvarix.R;
import com.ralvarix.quiz.QuizHomeActivity;
import com.ralvarix.tombola.TambolaHomeActivity;

public class GameSwitch {
    Activity activity;
    private PopupWindow popupWindow;
    private ImageView tambolaImage;
    private ImageView quizImage;

    public  GameSwitch(Activity activity){
        this.activity=activity;
        initiatePopupWindow();
    }

    public void initiatePopupWindow(){
        try {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.game_switch_layout,null);
            // Width 300 and height 140 are in pixels; true makes the popup focusable, so it takes
            // touch and key input while shown.
            popupWindow = new PopupWindow(layout, 300, 140, true);
            tambolaImage=(ImageView)layout.findViewById(R.id.tambola_game);
            quizImage=(ImageView)layout.findViewById(R.id.quiz_game);
            tambolaImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startActivity(new Intent(activity, TambolaHomeActivity.class));
                    popupWindow.dismiss();
                }
            });
            quizImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startActivity(new Intent(activity,QuizHomeActivity.class));
                    popupWindow.dismiss();
                }
            });
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        }catch (Exception e){e.printStackTrace();
        }
    }
    public void showPopupWindow(MenuItem item) {
        // Anchored to the menu item's action view and shifted 10 right and 50 down.
        popupWindow.showAsDropDown(item.getActionView(),10,50);
    }
    public boolean isPopupVisible(){
       return popupWindow.isShowing();
    }
    public void hidePopupWindow(){
        if(popupWindow!=null){
            popupWindow.dismiss();
        }
    }
}

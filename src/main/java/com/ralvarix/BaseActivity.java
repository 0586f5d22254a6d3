package com.ralvarix;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.rey.material.app.ToolbarManager;

/**
 * Common parent of the screens that show the window action bar. It keeps the activity itself in
 * {@link #activity}, builds a ToolbarManager on the action bar for the menus, and makes the Up
 * arrow go back.
 */
public class BaseActivity extends ActionBarActivity {

    protected Activity activity;
    protected ToolbarManager mToolbarManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Looking up the action bar makes AppCompat build its window decor first.
        mToolbarManager = new ToolbarManager(this, (Toolbar) findViewById(android.support.v7.appcompat.R.id.action_bar),
                0, R.style.ToolbarRippleStyle, R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

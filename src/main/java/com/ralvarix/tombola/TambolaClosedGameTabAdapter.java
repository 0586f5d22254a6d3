package com.ralvarix.tombola;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pager adapter for the closed-game results screen. Every tab fragment gets the same TambolaId in
 * its arguments.
 */
public class TambolaClosedGameTabAdapter extends FragmentStatePagerAdapter {

    CharSequence Titles[]; // Titles of the tabs, passed when the adapter is created
    int NumbOfTabs; // Number of tabs, passed when the adapter is created
    String tambolaId;

    public TambolaClosedGameTabAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabsumb, String tambolaId) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabsumb;
        this.tambolaId = tambolaId;
    }

    //This method return the fragment for the every position in the View Pager
    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("TambolaId", tambolaId);
        Fragment fragment;
        // Position 0 is participants and 1 is winners. Every other position falls through to bogey
        // claims.
        if (position == 0) {
            fragment = new TambolaParticipantsFragment();
            fragment.setArguments(bundle);
        } else if (position == 1) {
            fragment = new TambolaWinnerFragment();
            fragment.setArguments(bundle);
        } else {
            fragment = new TambolaBogeyFragment();
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    // This method return the titles for the Tabs in the Tab Strip
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles must hold at least NumbOfTabs entries, or this throws for the last tabs.
        return Titles[position];
    }

    // This method return the Number of tabs for the tabs Strip
    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}

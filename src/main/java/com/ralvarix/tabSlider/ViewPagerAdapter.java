/*
 * Supplies the pages of a tabbed slider, creating a new fragment for each position that is asked
 * for: positions 0 to 4 map to specific reward fragments, and any other position maps to the
 * cricket contest fragment. The page count and the titles come from the constructor and are
 * returned as given, so the titles array must hold at least as many entries as the tab count.
 */
package com.ralvarix.tabSlider;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralvarix.reward.ChequeOutFragment;
import com.ralvarix.reward.CricketContestFragment;
import com.ralvarix.reward.DailyQuizWinnersFragment;
import com.ralvarix.reward.DailyTambolaWinnersFragment;
import com.ralvarix.reward.GiftRedeemFragment;
import com.ralvarix.reward.MobileRechargeFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Indexed directly by page position in getPageTitle.
     */
    CharSequence[] Titles;
    /**
     * Returned as the page count; nothing ties it to the length of Titles or to the six cases in
     * getItem.
     */
    int NumbOfTabs;

    public ViewPagerAdapter(FragmentManager fm, CharSequence[] mTitles, int mNumbOfTabsumb)
    {
        super(fm);

        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabsumb;

    }

    @Override
    public Fragment getItem(int position) {

        // Each call builds a new instance; FragmentStatePagerAdapter saves and restores each
        // page's state itself.
        if(position == 0)
        {
            DailyTambolaWinnersFragment tab1 = new DailyTambolaWinnersFragment();
            return tab1;
        }
        else if(position == 1)
        {
            DailyQuizWinnersFragment tab2 = new DailyQuizWinnersFragment();
            return tab2;
        }
        else if(position == 2)
        {
            ChequeOutFragment tab3 = new ChequeOutFragment();
            return tab3;
        }
        else if(position == 3)
        {
            MobileRechargeFragment tab4 = new MobileRechargeFragment();
            return tab4;
        }
        else if(position == 4)
        {
            GiftRedeemFragment tab4 = new GiftRedeemFragment();
            return tab4;
        }
        else
        {
            // Every position other than 0 to 4 ends up here, so a tab count above six repeats this
            // fragment.
            CricketContestFragment tab5 = new CricketContestFragment();
            return tab5;
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // There is no bounds check, so a position at or beyond the length of Titles throws
        // ArrayIndexOutOfBoundsException.
        return Titles[position];
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}

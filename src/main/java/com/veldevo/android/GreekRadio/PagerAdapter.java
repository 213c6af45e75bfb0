/*
 * Supplies the tab pages by position: 0 gives a favorites list, 1 a channels list and 2 the
 * player, each a new fragment built whenever the pager asks for that page. The page count is
 * whatever the constructor received, and any position past 2 returns null.
 */
package com.veldevo.android.GreekRadio;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 *
 * Adapter for the pages of the three main tabs
 *
 */

public class PagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }


    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        switch (position) {
            case 0:
                f = new FavoritesListFragment();
                break;
            case 1:
                f = new ChannelsListFragment();
                break;

            case 2:
                f = new RadioPlayerFragment();
                break;

            default:
                break;
        }
        return f;
    }


    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}

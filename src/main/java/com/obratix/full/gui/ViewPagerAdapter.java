package com.obratix.full.gui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obratix.full.R;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    CharSequence titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
    int numOfTabs;
    private Context context;


    /**
     * Holds one drawable per tab in the same order as the pages, save then load.
     */
    private int[] imageResId = {
            R.drawable.save,
            R.drawable.load,
    };

    // Build a Constructor and assign the passed Values to appropriate values in the class
    public ViewPagerAdapter(FragmentManager fm,CharSequence titles[], int numOfTabs, Context context) {
        super(fm);

        this.titles = titles;
        this.numOfTabs = numOfTabs;
        this.context = context;
    }

    // This method return the fragment for the every position in the View Pager
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the restore fragment, so the count passed in should be
        // 2.
        if(position == 0) // if the position is 0 we are returning the First tab
        {
            return new BackupFragment();
        }
        else // As we are having 2 tabs if the position is not 0 it must be 1 so we are returning second tab
        {
            return new RestoreFragment();
        }


    }

    // This method return the titles for the Tabs in the Tab Strip
    @Override
    public CharSequence getPageTitle(int position) {
        // The titles array must have at least getCount() entries, or this throws.
        return titles[position];

    }

    // This method return the Number of tabs for the tabs Strip

    @Override
    public int getCount() {
        return numOfTabs;
    }
}

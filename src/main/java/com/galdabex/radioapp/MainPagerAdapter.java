package com.galdabex.radioapp;

import R6.n_2;

import app.alarm.ui.AlarmListFragment;
import app.alarm.ui.TimerFragment;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

/**
 * Five fixed pages, indexes 0 to 4: station list, favorites, timer, alarm list and settings.
 */
public final class MainPagerAdapter extends Z.o_2 {
    private final Context context;
    private final SharedPreferences preferences;

    @Override
    public Fragment m(int index) {
        // Any index outside 0 to 4 gets an empty Fragment.
        return index != 0 ? index != 1 ? index != 2 ? index != 3 ? index != 4 ? new Fragment() : new SettingsFragment() : AlarmListFragment.FACTORY.newInstance() : TimerFragment.Companion.newInstance() : FavoritesFragment.Companion.newInstance("param1", "param2") : StationListFragment.FACTORY.newInstance("param1", "param2");
    }

    public MainPagerAdapter(FragmentManager fm, Context c) {
        super(fm);
        n_2.e(fm, "fm");
        n_2.e(c, "c");
        this.context = c;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(c);
    }

    /**
     * This count must stay equal to the number of indexes that m maps to a page.
     */
    @Override
    public int c() {
        return 5;
    }
}

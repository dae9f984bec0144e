/*
 * Supplies the main screen's pager with five fragment pages, one per index, each built on demand
 * through that fragment's own factory. The constructor keeps the context and its default
 * SharedPreferences.
 */
package com.galdabex.radioapp;

import kotlin.jvm.internal.Intrinsics;

import app.alarm.ui.AlarmListFragment;
import app.alarm.ui.TimerFragment;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;

public final class MainPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final SharedPreferences preferences;

    @Override
    public Fragment getItem(int index) {
        // The nested conditionals map 0 to the station list, 1 to favorites, 2 to the timer, 3 to
        // the alarm list and 4 to settings. Any other index yields an empty plain Fragment.
        return index != 0 ? index != 1 ? index != 2 ? index != 3 ? index != 4 ? new Fragment() : new SettingsFragment() : AlarmListFragment.Companion.create() : TimerFragment.Companion.create() : FavoritesFragment.Companion.newInstance("param1", "param2") : StationListFragment.FACTORY.newInstance("param1", "param2");
    }

    public MainPagerAdapter(FragmentManager fm, Context c) {
        super(fm);
        Intrinsics.checkNotNullParameter(fm, "fm");
        Intrinsics.checkNotNullParameter(c, "c");
        this.context = c;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(c);
    }

    /**
     * This count must stay equal to the number of indexes that getItem maps to a page.
     */
    @Override
    public int getCount() {
        return 5;
    }
}

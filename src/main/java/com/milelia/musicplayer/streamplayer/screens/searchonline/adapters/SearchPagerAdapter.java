/*
 * Feeds a ViewPager from a public list of fragments. addFragment appends a fragment once and
 * attaches its arguments, and getCount and getItem read that same list by position, so pages must
 * be added before the pager asks for them.
 */
package com.milelia.musicplayer.streamplayer.screens.searchonline.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class SearchPagerAdapter extends FragmentPagerAdapter {
    public final List<Fragment> fragments = new ArrayList<>();

    public SearchPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override // android.support.v4.view.PagerAdapter
    public final int getCount() {
        return this.fragments.size();
    }

    @Override // android.support.v4.app.FragmentPagerAdapter
    public final Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    public final void addFragment(Fragment frag, Bundle bundle) {
        // A fragment already in the list is not added a second time, but the bundle below is still
        // set as its arguments.
        if (!this.fragments.contains(frag)) {
            this.fragments.add(frag);
        }
        frag.setArguments(bundle);
    }
}

/*
 * Supplies a ViewPager with fragments kept in a list, served by position in the order they were
 * added.
 */
package com.milelia.musicplayer.streamplayer.screens.tabbar.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class TabPagerAdapter extends FragmentPagerAdapter {
  @NonNull private final List<Fragment> fragmentList = new ArrayList<>();

  public TabPagerAdapter(@NonNull FragmentManager fm) {
    super(fm);
  }

  @Override public Fragment getItem(int position) {
    return fragmentList.get(position);
  }

  @Override public int getCount() {
    return fragmentList.size();
  }

  /**
   * Fragments must be added before the adapter is set on a pager, because the pager reads getCount
   * at that point. A position past the end of the list makes getItem throw.
   */
  public void addFragment(@NonNull Fragment fragment) {
    fragmentList.add(fragment);
  }
}

/*
 * Feeds a ViewPager a fixed set of fragments: the page count is the fragment list's size and each
 * title is read from the title list at the same position, so the title list must be at least as
 * long.
 */
package com.syrovio.framework.view.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over fixed fragments, each page titled by the title at its position.
 */
public class ScrollPagerAdapter extends FragmentPagerAdapter {
    private final List<String> mTitles;
    private final List<Fragment> mFragments;

    public ScrollPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        // Only the page on screen is resumed; the other pages stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mTitles = titles;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}

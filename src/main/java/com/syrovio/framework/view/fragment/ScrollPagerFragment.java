/*
 * Base class for screens that pair a tab strip with a ViewPager of child fragments. A subclass
 * must call initPager with its inflated view first, so that mPagerTab and mPager exist. Only then
 * may it call initData, which builds the adapter on the child fragment manager and binds the strip
 * to the pager.
 */
package com.syrovio.framework.view.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syrovio.framework.R;
import com.syrovio.framework.view.widget.PagerSlidingTabStrip;
import com.syrovio.framework.view.widget.ScrollPagerAdapter;

import java.util.List;

/**
 * 上一页选项卡和页签结合
 */
public abstract class ScrollPagerFragment extends BaseFragment {
    protected PagerSlidingTabStrip mPagerTab;
    protected ViewPager mPager;
    private ScrollPagerAdapter pagerAdapter;

    protected void initData(List<String> titles, List<Fragment> fragments) {
        pagerAdapter = new ScrollPagerAdapter(getChildFragmentManager(), titles, fragments);
        // The offscreen limit equals the page count, so every child fragment stays alive once
        // created instead of being rebuilt on swipes.
        mPager.setOffscreenPageLimit(fragments.size());
        mPager.setAdapter(pagerAdapter);
        mPagerTab.setViewPager(mPager);
    }

    protected void initPager(View view) {
        final DisplayMetrics dm = getResources().getDisplayMetrics();

        mPagerTab = view
                .findViewById(R.id.psts_tabs);
        // An indicator height of zero dp hides the selection indicator entirely.
        mPagerTab.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        mPagerTab
                .setIndicatorColorResource(R.color.psts_background_tab_pressed);
        mPagerTab.setBackgroundResource(android.R.color.white);
        mPagerTab.setTabBackground(0);
        mPagerTab.setDividerColor(Color.TRANSPARENT);
        // Unselected tabs use the 16 size, and the selected tab switches to the 20 size set next.
        mPagerTab.setTextSize(getResources().getDimensionPixelSize(
                R.dimen.text_16));
        mPagerTab.setTabSelectTextSizeResourse(R.dimen.text_20);
        mPagerTab
                .setTypeface(Typeface.DEFAULT,
                        Typeface.NORMAL);
        mPagerTab.setShouldExpand(false);

        mPager = view.findViewById(R.id.psts_pagers);
    }
}

/*
 * A horizontally scrolling row of TextView tabs held in one LinearLayout, rebuilt from a
 * ViewPager's adapter by setViewPager. Selection flows both ways: a tab tap moves the pager, and
 * the pager's page-change callback calls select, which resizes the tab texts, scrolls the chosen
 * tab toward the centre and redraws. onDraw paints the dividers and the indicator using mSelected.
 * The background, typeface and expand setters affect only tabs built by a later setViewPager, text
 * sizes apply at the next selection, and the indicator and divider setters redraw at once.
 */
package com.syrovio.framework.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Strip of tabs titled from a ViewPager's page titles, with an indicator under the selected tab,
 * whose text is drawn at the selected size; a tap on a tab selects its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint();
    private final Paint mDividerPaint = new Paint();
    private final int mTabPadding;
    private int mSelected;
    private int mIndicatorHeight;
    private int mTabBackgroundResId;
    private int mTextSize;
    private int mSelectTextSize;
    private Typeface mTypeface;
    private int mTypefaceStyle;
    private boolean mShouldExpand;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the strip's width when the tabs are narrower, which lets the
        // weighted tabs of mShouldExpand share that width.
        setFillViewport(true);
        // Makes sure onDraw runs, so the dividers and indicator get painted.
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Indicator height is 2 dp in pixels, e.g. 6 px at density 3.
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
        mTabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        // Converted to pixels here because select sets text sizes in COMPLEX_UNIT_PX; the selected
        // size equals it until setTabSelectTextSizeResourse changes it.
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm);
        mSelectTextSize = mTextSize;
        mIndicatorPaint.setColor(0xFF666666);
        mDividerPaint.setColor(0x1A000000);
    }

    /**
     * Builds one tab per page of the pager's adapter (set beforehand) and follows its selection.
     */
    public void setViewPager(final ViewPager pager) {
        // Each call adds another listener, so calling this again on the same pager makes select
        // run once per registration.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        PagerAdapter adapter = pager.getAdapter();
        // Drops tabs from an earlier call so the strip matches the adapter's current page count.
        mTabsContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Final copy of i for the click listener, so each tab moves the pager to its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            // A null typeface with style 0 keeps the default font.
            tab.setTypeface(mTypeface, mTypefaceStyle);
            tab.setBackgroundResource(mTabBackgroundResId);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Expanded tabs get zero width with weight 1, splitting the container equally;
            // otherwise each tab is as wide as its title plus padding.
            mTabsContainer.addView(tab, mShouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Applies the pager's current page once, since no page-change callback fires for the page
        // already shown.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        // Kept for onDraw, which places the indicator under this tab.
        mSelected = position;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            ((TextView) mTabsContainer.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    i == position ? mSelectTextSize : mTextSize);
        }
        View tab = mTabsContainer.getChildAt(position);
        // Centres the tab in the strip, e.g. left 300, width 200 and strip width 600 scroll to 300
        // + (200 - 600) / 2 = 100, putting the tab at 200 to 400 of the visible 600.
        smoothScrollTo(tab.getLeft() + (tab.getWidth() - getWidth()) / 2, 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // A divider at the right edge of every tab but the last, across the middle half of the
        // height, e.g. y 12 to 36 for a height of 48.
        for (int i = 0; i < mTabsContainer.getChildCount() - 1; i++) {
            int x = mTabsContainer.getChildAt(i).getRight();
            canvas.drawLine(x, height / 4f, x, height * 3 / 4f, mDividerPaint);
        }
        // getChildAt gives null for an index with no tab, as before any tabs exist, and then no
        // indicator is drawn.
        View tab = mTabsContainer.getChildAt(mSelected);
        if (tab != null) {
            // The indicator spans the selected tab's full width along the bottom edge,
            // mIndicatorHeight tall.
            canvas.drawRect(tab.getLeft(), height - mIndicatorHeight, tab.getRight(), height, mIndicatorPaint);
        }
    }

    /**
     * Taken as pixels, with no dp conversion.
     */
    public void setIndicatorHeight(int indicatorHeightPx) {
        mIndicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        mIndicatorPaint.setColor(ContextCompat.getColor(getContext(), resId));
        invalidate();
    }

    public void setDividerColor(int color) {
        mDividerPaint.setColor(color);
        invalidate();
    }

    /**
     * Background of each tab built afterwards; 0 for none.
     */
    public void setTabBackground(int resId) {
        mTabBackgroundResId = resId;
    }

    /**
     * Taken as pixels; tabs change size only at the next select.
     */
    public void setTextSize(int textSizePx) {
        mTextSize = textSizePx;
    }

    /**
     * Text size of the selected tab, from a dimension resource.
     */
    public void setTabSelectTextSizeResourse(int resId) {
        // Applied to the selected tab at the next select, not immediately.
        mSelectTextSize = getResources().getDimensionPixelSize(resId);
    }

    public void setTypeface(Typeface typeface, int style) {
        mTypeface = typeface;
        mTypefaceStyle = style;
    }

    /**
     * Whether the tabs share the strip's width equally instead of wrapping their titles.
     */
    public void setShouldExpand(boolean shouldExpand) {
        // Only tabs built by a later setViewPager use it.
        mShouldExpand = shouldExpand;
    }
}

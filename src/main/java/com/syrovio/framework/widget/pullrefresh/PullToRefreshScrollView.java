/*
 * Pull-to-refresh layout whose refreshable view is a plain ScrollView.
 */
package com.syrovio.framework.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 带下拉刷新、上拉加载的ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        // Whether this ScrollView can still scroll up or down decides when a pull may begin.
        return new ScrollView(context);
    }
}

/*
 * Pull-to-refresh layout whose refreshable view is a plain ListView.
 */
package com.syrovio.framework.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 带下拉刷新、上拉加载的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Built from the context only, so layout attributes reach the surrounding layout, not the
        // list.
        return new ListView(context);
    }
}

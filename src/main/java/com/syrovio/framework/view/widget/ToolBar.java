package com.syrovio.framework.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The title bar at the top of fragment_base.
 */
public class ToolBar extends LinearLayout {

    /**
     * The only constructor is the inflation one, so the bar is made from layout XML.
     */
    public ToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

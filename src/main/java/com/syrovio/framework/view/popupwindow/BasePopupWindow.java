/*
 * Base for popups that fill the parent and take focus, keeping the context and the content view
 * for subclasses to use.
 */
package com.syrovio.framework.view.popupwindow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Full-size popup showing the given view; subclasses handle their views' clicks.
 */
public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener {

    protected Context context;
    protected View mRootView;

    public BasePopupWindow(Context context, View popupView) {
        // The true argument makes the popup focusable, so it receives key input while shown.
        super(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.context = context;
        this.mRootView = popupView;
    }

    /**
     * Does nothing here; subclasses that set this as their views' listener override it.
     */
    @Override
    public void onClick(View v) {
    }
}

/*
 * Base view holding a root view, a context and an activity listener; getElementView finds child
 * views under that root through ViewUtils, and the triggerDeep callback is empty here.
 */
package com.syrovio.framework.mvp.view;

import android.content.Context;
import android.view.View;

import com.syrovio.framework.mvp.core.IView;
import com.syrovio.framework.utils.ViewUtils;
import com.syrovio.framework.view.action.IActivityListener;

public class BaseView implements IView {
    private View mRootView;
    protected Context mContext;
    protected IActivityListener mActivityListener;

    public BaseView(View rootView,Context context,IActivityListener activityListener){
        this.mRootView = rootView;
        this.mContext = context;
        this.mActivityListener = activityListener;
    }

    @Override
    public void triggerDeep() {

    }

    public <V extends View> V getElementView(int elementId) {
        return ViewUtils.getElement(mRootView, elementId);
    }

}

/*
 * Base list adapter on RootAdapter that adds lookup of views by id and two click-listener hooks.
 * Subclasses wire views while binding through the protected setters. Each click passes through
 * OnSingleClickListener and is forwarded to whichever listener was last registered through the
 * public setters. That listener must be set before a wired view is clicked.
 */
package com.syrovio.framework.view.adapter;

import android.content.Context;
import android.view.View;

import com.syrovio.framework.utils.ViewUtils;
import com.syrovio.framework.view.action.OnSingleClickListener;
import com.syrovio.framework.view.listener.IAdapterListener;
import com.syrovio.framework.view.listener.RootAdapter;

public abstract class WHAdapter<D> extends RootAdapter<D> {
    private IAdapterListener.IOnChildClickListener mChildClickListener;
    private IAdapterListener.IOnItemClickListener mItemClickListener;

    protected WHAdapter(Context context) {
        super(context);
    }

    /**
     * convertView comes from RootAdapter. This overload therefore searches the row currently held
     * there, which is meaningful only while that row is being bound.
     */
    protected <V extends View> V getElement(int resID) {
        return getElement(convertView, resID);
    }

    protected <V extends View> V getElement(View parent, int resID) {
        return ViewUtils.getElement(parent, resID);
    }

    public void setOnChildClickListener(IAdapterListener.IOnChildClickListener listener) {
        this.mChildClickListener = listener;
    }

    public void setItemClickListener(IAdapterListener.IOnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * data is captured when the view is bound. Rebinding a recycled view replaces the click
     * listener, so the latest data is what gets reported.
     */
    protected void setOnChildClickListener(View view, final Object data) {
        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void singleClick(View v) {
                mChildClickListener.onChildClickListener(data);
            }
        });
    }

    /**
     * type and data are forwarded unchanged. data arrives as an array, and it is empty when the
     * caller passes no values. mItemClickListener is read at click time, so a listener registered
     * after binding still receives clicks.
     */
    protected <TT, TD> void setOnItemClickListener(View view, final TT type, final TD... data) {
        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void singleClick(View v) {
                mItemClickListener.onItemClickListener(type, data);
            }
        });
    }

}

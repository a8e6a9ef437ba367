/*
 * Base model keeping a listener and two tags taken from the runtime class, so each subclass gets
 * its own simple name as TAG and its full name as the request tag.
 */
package com.syrovio.framework.mvp.model;

import com.syrovio.framework.datatype.module.IAsyncEventListener;

public class BaseModel {
    public String TAG;
    public String mRequestTag;
    public IAsyncEventListener mListener;

    public BaseModel(IAsyncEventListener listener) {
        TAG = this.getClass().getSimpleName();
        this.mRequestTag = this.getClass().getName();
        mListener = listener;
    }

}

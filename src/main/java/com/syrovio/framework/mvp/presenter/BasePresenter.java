package com.syrovio.framework.mvp.presenter;

import com.syrovio.framework.mvp.core.IModel;
import com.syrovio.framework.mvp.core.IView;

/**
 * Holds the model a presenter forwards to and the view it drives.
 */
public class BasePresenter<M extends IModel, V extends IView> {

    protected M mModel;
    protected V mView;

    /**
     * Subclasses reach both through these fields; neither is checked for null.
     */
    public BasePresenter(M model, V view) {
        mModel = model;
        mView = view;
    }
}

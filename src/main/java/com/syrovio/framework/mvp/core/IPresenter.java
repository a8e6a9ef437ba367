/*
 * Presenter type combining the view and paging-model interfaces without adding methods.
 */
package com.syrovio.framework.mvp.core;

public interface IPresenter extends IView, IPtrModel {

}

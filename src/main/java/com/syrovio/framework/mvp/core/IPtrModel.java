/*
 * Model interface of three no-argument triggers: refresh, next page and retry.
 */
package com.syrovio.framework.mvp.core;

public interface IPtrModel extends IModel {

    void triggerRefresh();

    void triggerNextPage();

    void triggerRetry();
}

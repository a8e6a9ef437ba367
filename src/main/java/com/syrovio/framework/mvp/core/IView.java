/*
 * View interface with one no-argument callback, triggerDeep.
 */
package com.syrovio.framework.mvp.core;

public interface IView {

    void triggerDeep();
}

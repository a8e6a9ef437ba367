/*
 * Empty marker interface that model interfaces extend for a shared type.
 */
package com.syrovio.framework.mvp.core;

public interface IModel {
}

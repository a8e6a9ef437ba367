/*
 * Event subclass with no data; receivers act on its type alone.
 */
package com.syrovio.framework.event;

/**
 * 清理缓存事件
 *
 */
public class ClearCacheEvent extends BaseEvent {
    public ClearCacheEvent() {
    }

}

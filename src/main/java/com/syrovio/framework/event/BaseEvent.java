package com.syrovio.framework.event;

/**
 * 事件父类
 *
 */
public class BaseEvent {
}

package com.syrovio.framework.event;

/**
 * 网络状态变化事件
 *
 */
public class NetChangeEvent extends BaseEvent {
    private int net;

    /**
     * The net value is stored but has no getter here, so listeners cannot read it from this class.
     */
    public NetChangeEvent(int net) {
        this.net = net;
    }

}

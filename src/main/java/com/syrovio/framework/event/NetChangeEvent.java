/*
 * Event carrying a single int network-type code, fixed at construction and read through getNet.
 */
package com.syrovio.framework.event;

/**
 * 网络状态变化事件
 *
 */
public class NetChangeEvent extends BaseEvent {
    private int net;

    public NetChangeEvent(int net) {
        this.net = net;
    }

    /** 网络类型，取值同NetworkUtils.getNetworkType */
    public int getNet() {
        return net;
    }

}

package com.syrovio.framework.widget.pullrefresh;

/**
 * The states a pull passes through, kept apart for the pull-down header and the pull-up footer.
 */
public enum State {
    /** 初始状态 */
    RESET,
    /** 拉动中，未到刷新距离 */
    PULL_TO_REFRESH,
    /** 已过刷新距离，松开即刷新 */
    RELEASE_TO_REFRESH,
    /** 下拉已过深拉距离，松开即深拉 */
    RELEASE_TO_DEEP,
    /** 刷新中 */
    REFRESHING
}

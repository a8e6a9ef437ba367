/*
 * Extends the GSY standard video player so the top container is set INVISIBLE after the superclass
 * handles each UI state change. The context and attribute-set constructors also hide it when the
 * view is created.
 */
package com.syrovio.framework.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Standard player whose top container stays hidden in every UI state.
 */
public class ShuyuVideoView extends StandardGSYVideoPlayer {

    /**
     * Unlike the other constructors, this one does not hide the top container, so it keeps the
     * superclass setting until one of the state methods below runs.
     */
    public ShuyuVideoView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ShuyuVideoView(Context context) {
        super(context);
        setViewShowState(mTopContainer, View.INVISIBLE);
    }

    public ShuyuVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setViewShowState(mTopContainer, View.INVISIBLE);
    }

    @Override
    protected void changeUiToNormal() {
        // The superclass call comes first, so the hide below is the last visibility set for this
        // state and overrides whatever the superclass chose; the other state methods use the same
        // order.
        super.changeUiToNormal();
        setViewShowState(mTopContainer, View.INVISIBLE);
    }

    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        setViewShowState(mTopContainer, View.INVISIBLE);
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        setViewShowState(mTopContainer, View.INVISIBLE);
    }

    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        setViewShowState(mTopContainer, View.INVISIBLE);
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        setViewShowState(mTopContainer, View.INVISIBLE);
    }

    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        setViewShowState(mTopContainer, View.INVISIBLE);
    }

    @Override
    protected void prepareVideo() {
        // Only delegates, so preparation runs exactly as in the superclass.
        super.prepareVideo();
    }

}

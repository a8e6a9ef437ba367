/*
 * Fragment base that builds its whole view in onCreate from one shared layout holding a toolbar, a
 * shadow, a body container and a loading container, and pairs that view with a ModuleController.
 * onCreate runs in this order: inflate, call beforeOnCreate, give the loading container to the
 * controller, call super.onCreate, then call afterOnCreate. onCreateView only returns the view
 * that was already built. Low memory clears the app's image-loader memory cache, and onDestroy
 * tears down the controller.
 */
package com.syrovio.framework.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.syrovio.framework.R;
import com.syrovio.framework.application.AppProxyFactory;
import com.syrovio.framework.datatype.module.ModuleController;
import com.syrovio.framework.view.widget.ToolBar;

public abstract class ArtFragment<T extends ModuleController> extends BaseFragment {
    protected ViewGroup body;
    protected T mController;
    protected ToolBar mToolbar;
    protected ImageView mShadowIv;
    private ViewGroup mLoadContainer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = getLayoutInflater();
        // Inflating against the decor view with attachToRoot false lets the root's layout params
        // resolve without adding it to the window. This needs getActivity to be non-null, which
        // holds once the fragment is attached.
        mRootView = inflater.inflate(R.layout.fragment_base, (ViewGroup) getActivity().getWindow().getDecorView(), false);
        body = mRootView.findViewById(R.id.container);
        mShadowIv = mRootView.findViewById(R.id.shadow);
        mToolbar = mRootView.findViewById(R.id.toolbar);
        mLoadContainer = mRootView.findViewById(R.id.loading);
        // subclasses are expected to create mController here
        beforeOnCreate(inflater, body, savedInstanceState);
        // mController must be non-null by this point, because beforeOnCreate is the only step
        // before this one that can set it.
        mController.setLoadContainer(mLoadContainer);
        super.onCreate(savedInstanceState);
        // The call returns false and changes nothing when the controller is null. Otherwise it
        // stores the same controller back into mController.
        registerControllerListener(mController);
        afterOnCreate(inflater, body, savedInstanceState);
    }

    /** The root inflated in onCreate is the fragment's view. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRootView;
    }

    protected abstract void beforeOnCreate(LayoutInflater inflater, @Nullable View container, @Nullable Bundle savedInstanceState);

    protected abstract void afterOnCreate(LayoutInflater inflater, @Nullable View container, @Nullable Bundle savedInstanceState);


    private boolean registerControllerListener(T controller) {
        if (controller == null)
            return false;
        mController = controller;
        return true;
    }



    @Override
    public void onLowMemory() {
        // The shared image cache is cleared before the framework's own low-memory handling.
        AppProxyFactory.getProxy().getImgLoadManager().clearMemory();
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        // The controller is destroyed before the fragment's own teardown runs.
        mController.onDestroy();
        super.onDestroy();
    }
}

/*
 * Base fragment that keeps a weak reference to its host context and registers itself with
 * ExitApplication while attached. It implements IActivityListener by forwarding activity-style
 * launch, result and finish calls either to the fragment's own startActivity methods or to the
 * host activity. Subclasses set mRootView, and getElementView searches inside it. Every call
 * routed through getActivity requires the fragment to be attached.
 */
package com.syrovio.framework.view.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.syrovio.framework.application.ExitApplication;
import com.syrovio.framework.utils.ViewUtils;
import com.syrovio.framework.view.action.IActivityListener;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, IActivityListener {
    /**
     * The tag is taken from the runtime class, so each subclass gets its own name.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Held weakly so the fragment does not keep the context alive. Users of get() depend on the
     * context still existing.
     */
    protected WeakReference<Context> mContext;
    protected View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = new WeakReference<>(context);
        // This registration is undone in onDetach, so the fragment stays registered with
        // ExitApplication only between attach and detach.
        ExitApplication.getInstance().addFragment(this);
    }

    public <V extends View> V getElementView(int id) {
        // This works only after a subclass has assigned mRootView.
        return ViewUtils.getElement(mRootView, id);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        ExitApplication.getInstance().removeFragment(this);
    }

    @Override
    public void startNewActivity(Class<?> clz) {
        Intent intent = new Intent(mContext.get(), clz);
        startNewActivity(intent);

    }

    @Override
    public void startNewActivity(Intent intent, int enterAnim, int exitAnim) {
        startNewActivity(intent);
        // The transition is set right after the launch so that it applies to that launch.
        getActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void startNewActivity(Intent intent) {
        startActivity(intent);
    }


    @Override
    public void navigate(String path, int code) {

    }

    @Override
    public void navigate(String path, int code, Bundle bundle) {

    }

    @Override
    public void startNewActivityForResult(Class<?> clz, int requestCode) {
        Intent intent = new Intent(mContext.get(), clz);
        // Using the fragment's own startActivityForResult sends the result back to this fragment's
        // onActivityResult rather than only to the activity.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void startNewActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }


    @Override
    public void finish() {
        // Finishing the host activity also ends this fragment and every other fragment it hosts.
        getActivity().finish();
    }

    @Override
    public void setResult(int result) {
        getActivity().setResult(result);
    }

    @Override
    public void setResult(int result, Intent intent) {
        getActivity().setResult(result, intent);
    }

    @Override
    public ComponentName startService(Intent service) {
        return getActivity().startService(service);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

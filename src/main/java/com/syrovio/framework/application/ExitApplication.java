/*
 * Keeps a process-wide registry of open FragmentActivity and Fragment objects, so they can be
 * found by fully qualified class name, finished one at a time, or all finished on exit. Callers
 * add and remove entries themselves. The single instance is created lazily by getInstance, and its
 * constructor creates both static collections, so the other methods need getInstance to have run
 * first. exitApp finishes every activity, and with type 1 also kills the process.
 */
package com.syrovio.framework.application;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ExitApplication {

    /**
     * A concurrent queue lets activities be iterated while they are added or removed elsewhere,
     * without a ConcurrentModificationException.
     */
    private static ConcurrentLinkedQueue<FragmentActivity> mActivityList;

    private static List<Fragment> mFragmentList;
    private static ExitApplication mInstance;

    private String currentActivityName;

    /**
     * The static collections are created here, not where they are declared, so they exist only
     * once the singleton has been built.
     */
    private ExitApplication() {
        mActivityList = new ConcurrentLinkedQueue<>();
        mFragmentList = new LinkedList<>();
    }

    public String getCurrentActivityName() {
        return currentActivityName;
    }

    public void setCurrentActivityName(String currentActivityName) {
        this.currentActivityName = currentActivityName;
    }

    public static ExitApplication getInstance() {
        if (mInstance == null) {
            synchronized (ExitApplication.class) {
                if (mInstance == null) {
                    mInstance = new ExitApplication();
                }
            }
        }
        return mInstance;
    }

    public void addFragment(Fragment fragment) {
        if (fragment != null) {
            mFragmentList.add(fragment);
        }
    }

    public void removeFragment(Fragment fragment) {
        if (fragment != null) {
            mFragmentList.remove(fragment);
        }
    }

    public void addActivity(FragmentActivity activity) {
        if (activity != null) {
            mActivityList.add(activity);
        }
    }

    /**
     * Any Activity is accepted, but only FragmentActivity objects are ever added, so other kinds
     * match nothing.
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            mActivityList.remove(activity);
        }
    }

    public void finishActivity(String activityName) {
        FragmentActivity found = null;
        // There is no break here. If several open activities share the class name, the last one
        // added is the one finished.
        for (FragmentActivity activity : mActivityList) {
            String str = activity.getClass().getName();
            if (str.equals(activityName)) {
                found = activity;
            }
        }
        if (found != null) {
            found.finish();
        }
    }

    public boolean isExistActivity(String activityName) {

        for (FragmentActivity activity : mActivityList) {
            String str = activity.getClass().getName();
            if (str.equals(activityName)) {
                return true;
            }
        }
        return false;
    }

    private void clearActivities() {
        if (mActivityList != null) {
            // Every tracked activity is finished before the queue is emptied. Later removeActivity
            // calls for those activities find nothing to remove.
            for (FragmentActivity activity : mActivityList) {
                if (activity != null) {
                    activity.finish();
                }
            }
            mActivityList.clear();
        }
    }

    /**
     * Like finishActivity, this returns the last matching activity added, or null if none matches.
     */
    public FragmentActivity getActivity(String activityName) {
        FragmentActivity found = null;
        Iterator<FragmentActivity> iterator = mActivityList.iterator();
        while (iterator.hasNext()) {
            FragmentActivity activity = iterator.next();
            String str = activity.getClass().getName();
            if (str.equals(activityName)) {
                found = activity;
            }
        }
        return found;
    }

    /**
     * Unlike getActivity, this stops at the first match in insertion order.
     */
    public Fragment getFragment(String fragmentName) {
        Fragment found = null;
        Iterator<Fragment> iterator = mFragmentList.iterator();
        while (iterator.hasNext()) {
            Fragment fragment = iterator.next();
            String str = fragment.getClass().getName();
            if (str.equals(fragmentName)) {
                found = fragment;
                break;
            }
        }
        return found;
    }

    public void exitApp(int type) {
        clearActivities();
        // Only type 1 ends the process; any other value only finishes the activities.
        if (1 == type) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}

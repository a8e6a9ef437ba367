package com.syrovio.framework.view.action;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * What a screen offers the controllers and views it hosts: starting screens, navigating by path
 * and finishing with a result.
 */
public interface IActivityListener {

    void startNewActivity(Class<?> clz);

    void startNewActivity(Intent intent, int enterAnim, int exitAnim);

    void startNewActivity(Intent intent);

    void navigate(String path, int code);

    void navigate(String path, int code, Bundle bundle);

    void startNewActivityForResult(Class<?> clz, int requestCode);

    void startNewActivityForResult(Intent intent, int requestCode);

    void finish();

    void setResult(int result);

    void setResult(int result, Intent intent);

    ComponentName startService(Intent service);
}

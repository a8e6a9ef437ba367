/*
 * Callback contract for item clicks, carrying position, bound data and the clicked view.
 */
package com.syrovio.framework.view.listener;

import android.view.View;

public interface AdapterItemListener {
    void click(int position, Object data, View view);
}

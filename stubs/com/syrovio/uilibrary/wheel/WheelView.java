package com.syrovio.uilibrary.wheel;

import android.content.Context;
import android.widget.NumberPicker;

/**
 * Stand-in for the maker's wheel widget (its UI library, which no registry here serves): a wheel
 * of text items picked by index, drawn by the platform NumberPicker. Setting the current
 * item does not notify the value change listener; only the user's turns do.
 */
public class WheelView extends NumberPicker {

    public WheelView(Context context) {
        super(context);
    }

    /**
     * Shows these items; the current index stays, moved onto the last item when past it. An
     * empty list shows one blank item.
     */
    public void setItems(String[] items) {
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(items.length - 1, 0));
        setDisplayedValues(items.length > 0 ? items : new String[]{""});
        setWrapSelectorWheel(false);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }
}

package com.syrovio.framework.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.syrovio.framework.R;
import com.syrovio.uilibrary.wheel.WheelView;

/**
 * Base of the date screens: one wheel per row of mResParams, each row being
 * {min, max, format, defaultIndex[, step]} (item i shows String.format(format, (min + i) * step)),
 * a confirm button that calls launchForward and a cancel button that goes back.
 */
public class BaseDateActivity extends BaseActivity implements View.OnClickListener,
        NumberPicker.OnValueChangeListener {

    /**
     * Each row holds Integers and a String in the documented order; any other types throw
     * ClassCastException in setAdapter.
     */
    protected Object[][] mResParams;
    protected WheelView[] mWvs;
    protected WheelAdapter[] mWvAdapters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_date);
        findViewById(R.id.date_confirm).setOnClickListener(this);
        findViewById(R.id.date_cancel).setOnClickListener(this);
        // Runs inside onCreate, so subclasses fill mResParams before calling super.onCreate, or
        // initView throws NullPointerException.
        initView();
    }

    /**
     * Builds the wheels; subclasses fill mResParams before calling it.
     */
    protected void initView() {
        LinearLayout wheels = findViewById(R.id.date_wheels);
        mWvs = new WheelView[mResParams.length];
        mWvAdapters = new WheelAdapter[mResParams.length];
        for (int i = 0; i < mResParams.length; i++) {
            mWvs[i] = new WheelView(this);
            mWvs[i].setOnValueChangedListener(this);
            // Width 0 with weight 1 splits the row evenly among the wheels.
            wheels.addView(mWvs[i], new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            setAdapter(i, mResParams[i]);
        }
    }

    /**
     * Gives wheel index the items min to max; its current index stays.
     */
    protected void setAdapter(int index, int min, int max, String format) {
        setAdapter(index, new WheelAdapter(min, max, format, 1));
    }

    /**
     * Gives wheel index the items of a row; a default index in the row becomes the current item.
     */
    protected void setAdapter(int index, Object[] row) {
        // Without a fifth entry the step is 1; e.g. {1, 12, "%02d", 0, 5} shows 05, 10 up to 60.
        int step = row.length > 4 ? (Integer) row[4] : 1;
        setAdapter(index, new WheelAdapter((Integer) row[0], (Integer) row[1], (String) row[2], step));
        // A row of three entries leaves the current item as it was; the index counts items from 0,
        // not values.
        if (row.length > 3) {
            mWvs[index].setCurrentItem((Integer) row[3]);
        }
    }

    private void setAdapter(int index, WheelAdapter adapter) {
        mWvAdapters[index] = adapter;
        // The texts are built once, so new values need another setAdapter call.
        String[] items = new String[adapter.getItemsCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = adapter.getItemText(i).toString();
        }
        mWvs[index].setItems(items);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The cast holds only for WheelViews; initView registers this listener on nothing else.
        onWheelChanged((WheelView) picker, oldVal, newVal);
    }

    /**
     * Called when the user turns a wheel.
     */
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.date_confirm) {
            launchForward();
        } else {
            launchBack();
        }
    }

    /**
     * The items of one wheel.
     */
    protected static class WheelAdapter {

        private final int mMin;
        private final int mCount;
        private final int mStep;
        private final String mFormat;

        WheelAdapter(int min, int max, String format, int step) {
            mMin = min;
            // A max below min gives no items instead of a negative count.
            mCount = Math.max(max - min + 1, 0);
            mFormat = format;
            mStep = step;
        }

        /**
         * The text of item index, null past the end.
         */
        public CharSequence getItemText(int index) {
            if (index < 0 || index >= mCount) {
                return null;
            }
            // The step scales the value, not the distance from min: min 2 and step 5 give 10, 15,
            // 20.
            return String.format(mFormat, (mMin + index) * mStep);
        }

        public int getItemsCount() {
            return mCount;
        }
    }
}

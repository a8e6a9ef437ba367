/*
 * Lets the user pick a date, or a date with an hour from 9 to 16 and a ten-minute slot, on wheels
 * limited to a range worked out from the intent extras, and returns the choice as the "date_time"
 * result. initView computes the start and end of the range from the passed date and the date_day,
 * date_year, date_month and date_before extras, then fills mResParams with one range array per
 * wheel before calling super.initView(). After that, onWheelChanged narrows the month and day
 * ranges as the year or month turns. When a date_time extra was passed, it instead hands off to
 * selectAfterTime, which uses getDateParams to keep the earliest choices at or after the current
 * time. launchForward reads the wheels back into a string and finishes; totalDays, the start and
 * end fields and the year flags are shared by all of these.
 */
package com.syrovio.framework.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.syrovio.framework.utils.DateUtils;
import com.syrovio.uilibrary.wheel.WheelView;
import com.syrovio.framework.view.widget.Toaster;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * <p>描述：选择时间控制类</p>
 * <p>回传值：data.getStringExtra("date_time")<p/>
 * <p>参   数：date_day:可选天数<p/>
 * <p>参   数：date_year:可选年数<p/>
 * <p>参   数：date_month:可选月数<p/>
 * <p>参   数：date_before:true表示向前选择<p/>
 * <p>默　　认：年月日时分<p/>
 */
public class BookDateActivity extends BaseDateActivity {

    /**
     * Length of the month being shown; initView sets it for the start month, onWheelChanged
     * recomputes it, and getDateParams reads it to cap the day range.
     */
    private int totalDays;
    /**
     * isFirstYear and isLastYear track whether the first or last year item is selected and change
     * only on a year-wheel turn; isOneYear becomes false in initView when the range crosses a
     * year.
     */
    private boolean isFirstYear = true, isLastYear = false, isOneYear = true;
    /**
     * Months with 31 days, and below those with 30, kept as strings so they can be compared with
     * String.valueOf of a month number or with stripped wheel text.
     */
    private final List<String> list_big = Arrays.asList("1", "3", "5", "7", "8", "10", "12");
    private final List<String> list_little = Arrays.asList("4", "6", "9", "11");

    /**
     * Stored by initView; onWheelChanged reads it, so initView must have run before any wheel
     * event.
     */
    private Intent intent;
    private int startYear, endYear, startMonth, endMonth, startDay, endDay;
    /**
     * Day span from date_day, default 6; it sets the default end date and the length of the day
     * ranges built in getDateParams.
     */
    private int mIntentDay;

    @Override
    protected void initView() {

        intent = getIntent();
        // 传入的日期
        String date = "";
        if (intent.hasExtra("date_time")) {
            date = intent.getStringExtra("date_time");
        }
        Calendar startCal = null;
        // With date_today the range starts at the passed date itself; otherwise it starts shifted
        // by 1 with unit code 0, the code the date_day span also uses.
        if (intent.hasExtra("date_today"))
            startCal = DateUtils.getAcrossDate(date, 0, 0, false);
        else
            startCal = DateUtils.getAcrossDate(date, 1, 0, false);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // The end is computed from this formatted start, so the span counts from the shifted
        // start, not from the passed date.
        String startDate = sdf.format(startCal.getTime());
        mIntentDay = intent.getIntExtra("date_day", 6);
        // date_day wins over date_year, which wins over date_month; with none of them the end is
        // the start plus mIntentDay (6) of unit code 0.
        Calendar endCal = DateUtils.getAcrossDate(startDate, mIntentDay, 0, false);
        // 结束时间大于开始日期后的几天
        if (intent.hasExtra("date_day"))
            endCal = DateUtils.getAcrossDate(startDate, mIntentDay, 0, false);
        // 结束时间大于开始日期后的几年
        else if (intent.hasExtra("date_year"))
            endCal = DateUtils.getAcrossDate(startDate, intent.getIntExtra("date_year", 2), 2, false);
        // 结束时间大于开始日期后的几个月
        else if (intent.hasExtra("date_month"))
            endCal = DateUtils.getAcrossDate(startDate, intent.getIntExtra("date_month", 1), 1, false);

        // 向前选择
        if (intent.hasExtra("date_before") && intent.getBooleanExtra("date_before", false)) {
            // 开始时间为传入日期前的几天
            if (intent.hasExtra("date_day"))
                startCal = DateUtils.getAcrossDate(date, mIntentDay, 0, true);
                // 开始时间为传入日期前的几年
            else if (intent.hasExtra("date_year"))
                startCal = DateUtils.getAcrossDate(date, intent.getIntExtra("date_year", 2), 2, true);
                // 开始时间为传入日期前的几个月
            else if (intent.hasExtra("date_month"))
                startCal = DateUtils.getAcrossDate(date, intent.getIntExtra("date_month", 1), 1, true);
        }
        /*
         * 定义开始年，月，日
         */
        startYear = startCal.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so startMonth and endMonth are 1-based, matching list_big and
        // the month labels. With date_before, startCal was moved back from the passed date while
        // endCal stays after it.
        startMonth = startCal.get(Calendar.MONTH) + 1;
        startDay = startCal.get(Calendar.DAY_OF_MONTH);
        /*
         * 定义结束年，月，日
         */
        endYear = endCal.get(Calendar.YEAR);
        endMonth = endCal.get(Calendar.MONTH) + 1;
        endDay = endCal.get(Calendar.DAY_OF_MONTH);

		/*
         * 得到当前日期的天数
		 */
        totalDays = DateUtils.getDaysCount(startYear + "-" + startMonth);
        int defYear = 0, defMonth = 0, defDay = 0, defHour = 0, defMin = 0;
        if (intent.hasExtra("date_time")) {
            Calendar currentCal = DateUtils.getAcrossDate(date, 0, 0, false);
            defYear = currentCal.get(Calendar.YEAR) - startYear;
            defMonth = currentCal.get(Calendar.MONTH) - startMonth;
            defDay = currentCal.get(Calendar.DAY_OF_MONTH) - startDay;
            // Defaults are wheel offsets: the hour wheel starts at 9 and minutes go in tens, so
            // 14:37 gives defHour 5 and defMin 3.
            defHour = currentCal.get(Calendar.HOUR_OF_DAY) - 9;
            defMin = currentCal.get(Calendar.MINUTE) / 10;
        }
        // A passed date before the range start gives negative offsets, which are clamped so the
        // first item is selected.
        defYear = defYear < 0 ? 0 : defYear;
        defMonth = defMonth < 0 ? 0 : defMonth;
        defDay = defDay < 0 ? 0 : defDay;
        defHour = defHour < 0 ? 0 : defHour;
        defMin = defMin < 0 ? 0 : defMin;

        /*
         * 年月日，时分 默认开始值，默认结束值，显示处理类型，默认值
         */
        Object[] year = new Object[]{startYear, endYear, "%1$d年", defYear};
        /*
         * 跨年时月份可选到12月
         */
        int currentEndMonth = 0;
        // When the range crosses a year, the first year's month wheel runs to December and the
        // later years are set on a year-wheel turn.
        if (endYear > startYear) {
            currentEndMonth = 12;
            isOneYear = false;
        } else {
            currentEndMonth = endMonth;
        }
        Object[] month = new Object[]{startMonth, currentEndMonth, "%1$d月", defMonth};

        int currentEndDay = 0;
        // The day wheel ends at endDay only when start and end share year and month; otherwise it
        // runs to the end of the start month.
        if (isOneYear && endMonth == startMonth) {
            currentEndDay = endDay;
        } else {
            currentEndDay = totalDays;
        }
        Object[] day = new Object[]{startDay, currentEndDay, "%1$d日", defDay};

        if (intent.hasExtra("date_day") || intent.hasExtra("date_year")
                || intent.hasExtra("date_month")) {
            // Any span extra means a date-only picker with three wheels.
            mResParams = new Object[][]{year, month, day};
        } else {
            // Hours 9 to 16 give 8 items and minute slots 0 to 5 give 6; selectAfterTime checks
            // those counts to see whether a range was narrowed.
            Object[] hour = new Object[]{9, 16, "%1$d时", defHour};
            Object[] min = new Object[]{0, 5, "%1$d分", defMin, 10};
            mResParams = new Object[][]{year, month, day, hour, min};
        }

        // With date_time the day, hour and minute ranges are rebuilt from startCal so the earliest
        // choice is not before the start; this branch always gives five arrays, and launchForward
        // then reads only three if a span extra is present.
        if (intent.hasExtra("date_time")) {
            int mStartDay = startCal.get(Calendar.DAY_OF_MONTH);
            int mStartHour = startCal.get(Calendar.HOUR_OF_DAY);
            int mStartMin = startCal.get(Calendar.MINUTE);
            // Same rounding as getDateParams: 16:55 becomes 17:00, which is past 16, so the start
            // moves to the next day at 9:00.
            if (mStartMin >= 50) {
                mStartMin = 0;
                mStartHour++;
            }

            if (mStartHour > 16) {
                mStartHour = 9;
                mStartDay++;
                mStartMin = 0;
            }

            // A day past the month's end rolls to the 1st of the next month.
            if (mStartDay > totalDays) {
                mStartDay = 1;
                totalDays = 6;
                startMonth++;
            }

            // Month 13 means January of the next year, and the year and month wheels then hold
            // that single value each.
            if (startMonth > 12) {
                month = new Object[]{1, 1, "%1$d月", 0};
                year = new Object[]{startYear + 1, startYear + 1, "%1$d年", 0};
            } else {
                month = new Object[]{startMonth, currentEndMonth, "%1$d月", 0};
            }
            // Each call builds all three arrays from the same inputs and returns the one named by
            // its type.
            Object[] mDay = getDateParams("dd", mStartDay, mStartHour, mStartMin);
            Object[] mHour = getDateParams("HH", mStartDay, mStartHour, mStartMin);
            Object[] mMin = getDateParams("date_min", mStartDay, mStartHour, mStartMin);
            mResParams = new Object[][]{year, month, mDay, mHour, mMin};
        }
        // mResParams is complete before super.initView() runs.
        super.initView();
    }

    @Override
    public void launchForward() {
        // super.launchForward() runs before the wheels are read.
        super.launchForward();
        // Any failure while reading or parsing, such as a null item text, shows a toast and leaves
        // the activity open with no result set.
        try {
            // The unit character is stripped from each label so only its number remains.
            String year = mWvAdapters[0].getItemText(mWvs[0].getCurrentItem()).toString().replace("年", "");
            String month = mWvAdapters[1].getItemText(mWvs[1].getCurrentItem()).toString().replace("月", "");
            String day = mWvAdapters[2].getItemText(mWvs[2].getCurrentItem()).toString().replace("日", "");

            Intent intent = new Intent();
            if (getIntent().hasExtra("date_day") || getIntent().hasExtra("date_year")
                    || getIntent().hasExtra("date_month")) {
                // Date-only result "year-month-day"; the five-wheel result adds " hour:minute".
                intent.putExtra("date_time", year + "-" + month + "-" + day);
            } else {
                String hour = mWvAdapters[3].getItemText(mWvs[3].getCurrentItem()).toString().replace("时", "");
                String minute = mWvAdapters[4].getItemText(mWvs[4].getCurrentItem()).toString().replace("分", "");
                intent.putExtra("date_time", year + "-" + month + "-" + day + " " + hour + ":" + minute);
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.getInstance().showToast("请选择正确的时间");
        }
    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        // When a start date was passed, the time-aware rules in selectAfterTime replace the range
        // logic below.
        if (intent.hasExtra("date_time")) {
            selectAfterTime(wheel);
            return;
        }
        int year_num, firstMonth = 0;
        // firstMonth is the month of item 0: startMonth in the first year, 1 otherwise. For
        // example, startMonth 11 in the first year with item 1 selected gives month 12, so 31
        // days.
        if (isFirstYear) {
            firstMonth = startMonth;
            year_num = startYear;
        } else {
            firstMonth = 1;
            year_num = startYear + mWvs[0].getCurrentItem();
        }
        if (list_big.contains(String.valueOf(mWvs[1].getCurrentItem() + firstMonth))) {
            totalDays = 31;
        } else if (list_little.contains(String.valueOf(mWvs[1].getCurrentItem() + firstMonth))) {
            totalDays = 30;
        } else {
            // Gregorian leap rule: 2024 and 2000 give 29, 1900 gives 28.
            totalDays = ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0) ? 29 : 28;
        }

        // On the last year and its last month item, the day wheel may only reach endDay.
        if (mWvs[0].getCurrentItem() == mWvAdapters[0].getItemsCount() - 1
                && mWvs[1].getCurrentItem() == mWvAdapters[1].getItemsCount() - 1) {
            totalDays = endDay;
        }
		/*
		 * 年、月滚动时刷新月、日的可选范围
		 */
        if (wheel == mWvs[0]) {
            // The day count above used the flags from before this turn, so after the flags and
            // month range change, the recursive call recomputes it and the day range.
            if (endYear > startYear) {
                // The year item index is the offset from startYear; from 2023 to 2025, item 2 is
                // the last year.
                if (newValue == endYear - startYear) {
                    isFirstYear = false;
                    isLastYear = true;
                    setAdapter(1, 1, endMonth, "%1$d月");
                } else if (newValue == 0) {
                    isFirstYear = true;
                    isLastYear = false;
                    setAdapter(1, startMonth, 12, "%1$d月");
                } else {
                    isFirstYear = false;
                    isLastYear = false;
                    setAdapter(1, 1, 12, "%1$d月");
                }
                // The day range is set as for a month turn, from the month now shown.
                onWheelChanged(mWvs[1], mWvs[1].getCurrentItem(), mWvs[1].getCurrentItem());
            }
        } else if (wheel == mWvs[1]) {
            // In the first year, item 0 is startMonth, so days start at startDay.
            if (isFirstYear && newValue == 0) {
                setAdapter(2, startDay, totalDays, "%1$d日");
            } else if (isLastYear && newValue == (endMonth - 1)) {
                setAdapter(2, 1, endDay, "%1$d日");
            } else {
                setAdapter(2, 1, totalDays, "%1$d日");
            }
        }
    }

    /**
     * Keeps the five wheels at or after the current time when a date_time extra was passed. The
     * first year-and-month, or first day, gets ranges from getDateParams, and other positions get
     * the full hour and minute ranges. The last year-and-month gets days 1 to endDay, and any
     * other month gets its full month length.
     */
    private void selectAfterTime(WheelView wheel) {
        // When the current month or day item has no text, the wheel moves to its last item before
        // the selection is read.
        if (TextUtils.isEmpty((mWvAdapters[1].getItemText(mWvs[1].getCurrentItem())))) {
            mWvs[1].setCurrentItem(mWvAdapters[1].getItemsCount() - 1);
        }
        if (TextUtils.isEmpty((mWvAdapters[2].getItemText(mWvs[2].getCurrentItem())))) {
            mWvs[2].setCurrentItem(mWvAdapters[2].getItemsCount() - 1);
        }
        String mSelectedDay = mWvAdapters[2].getItemText(mWvs[2].getCurrentItem()).toString().replace("日", "");
        String mSelectedHour = mWvAdapters[3].getItemText(mWvs[3].getCurrentItem()).toString().replace("时", "");

        // The limits below come from the current time, not from the passed date.
        String mCurrentTime = DateUtils.getCurrentDate();
        Calendar mCurrentCal = DateUtils.getAcrossDate(mCurrentTime, 0, 0, false);
        int mStartDay = mCurrentCal.get(Calendar.DAY_OF_MONTH);
        int mStartHour = mCurrentCal.get(Calendar.HOUR_OF_DAY);
        int mStartMin = mCurrentCal.get(Calendar.MINUTE);
        // A minute turn never changes other wheels.
        if (wheel == mWvs[4]) {
            return;
        } else if (wheel == mWvs[3]) {
            // Choosing the current hour on today's day of month narrows minutes to the slots still
            // ahead and selects the first.
            if (mStartHour == Integer.parseInt(mSelectedHour)) {
                if (mStartDay == Integer.parseInt(mSelectedDay)) {
                    Object[] mMin = getDateParams("date_min", mStartDay, mStartHour, mStartMin);
                    setAdapter(4, mMin);
                    mWvs[4].setCurrentItem(0);
                } else {
                    if (mWvAdapters[4].getItemsCount() != 6) {
                        Object[] mMin = getDateParams("date_min", mStartDay, mStartHour, mStartMin);
                        setAdapter(4, mMin);
                    }
                }
            } else {
                // Any other hour restores the full six minute slots unless they are already shown.
                if (mWvAdapters[4].getItemsCount() != 6) {
                    setAdapter(4, new Object[]{0, 5, "%1$d分", 0, 10});
                }
            }
        } else if (wheel == mWvs[2]) {
            // Year, month and day all at item 0 is the earliest allowed day, so hour and minute go
            // back to their first items and are narrowed from now.
            if (mWvs[0].getCurrentItem() == 0 && mWvs[1].getCurrentItem() == 0 && mWvs[2].getCurrentItem() == 0) {
                mWvs[2].setCurrentItem(0);
                mWvs[3].setCurrentItem(0);
                mWvs[4].setCurrentItem(0);
                setAdapter(2, getDateParams("dd", mStartDay, mStartHour, mStartMin));
                setAdapter(3, getDateParams("HH", mStartDay, mStartHour, mStartMin));
                setAdapter(4, getDateParams("date_min", mStartDay, mStartHour, mStartMin));
            } else {
                // 8 items means hours 9 to 16 are already shown, so the adapter is kept.
                if (mWvAdapters[3].getItemsCount() != 8) {
                    setAdapter(3, new Object[]{9, 16, "%1$d时", 0});
                }
                if (mWvAdapters[4].getItemsCount() != 6) {
                    setAdapter(4, new Object[]{0, 5, "%1$d分", 0, 10});
                }
            }
        } else {
            // A year turn limits months as onWheelChanged does: startMonth to 12 in the first
            // year, 1 to endMonth in the last, and 1 to 12 between; the month wheel then returns
            // to its first item.
            if (wheel == mWvs[0]) {
                if (mWvs[0].getCurrentItem() == 0) {
                    setAdapter(1, new Object[]{startMonth, 12, "%1$d月"});
                } else if (mWvs[0].getCurrentItem() == mWvAdapters[0].getItemsCount() - 1) {
                    setAdapter(1, new Object[]{1, endMonth, "%1$d月"});
                } else {
                    setAdapter(1, new Object[]{1, 12, "%1$d月"});
                }
                mWvs[1].setCurrentItem(0);
            }

            // The first year and first month hold the earliest allowed day, so all three lower
            // wheels are narrowed from the current time.
            if (mWvs[0].getCurrentItem() == 0 && mWvs[1].getCurrentItem() == 0) {
                mWvs[2].setCurrentItem(0);
                mWvs[3].setCurrentItem(0);
                mWvs[4].setCurrentItem(0);
                setAdapter(2, getDateParams("dd", mStartDay, mStartHour, mStartMin));
                setAdapter(3, getDateParams("HH", mStartDay, mStartHour, mStartMin));
                setAdapter(4, getDateParams("date_min", mStartDay, mStartHour, mStartMin));
            } else if (mWvs[0].getCurrentItem() == mWvAdapters[0].getItemsCount() - 1
                    && mWvs[1].getCurrentItem() == mWvAdapters[1].getItemsCount() - 1) {
                // The last year and its last month end the day wheel at endDay.
                setAdapter(2, new Object[]{1, endDay, "%1$d日", 0});
                if (mWvAdapters[3].getItemsCount() != 8) {
                    setAdapter(3, new Object[]{9, 16, "%1$d时", 0});
                }
                if (mWvAdapters[4].getItemsCount() != 6) {
                    setAdapter(4, new Object[]{0, 5, "%1$d分", 0, 10});
                }
            } else {
                // Month length comes from the shown month label, and February uses the leap rule
                // on the shown year label.
                String mSelectMonth = mWvAdapters[1].getItemText(mWvs[1].getCurrentItem()).toString().replace("月", "");
                if (list_big.contains(mSelectMonth)) {
                    setAdapter(2, new Object[]{1, 31, "%1$d日"});
                } else if (list_little.contains(mSelectMonth)) {
                    setAdapter(2, new Object[]{1, 30, "%1$d日"});
                } else {
                    String mSelectYear = mWvAdapters[0].getItemText(mWvs[0].getCurrentItem()).toString().replace("年", "");
                    int mSelectY = Integer.parseInt(mSelectYear);
                    if ((mSelectY % 4 == 0 && mSelectY % 100 != 0) || mSelectY % 400 == 0) {
                        setAdapter(2, new Object[]{1, 29, "%1$d日"});
                    } else {
                        setAdapter(2, new Object[]{1, 28, "%1$d日"});
                    }
                }
                if (mWvAdapters[3].getItemsCount() != 8) {
                    setAdapter(3, new Object[]{9, 16, "%1$d时", 0});
                }
                if (mWvAdapters[4].getItemsCount() != 6) {
                    setAdapter(4, new Object[]{0, 5, "%1$d分", 0, 10});
                }
            }
        }
    }

    /**
     * Builds the day, hour and minute range arrays that start at the given day and time, and
     * returns the one named by type. The day range covers mIntentDay days and is capped at
     * totalDays.
     */
    private Object[] getDateParams(String type, int day, int hour, int min) {
        Object[] mDay = null;
        Object[] mHour = null;
        Object[] mMin = null;
        // 50 minutes or more rounds up to the next whole hour, since the last slot is 5.
        if (min >= 50) {
            min = 0;
            hour++;
        }

        // Before 9 o'clock the earliest choice is 9:00.
        if (hour < 9) {
            hour = 9;
            min = 0;
        }

        // Once the time is past 16 o'clock nothing is left today, so the day range starts tomorrow
        // and the hour and minute wheels offer their full ranges. After the month's last day,
        // tomorrow is the 1st, as in initView.
        if (hour > 16) {
            // Setting day to 0 makes day + 1 the 1st. For example, day 30, totalDays 30, hour 17
            // and mIntentDay 6 give days 1 to 6.
            if (day + 1 > totalDays) {
                day = 0;
            }
            if (day + mIntentDay < totalDays) {
                mDay = new Object[]{day + 1, day + mIntentDay, "%1$d日", 0};
            } else {
                mDay = new Object[]{day + 1, totalDays, "%1$d日", 0};
            }
            mHour = new Object[]{9, 16, "%1$d时", 0};
            mMin = new Object[]{0, 5, "%1$d分", 0, 10};
        } else {
            // Minutes round up to the next ten-minute slot: 23 gives 3, 40 gives 4, 45 gives 5.
            min = min % 10 == 0 ? min / 10 : min / 10 + 1;
            // The day range holds mIntentDay days including the start day, limited to the month
            // length. For example, day 28 with mIntentDay 6 and totalDays 30 gives 28 to 30.
            if (day + mIntentDay - 1 < totalDays) {
                mDay = new Object[]{day, day + mIntentDay - 1, "%1$d日", 0};
            } else {
                mDay = new Object[]{day, totalDays, "%1$d日", 0};
            }
            // Hours start at the rounded hour and always end at 16.
            mHour = new Object[]{hour, 16, "%1$d时", 0};
            mMin = new Object[]{min, 5, "%1$d分", 0, 10};
        }
        // An unknown type returns null.
        if (type.equals("dd")) {
            return mDay;
        } else if (type.equals("HH")) {
            return mHour;
        } else if (type.equals("date_min")) {
            return mMin;
        } else {
            return null;
        }
    }
}

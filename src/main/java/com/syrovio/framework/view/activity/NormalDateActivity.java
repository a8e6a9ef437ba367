/*
 * A three-wheel picker for year, month and day that returns a zero-padded "yyyy-MM-dd" string as
 * the "date_time" result extra. initView reads intent extras for the start date, the allowed
 * direction and the lowest year, and fills mResParams before super.initView builds the wheels.
 * onWheelChanged resizes the day wheel for the shown month and year. launchForward checks the
 * chosen date against today and the lowest year before returning it.
 */
package com.syrovio.framework.view.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.syrovio.framework.utils.DateUtils;
import com.syrovio.framework.utils.StringUtils;
import com.syrovio.uilibrary.wheel.WheelView;
import com.syrovio.framework.view.widget.Toaster;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class NormalDateActivity extends BaseDateActivity {

	private int mStartYear =  1900;

	private boolean hasSelectTime = true;
	private String mMinYear = "";
	private boolean isBefore = true;

	/**
	 * Months with 31 days (list_big) and 30 days (list_little); February is any month in neither
	 * list.
	 */
	private final List<String> list_big = Arrays.asList("1", "3", "5", "7", "8", "10", "12");
	private final List<String> list_little = Arrays.asList("4", "6", "9", "11");

	@Override
	public void initView() {
		// Without "date_before", isBefore stays true, so dates after today are rejected.
		if (getIntent().hasExtra("date_before")) {
			isBefore = getIntent().getExtras().getBoolean("date_before");
		}
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// The year wheel always ends 20 years after the current year, even when "date_time" gives
		// another start year.
		int endYear = year + 20;
		if (getIntent().hasExtra("date_time")) {
			String mIntentDate = getIntent().getExtras().getString("date_time");
			if(!TextUtils.isEmpty(mIntentDate) && mIntentDate.contains("-")){
				try {
					String [] dateArray = mIntentDate.split("-");
					// Fields are set one by one, so "2020-x-5" sets the year to 2020, then fails
					// on the month and keeps today's month and day.
					year = Integer.valueOf(dateArray[0]);
					month = Integer.valueOf(dateArray[1]);
					day = Integer.valueOf(dateArray[2]);
				} catch (NumberFormatException e) {
				}
			}
		}
		if (getIntent().hasExtra("date_year")) {
			mMinYear = getIntent().getExtras().get("date_year").toString();
			// getTime and onWheelChanged both add mStartYear to the year wheel index.
			mStartYear = Integer.valueOf(mMinYear);
		}
		Object[] dayParam ;
		// The day wheel's length comes from the start month and year, e.g. February 2023 gives 28
		// items, and the start day becomes its zero-based index.
		if (list_big.contains(String.valueOf(month))) {
			dayParam = new Object[] { 1, 31, "%1$d日", day -1 };
		} else if (list_little.contains(String.valueOf(month))) {
			dayParam = new Object[] { 1, 30, "%1$d日", day - 1 };
		} else {
			if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
				dayParam = new Object[] { 1, 29, "%1$d日",  day - 1};
			} else {
				dayParam = new Object[] { 1, 28, "%1$d日", day - 1 };
			}
		}

		// Each row is min, max, label format and initial index; the index is an offset from min,
		// so 2024 with mStartYear 1900 selects item 124 and month 3 selects item 2.
		mResParams = new Object[][] { { mStartYear, endYear, "%1$d年", year - mStartYear }, { 1, 12, "%1$d月", month - 1 }, dayParam };
		super.initView();
	}

	@Override
	public void launchForward() {
		super.launchForward();

		String date = DateUtils.getCurrentDate();
		// With isBefore true a -1 result from getCompareDate is refused; with it false only -1 is
		// accepted.
		int compare_datebig = DateUtils.getCompareDate(date, getTime());
		int select_year = DateUtils.getDateType(getTime(), "yyyy");
		if (isBefore) {
			if(compare_datebig == -1){
				Toaster.getInstance().showToast("选择日期不能超过"+ date);
				return;
			}
		}else {
			if(compare_datebig != -1){
				Toaster.getInstance().showToast("选择日期不能在"+ date + "之前");
				return;
			}
		}

		// mMinYear is only set when a "date_year" extra is present, and then it is also the lowest
		// year on the wheel.
		if (!StringUtils.isNullString(mMinYear)) {
			try {
				int min = Integer.parseInt(mMinYear);
				if (select_year <  min) {
					Toaster.getInstance().showToast("选择日期不能在"+ mMinYear + "之前");
					return;
				}
			} catch (Exception e) {
				// A non-numeric "date_year" lands here and closes the picker without a result.
				Toaster.getInstance().showToast("程序异常，返回后重新选择~");
				finish();
				return;
			}
		}

		Intent resultIntent = new Intent();
		resultIntent.putExtra("date_time", getTime());
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	private String getTime() {
		StringBuffer sb = new StringBuffer();
		// Wheel indexes are zero-based, so month item 2 becomes "03" and day item 9 becomes "10".
		int temMonth = mWvs[1].getCurrentItem()+1;
		String strMonth = temMonth < 10 ? "0" + temMonth : temMonth + "";
		int temDay =  mWvs[2].getCurrentItem()+1;
		String strDay = temDay < 10 ? "0" + temDay : temDay + "";
		if (!hasSelectTime) {
			sb.append((mWvs[0].getCurrentItem() + mStartYear)).append("-").append(strMonth).append("-").append(strDay);
		} else
			sb.append((mWvs[0].getCurrentItem() + mStartYear)).append("-").append(strMonth).append("-").append(strDay);
		return sb.toString();
	}

	@Override
	public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mWvs[0]) {
			int year_num = newValue + mStartYear;
			int day = 31;
			// A year change can only alter February, yet the day wheel is rebuilt for every month.
			if (list_big.contains(String.valueOf(mWvs[1].getCurrentItem() + 1))) {
				day = 31;
			} else if (list_little.contains(String.valueOf(mWvs[1].getCurrentItem() + 1))) {
				day = 30;
			} else {
				if ((year_num % 4 == 0 && year_num % 100 != 0) || (year_num % 400 == 0))
					day = 29;
				else
					day = 28;
			}
			// The day wheel is rebuilt from 1 to the new month length.
			setAdapter(2, 1, day, "%1$d日");
		} else if (wheel == mWvs[1]) {
			int month_num = newValue + 1;
			int day;
			if (list_big.contains(String.valueOf(month_num))) {
				day = 31;
			} else if (list_little.contains(String.valueOf(month_num))) {
				day = 30;
			} else {
				// The year comes from the wheel index plus mStartYear, so February follows the
				// year currently shown, e.g. 2000 gives 29 days and 1900 gives 28.
				day = ((mWvs[0].getCurrentItem()+mStartYear) % 4 == 0 && (mWvs[0].getCurrentItem()+mStartYear) % 100 != 0) || (mWvs[0].getCurrentItem()+mStartYear) % 400 == 0 ? 29 : 28;
			}
			setAdapter(2, 1, day, "%1$d日");
		}
	}

}

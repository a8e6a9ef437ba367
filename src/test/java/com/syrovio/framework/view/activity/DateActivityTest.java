/*
 * Robolectric tests for two date-picking screens built on BaseDateActivity: a general one with
 * year, month and day wheels, and a booking one with up to five wheels that adds hour and minute.
 * The helpers open a screen with given extras, turn a wheel in small scroll steps, read wheel text
 * through its adapter, and press confirm, returning the date_time result or null when the screen
 * stays open. The tests cover the preset taken from date_time, the spans set by date_year,
 * date_month, date_day and date_before, how the day wheel follows year and month, the booking time
 * slots, and that cancel or back returns no result.
 */
package com.syrovio.framework.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syrovio.framework.R;
import com.syrovio.uilibrary.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DateActivityTest {

    private static <T extends BaseDateActivity> T open(Class<T> c, Intent i) {
        // setClass fills in the component, so one helper can open either subclass with any extras.
        return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    /** Drags the wheel as a finger would, one item at a time. */
    private static void turn(WheelView w, int item) {
        // Scrolls 5 px at a time towards the target; a negative dy moves to a higher index. The
        // cap of 9000 steps stops the loop if the item is never reached, and the assert below then
        // fails.
        for (int k = 0; k < 9000 && w.getCurrentItem() != item; k++) {
            w.scrollBy(0, w.getCurrentItem() < item ? -5 : 5);
        }
        assertEquals(item, w.getCurrentItem());
    }

    private static String item(BaseDateActivity a, int wheel, int index) {
        // In these tests wheel 0 is year, 1 month, 2 day, 3 hour and 4 minute; the text carries
        // the unit character.
        return String.valueOf(a.mWvAdapters[wheel].getItemText(index));
    }

    private static String text(BaseDateActivity a, int wheel) {
        return item(a, wheel, a.mWvs[wheel].getCurrentItem());
    }

    private static int count(BaseDateActivity a, int wheel) {
        return a.mWvAdapters[wheel].getItemsCount();
    }

    /** Confirms; returns the result's date_time, or null when the screen stays open. */
    private static String confirm(Activity a) {
        a.findViewById(R.id.date_confirm).performClick();
        // A refused choice shows a toast and leaves the activity open, so there is no result to
        // read.
        if (!a.isFinishing()) {
            return null;
        }
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getStringExtra("date_time");
    }

    private static Calendar fromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c;
    }

    private static String ymd(Calendar c) {
        // Month and day are not zero-padded, matching the booking screen's result, for example
        // "2026-9-30".
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    private static String day(Calendar c) {
        // Zero-padded, matching the date_time format the general screen reads and returns.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
    }

    /** The day wheel offers the shown month's days, cut to the span's first and last day. */
    private static void assertDaysOfShownMonth(BaseDateActivity a, Calendar start, Calendar end) {
        // Rebuilds the shown year-month from the year and month wheel texts after removing their
        // unit characters.
        YearMonth shown = YearMonth.of(Integer.parseInt(text(a, 0).replace("年", "")), Integer.parseInt(text(a, 1).replace("月", "")));
        boolean first = shown.equals(YearMonth.of(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1));
        boolean last = shown.equals(YearMonth.of(end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1));
        // The first item is the start day only in the span's first month, otherwise day 1; the
        // last item is the end day only in the span's last month, otherwise the month's length.
        assertEquals((first ? start.get(Calendar.DAY_OF_MONTH) : 1) + "日", item(a, 2, 0));
        assertEquals((last ? end.get(Calendar.DAY_OF_MONTH) : shown.lengthOfMonth()) + "日", item(a, 2, count(a, 2) - 1));
    }

    @Test
    public void normalPresetsRerangesDaysAndReturnsDate() {
        Calendar today = fromToday(0);
        NormalDateActivity a = open(NormalDateActivity.class, new Intent());
        // With no extras the general screen presets today.
        assertEquals(ymd(today), text(a, 0).replace("年", "-") + text(a, 1).replace("月", "-") + text(a, 2).replace("日", ""));

        a = open(NormalDateActivity.class, new Intent().putExtra("date_time", "2023-02-10"));
        // By default the year wheel starts at 1900.
        assertEquals("1900年", item(a, 0, 0));
        assertEquals("2023年2月10日", text(a, 0) + text(a, 1) + text(a, 2));
        // Trace: February 2023 has 28 days; year 2024 gives 29; month index 2, March, gives 31;
        // day 31 is chosen. April then gives 30, and back in February 29, and the result is
        // 2024-02-29, so the chosen day is pulled back to the month's last day.
        assertEquals(28, count(a, 2));
        turn(a.mWvs[0], 2024 - 1900);
        assertEquals(29, count(a, 2));
        turn(a.mWvs[1], 2);
        assertEquals(31, count(a, 2));
        turn(a.mWvs[2], 30);
        turn(a.mWvs[1], 3);
        assertEquals(30, count(a, 2));
        turn(a.mWvs[1], 1);
        assertEquals(29, count(a, 2));
        assertEquals("2024-02-29", confirm(a));
    }

    @Test
    public void normalRefusesDatesOnTheWrongSideOfTodayAndKeepsDateYearLowest() {
        String tomorrow = day(fromToday(1));
        NormalDateActivity a = open(NormalDateActivity.class, new Intent().putExtra("date_time", tomorrow));
        // By default a future date is refused: confirm shows a toast and the screen stays open.
        assertNull(confirm(a));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("选择日期不能超过"));

        // With date_before false the rule flips: today is refused and tomorrow accepted. Each use
        // copies `after` into a new intent, so the date_time extras do not leak between opens.
        Intent after = new Intent().putExtra("date_before", false);
        a = open(NormalDateActivity.class, new Intent(after).putExtra("date_time", day(fromToday(0))));
        assertNull(confirm(a));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("选择日期不能在"));
        a = open(NormalDateActivity.class, new Intent(after).putExtra("date_time", tomorrow));
        assertEquals(tomorrow, confirm(a));

        // date_year 2000 makes 2000 the first year; the 1990 preset moves to 2000 and keeps its
        // month and day.
        a = open(NormalDateActivity.class, new Intent().putExtra("date_year", 2000).putExtra("date_time", "1990-05-06"));
        assertEquals("2000年", item(a, 0, 0));
        assertEquals("2000-05-06", confirm(a));
        // the lowest year does not carry over to the next screen
        assertEquals("1900年", item(open(NormalDateActivity.class, new Intent()), 0, 0));
    }

    @Test
    public void bookOffersFiveWheelsFromTomorrowOverSixDays() {
        // By default the booking span runs from tomorrow to seven days from today.
        Calendar start = fromToday(1);
        Calendar end = fromToday(7);
        BookDateActivity a = open(BookDateActivity.class, new Intent());
        assertEquals(5, a.mWvs.length);
        assertEquals(ymd(start), text(a, 0).replace("年", "-") + text(a, 1).replace("月", "-") + text(a, 2).replace("日", ""));
        // Hours run from 9 to 16, and minutes from 0 in steps of 10, six items, ending at 50.
        assertEquals("9时", item(a, 3, 0));
        assertEquals("16时", item(a, 3, count(a, 3) - 1));
        assertEquals("0分 50分 6", item(a, 4, 0) + " " + item(a, 4, 5) + " " + count(a, 4));

        // The last item of each date wheel gives the span's last day; hour index 7 is 16 and
        // minute index 3 is 30.
        turn(a.mWvs[0], count(a, 0) - 1);
        turn(a.mWvs[1], count(a, 1) - 1);
        turn(a.mWvs[2], count(a, 2) - 1);
        turn(a.mWvs[3], 7);
        turn(a.mWvs[4], 3);
        assertEquals(ymd(end) + " 16:30", confirm(a));
    }

    @Test
    public void bookSpansGiveThreeWheelsAndADateWithoutTime() {
        Calendar start = fromToday(1);
        int y = start.get(Calendar.YEAR);
        // date_day limits the span to days and drops the time wheels; confirming at once returns
        // the start day with no time.
        BookDateActivity a = open(BookDateActivity.class, new Intent().putExtra("date_day", 3));
        assertEquals(3, a.mWvs.length);
        assertEquals(ymd(start), confirm(a));

        Calendar end = fromToday(1);
        end.add(Calendar.MONTH, 2);
        // date_month 2 ends the span two months after tomorrow, so the year wheel runs from the
        // start year up to the end year, inclusive.
        a = open(BookDateActivity.class, new Intent().putExtra("date_month", 2));
        assertEquals(end.get(Calendar.YEAR) + "年", item(a, 0, count(a, 0) - 1));
        assertEquals(end.get(Calendar.YEAR) - y + 1, count(a, 0));

        // date_year 8 spans eight years, so index 8 is the start year plus 8.
        a = open(BookDateActivity.class, new Intent().putExtra("date_year", 8));
        assertEquals(3, a.mWvs.length);
        assertEquals((y + 8) + "年", item(a, 0, 8));
        GregorianCalendar g = new GregorianCalendar();
        // k is the first offset from 2 whose leap status differs from year y+1's; the next leap
        // year is at most four years on, so k stays inside the eight-year span.
        int k = 2;
        while (g.isLeapYear(y + k) == g.isLeapYear(y + 1)) {
            k++;
        }
        turn(a.mWvs[0], k);
        // A year other than the start year offers all twelve months, so index 1 is February; the
        // day stays on its first item, giving "-2-1".
        turn(a.mWvs[1], 1);
        assertEquals(g.isLeapYear(y + k) ? 29 : 28, count(a, 2));
        assertEquals((y + k) + "-2-1", confirm(a));

        // a turn of the year re-ranges the days for the month then shown
        end = fromToday(1);
        end.add(Calendar.YEAR, 1);
        // One-year span: the last month of the start year is shown, then the year turns to the end
        // year, and the day wheel must be re-ranged for whatever month is then shown.
        a = open(BookDateActivity.class, new Intent().putExtra("date_year", 1));
        turn(a.mWvs[1], count(a, 1) - 1);
        turn(a.mWvs[0], 1);
        assertDaysOfShownMonth(a, start, end);
        end.add(Calendar.YEAR, 1);
        a = open(BookDateActivity.class, new Intent().putExtra("date_year", 2));
        turn(a.mWvs[0], 1);
        // Over a two-year span a late month is picked in the full middle year, then the year turns
        // back to the start year, where the month range differs; the days are checked against the
        // month the wheels then show.
        turn(a.mWvs[1], Math.min(12 - start.get(Calendar.MONTH), 11));
        turn(a.mWvs[0], 0);
        assertDaysOfShownMonth(a, start, end);

        // a span before the given date offers its first month's own days
        a = open(BookDateActivity.class, new Intent().putExtra("date_before", true).putExtra("date_month", 3)
                .putExtra("date_time", "2026-12-28 10:00"));
        // With date_before and date_month 3 the span ends at the given date and starts three
        // months earlier, in September. The last day item is 30, September's own length, not a day
        // cut to the 28th.
        turn(a.mWvs[2], count(a, 2) - 1);
        assertEquals("2026-9-30", confirm(a));
    }

    @Test
    public void bookWithStartTimeBeginsAtNextTenMinuteSlotOfNextDay() {
        BookDateActivity a = open(BookDateActivity.class, new Intent().putExtra("date_time", "2030-03-10 14:23"));
        // The booking begins the day after date_time, with the minutes raised to the next
        // ten-minute slot: 14:23 becomes 14:30 on the 11th.
        assertEquals("2030年3月11日14时30分", text(a, 0) + text(a, 1) + text(a, 2) + text(a, 3) + text(a, 4));
        // With date_time given the span runs from the 11th to the 16th.
        assertEquals("16日", item(a, 2, count(a, 2) - 1));
        assertEquals("2030-3-11 14:30", confirm(a));
        // the last day of a month keeps its own day
        a = open(BookDateActivity.class, new Intent().putExtra("date_time", "2030-04-29 10:00"));
        // Minutes come out unpadded, so ten o'clock reads "10:0".
        assertEquals("2030-4-30 10:0", confirm(a));
        // past 16:50 the wheels roll over to 9:00 of the next day, here the next month
        a = open(BookDateActivity.class, new Intent().putExtra("date_time", "2030-04-29 16:55"));
        // Trace: the 29th moves to the 30th, and 16:55 is past the last slot, so the start moves
        // one day more, to 1 May at 9:00.
        assertEquals("2030-5-1 9:0", confirm(a));
    }

    @Test
    public void backFinishesWithoutResult() {
        Activity[] screens = {open(NormalDateActivity.class, new Intent()), open(BookDateActivity.class, new Intent())};
        // The general screen is closed with its cancel button and the booking screen with back;
        // both must end with RESULT_CANCELED and no result intent.
        screens[0].findViewById(R.id.date_cancel).performClick();
        screens[1].onBackPressed();
        for (Activity a : screens) {
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
            assertNull(shadowOf(a).getResultIntent());
        }
    }
}

/*
 * Robolectric tests for several framework helpers: date parsing, comparing, shifting and day
 * counting; picking a media type from a path or URL; the status bar the base activity sets up; and
 * a JSON wrapper that falls back to defaults where plain JSON would throw. Each test builds its
 * own inputs and shares no state with the others.
 */
package com.syrovio.framework.utils;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syrovio.framework.datatype.json.SafeJson;
import com.syrovio.framework.media.MediaType;
import com.syrovio.framework.view.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void dateUtilsCompareShiftAndCount() throws Exception {
        String now = DateUtils.getCurrentDate();
        // parse throws ParseException when the text does not match this minute-precision pattern,
        // and the throws clause turns that into a test failure.
        assertNotNull(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(now));
        // getCompareDate accepts a date-only string on either side and compares by day.
        assertEquals(1, DateUtils.getCompareDate("2024-01-02", "2024-01-01"));
        assertEquals(-1, DateUtils.getCompareDate("2024-01-01 23:00", "2024-01-02"));
        // Two times on the same day compare equal, so the time of day is ignored.
        assertEquals(0, DateUtils.getCompareDate("2024-01-01 08:00", "2024-01-01 20:00"));
        // Text that cannot be parsed gives 0 rather than an exception.
        assertEquals(0, DateUtils.getCompareDate("bad", "2024-01-01"));
        assertEquals(2, DateUtils.getDateType("2024-02-10", "MM"));
        // The literal text "null" falls back to today, so the year read back is the current one.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), DateUtils.getDateType("null", "yyyy"));
        SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Judging by the expected results, the third argument picks the unit (0 day, 1 month, 2
        // year) and the boolean steps backwards. Here two days after 2024-02-28 pass the leap day
        // and land on March 1.
        assertEquals("2024-03-01 10:00", minutes.format(DateUtils.getAcrossDate("2024-02-28 10:00", 2, 0, false).getTime()));
        // a month or year shift keeps the day inside the month it lands in
        assertEquals("2024-02-29 09:00", minutes.format(DateUtils.getAcrossDate("2024-03-31 09:00", 1, 1, true).getTime()));
        // One year after 2024-02-29 gives 2025-02-28, because 2025 has no 29 February.
        assertEquals("2025-02-28 00:00", minutes.format(DateUtils.getAcrossDate("2024-02-29 00:00", 1, 2, false).getTime()));
        // getDaysCount takes a full date or a year-month: 2024 is a leap year, so 29; 2023 gives
        // 28.
        assertEquals(29, DateUtils.getDaysCount("2024-02-10"));
        assertEquals(28, DateUtils.getDaysCount("2023-02"));
        assertEquals(31, DateUtils.getDaysCount("2023-12-01"));

        // getTimeTemplate takes seconds since the epoch, hence the division by 1000.
        long unix = System.currentTimeMillis() / 1000;
        // Ten extra seconds keep the gap just past five minutes, so the expected text does not
        // depend on when in the second the test runs.
        assertEquals("5分钟前", DateUtils.getTimeTemplate(unix - 5 * 60 - 10));
        // The check runs only from 02:00, so a moment one hour and ten seconds back is still on
        // the same calendar day.
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 2) {
            assertEquals("1小时前", DateUtils.getTimeTemplate(unix - 3600 - 10));
        }
    }

    @Test
    public void mediaTypeFirstMatchingName() {
        // getMediaType returns a value whose getType gives the broad category; a .jpg URL falls in
        // the image category.
        assertEquals(MediaType.IMAGE_1, MediaType.getMediaType("http://h/a.jpg").getType());
        // An .rmvb path maps to its own constant, compared directly rather than through getType.
        assertEquals(MediaType.VI_RMVB, MediaType.getMediaType("/sd/v.rmvb"));
        assertEquals(MediaType.VIDEO_2, MediaType.getMediaType("/sd/v.mp4").getType());
        // An https URL with no file extension is classed as HTML.
        assertEquals(MediaType.HTML_3, MediaType.getMediaType("https://h/page").getType());
        // A bare name with no scheme or extension falls to OTHER_TEXT.
        assertEquals(MediaType.OTHER_TEXT, MediaType.getMediaType("note"));
    }

    @Test
    public void statusBarColouredWhenScreenStarts() {
        // setup() runs create, start and resume, so whatever the activity does to the window at
        // startup has already happened.
        Window window = Robolectric.buildActivity(BaseActivity.class).setup().get().getWindow();
        assertEquals(Color.WHITE, window.getStatusBarColor());
        // The light-status-bar flag asks for dark icons, which stay readable on the white bar.
        assertTrue((window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
    }

    @Test
    public void safeJsonFallsBackInsteadOfThrowing() throws Exception {
        // Key "s" holds a string, "o" an object and "arr" an array, so each getter below is tried
        // on a mismatched or missing key.
        SafeJson json = new SafeJson("{\"s\":\"x\",\"o\":{\"b\":1},\"arr\":[1]}");
        // Numeric and boolean getters return 0 or false for a string value or a missing key.
        assertEquals(0, json.getInt("s"));
        assertEquals(0L, json.getLong("missing"));
        assertEquals(0.0, json.getDouble("s"), 0);
        assertFalse(json.getBoolean("s"));
        // Both string getters give "" for a missing key, never null.
        assertEquals("", json.getString("missing"));
        assertEquals("", json.optString("missing"));
        // get and getJSONObject return null for a missing key or a value of the wrong type.
        assertNull(json.get("missing"));
        assertNull(json.getJSONObject("s"));
        // Asking for an array where an object is stored gives an empty array.
        assertEquals(0, json.getJSONArray("o").length());
        // Appending to the returned array leaves the stored one at length 1, so the test expects
        // getJSONArray to hand out an array detached from the stored one.
        json.getJSONArray("arr").put(2);
        assertEquals(1, json.getJSONArray("arr").length());
        assertEquals(1, json.optBaseJSONObject("o").getInt("b"));
        // A missing object gives an empty wrapper instead of null, so calls can be chained.
        assertEquals(0, json.optBaseJSONObject("missing").length());
        // org.json rejects NaN; put reports this by returning null instead of throwing.
        assertNull(json.put("nan", Double.NaN));
        // A successful put returns the same wrapper, which allows chaining.
        assertSame(json, json.put("ok", 1));
    }
}

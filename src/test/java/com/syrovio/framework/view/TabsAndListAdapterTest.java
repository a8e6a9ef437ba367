/*
 * Robolectric tests for a tab-strip pager fragment and a list adapter base class. Tabs builds its
 * layout in code with the strip and pager ids, then hands it to initPager and initData. The first
 * test checks the titles, that the selected tab uses the larger text size, and that swiping the
 * pager and tapping a tab keep strip and pager in step. Rows binds two-line list rows and
 * registers child and item click handlers. The second test checks what each handler receives and
 * that a repeat tap is dropped until 500 ms of looper time pass.
 */
package com.syrovio.framework.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.syrovio.framework.R;
import com.syrovio.framework.view.adapter.WHAdapter;
import com.syrovio.framework.view.fragment.ScrollPagerFragment;
import com.syrovio.framework.view.listener.IAdapterListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabsAndListAdapterTest {

    /**
     * Public and static with an implicit no-argument constructor, as the FragmentManager needs in
     * order to recreate fragments by reflection.
     */
    public static class Tabs extends ScrollPagerFragment {
        /**
         * One empty fragment per title, matched by index; it is kept in a field so the test can
         * check which page is resumed.
         */
        final List<Fragment> pages = Arrays.<Fragment>asList(new Fragment(), new Fragment(), new Fragment());

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // Both views get their ids before initPager(root) runs; the test later finds them by
            // the same ids.
            LinearLayout root = new LinearLayout(getContext());
            root.setOrientation(LinearLayout.VERTICAL);
            View tabs = new com.syrovio.framework.view.widget.PagerSlidingTabStrip(getContext());
            tabs.setId(R.id.psts_tabs);
            // -1 is MATCH_PARENT: the strip spans the width at 120 px high, and the pager below
            // takes the rest.
            root.addView(tabs, -1, 120);
            View pager = new ViewPager(getContext());
            pager.setId(R.id.psts_pagers);
            root.addView(pager, -1, -1);
            initPager(root);
            initData(Arrays.asList("One", "Two", "Three"), pages);
            return root;
        }

        /**
         * Left empty; the tests tap the strip's own tab views, not this handler.
         */
        @Override
        public void onClick(View v) {
        }
    }

    static class Rows extends WHAdapter<String> {
        Rows(Activity a) {
            super(a);
        }

        @Override
        protected int getLayoutId() {
            // The platform two-line layout, which provides text1 and text2; only text1 is bound.
            return android.R.layout.simple_list_item_2;
        }

        @Override
        protected void bindView(int position, String data) {
            // getElement looks up a view inside the row being bound.
            TextView text = getElement(android.R.id.text1);
            text.setText(data);
            // The child handler is tied to the title view alone, while the item handler is tied to
            // the whole row (convertView) along with its position.
            setOnChildClickListener(text, data);
            setOnItemClickListener(convertView, position, data);
        }
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as posted layout and fragment work, so
        // the asserts see a settled UI.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsShowTitlesTapSelectsPageAndEnlargesTextSwipeMovesSelection() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Tabs tabs = new Tabs();
        // commitNow attaches the fragment at once, so getView() is non-null on the next lines.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
        idle();
        // The strip's first child is the container that holds one TextView per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) tabs.getView().findViewById(R.id.psts_tabs)).getChildAt(0);
        ViewPager pager = tabs.getView().findViewById(R.id.psts_pagers);
        // Both sizes are read as pixels because TextView.getTextSize reports pixels.
        float small = activity.getResources().getDimensionPixelSize(R.dimen.text_16);
        float large = activity.getResources().getDimensionPixelSize(R.dimen.text_20);
        assertEquals(3, strip.getChildCount());
        String[] titles = {"One", "Two", "Three"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) strip.getChildAt(i)).getText().toString());
        }
        // At start the first tab is selected and shown at the larger size.
        assertEquals(large, ((TextView) strip.getChildAt(0)).getTextSize(), 0.1);

        // A fake drag 60% of the width to the left passes the halfway point, so the pager settles
        // on the next page, index 1.
        assertTrue(pager.beginFakeDrag());
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        idle();
        assertEquals(1, pager.getCurrentItem());
        // The strip follows the swipe: tab 1 grows and tab 0 shrinks back.
        assertEquals(large, ((TextView) strip.getChildAt(1)).getTextSize(), 0.1);
        assertEquals(small, ((TextView) strip.getChildAt(0)).getTextSize(), 0.1);

        // Tapping the third tab jumps straight to page 2, skipping page 1.
        strip.getChildAt(2).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        // Only the page being shown is expected to be resumed; the page left behind is not.
        assertTrue(tabs.pages.get(2).isResumed());
        assertFalse(tabs.pages.get(1).isResumed());
        assertEquals(large, ((TextView) strip.getChildAt(2)).getTextSize(), 0.1);
        assertEquals(small, ((TextView) strip.getChildAt(1)).getTextSize(), 0.1);
    }

    @Test
    public void listAdapterHandsChildAndItemDataAndDropsSecondTapInWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The list is not on screen until setContentView, so no rows exist before the idle below.
        ListView list = new ListView(activity);
        Rows rows = new Rows(activity);
        rows.setData(Arrays.asList("a", "b"));
        final List<Object> got = new ArrayList<>();
        // This overload registers the adapter-wide handler; the two-argument call in bindView ties
        // a view to its data.
        rows.setOnChildClickListener(new IAdapterListener.IOnChildClickListener<String>() {
            @Override
            public void onChildClickListener(String data) {
                got.add("child " + data);
            }
        });
        rows.setItemClickListener(new IAdapterListener.IOnItemClickListener<Integer, String>() {
            @Override
            public void onItemClickListener(Integer position, String... target) {
                // The target varargs arrive as an array, so Arrays.toString prints "[b]".
                got.add("item " + position + " " + Arrays.toString(target));
            }
        });
        list.setAdapter(rows);
        activity.setContentView(list);
        idle();
        // Both rows fit on screen, so child 1 is the row bound to "b".
        View row = list.getChildAt(1);
        View text = row.findViewById(android.R.id.text1);
        assertEquals("b", ((TextView) text).getText().toString());

        // Two taps on each view in quick succession record one entry each: the second tap inside
        // the window is dropped.
        text.performClick();
        text.performClick();
        row.performClick();
        row.performClick();
        // The child handler receives the data; the item handler receives the position 1 and the
        // data.
        assertEquals(Arrays.asList("child b", "item 1 [b]"), got);

        // Moving the looper clock on by 500 ms ends the window, so one more tap on each view is
        // recorded again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        text.performClick();
        row.performClick();
        assertEquals(Arrays.asList("child b", "item 1 [b]", "child b", "item 1 [b]"), got);
    }
}

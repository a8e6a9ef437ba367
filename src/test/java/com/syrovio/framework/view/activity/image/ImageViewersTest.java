/*
 * Robolectric tests drive the framework's image screens through real touches, clicks, recreation
 * and back presses: the viewer pager, its video pages, the choosing mode, the long-press menu for
 * local and remote images, the delete screen and the clip screen. Input goes into the app's
 * transfer cache or into Intent extras. Results are read back from the result Intent, broadcasts,
 * toasts, the cache and written files. Test images are generated PNGs with known colours, so
 * pixels in output files can be checked. All helpers share the paused main looper: idle advances
 * its clock, and waitFor also sleeps so work on other threads can finish.
 */
package com.syrovio.framework.view.activity.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi;
import com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi;
import com.bumptech.glide.Glide;
import com.syrovio.framework.R;
import com.syrovio.framework.application.AppProxyFactory;
import com.syrovio.framework.application.FrameworkApplication;
import com.syrovio.framework.core.ITransferCache;
import com.syrovio.framework.view.fragment.ImageDetailFragment;
import com.syrovio.framework.widget.clipphotoview.ClipPhotoLayout;
import com.syrovio.framework.widget.multiphotopicker.model.ImageItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * Native graphics gives bitmaps real pixels, which the colour checks on saved and clipped files
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewersTest {

    @After
    public void tearDown() {
        // The filter flag is static and one test turns it on, so it is reset here to keep the
        // filter entry hidden in later tests; Glide is torn down so its singleton does not carry
        // loads between tests.
        FrameworkApplication.setHasFilter(false);
        Glide.tearDown();
    }

    @Test
    public void viewShowsTheGivenPageAndTapFinishesWithPosition() throws Exception {
        // The URLs travel through the transfer cache while the position is an extra; the indicator
        // is one-based, so position 1 of 3 reads "2/3".
        cache().putTransferData("key_intent_urls", new String[]{png("a"), png("b"), png("c")});
        ImageViewActivity a = start(ImageViewActivity.class, new Intent().putExtra("key_intent_position", 1));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("2/3", text(a, R.id.indicator));

        View photo = photo(a, 1);
        touch(photo, MotionEvent.ACTION_DOWN);
        touch(photo, MotionEvent.ACTION_UP);
        // Idling past the double-tap timeout confirms the down-up pair as a single tap rather than
        // the first half of a double tap.
        idle(ViewConfiguration.getDoubleTapTimeout() + 100);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("key_intent_position", -1));
    }

    @Test
    public void videoPlaysOnlyOnTheShownPage() {
        // Paths ending in .mp4 make each page host a VideoView instead of a photo.
        cache().putTransferData("key_intent_urls", new String[]{"/sd/a.mp4", "/sd/b.mp4"});
        ActivityController<ImageViewActivity> c = build(ImageViewActivity.class, new Intent());
        ((ViewPager) c.get().findViewById(R.id.pager)).setCurrentItem(1);
        // Pausing and resuming after moving to page 1 makes each page re-check whether it is the
        // shown one.
        c.pause().resume();
        int[] states = new int[2];
        // States are stored by each fragment's position argument, so the result does not depend on
        // the order the fragment manager returns them in.
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            VideoView video = f.getView().findViewById(R.id.video_view);
            states[f.getArguments().getInt("key_intent_position")] = shadowOf(video).getCurrentVideoState();
        }
        assertEquals(ShadowVideoView.PAUSE, states[0]);
        assertEquals(ShadowVideoView.RESUME, states[1]);
    }

    @Test
    public void chooseNumbersRefusesPastAllowanceRenumbersAndAddReturnsChosen() throws Exception {
        List<ImageItem> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ImageItem item = new ImageItem();
            item.sourcePath = png("p" + i);
            item.index = i;
            items.add(item);
        }
        cache().putTransferData("image_list", items);
        cache().putTransferData("image_chosen_list", new ArrayList<ImageItem>());
        // Action 1 opens the choosing mode, with both the allowance and the maximum set to 2.
        ActivityController<ImageViewActivity> c = build(ImageViewActivity.class, new Intent().putExtra("key_intent_action", 1)
                .putExtra("can_add_image_size", 2).putExtra("max_add_image_size", 2));
        ImageViewActivity a = c.get();
        ViewPager pager = a.findViewById(R.id.pager);
        TextView num = a.findViewById(R.id.tv_num);
        // The first choice, on page 0, is numbered "1" and marks the number view selected.
        num.performClick();
        assertEquals("1", num.getText().toString());
        assertTrue(num.isSelected());
        pager.setCurrentItem(2);
        // Page 2 becomes choice number 2, which uses up the allowance.
        num.performClick();
        // a recreated screen keeps the page, the choices and the allowance
        a = c.recreate().get();
        pager = a.findViewById(R.id.pager);
        num = a.findViewById(R.id.tv_num);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("2", num.getText().toString());
        assertEquals("添加(2)", text(a, R.id.btn_add));

        pager.setCurrentItem(1);
        // A third choice is refused with the maximum-count toast, and item 1 stays unselected.
        num.performClick();
        assertTrue(ShadowToast.showedToast("最多只能选择2张图片"));
        assertFalse(items.get(1).isSelected);

        pager.setCurrentItem(0);
        // Unchoosing item 0 clears its number and renumbers item 2 from 2 to 1, so the add button
        // drops to 1.
        num.performClick();
        assertEquals("", num.getText().toString());
        assertEquals(1, items.get(2).mSelectIndex);
        assertEquals("添加(1)", text(a, R.id.btn_add));

        pager.setCurrentItem(1);
        // Add is pressed on page 1, which was never chosen, yet the result lists item 2 and then
        // item 1, and the returned allowance is 0.
        a.findViewById(R.id.btn_add).performClick();
        Intent result = shadowOf(a).getResultIntent();
        assertTrue(a.isFinishing());
        assertTrue(result.getBooleanExtra("activity_finish", false));
        assertEquals(Arrays.asList(items.get(2).sourcePath, items.get(1).sourcePath), result.getSerializableExtra("image_list"));
        assertEquals(0, result.getIntExtra("can_add_image_size", -1));
        // Finishing leaves both lists in the cache; removing them here checks their sizes and
        // empties the cache for later tests.
        assertEquals(3, ((List<?>) cache().removeTransferData("image_list")).size());
        assertEquals(2, ((List<?>) cache().removeTransferData("image_chosen_list")).size());
    }

    @Test
    public void longPressOnLocalImageFiltersSharesAndDeletes() throws Exception {
        String doomed = png("d");
        cache().putTransferData("key_intent_urls", new String[]{png("k"), doomed});
        ImageViewActivity a = start(ImageViewActivity.class, new Intent());
        // For a local file with the filter flag off, save and filter are hidden while share and
        // delete are shown.
        View menu = longPress(photo(a, 0));
        assertEquals(View.GONE, menu.findViewById(R.id.tv_save).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.tv_filter).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_share).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_delete).getVisibility());

        FrameworkApplication.setHasFilter(true);
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        menu = longPress(photo(a, 1));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_filter).getVisibility());
        // The menu opens the filter screen through ARouter, so the route must exist before the
        // click.
        routeFilterScreen();
        menu.findViewById(R.id.tv_filter).performClick();
        Intent filter = shadowOf(a).getNextStartedActivity();
        assertEquals(FilterScreen.class.getName(), filter.getComponent().getClassName());
        // The filter screen receives the current page's path, and the viewer stays open.
        assertEquals(doomed, filter.getStringExtra("intent_url"));
        assertFalse(a.isFinishing());

        menu.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Share wraps the image intent in a chooser; the stream Uri comes from the app's file
        // provider.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.syrovio.framework.fileprovider", uri.getAuthority());
        // Reading one byte through the content resolver shows the provider really serves the file.
        assertTrue(a.getContentResolver().openInputStream(uri).read() >= 0);

        // Delete removes the file, shows a toast, broadcasts the file's Uri and finishes with
        // operation 3 and the deleted page's position.
        menu.findViewById(R.id.tv_delete).performClick();
        assertFalse(new File(doomed).exists());
        assertTrue(ShadowToast.showedToast("已删除"));
        assertEquals(Uri.fromFile(new File(doomed)), lastBroadcast().getData());
        assertTrue(a.isFinishing());
        assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("key_intent_operate", -1));
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("key_intent_position", -1));
    }

    /** The app's filter screen, routed under the README's "/main/activity/filter". */
    public static class FilterScreen extends Activity {
    }

    /**
     * Does what ARouter's init does on a phone from the APK's dex files, which Robolectric has
     * not: loads arouter-api's own route index and its interceptor service, then adds the app's route.
     */
    private static void routeFilterScreen() throws Exception {
        // Warehouse holds ARouter's route and provider indexes as static fields and is reached by
        // reflection.
        Class<?> warehouse = Class.forName("com.alibaba.android.arouter.core.Warehouse");
        new ARouter$$Root$$arouterapi().loadInto(ReflectionHelpers.getStaticField(warehouse, "groupsIndex"));
        new ARouter$$Providers$$arouterapi().loadInto(ReflectionHelpers.getStaticField(warehouse, "providersIndex"));
        ReflectionHelpers.callStaticMethod(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "afterInit");
        // The route is built with type ACTIVITY in group "main", the first segment of its path,
        // with priority -1 and extra 0.
        assertTrue(ARouter.getInstance().addRouteGroup(routes -> routes.put("/main/activity/filter",
                RouteMeta.build(RouteType.ACTIVITY, FilterScreen.class, "/main/activity/filter", "main", -1, 0))));
    }

    @Test
    public void longPressOnRemoteImageSavesItToGallery() throws Exception {
        // One response is enqueued, so the server answers a single request with a green PNG.
        MockWebServer server = new MockWebServer();
        Buffer body = new Buffer();
        body.write(pngBytes(0xFF00AA00));
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(body));
        // Port 0 on loopback lets the system pick a free port.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        try {
            cache().putTransferData("key_intent_urls", new String[]{server.url("/x.png").toString()});
            ImageViewActivity a = start(ImageViewActivity.class, new Intent());
            View menu = longPress(photo(a, 0));
            // For a remote URL, share and delete are hidden, leaving save.
            assertEquals(View.GONE, menu.findViewById(R.id.tv_share).getVisibility());
            assertEquals(View.GONE, menu.findViewById(R.id.tv_delete).getVisibility());
            menu.findViewById(R.id.tv_save).performClick();
            // Saving is asynchronous; the test waits until some broadcast has been sent.
            waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
            File saved = new File(lastBroadcast().getData().getPath());
            assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
            // Masking with 0x808080 keeps only the top bit of each channel, which tolerates small
            // colour shifts: 0x00AA00 & 0x808080 = 0x008000, so the pixel reads as green.
            assertEquals(0x008000, ImageIO.read(saved).getRGB(3, 3) & 0x808080);
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void deleteScreenDropsCurrentAndBackReturnsTheRest() {
        // Unlike the viewer, the delete screen takes its URLs from the Intent.
        ActivityController<ImageDeleteActivity> c = build(ImageDeleteActivity.class, new Intent()
                .putExtra("key_intent_urls", new String[]{"a", "b", "c", "d"}).putExtra("key_intent_position", 1));
        ImageDeleteActivity a = c.get();
        assertEquals("2/4", text(a, R.id.indicator));
        // The delete button is found by its label text.
        click(a, "删除");
        // a recreated screen keeps the page and the removal
        a = c.recreate().get();
        // Removing "b" at index 1 leaves three images and keeps index 1, now "c", so the indicator
        // reads "2/3".
        assertEquals("2/3", text(a, R.id.indicator));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Arrays.asList("a", "c", "d"), shadowOf(a).getResultIntent().getSerializableExtra("image_list"));

        // Deleting the only image finishes the screen at once with an empty list.
        a = start(ImageDeleteActivity.class, new Intent().putExtra("key_intent_urls", new String[]{"a"}));
        click(a, "删除");
        assertTrue(a.isFinishing());
        assertEquals(new ArrayList<>(), shadowOf(a).getResultIntent().getSerializableExtra("image_list"));
    }

    @Test
    public void clipConfirmReturnsFileWithThePartInsideTheFrame() throws Exception {
        // The source is red on its left half and blue on its right.
        String src = png("clip");
        ImageClipActivity a = start(ImageClipActivity.class, new Intent()
                .putExtra("key_intent_url", src).putExtra("key_clip_type", 0));
        ImageView photo = ((ClipPhotoLayout) a.findViewById(R.id.clip_layout)).getmPhotoView();
        // The photo loads asynchronously, so confirming before a bitmap is shown would clip
        // nothing.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        a.findViewById(R.id.tv_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        File out = new File(shadowOf(a).getResultIntent().getStringExtra("key_intent_url"));
        // The clip is written to a new file; the source is left in place.
        assertFalse(out.getPath().equals(src));
        BufferedImage clip = ImageIO.read(out);
        // The frame side is four fifths of the view's shorter side, e.g. a 100x160 view gives (100
        // * 4) / 5 = 80 pixels.
        int side = Math.min(photo.getWidth(), photo.getHeight()) * 4 / 5;
        assertEquals(side, clip.getWidth());
        assertEquals(side, clip.getHeight());
        // Red two pixels in from the left and blue three pixels in from the right, both at
        // mid-height, show the crop keeps the halves in order.
        assertEquals(0x800000, clip.getRGB(2, side / 2) & 0x808080);
        assertEquals(0x000080, clip.getRGB(side - 3, side / 2) & 0x808080);
    }

    private static ITransferCache cache() {
        return AppProxyFactory.getProxy().getTransferCache();
    }

    private static <T extends FragmentActivity> ActivityController<T> build(Class<T> c, Intent intent) {
        // setClass fills in the component Robolectric needs, and setup runs the activity up to
        // resumed and visible.
        return Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup();
    }

    private static <T extends FragmentActivity> T start(Class<T> c, Intent intent) {
        T a = build(c, intent).get();
        // 100 ms of idle lets work posted during setup, such as page loading, run.
        idle(100);
        return a;
    }

    private static void idle(long ms) {
        // idleFor moves the paused main looper's clock forward and runs every task that becomes
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 20 ms idle plus 20 ms real sleep: idle runs main-thread callbacks,
        // and sleep gives loader threads time, for about 12 seconds at most.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle(20);
            Thread.sleep(20);
        }
        // If the condition never held, this fails the test instead of letting it go on with no
        // image.
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first match is clicked; with no match, get throws.
        found.get(0).performClick();
    }

    /** The loaded photo of the detail page at that position. */
    private static ImageView photo(FragmentActivity a, int position) throws InterruptedException {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImageDetailFragment && f.getArguments().getInt("key_intent_position") == position) {
                ImageView v = f.getView().findViewById(R.id.iv_image);
                // The extra idle after the bitmap appears lets the view finish setup before it is
                // touched.
                waitFor(() -> v.getDrawable() instanceof BitmapDrawable);
                idle(100);
                return v;
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        // The event sits at the view's centre with equal down and event times, so a matching down
        // and up count as one gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    private static View longPress(View photo) {
        touch(photo, MotionEvent.ACTION_DOWN);
        // Holding past the long-press timeout fires the long press; the cancel then ends the
        // gesture without a tap.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        touch(photo, MotionEvent.ACTION_CANCEL);
        // The menu is the most recently shown popup window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast is last; an empty list makes get throw.
        return sent.get(sent.size() - 1);
    }

    /** A 60x60 png, red left half and blue right half (or one colour), in the app's files dir. */
    private static String png(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
        // Colour 0 makes pngBytes draw the red and blue halves.
        java.nio.file.Files.write(f.toPath(), pngBytes(0));
        return f.getPath();
    }

    private static byte[] pngBytes(int colour) throws Exception {
        BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 60; y++) {
                // Columns 0 to 29 are red and 30 to 59 blue; a non-zero colour fills the whole
                // image, and TYPE_INT_RGB ignores its alpha byte.
                img.setRGB(x, y, colour != 0 ? colour : x < 30 ? 0xFF0000 : 0x0000FF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}

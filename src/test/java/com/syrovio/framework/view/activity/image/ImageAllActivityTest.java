/*
 * Robolectric tests for the image grid picker. Before each test a fresh in-memory SQLite database
 * is served by a stub MediaStore provider. add() creates an empty file in a temporary folder and
 * inserts its row with a falling date_modified. start() turns key/value pairs into extras and
 * launches the activity on screen, and small helpers find grid cells, their number badges and
 * popups. The tests cover numbered multi-choice with its allowance, round trips through the
 * viewer, single choice and clipping, the folder popup, path and media filters, delete
 * confirmation and the camera result.
 */
package com.syrovio.framework.view.activity.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syrovio.framework.R;
import com.syrovio.framework.application.AppProxyFactory;
import com.syrovio.framework.widget.multiphotopicker.model.ImageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAllActivityTest {
    private static final String TYPE = ImageAllActivity.KEY_PHOTO_DISPLAY_TYPE;
    private static final String PATH = ImageAllActivity.KEY_PHOTO_DISPLAY_PATH;
    private static final String MEDIA = ImageAllActivity.KEY_MEDIA_DISPLAY_TYPE;
    /**
     * Static because Robolectric creates the provider itself, and the provider can only reach the
     * database through this field; setUp replaces it before each test.
     */
    private static SQLiteDatabase sDb;
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();
    private ImageAllActivity mActivity;
    private ActivityController<ImageAllActivity> mController;
    /**
     * Starts at 0 and falls by one per add, so each row gets a lower date_modified than the one
     * added before it.
     */
    private long mTime;

    /** The MediaStore: tables "images" and "video" of (_data, date_modified). */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String sel, String[] args, String sort) {
            // Any URI whose path contains "video" reads the video table, anything else reads
            // images; projection, selection and sort are passed through unchanged.
            return sDb.query(uri.getPath().contains("video") ? "video" : "images", p, sel, args, null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes return null or 0 and change nothing; the tests fill the tables directly through
         * sDb.
         */
        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // A null path opens an in-memory database, which is discarded when tearDown closes it.
        sDb = SQLiteDatabase.create(null);
        sDb.execSQL("CREATE TABLE images (_data TEXT, date_modified INTEGER)");
        sDb.execSQL("CREATE TABLE video (_data TEXT, date_modified INTEGER)");
        // Registering under MediaStore's authority sends the picker's MediaStore queries to Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        // Resets Glide's shared instance so no loader state carries into the next test.
        Glide.tearDown();
        sDb.close();
    }

    @Test
    public void chooseNumbersUpToAllowanceAndReturnsChosenPaths() {
        add("images", "DCIM/a.jpg");
        String b = add("images", "DCIM/b.jpg"), c = add("images", "DCIM/c.jpg");
        // A total allowance of 6 of which 2 may still be added.
        start(TYPE, 0, "max_add_image_size", 6, "can_add_image_size", 2);
        // a recreated screen shows only the picker restored with it
        mActivity = mController.recreate().get();
        idle();
        assertEquals(1, ((ViewGroup) mActivity.findViewById(R.id.fl_content)).getChildCount());
        // Three photos plus one more cell; position 0 is the camera cell (see the camera test), so
        // photos start at position 1.
        assertEquals(4, grid().getAdapter().getItemCount());
        // Adding with nothing chosen shows a toast instead of returning.
        click(R.id.tv_add);
        assertTrue(ShadowToast.showedToast("请选择1张图片~"));

        num(1).performClick();
        num(2).performClick();
        num(3).performClick();
        // The third pick passes the two remaining slots and is refused with a toast naming the
        // total of 6.
        assertTrue(ShadowToast.showedToast("最多只能选择6张图片"));
        assertEquals(Arrays.asList("1", "2", ""), Arrays.asList(text(num(1)), text(num(2)), text(num(3))));
        num(1).performClick();
        num(3).performClick();
        // Unpicking the first photo renumbers the rest: b becomes 1 and c becomes 2.
        assertEquals(Arrays.asList("", "1", "2"), Arrays.asList(text(num(1)), text(num(2)), text(num(3))));
        assertEquals("添加(2)", text(mActivity.findViewById(R.id.tv_add)));
        // A real touch at the button's drawn spot, so it also checks that the button sits below
        // the status and action bars.
        tap(R.id.tv_add);
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        // The result lists paths in pick order, b then c.
        assertEquals(Arrays.asList(b, c), shadowOf(mActivity).getResultIntent().getSerializableExtra("image_list"));
    }

    @Test
    public void viewerRoundTripsUpdateGridAndKeepAllowance() {
        for (String n : new String[]{"a", "b", "c", "d"}) {
            add("images", "DCIM/" + n + ".jpg");
        }
        start(TYPE, 0, "max_add_image_size", 6, "can_add_image_size", 3);
        num(1).performClick();
        IntentForResult viewer = openViewer(2);
        // The viewer gets action 1, a position of 1 for grid cell 2 because of the camera cell,
        // and an allowance of 3 − 1 chosen = 2.
        assertEquals(1, viewer.intent.getIntExtra("key_intent_action", 0));
        assertEquals(1, viewer.intent.getIntExtra("key_intent_position", -1));
        assertEquals(2, viewer.intent.getIntExtra("can_add_image_size", -1));
        Activity page = Robolectric.buildActivity(ImageViewActivity.class, viewer.intent).setup().get();
        // Tapping the badge in the viewer chooses the photo shown; the result turns the grid
        // badges into 1 and 2.
        page.findViewById(R.id.tv_num).performClick();
        returnFrom(viewer, page);
        assertEquals(Arrays.asList("1", "2"), Arrays.asList(text(num(1)), text(num(2))));
        assertEquals("添加(2)", text(mActivity.findViewById(R.id.tv_add)));

        viewer = openViewer(3);
        // With two chosen only one slot is left.
        assertEquals(1, viewer.intent.getIntExtra("can_add_image_size", -1));
        returnFrom(viewer, Robolectric.buildActivity(ImageViewActivity.class, viewer.intent).setup().get());
        // Cell 3 takes the last slot and cell 4 is refused, leaving its badge empty.
        num(3).performClick();
        assertEquals("3", text(num(3)));
        num(4).performClick();
        assertEquals("", text(num(4)));
    }

    @Test
    public void singleChoiceReturnsTappedPhotoAndClipReturnsClippedPath() {
        String a = add("images", "DCIM/a.jpg");
        // In single choice the badges are hidden and tapping a photo finishes at once with its
        // path.
        start(TYPE, 0, "select_multi", false);
        assertEquals(View.GONE, num(1).getVisibility());
        cell(1).performClick();
        assertTrue(mActivity.isFinishing());
        assertEquals(a, shadowOf(mActivity).getResultIntent().getStringExtra("key_intent_url"));

        // With clipping on, the add button is hidden and a tap opens the clip screen; the picker
        // finishes only when that screen returns OK, passing on the clipped path.
        start(TYPE, 0, "select_multi", false, "select_clip", true);
        assertEquals(View.GONE, mActivity.findViewById(R.id.tv_add).getVisibility());
        cell(1).performClick();
        IntentForResult clip = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(ImageClipActivity.class.getName(), clip.intent.getComponent().getClassName());
        assertEquals(a, clip.intent.getStringExtra("key_intent_url"));
        assertFalse(mActivity.isFinishing());
        shadowOf(mActivity).receiveResult(clip.intent, Activity.RESULT_OK, new Intent().putExtra("key_intent_url", "/c.jpg"));
        assertTrue(mActivity.isFinishing());
        assertEquals("/c.jpg", shadowOf(mActivity).getResultIntent().getStringExtra("key_intent_url"));
    }

    @Test
    public void folderPopupListsFoldersAndShowsChosenOne() {
        // Added first, so it has the highest date_modified of the three.
        String s = add("images", "Shots/s.jpg");
        add("images", "DCIM/a.jpg");
        add("images", "DCIM/b.jpg");
        start(TYPE, 0);
        // A photo is chosen before switching folders, so the test can check the choice is cleared.
        num(1).performClick();
        click(R.id.ll_title);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView folders = popup.getContentView().findViewById(R.id.folders);
        // The all-photos row comes first with the total of 3, then one row per folder with its own
        // count.
        String[] rows = {"所有图片 3张", "Shots 1张", "DCIM 2张"};
        assertEquals(3, folders.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            View row = folders.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(rows[i], text(row.findViewById(R.id.name)) + " " + text(row.findViewById(R.id.count)));
        }
        folders.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertFalse(popup.isShowing());
        assertEquals("Shots", text(mActivity.findViewById(R.id.tv_title)));
        // Showing Shots closes the popup, sets the title and leaves the camera cell plus one
        // photo; the earlier choice is gone, so adding is refused again.
        assertEquals(2, grid().getAdapter().getItemCount());
        assertEquals("", text(num(1)));
        click(R.id.tv_add);
        assertTrue(ShadowToast.showedToast("请选择1张图片~"));
        openViewer(1);
        // Opening the viewer puts the shown folder's items in the transfer cache under
        // "image_list", with Shots' photo first.
        List<ImageItem> shown = AppProxyFactory.getProxy().getTransferCache().getTransferData("image_list", null);
        assertEquals(s, shown.get(0).sourcePath);
    }

    @Test
    public void pathListsOnlyThatFolderAndVideoType() {
        // Given without a trailing slash; the second start adds one and must find the same folder.
        String dir = new File(mTmp.getRoot(), "Shots").getPath();
        String a = add("images", "Shots/a.jpg");
        // In a subfolder, so it is not listed: only files directly inside the path count.
        add("images", "Shots/sub/x.jpg");
        add("images", "DCIM/c.jpg");
        String v = add("video", "Shots/v.mp4");
        add("video", "DCIM/w.mp4");
        start(TYPE, 0, PATH, dir, MEDIA, new int[]{1}, "select_multi", false);
        // With a path given the title bar is hidden, and the grid holds the camera cell plus
        // a.jpg.
        assertEquals(View.GONE, mActivity.findViewById(R.id.rl_title).getVisibility());
        assertEquals(2, grid().getAdapter().getItemCount());
        cell(1).performClick();
        assertEquals(a, shadowOf(mActivity).getResultIntent().getStringExtra("key_intent_url"));

        // Media type 2 lists videos, with no camera cell, so the one video sits at position 0.
        start(TYPE, 0, PATH, dir + "/", MEDIA, new int[]{2}, "select_multi", false);
        assertEquals(1, grid().getAdapter().getItemCount());
        cell(0).performClick();
        assertEquals(v, shadowOf(mActivity).getResultIntent().getStringExtra("key_intent_url"));
    }

    @Test
    public void deleteModeConfirmsBeforeDeletingChosenFiles() {
        String dir = new File(mTmp.getRoot(), "Shots").getPath();
        String a = add("images", "Shots/a.jpg"), b = add("images", "Shots/b.jpg");
        add("images", "Shots/c.jpg");
        // Display type 2 is delete mode: the button reads delete, and with no camera cell the
        // three photos fill positions 0 to 2.
        start(TYPE, 2, PATH, dir, MEDIA, new int[]{1});
        TextView del = mActivity.findViewById(R.id.tv_add);
        assertEquals("删除", text(del));
        assertEquals(3, grid().getAdapter().getItemCount());
        num(0).performClick();
        num(1).performClick();
        assertEquals("删除(2)", text(del));

        // The confirm helper presses delete and reads the dialog's message, which carries the
        // count 2.
        assertEquals("确认删除2张图片", text(confirm(R.id.message)));
        // Cancel closes the dialog and leaves both files and the grid untouched.
        confirm(R.id.cancel).performClick();
        idle();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertTrue(new File(a).exists() && new File(b).exists());
        assertEquals(3, grid().getAdapter().getItemCount());

        // Confirm deletes both files, drops them from the grid, and resets the button, so nothing
        // is chosen.
        confirm(R.id.confirm).performClick();
        idle();
        assertFalse(new File(a).exists() || new File(b).exists());
        assertEquals(1, grid().getAdapter().getItemCount());
        assertEquals("删除", text(del));
        click(R.id.tv_add);
        assertTrue(ShadowToast.showedToast("请选择1张图片~"));
    }

    @Test
    public void takePhotoReturnsCompressedCaptureWithChosen() throws Exception {
        String a = add("images", "DCIM/a.jpg");
        start(TYPE, 0);
        num(1).performClick();
        // Cell 0 is the camera cell; it starts an image capture whose output Uri comes from the
        // app's FileProvider.
        cell(0).performClick();
        IntentForResult camera = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.syrovio.framework.fileprovider", out.getAuthority());
        // The Uri's last path segment names the file in the app's external pictures folder, where
        // the test writes an 800×600 PNG as the camera would.
        File shot = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
        try (OutputStream os = new FileOutputStream(shot)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // The capture reports OK with no data intent; the picker reads the file it named itself.
        shadowOf(mActivity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(mActivity.isFinishing());
        Object list = shadowOf(mActivity).getResultIntent().getSerializableExtra("image_list");
        // The result keeps the chosen photo first and the capture after it.
        assertEquals(a, ((List<?>) list).get(0));
        String photo = (String) ((List<?>) list).get(1);
        assertEquals(800, BitmapFactory.decodeFile(photo).getWidth());
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8};
        // FF D8 opens every JPEG file, so the PNG was re-encoded; its width stays 800 and its size
        // at most 500 KB.
        assertArrayEquals(jpeg, Arrays.copyOf(Files.readAllBytes(new File(photo).toPath()), 2));
        assertTrue(new File(photo).length() <= 500 * 1024);
    }

    private String add(String table, String name) {
        File f = new File(mTmp.getRoot(), name);
        // Creates any missing folders and an empty file; an IOException fails the test as an
        // AssertionError.
        f.getParentFile().mkdirs();
        try {
            f.createNewFile();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("date_modified", mTime--);
        sDb.insert(table, null, v);
        return f.getPath();
    }

    private void start(Object... extras) {
        Bundle b = new Bundle();
        // Values alternate with keys: Integer, Boolean and String go to their own put methods, and
        // any other value is cast to int[].
        for (int i = 0; i < extras.length; i += 2) {
            String k = (String) extras[i];
            Object v = extras[i + 1];
            if (v instanceof Integer) {
                b.putInt(k, (Integer) v);
            } else if (v instanceof Boolean) {
                b.putBoolean(k, (Boolean) v);
            } else if (v instanceof String) {
                b.putString(k, (String) v);
            } else {
                b.putIntArray(k, (int[]) v);
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageAllActivity.class).putExtras(b);
        // visible() attaches the window, which layout, touch dispatch and popups need.
        mController = Robolectric.buildActivity(ImageAllActivity.class, intent).setup().visible();
        mActivity = mController.get();
        idle();
    }

    private IntentForResult openViewer(int position) {
        cell(position).performClick();
        IntentForResult r = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(ImageViewActivity.class.getName(), r.intent.getComponent().getClassName());
        return r;
    }

    private void returnFrom(IntentForResult r, Activity page) {
        idle();
        page.finish();
        // The picker receives the viewer's own result code and intent, as after a real return.
        shadowOf(mActivity).receiveResult(r.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle();
    }

    /** A view of the confirm dialog the delete button opens. */
    private View confirm(int id) {
        // Each call presses the delete button again, so the dialog reopens before the view is
        // looked up.
        click(R.id.tv_add);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        idle();
    }

    /** Taps the window where the view is drawn, which is below the bars. */
    private void tap(int id) {
        View view = mActivity.findViewById(id);
        View window = mActivity.getWindow().getDecorView();
        ActionBar bar = mActivity.getActionBar();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The bars' lower edge is the top system inset plus the action bar's height when one is
        // showing.
        int barBottom = window.getRootWindowInsets().getSystemWindowInsetTop() + (bar != null && bar.isShowing() ? bar.getHeight() : 0);
        assertTrue(at[1] + " under the bars' edge " + barBottom, at[1] >= barBottom);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down then an up at the view's centre, dispatched from the decor view, go through
            // the same hit-testing as a real finger.
            MotionEvent event = MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    private RecyclerView grid() {
        return mActivity.findViewById(R.id.rv);
    }

    private View cell(int position) {
        // Idles first so the RecyclerView has laid out its holders; a position that is not laid
        // out gives a null holder.
        idle();
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    private TextView num(int position) {
        return cell(position).findViewById(R.id.tv_num);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void idle() {
        // Runs every task due in the next 600 ms, not only those due now, so delayed posts also
        // finish before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}

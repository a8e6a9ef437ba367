/*
 * Shows images full screen in a pager, either for viewing (action 0) or for choosing (action 1).
 * The URLs and, in choose mode, the item list and the chosen list come from the app's transfer
 * cache. The pager adapter makes one ImageDetailFragment per path. In choose mode the number badge
 * toggles the current item in or out of the chosen list, numbering choices 1 to n in order and
 * counting the slots left. finish() returns the page, media type and operate type when viewing, or
 * the remaining slots plus lists placed in the cache when choosing.
 */
package com.syrovio.framework.view.activity.image;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syrovio.framework.R;
import com.syrovio.framework.application.AppProxyFactory;
import com.syrovio.framework.utils.ViewUtils;
import com.syrovio.framework.view.activity.BaseActivity;
import com.syrovio.framework.view.fragment.ImageDetailFragment;
import com.syrovio.framework.view.widget.Toaster;
import com.syrovio.framework.widget.multiphotopicker.model.ImageItem;
import com.syrovio.framework.widget.senab.photoview.HackyViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageViewActivity extends BaseActivity {

    /**
     * Intent key for the media type; onCreate reads it and finish() echoes it back in view mode.
     */
    public static final String MEDIA_TYPE = "key_intent_type";

    private int mCurrentIndex;
    private TextView indicator;
    private HackyViewPager mPager;
    private String[] urls;
    private ImagePagerAdapter mAdapter;
    private TextView mAddView;
    private TextView mNumView;
    private List<ImageItem> mItemList = new ArrayList<ImageItem>();
    private List<ImageItem> mChosenList = new ArrayList<ImageItem>();
    // 0: view only, 1: choose images
    private int mImgAction;
    /**
     * The number of items that may still be chosen: selecting lowers it and deselecting raises it.
     */
    private int mCanAddCount;
    /**
     * Used only in the toast shown when no slot is left; it defaults to 6.
     */
    private int mMaxImgCounts;

    private int mMediaType;

    /**
     * Set by a detail fragment through mParentResultListener and returned by finish() in view
     * mode; it stays 0 otherwise.
     */
    private int mTempOperateType = 0;
    // choose mode's result: actionAdd fills it before finish() adds the slot count and sets it
    private Intent mChooseResult = new Intent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setInitStatusBar(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sen_image_pager);
        mCurrentIndex = getIntent().getIntExtra("key_intent_position", 0);
        // The transfer cache removes the entry on read, so this yields the URLs only for the first
        // read of a hand-off; onSaveInstanceState hands them on again for a recreated screen.
        urls = AppProxyFactory.getProxy().getTransferCache().removeTransferData("key_intent_urls");
        mImgAction = getIntent().getIntExtra("key_intent_action", 0);
        mMediaType = getIntent().getIntExtra(MEDIA_TYPE, 0);
        // Saved state overrides only the position; the lists come back through the cache that
        // onSaveInstanceState refills.
        if (savedInstanceState != null) {
            mCurrentIndex = savedInstanceState.getInt("key_intent_position");
        }
        mPager = findViewById(R.id.pager);
        // The adapter starts with the cached URLs, which may be null. Choose mode and the
        // view-mode fallback below replace them through invalidate().
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        mPager.setAdapter(mAdapter);
        indicator = findViewById(R.id.indicator);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentIndex = position;
                // The count comes from the adapter, e.g. position 2 of 5 pages passes 3 and 5 to
                // the indicator format.
                CharSequence text = getString(R.string.sen_indicator, position + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
                if (mImgAction == 1) {
                    setViewNum(mCurrentIndex);
                }
            }
        });

        if (mImgAction == 1) {
            findViewById(R.id.btn_add).setVisibility(View.VISIBLE);
            mItemList = AppProxyFactory.getProxy().getTransferCache().removeTransferData("image_list");
            if (mItemList == null) {
                mItemList = new ArrayList<>();
            }
            mChosenList = AppProxyFactory.getProxy().getTransferCache().removeTransferData("image_chosen_list");
            if (mChosenList == null) {
                mChosenList = new ArrayList<>();
            }
            // In choose mode the pager always shows the item list's source paths in list order,
            // whatever URL array was cached.
            urls = new String[mItemList.size()];
            int size = mItemList.size();
            for (int i = 0; i < size; i++) {
                urls[i] = mItemList.get(i).sourcePath;
            }
            mAdapter.invalidate(urls);
            // The slot count survives recreation through saved state, while the limit is always
            // read from the intent.
            mCanAddCount = savedInstanceState != null ? savedInstanceState.getInt("can_add_image_size")
                    : getIntent().getIntExtra("can_add_image_size", 0);
            mMaxImgCounts = getIntent().getIntExtra("max_add_image_size", 6);
            mAddView = findViewById(R.id.btn_add);
            mNumView = findViewById(R.id.tv_num);
            // The add button shows the chosen count, e.g. 添加(2) with two items chosen, or the
            // plain label when none are.
            mAddView.setText(mChosenList.size() == 0 ? "添加" : "添加(" + mChosenList.size() + ")");

            mNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the current item. Deselecting gives back a slot, clears the item's
                    // number and moves every later choice down by one; e.g. with A=1, B=2, C=3,
                    // deselecting B leaves A=1 and C=2. Each renumbered item is reinserted in
                    // mItemList at its own index field.
                    ImageItem curItem = mItemList.get(mCurrentIndex);
                    if (curItem.isSelected) {
                        mCanAddCount++;
                        mChosenList.remove(curItem);
                        mItemList.remove(curItem);
                        curItem.isSelected = false;
                        int index = curItem.mSelectIndex;
                        curItem.mSelectIndex = 0;
                        // Removing the item and reinserting it at mCurrentIndex keeps it in the
                        // slot the pager is showing.
                        mItemList.add(mCurrentIndex, curItem);

                        int clsize = mChosenList.size();
                        for (int i = 0; i < clsize; i++) {
                            ImageItem chosenItem = mChosenList.get(i);
                            if (chosenItem.mSelectIndex > index) {
                                mItemList.remove(chosenItem);
                                chosenItem.mSelectIndex--;
                                mItemList.add(chosenItem.index, chosenItem);
                            }
                        }

                    } else {
                        // With no slot left, the toggle only shows the limit toast and changes
                        // nothing.
                        if (showForbidDialog()) {
                            return;
                        }
                        mCanAddCount--;
                        mItemList.remove(curItem);
                        curItem.isSelected = true;
                        // A new choice takes the next number, e.g. 3 when two items are already
                        // chosen.
                        curItem.mSelectIndex = mChosenList.size() + 1;
                        mChosenList.add(curItem);
                        mItemList.add(mCurrentIndex, curItem);
                    }
                    mAddView.setText(mChosenList.size() == 0 ? "添加" : "添加(" + mChosenList.size() + ")");
                    setViewNum(mCurrentIndex);
                }
            });
            mNumView.setVisibility(View.VISIBLE);
            findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
            indicator.setVisibility(View.GONE);
            setViewNum(mCurrentIndex);
        } else if (mImgAction == 0 && urls == null) {
            mItemList = AppProxyFactory.getProxy().getTransferCache().removeTransferData("image_list");
            if (mItemList == null) {
                mItemList = new ArrayList<>();
            }
            urls = new String[mItemList.size()];
            int size = mItemList.size();
            for (int i = 0; i < size; i++) {
                urls[i] = mItemList.get(i).sourcePath;
            }
            mAdapter.invalidate(urls);
        }
        // Sets the indicator for the start page; in choose mode the indicator is hidden above.
        CharSequence text = getString(R.string.sen_indicator, mCurrentIndex + 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        mPager.setCurrentItem(mCurrentIndex);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies the hidden-bar flags each time the window's focus changes.
        hideNavigationBar();
    }

    private void hideNavigationBar() {
        final View decorView = getWindow().getDecorView();
        // immersive sticky full screen, nav bar and status bar hidden
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            decorView.setSystemUiVisibility(flags);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // When the status bar shows again, seen as the full-screen bit being cleared,
                    // the same flags are set once more so the bars hide again.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            decorView.setSystemUiVisibility(flags);
                        }
                    }
                }
            });
        }
    }

    private void setViewNum(int mCurrentIndex) {
        // Does nothing when the index has no item, e.g. an empty list at index 0.
        if (mItemList.size() <= mCurrentIndex) {
            return;
        }
        ImageItem curImageItem = mItemList.get(mCurrentIndex);
        // An unchosen item has number 0, so the badge stays blank; the item's selected state is
        // copied to the badge view.
        if (curImageItem.mSelectIndex != 0) {
            mNumView.setText(String.valueOf(curImageItem.mSelectIndex));
        } else {
            mNumView.setText("");
        }
        mNumView.setSelected(mItemList.get(mCurrentIndex).isSelected);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_intent_position", mPager.getCurrentItem());
        outState.putInt("can_add_image_size", mCanAddCount);
        // A screen recreated for a configuration change reads its lists from the transfer cache
        // again.
        if (isChangingConfigurations()) {
            AppProxyFactory.getProxy().getTransferCache().putTransferData("key_intent_urls", urls);
            if (mImgAction == 1) {
                AppProxyFactory.getProxy().getTransferCache().putTransferData("image_list", mItemList);
                AppProxyFactory.getProxy().getTransferCache().putTransferData("image_chosen_list", mChosenList);
            }
        }
    }

    @Override
    public void finish() {
        if (mImgAction == 0) {
            //查看, 返回当前页码
            Intent intent = new Intent();
            intent.putExtra(MEDIA_TYPE, mMediaType);
            intent.putExtra("key_intent_operate", mTempOperateType);
            intent.putExtra("key_intent_position", mCurrentIndex);
            setResult(RESULT_OK, intent);
        } else if (mImgAction == 1) {
            //选择图片, 返回已选
            List<ImageItem> itemList = new ArrayList<>();
            // Copies of the lists go into the cache, so the caller does not receive this screen's
            // own list objects.
            itemList.addAll(mItemList);
            List<ImageItem> chooseList = new ArrayList<>();
            chooseList.addAll(mChosenList);
            AppProxyFactory.getProxy().getTransferCache().putTransferData("image_list", itemList);
            AppProxyFactory.getProxy().getTransferCache().putTransferData("image_chosen_list", chooseList);
            // mChooseResult may already hold the chosen paths and activity_finish from actionAdd;
            // the remaining slot count is added to it here.
            Intent intent = mChooseResult;
            intent.putExtra("can_add_image_size", mCanAddCount);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void launchBack() {
        super.launchBack();
    }

    public void actionClose(View view) {
        launchBack();
    }

    public void actionAdd(View view) {
        // Adds the current item if it is not chosen yet and a slot is left, then returns the
        // chosen paths and finishes. With no slot left, the current item is simply left out and no
        // toast appears.
        super.launchForward();
        if (mImgAction == 1) {
            ImageItem curImageItem = mItemList.get(mCurrentIndex);
            if (!curImageItem.isSelected) {
                if (mCanAddCount > 0) {
                    mNumView.performClick();
                }
            }

            Intent intent = mChooseResult;
            List<String> uList = new ArrayList<>();
            for (ImageItem item : mChosenList) {
                uList.add(item.sourcePath);
            }
            // The paths are listed in the order they were chosen.
            intent.putExtra("image_list", (Serializable) uList);
            intent.putExtra("activity_finish", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Returns true and shows the limit toast when no slot is left, which makes the caller skip the
     * add.
     */
    private boolean showForbidDialog() {
        if (mCanAddCount <= 0) {
            String message = ViewUtils.getString(R.string.str_photo_count_beyond, mMaxImgCounts);
            Toaster.getInstance().showToast(message);
            return true;
        }
        return false;
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public String[] fileList;

        public void invalidate(String[] files) {
            fileList = files;
            notifyDataSetChanged();
        }

        public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.length;
        }

        @Override
        public Fragment getItem(int position) {
            String url = fileList[position];
            // Each fragment gets its position and its path, and the flag passed is true only in
            // view mode.
            ImageDetailFragment fragment = ImageDetailFragment.newInstance(position, url, mImgAction == 0);
            fragment.setParentResultListener(mParentResultListener);
            return fragment;
        }
    }


    /**
     * A detail fragment reports an operation type here. The type is kept for finish()'s view-mode
     * result and the screen closes; the reported position is not used.
     */
    private ImageDetailFragment.IParentResultListener mParentResultListener = new ImageDetailFragment.IParentResultListener() {
        @Override
        public void onResult(int type, int position) {
            mTempOperateType = type;
            ImageViewActivity.this.finish();
        }
    };

    @Override
    protected void launchForward() {
        super.launchForward();
        if (mImgAction == 1) {
            // In choose mode with a non-empty item list, the whole item list is set as the result
            // before finishing.
            if (mItemList.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("image_list", (Serializable) mItemList);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}

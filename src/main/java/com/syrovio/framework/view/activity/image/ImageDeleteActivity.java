/*
 * Pages through an array of image URLs, lets the user delete the current one and hands the
 * remaining URLs back to the caller. The array and the start position come from the intent, or
 * from saved state after recreation. They feed an inner pager adapter that keeps one zoomable
 * image view per position. The delete handler rebuilds the array without the current page and
 * pushes it into the adapter. launchBack returns whatever array is left as a list under
 * image_list, and it also runs once the last image is deleted.
 */
package com.syrovio.framework.view.activity.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syrovio.framework.R;
import com.syrovio.framework.utils.ViewUtils;
import com.syrovio.framework.view.activity.BaseActivity;
import com.syrovio.framework.view.widget.ZoomImageView;
import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageDeleteActivity extends BaseActivity {

    private int mCurrentIndex;
    private TextView indicator;
    private ViewPager mPager;
    private String[] urls;
    ImagePagerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sen_image_delete);
        mCurrentIndex = getIntent().getIntExtra("key_intent_position", 0);
        urls = getIntent().getStringArrayExtra("key_intent_urls");


        // After recreation the saved position and URLs replace the intent's.
        if (savedInstanceState != null) {
            mCurrentIndex = savedInstanceState.getInt("key_intent_position");
            urls = savedInstanceState.getStringArray("key_intent_urls");
        }
        indicator = findViewById(R.id.indicator);
        mPager = findViewById(R.id.vp_images);
        mAdapter = new ImagePagerAdapter(this,urls);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentIndex = position;
                // The indicator shows the 1-based page and the total, e.g. position 0 of 4 URLs
                // passes 1 and 4 to the format.
                CharSequence text = ViewUtils.getString(R.string.sen_indicator, position + 1, urls.length);
                indicator.setText(text);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // An out-of-range position, such as 5 with 3 URLs, is not applied to the pager.
        if (mCurrentIndex >= 0 && mCurrentIndex < mAdapter.getCount()) {
            mPager.setCurrentItem(mCurrentIndex);
        }
        CharSequence text = ViewUtils.getString(R.string.sen_indicator, mCurrentIndex + 1, urls.length);
        indicator.setText(text);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_intent_position", mPager.getCurrentItem());
        // The current array is saved so that deletions are still in effect after recreation.
        outState.putStringArray("key_intent_urls", urls);
    }

    @Override
    protected void launchBack() {
        Intent intent = new Intent();
        List<String> list = new ArrayList<>();
        for (String s :urls){
            list.add(s);
        }
        // ArrayList is Serializable, so the copied list goes in as a Serializable extra. The
        // result is set before the base launchBack() runs.
        intent.putExtra("image_list",(Serializable)list);
        setResult(RESULT_OK,intent);
        super.launchBack();
    }

    public void launchBack(View view) {
        launchBack();
    }

    /**
     * Deletes the current page after the base launchForward() has run; an array that is already
     * empty just goes back.
     */
    public void launchForward(View view) {
        super.launchForward();
        if (urls.length <= 0){
            launchBack();
            return;
        }
        // Builds a copy without the current page, shifting later entries down one. Example:
        // a,b,c,d with mCurrentIndex 1 gives a,c,d. skipped records that the current slot has been
        // passed.
        String[] remaining = new String[urls.length - 1];
        boolean skipped = false;

        for (int i = 0;i < urls.length;i++){
            if (i == mCurrentIndex && skipped == false){
                skipped = true;
                continue;
            }
            if (skipped){
                remaining[i-1] = urls[i];
            }
            else {
                remaining[i] = urls[i];
            }
        }
        urls = remaining;
        // Deleting the only image leaves an empty array, which goes back at once with an empty
        // image_list.
        if (urls.length <= 0){
            launchBack();
        }
        else {
            // Swapping in the new array makes the adapter rebuild every page, because
            // getItemPosition marks each one stale.
            mAdapter.invalidate(urls);
            CharSequence text = ViewUtils.getString(R.string.sen_indicator, mPager.getCurrentItem() + 1, urls.length);
            indicator.setText(text);

        }
    }

    /**
     * Keeps one ZoomImageView per position in mImage and reuses it whenever that position is shown
     * again. destroyItem only detaches the view from the container, so the cache keeps it.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private SparseArray<ImageView> mImage;
        private String[] mImageUrls;
        private Context mContext;

        public ImagePagerAdapter(Context context, String[] imageUrls) {

            mContext = context;
            mImageUrls = imageUrls;
            mImage = new SparseArray<ImageView>(mImageUrls.length);
        }

        public void invalidate(String[] files) {
            mImageUrls = files;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null array counts as zero pages.
            return mImageUrls == null ? 0 : mImageUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            ImageView photo = mImage.get(position);
            if (photo == null) {
                photo = new ZoomImageView(mContext);
                mImage.put(position, photo);
            }
            // The URL is loaded on every instantiation, so a reused view shows whichever URL now
            // sits at its position after a deletion.
            Glide.with(mContext).load(mImageUrls[position]).into(photo);
            container.addView(mImage.get(position));
            return mImage.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mImage.get(position));
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page stale, so notifyDataSetChanged() removes and
            // re-creates them all from the new array.
            return POSITION_NONE;
        }
    }

}

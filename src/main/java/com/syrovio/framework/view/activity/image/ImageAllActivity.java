package com.syrovio.framework.view.activity.image;

import android.os.Bundle;

import com.syrovio.framework.R;
import com.syrovio.framework.view.activity.BaseActivity;
import com.syrovio.framework.view.fragment.ImageAllFragment;

public class ImageAllActivity extends BaseActivity {

    /**
     * Values stored under KEY_PHOTO_DISPLAY_TYPE.
     */
    public static final int DISPLAY_CHOOSE_0 = 0;
    public static final int DISPLAY_SHOW_1 = 1;
    public static final int DISPLAY_DELETE_2 = 2;

    public static final String KEY_PHOTO_DISPLAY_TYPE = "key_photo_display_type";
    public static final String KEY_PHOTO_DISPLAY_PATH = "key_photo_display_path";
    public static final String KEY_MEDIA_DISPLAY_TYPE = "key_media_display_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        // The fragment receives the launching intent's extras unchanged, so callers must set the
        // display keys declared above; the commit tolerates state loss. A recreated screen keeps
        // the fragment restored with it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, ImageAllFragment.getInstance(getIntent().getExtras()), "tag")
                    .commitAllowingStateLoss();
        }
    }
}

/*
 * Shows a grid of device photos or videos and lets the user pick, preview or delete them, then
 * returns the result to the host activity. The arguments bundle sets the mode: display type
 * (choose, show or delete), single or multiple choice, clip mode, and the maximum and remaining
 * image counts. initView reads those arguments, configures the adapter and then calls initData.
 * initData loads items through ImageFetcher, either the whole system photo list or the items under
 * a given path. The adapter reports back through the listener methods here, and mChosenList holds
 * the selection that the adapter is also given. Camera, preview and clip screens answer through
 * onActivityResult, which either finishes with a result or refreshes the grid.
 */
package com.syrovio.framework.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovio.framework.R;
import com.syrovio.framework.application.AppProxyFactory;
import com.syrovio.framework.application.FrameworkApplication;
import com.syrovio.framework.media.MediaType;
import com.syrovio.framework.utils.FileUtils;
import com.syrovio.framework.utils.ImageUtils;
import com.syrovio.framework.utils.UiUtils;
import com.syrovio.framework.view.activity.image.ImageAllActivity;
import com.syrovio.framework.view.activity.image.ImageClipActivity;
import com.syrovio.framework.view.activity.image.ImageViewActivity;
import com.syrovio.framework.view.widget.ImageFolderPopupWindow;
import com.syrovio.framework.view.widget.Toaster;
import com.syrovio.framework.widget.multiphotopicker.adapter.ImageAllAdapter;
import com.syrovio.framework.widget.multiphotopicker.model.ImageBucket;
import com.syrovio.framework.widget.multiphotopicker.model.ImageItem;
import com.syrovio.framework.widget.multiphotopicker.util.ImageFetcher;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageAllFragment extends BaseFragment implements ImageAllAdapter.IImageCheckListener {
    /**
     * Items currently shown in the grid; refilled by initData, by a folder choice and by the
     * return from the preview screen.
     */
    private List<ImageItem> mDataList = new ArrayList<>();
    /**
     * Current selection; the same list is handed to the adapter through setSelectList, and
     * onImageChecked swaps in the adapter's list, so both sides work on one list.
     */
    private List<ImageItem> mChosenList = new ArrayList<>();
    private RelativeLayout mTitleLayout;
    private TextView mTitleTv;
    private ImageView mArrowIv;
    private TextView mAddView;
    private ImageFetcher mImageFetcher;
    private ImageFolderPopupWindow mFolderPopupWindow;
    private ImageAllAdapter mAdapter;
    /**
     * Camera output file, created on the first takePhoto call and reused for later captures;
     * onDestroyView deletes it if it is still empty.
     */
    private File mTakePhotoFile;
    private boolean mMultiChoice = true;
    private boolean mClipChoice = false;
    /**
     * Request codes that onActivityResult uses to tell apart the camera, the preview-with-choice
     * screen, the clip screen and the view-only preview.
     */
    public static final int PHOTO_REQUEST_TAKE = 10;
    public static final int PHOTO_REQUEST_GALLERY = 11;
    public static final int PHOTO_REQUEST_CLIP = 12;
    public static final int PHOTO_REQUEST_SCAN = 13;
    /**
     * mMaxImgCounts is the overall limit; mCanAddCount is how many may still be chosen on this
     * screen and may be lower.
     */
    private int mMaxImgCounts;
    private int mCanAddCount;
    private int mDisplayType;
    private int mClipType;

    public static ImageAllFragment getInstance(Bundle bd) {
        ImageAllFragment f = new ImageAllFragment();
        // The bundle is used as given; initView and initData read keys such as
        // key_photo_display_type and max_add_image_size from it.
        f.setArguments(bd);
        return f;
    }

    /**
     * @param type 0,1,2分别表示选择图片、预览图片、预览删除图片
     */
    public static ImageAllFragment getInstance(String path, int type, int... mediaTypes) {
        // Only path, display type and media types are stored, so initView falls back to its
        // defaults: multiple choice, no clip, and a limit of 6.
        ImageAllFragment f = new ImageAllFragment();
        Bundle bd = new Bundle();
        bd.putString("key_photo_display_path", path);
        bd.putInt("key_photo_display_type", type);
        bd.putIntArray("key_media_display_type", mediaTypes);
        f.setArguments(bd);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.activity_up_all, null);
        // initView also calls initData, so the grid is configured and filled before the root view
        // is returned.
        initView();
        return mRootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        //通知媒体库扫描相册目录
        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM))));
        super.onCreate(savedInstanceState);
        // The fetcher is set here because onCreate runs before onCreateView, and initData needs it
        // there.
        mImageFetcher = ImageFetcher.getInstance(FrameworkApplication.getApplication());
    }

    private void initView() {

        mTitleLayout = getElementView(R.id.rl_title);
        mTitleTv = getElementView(R.id.tv_title);
        mArrowIv = getElementView(R.id.iv_arrow);
        getElementView(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing still reports RESULT_OK but attaches no data, so the caller receives no
                // image list.
                setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
        getElementView(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing chosen, only a toast is shown. Otherwise delete mode asks for
                // confirmation, and the other modes return the chosen paths.
                if (mChosenList.size() > 0) {
                    if (mDisplayType == ImageAllActivity.DISPLAY_DELETE_2) {
                        UiUtils.showConfirmDialog(getActivity(), "温馨提示", "确认删除" + mChosenList.size() + "张图片", new UiUtils.IOnConfirmDialogClickListener() {
                            @Override
                            public void onDialogConfirm(Object resTarget) {
                                // Each chosen file is deleted from storage, announced through a
                                // file broadcast and removed from the grid list.
                                for (ImageItem item : mChosenList) {

                                    FileUtils.deleteFile(item.sourcePath);
                                    ImageUtils.sendFileBroadCast(item.sourcePath);
                                    mDataList.remove(item);
                                }
                                mAdapter.notifyDataSetChanged();
                                // After deletion the allowance goes back to the full maximum, and
                                // a fresh empty selection is shared with the adapter. The popup
                                // reference is dropped so the next title tap builds a new one.
                                mAdapter.setCanAddCount(mMaxImgCounts);
                                mAdapter.setSelectList(mChosenList = new ArrayList<ImageItem>());
                                mAddView.setText(R.string.str_delete);
                                mFolderPopupWindow = null;
                            }
                        }, "取消", "确认", false, false);
                    } else {
                        Intent data = new Intent();
                        List<String> list = new ArrayList<>();
                        for (ImageItem item : mChosenList) {
                            list.add(item.sourcePath);
                        }
                        // The paths go back under "image_list" as a serializable ArrayList of
                        // strings.
                        data.putExtra("image_list", (Serializable) list);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                } else {
                    Toaster.getInstance().showToast("请选择1张图片~");
                }
            }
        });
        getElementView(R.id.ll_title).setOnClickListener(this);

        // Display type defaults to choose mode when the key is absent.
        mDisplayType = getArguments().getInt("key_photo_display_type", ImageAllActivity.DISPLAY_CHOOSE_0);
        mMultiChoice = getArguments().getBoolean("select_multi", true);
        mClipChoice = getArguments().getBoolean("select_clip", false);
        mClipType = getArguments().getInt("key_clip_type", 0);

        mAddView = getElementView(R.id.tv_add);
        RecyclerView rv = getElementView(R.id.rv);
        UiUtils.setRecycleStyle(mContext.get(), rv, UiUtils.RecycleStyle.RECYCLE_GV, 4);

        // If can_add_image_size is absent, the allowance equals the maximum. For example, max 9
        // gives 9, while max 9 with can_add_image_size 3 gives 3.
        mMaxImgCounts = getArguments().getInt("max_add_image_size", 6);
        if (!getArguments().containsKey("can_add_image_size")) {
            mCanAddCount = mMaxImgCounts;
        } else {
            mCanAddCount = getArguments().getInt("can_add_image_size", mMultiChoice ? 6 : 1);//默认为多选模式最多选6张
        }

        // In clip mode the add button is hidden; show mode also hides it, and delete mode relabels
        // it.
        if (mClipChoice) {
            mAddView.setVisibility(View.GONE);
        }

        if (mDisplayType == ImageAllActivity.DISPLAY_SHOW_1) {
            mAddView.setVisibility(View.GONE);
        } else if (mDisplayType == ImageAllActivity.DISPLAY_DELETE_2) {
            mAddView.setText(R.string.str_delete);
        }

        // The adapter receives the limit, display type, remaining allowance, listener and choice
        // mode before it is attached and before any data is loaded.
        mAdapter = new ImageAllAdapter(mContext.get(), R.layout.up_item_all, mMaxImgCounts, mDisplayType);
        mAdapter.setCanAddCount(mCanAddCount);
        mAdapter.setCheckListener(this);
        mAdapter.setMultiChoice(mMultiChoice);

        rv.setAdapter(mAdapter);

        initData();
    }

    /**
     * Clears the grid list first, so calling this again reloads rather than appends.
     */
    public void initData() {
        mDataList.clear();
        String path = getArguments().getString("key_photo_display_path");
        int[] types = getArguments().getIntArray("key_media_display_type");

        List<ImageItem> list = new ArrayList<>();
        // With no path, the whole system photo list is loaded and the title stays clickable for
        // switching folders.
        if (TextUtils.isEmpty(path)) {
            list = mImageFetcher.getSystemPhotoList(mContext.get(), path);
        } else {
            // With a path, the title row is hidden and made unclickable, so switching folders is
            // not possible.
            mTitleLayout.setOnClickListener(null);
            mArrowIv.setVisibility(View.GONE);
            mTitleLayout.setVisibility(View.GONE);
            // Photo and video lists are appended in the order given in mediaTypes, so {2, 1} lists
            // videos before photos. A non-empty path with a null mediaTypes array makes this loop
            // throw.
            for (int type : types) {
                if (type == MediaType.IMAGE_1) {
                    list.addAll(mImageFetcher.getSystemPhotoList(mContext.get(), path));

                } else if (type == MediaType.VIDEO_2) {
                    list.addAll(mImageFetcher.getSystemVideoList(mContext.get(), path));
                }

            }
            // Video choice is switched on only when videos are the sole media type requested.
            if (types.length == 1 && types[0] == MediaType.VIDEO_2) {
                mAdapter.setVideoChoice(true);
            }
        }
        // The adapter is initialised before any data arrives.
        mAdapter.initView();

        // A null or empty result does not reach the adapter, so the grid keeps whatever the
        // adapter already had.
        if (list != null && list.size() > 0) {
            mDataList.addAll(list);
            mAdapter.invalidateData(mDataList);

        }
    }

    @Override
    public void onClick(View v) {

        // Only the title row is handled. The first tap builds the folder popup and its callback;
        // later taps reuse it and restart its animation. Each tap then drops the popup below the
        // title and flips the arrow by 180 degrees.
        if (v.getId() == R.id.ll_title) {
            if (mFolderPopupWindow == null) {
                final View contentView = LayoutInflater.from(mContext.get()).inflate(R.layout.popupwindow_image_folder, null);
                mFolderPopupWindow = new ImageFolderPopupWindow(mContext.get(), contentView);
                mFolderPopupWindow.setChooseFolderCallBack(new ImageFolderPopupWindow.ChooseFolderCallBack() {
                    @Override
                    public void result(int position, ImageBucket bucket) {
                        // A folder with no images is ignored. Otherwise its images replace the
                        // grid, the allowance is reset, and the selection is cleared in place and
                        // pushed back to the adapter. onImageChecked then resets the button label
                        // before the redraw.
                        if (bucket != null && bucket.imageList != null && bucket.imageList.size() > 0) {
                            mTitleTv.setText(bucket.bucketName);
                            mDataList.clear();
                            mDataList.addAll(bucket.imageList);
                            //右上角重新图片选中状态
                            mAdapter.setCanAddCount(mCanAddCount);
                            if (mChosenList != null) {
                                mChosenList.clear();
                            } else {
                                mChosenList = new ArrayList<ImageItem>();
                            }
                            mAdapter.setSelectList(mChosenList);
                            onImageChecked(mChosenList);
                            mAdapter.invalidateData(mDataList);
                        }
                    }

                    @Override
                    public void dismiss() {
                        // The pivot is set from the current size on every call, so the arrow turns
                        // about its centre after layout; dismiss turns it back to 0 degrees.
                        mArrowIv.setPivotX(mArrowIv.getWidth() / 2);
                        mArrowIv.setPivotY(mArrowIv.getHeight() / 2);
                        mArrowIv.setRotation(0);
                    }
                });

                mFolderPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


            } else {
                mFolderPopupWindow.startAnim();
            }
            mFolderPopupWindow.showAsDropDown(mTitleLayout);
            mArrowIv.setPivotX(mArrowIv.getWidth() / 2);
            mArrowIv.setPivotY(mArrowIv.getHeight() / 2);
            mArrowIv.setRotation(180);
        }
    }

    @Override
    public void onImageChecked(List<ImageItem> chosenList) {
        // Adopts the adapter's list reference, so later code sees the adapter's selection.
        mChosenList = chosenList;

        // For example, 3 items chosen in choose mode label the button "添加(3)"; show mode leaves
        // the label alone because the button is hidden.
        if (mDisplayType == ImageAllActivity.DISPLAY_CHOOSE_0) {
            mAddView.setText(chosenList.size() == 0 ? "添加" : "添加(" + chosenList.size() + ")");
        } else if (mDisplayType == ImageAllActivity.DISPLAY_DELETE_2) {
            mAddView.setText(chosenList.size() == 0 ? "删除" : "删除(" + chosenList.size() + ")");
        }
    }


    @Override
    public void takePhoto() {
        // A null file from getNewImageFile stops the capture with a toast, and the next call tries
        // again.
        if (mTakePhotoFile == null) {
            mTakePhotoFile = ImageUtils.getNewImageFile();
            if (mTakePhotoFile == null) {
                Toaster.getInstance().showToast("请插入手机SdCard");
                return;
            }
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", mTakePhotoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakePhotoFile));
            }
            startActivityForResult(intent, PHOTO_REQUEST_TAKE);
        } catch (Exception e) {
            Toaster.getInstance().showToast("拍照需要授予此权限");
            Log.e("TakePhoto", e.getMessage());
        }
    }

    @Override
    public void startImageViewActivity(List<ImageItem> imageList, List<ImageItem> chosenList, int position, int total) {
        // In choose mode the preview gets action 1 and the remaining allowance, for example 6
        // minus 2 chosen gives 4. Both lists go through the transfer cache rather than the intent,
        // and onActivityResult reads them back under the same keys.
        if (mDisplayType == ImageAllActivity.DISPLAY_CHOOSE_0) {
            Intent intent = new Intent(mContext.get(), ImageViewActivity.class);
            intent.putExtra("key_intent_position", position);
            intent.putExtra("key_intent_action", 1);
            intent.putExtra("can_add_image_size", mCanAddCount - chosenList.size());
            intent.putExtra("max_add_image_size", mMaxImgCounts);

            AppProxyFactory.getProxy().getTransferCache().putTransferData("image_list", imageList);
            AppProxyFactory.getProxy().getTransferCache().putTransferData("image_chosen_list", chosenList);

            startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        } else {
            // Other modes open the preview with action 0 and only the item list, and come back
            // under the scan request code.
            Intent intent = new Intent(mContext.get(), ImageViewActivity.class);
            intent.putExtra("key_intent_position", position);
            intent.putExtra("key_intent_action", 0);
            AppProxyFactory.getProxy().getTransferCache().putTransferData("image_list", imageList);
            startActivityForResult(intent, PHOTO_REQUEST_SCAN);
        }
    }

    @Override
    public void onImageGot(String url) {
        // In clip mode the picked image goes to the clip screen first, and its result arrives
        // through PHOTO_REQUEST_CLIP; otherwise the URL is returned at once.
        if (mClipChoice) {
            Intent intent = new Intent();
            intent.putExtra("key_clip_type", mClipType);
            intent.setClass(mContext.get(), ImageClipActivity.class);
            intent.putExtra("key_intent_url", url);
            startActivityForResult(intent, PHOTO_REQUEST_CLIP);
        } else {
            Intent intent = new Intent();
            intent.putExtra("key_intent_url", url);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // File.length is 0 both for an empty file and for a missing one, so an abandoned capture
        // leaves nothing behind.
        if (mTakePhotoFile != null && mTakePhotoFile.length() == 0) {
            mTakePhotoFile.delete();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as a cancelled capture, is ignored and leaves the selection and
        // grid unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == PHOTO_REQUEST_TAKE) {
            if (mTakePhotoFile != null) {
                Intent intent = new Intent();
                //添加到已选中中
                if (mMultiChoice) {
                    ImageItem item = new ImageItem();
                    File file = ImageUtils.computeImage(mTakePhotoFile, 500, true);
                    item.sourcePath = file.getPath();

                    mChosenList.add(item);

                    List<String> list = new ArrayList<>();
                    for (ImageItem i : mChosenList) {
                        list.add(i.sourcePath);
                    }
                    intent.putExtra("image_list", (Serializable) list);
                } else if (mClipChoice) {
                    // Clip mode sends the original capture path to the clip screen and returns
                    // early, so no result is set and no broadcast is sent yet.
                    intent.setClass(mContext.get(), ImageClipActivity.class);
                    intent.putExtra("key_intent_url", mTakePhotoFile.getPath());
                    intent.putExtra("key_clip_type", mClipType);
                    startActivityForResult(intent, PHOTO_REQUEST_CLIP);
                    return;
                } else {
                    File file = ImageUtils.computeImage(mTakePhotoFile, 500, true);
                    intent.putExtra("key_intent_url", file.getPath());
                }
                // The broadcast announces the original capture path, even when a processed file
                // path was returned.
                ImageUtils.sendFileBroadCast(mTakePhotoFile.getPath());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

        } else if (requestCode == PHOTO_REQUEST_GALLERY) {
            // The preview can ask this screen to finish by including "activity_finish"; its data
            // is then passed through unchanged.
            if (data.hasExtra("activity_finish")) {
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                // The cache entries are removed as they are read. The lists are refilled in place
                // so the adapter keeps the same selection list object, and the button label is
                // refreshed to match.
                List<ImageItem> list = AppProxyFactory.getProxy().getTransferCache().removeTransferData("image_list");
                mDataList.clear();
                mDataList.addAll(list);


                List<ImageItem> chosenList = AppProxyFactory.getProxy().getTransferCache().removeTransferData("image_chosen_list");
                mChosenList.clear();
                mChosenList.addAll(chosenList);
                mAddView.setText(mChosenList.size() == 0 ? "添加" : "添加(" + mChosenList.size() + ")");
                mAdapter.setSelectList(mChosenList);

                // What is left is the allowance less the returned selection, clamped at zero so
                // the adapter never receives a negative count; mCanAddCount itself stays.
                int canAddCount = mCanAddCount - chosenList.size();
                if (canAddCount < 0) {
                    canAddCount = 0;
                }
                mAdapter.setCanAddCount(canAddCount);
                mAdapter.invalidateData(mDataList);
            }
        } else if (requestCode == PHOTO_REQUEST_CLIP) {
            Intent intent = new Intent();
            // The clip screen's URL is forwarded as this screen's result.
            intent.putExtra("key_intent_url", data.getStringExtra("key_intent_url"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (requestCode == PHOTO_REQUEST_SCAN) {
            // When the preview reports a delete, the item at the returned position, 0 by default,
            // is redrawn. The popup is dropped so the next title tap builds a new one.
            int operate = data.getIntExtra("key_intent_operate", 0);
            if (operate == ImageDetailFragment.OPERATE_TYPE_DELETE_3) {
                int chosenIndex = data.getIntExtra("key_intent_position", 0);
                mAdapter.notifyItemChanged(chosenIndex);
                mFolderPopupWindow = null;
            }
        }

    }
}

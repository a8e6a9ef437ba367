/*
 * Shows one media item inside a pager. An image is loaded with Glide into a zoomable view sized to
 * the screen width, and a video plays in a VideoView. onCreate reads the arguments and works out
 * whether the item is a local path and which media type it is. onCreateView wires the tap and
 * long-press handlers, and onActivityCreated starts the image load or the first video playback.
 * Visibility hints and lifecycle callbacks then start, pause, resume and suspend the video, while
 * a long press opens a popup to save, filter, share or delete the item, with deletes reported to
 * the parent by page position.
 */
package com.syrovio.framework.view.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syrovio.framework.R;
import com.syrovio.framework.application.FrameworkApplication;
import com.syrovio.framework.application.threadpool.ThreadPoolManager;
import com.syrovio.framework.config.IConstant;
import com.syrovio.framework.config.IProtocal;
import com.syrovio.framework.media.MediaType;
import com.syrovio.framework.utils.FileUtils;
import com.syrovio.framework.utils.ImageUtils;
import com.syrovio.framework.utils.ScreenUtils;
import com.syrovio.framework.view.popupwindow.OperateImagePopupWindow;
import com.syrovio.framework.view.widget.Toaster;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;

import java.io.File;

/**
 * 相册 媒体详情
 */
public class ImageDetailFragment extends Fragment {

    /**
     * Defaults to true and is overwritten in onCreate, so a fragment created without arguments
     * still closes its activity on a single tap.
     */
    private boolean mTapFinishFlag = true;
    private String mMediaUrl;
    /**
     * Set only when the URL is non-empty and lacks an "http" prefix; otherwise it stays false and
     * the popup keeps its default items.
     */
    private boolean isLocalFile;
    /*屏幕宽度*/
    private int mScreenWidth = ScreenUtils.getScreenWidth();
    /**
     * Wraps mImageView to add zoom, tap and long-press handling; it must be updated whenever the
     * image view's size or drawable changes.
     */
    private PhotoViewAttacher mAttacher;
    private ImageView mImageView;
    private ProgressBar mProgressBar;
    /*媒体类型：1 图片，2 视频*/
    private int mMediaType = MediaType.IMAGE_1;
    /**
     * Looked up only for video items, so it stays null for images and every video call below is
     * guarded by a null check.
     */
    private VideoView mVideoView;
    /**
     * 点击返回按钮
     */
    public static final String KEY_INTENT_FINISH = "key_intent_finish";
    /**
     * 图片url
     */
    public static final String KEY_INTENT_URL = "key_intent_url";
    /**
     * 点击操作按钮
     */
    public static final String KEY_INTENT_OPERATE = "key_intent_operate";

    /**
     * 点击操作按钮后 保存到本地
     */
    public static final int OPERATE_TYPE_SAVE_0 = 0;
    /**
     * 点击操作按钮后 滤镜
     */
    public static final int OPERATE_TYPE_FILTER_1 = 1;

    /**
     * 点击操作按钮后 分享
     */
    public static final int OPERATE_TYPE_SHARE_2 = 2;
    /**
     * 点击操作按钮后 删除
     */
    public static final int OPERATE_TYPE_DELETE_3 = 3;

    /**
     * Creates a page for one media item. pos is stored only so a delete can report back which
     * pager index to remove; tapToFinish decides whether a single tap closes the host activity.
     */
    public static ImageDetailFragment newInstance(int pos, String mediaUrl, boolean tapToFinish) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        // This literal key is read back in the delete handler, so both spellings must stay
        // identical.
        args.putInt("key_intent_position", pos);
        args.putString(KEY_INTENT_URL, mediaUrl);
        args.putBoolean(KEY_INTENT_FINISH, tapToFinish);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the URL stays null and the tap-to-finish flag falls back to true.
        mMediaUrl = getArguments() != null ? getArguments().getString(KEY_INTENT_URL) : null;
        mTapFinishFlag = getArguments() != null ? getArguments().getBoolean(KEY_INTENT_FINISH) : true;
        // The "http" prefix also matches "https", and a null or empty URL is treated as remote.
        if (!TextUtils.isEmpty(mMediaUrl) && !mMediaUrl.startsWith("http")) {
            isLocalFile = true;
        }
        mMediaType = MediaType.getMediaType(mMediaUrl).getType();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.sen_image_detail, container, false);


        mImageView = v.findViewById(R.id.iv_image);

        // The listener is attached through mAttacher further down, because the attacher takes over
        // the image view's touch handling.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The popup is built on the first long press and then reused, so the item
                // visibility chosen here stays fixed for the fragment's life.
                if (mPopupWindow == null) {
                    View childView = inflater.inflate(
                            R.layout.popupwindow_operate_image, null);
                    // For local files the save item is hidden and share and delete are shown;
                    // filter appears only for local images when the application reports filter
                    // support.
                    if (isLocalFile) {
                        if (mMediaType == MediaType.IMAGE_1 && FrameworkApplication.isHasFilter()) {
                            childView.findViewById(R.id.tv_filter).setVisibility(View.VISIBLE);
                        }
                        childView.findViewById(R.id.tv_save).setVisibility(View.GONE);
                        childView.findViewById(R.id.tv_share).setVisibility(View.VISIBLE);
                        childView.findViewById(R.id.tv_delete).setVisibility(View.VISIBLE);
                    }
                    mPopupWindow = new OperateImagePopupWindow(getActivity(),
                            childView, new OperateImagePopupWindow.OperateCallBack() {

                        @Override
                        public void result(int operate) {
                            // Save runs only once a drawable is on screen, on the gallery thread
                            // pool, and it saves that displayed drawable rather than the source
                            // file.
                            if (operate == OPERATE_TYPE_SAVE_0) {
                                if (mImageView.getDrawable() != null) {
                                    ThreadPoolManager.submitGalleryTask(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!TextUtils.isEmpty(mMediaUrl)) {
                                                ImageUtils.saveImageToGallery(mImageView.getDrawable());
                                            }
                                        }
                                    });
                                }
                            } else if (operate == OPERATE_TYPE_FILTER_1) {
                                // The filter screen is opened through an ARouter route that
                                // carries the media URL.
                                ARouter.getInstance().build(IProtocal.IRoute.ROUTE_FILTER)
                                        .withString(IConstant.IIntent.INTENT_KEY_URL, mMediaUrl).navigation(getActivity());
                            } else if (operate == OPERATE_TYPE_SHARE_2) {
                                Intent shareIntent = new Intent();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Uri photoUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", new File(mMediaUrl));
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                                    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else {
                                    // Before N a plain file URI is accepted by the receiving app.
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mMediaUrl)));
                                }
                                shareIntent.setAction(Intent.ACTION_SEND);
                                if (mMediaType == MediaType.IMAGE_1) {
                                    shareIntent.setType("image/*");
                                } else if (mMediaType == MediaType.VIDEO_2) {
                                    shareIntent.setType("video/*");
                                } else {
                                    shareIntent.setType("*/*");
                                }
                                startActivity(Intent.createChooser(shareIntent, "分享到"));
                            } else if (operate == OPERATE_TYPE_DELETE_3) {
                                // The file is removed first, then the user is told and the path is
                                // passed to ImageUtils.sendFileBroadCast. The pager is notified
                                // last so it can drop the page.
                                FileUtils.deleteFile(mMediaUrl);
                                Toaster.getInstance().showToast("已删除");
                                ImageUtils.sendFileBroadCast(mMediaUrl);
                                if (mParentResultListener != null) {
                                    // The position stored by newInstance tells the parent which
                                    // page to remove; with no listener the file is still deleted.
                                    mParentResultListener.onResult(OPERATE_TYPE_DELETE_3, getArguments().getInt("key_intent_position"));
                                }
                            }
                        }
                    });
                    // 设置好参数之后再show
                    mPopupWindow
                            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    mPopupWindow.showAtLocation(mImageView,
                            Gravity.BOTTOM, 0, 0);

                } else {
                    // A reused popup replays its animation before being shown again at the bottom.
                    mPopupWindow.startAnim();
                    mPopupWindow.showAtLocation(mImageView,
                            Gravity.BOTTOM, 0, 0);
                }
                // Returning false reports the long click as not consumed.
                return false;
            }
        };

        if (mMediaType == MediaType.VIDEO_2) {
            mVideoView = v.findViewById(R.id.video_view);
        }

        // Attached after the layout is inflated so it can wrap the image view found above.
        mAttacher = new PhotoViewAttacher(mImageView);

        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                // With the flag false, a tap does nothing beyond the attacher's own handling.
                if (mTapFinishFlag)
                    getActivity().finish();
            }
        });

        mProgressBar = v.findViewById(R.id.progress_bar);
        mAttacher.setOnLongClickListener(longClickListener);
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager may call this before onCreateView, when mVideoView is still null and
        // startPlayVideo does nothing. onActivityCreated covers that case by checking
        // getUserVisibleHint.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            startPlayVideo();
        } else {
            if (mVideoView != null) {
                mVideoView.pause();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mMediaType == MediaType.IMAGE_1) {
            Glide.with(this).load(mMediaUrl)
                    .into(new ImageViewTarget<Drawable>(mImageView) {
                        @Override
                        protected void setResource(Drawable resource) {
                            if (resource != null) {
                                // The image is scaled to the screen width, keeping its aspect
                                // ratio. For example, 1000x500 on a 1080-wide screen gives a
                                // height of 500 * 1080 / 1000 = 540; multiplying before dividing
                                // keeps integer precision.
                                int width = resource.getIntrinsicWidth();
                                int height = resource.getIntrinsicHeight();
                                int realWidth = mScreenWidth;
                                int realHeight = height * realWidth / width;

                                // The cast requires the image view's parent in the layout to be a
                                // FrameLayout.
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
                                params.width = realWidth;
                                params.height = realHeight;
                                mImageView.setLayoutParams(params);

                                mImageView.setImageDrawable(resource);
                                mProgressBar.setVisibility(View.GONE);
                                // Lets the attacher recompute its zoom bounds for the new size and
                                // drawable.
                                mAttacher.update();
                            }
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            // The spinner shows only when nothing is displayed yet, so a reload
                            // over an existing image does not flash it.
                            if (mImageView.getDrawable() == null) {
                                mProgressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        } else if (mMediaType == MediaType.VIDEO_2 && getUserVisibleHint()) {
            startPlayVideo();
        }
    }

    /**
     * Each call sets the path again, so becoming visible reloads the video from the start.
     * Playback begins in onPrepared without looping, and a fresh MediaController is attached every
     * time.
     */
    private void startPlayVideo() {
        if (mVideoView != null) {
            mVideoView.setVideoPath(mMediaUrl);
            mVideoView.setVisibility(View.VISIBLE);

            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setLooping(false);
                    mVideoView.start();
                }
            });

            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                }
            });

            MediaController mediaController = new MediaController(getContext());
            mVideoView.setMediaController(mediaController);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page shown resumes its video; a hidden page starts when it is shown.
        if (mVideoView != null && getUserVisibleHint()) {
            mVideoView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses whether or not the page is visible; onResume resumes only the visible page.
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mVideoView != null) {
            // Releases the player's resources when the view goes away; the field itself keeps the
            // old view reference.
            mVideoView.suspend();
        }
    }

    /**
     * Created lazily by the long-press listener and kept across presses.
     */
    private OperateImagePopupWindow mPopupWindow;

    /**
     * Optional; only deletes are reported through it.
     */
    private IParentResultListener mParentResultListener;

    public void setParentResultListener(IParentResultListener parentResultListener) {
        mParentResultListener = parentResultListener;
    }

    /**
     * operateType carries one of the OPERATE_TYPE constants, and pos is the page index given to
     * newInstance.
     */
    public interface IParentResultListener {
        void onResult(int operateType, int pos);
    }
}

package com.syrovio.framework.widget.clipphotoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import uk.co.senab.photoview.PhotoView;

/**
 * A zoomable photo under a clip frame; clipBitmap saves what shows inside the frame.
 */
public class ClipPhotoLayout extends FrameLayout {

    private PhotoView mPhotoView;
    private ClipView mClipView;

    public ClipPhotoLayout(Context context) {
        this(context, null);
    }

    public ClipPhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPhotoView = new PhotoView(context);
        // The photo is added first, so a clip view added later is drawn over it.
        addView(mPhotoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Lays the clip frame over the photo: type 1 a round frame, any other a square one; either way
     * the square around it is what clipBitmap saves.
     */
    public void addClipView(int type) {
        // Must be called before clipBitmap, which reads this view's frame. Each call adds another
        // frame on top.
        mClipView = new ClipView(getContext(), type);
        addView(mClipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public PhotoView getmPhotoView() {
        return mPhotoView;
    }

    /**
     * Saves the part of the photo inside the frame as a jpg in the cache dir; returns its path,
     * null when it cannot be written.
     */
    public String clipBitmap() {
        Rect frame = mClipView.getFrame();
        // The frame is set in onSizeChanged and is empty before layout, so call this after layout;
        // createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Photo and frame both fill this layout, so they share coordinates; shifting by the
        // frame's top left puts its corner at 0,0 and crops the rest away.
        canvas.translate(-frame.left, -frame.top);
        // Only the photo is drawn, not the dimming, so a round frame still saves the whole square.
        mPhotoView.draw(canvas);
        // A new file on every call; nothing here deletes earlier ones.
        File file = new File(getContext().getCacheDir(), "clip_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return null;
        } finally {
            // Recycled on both success and failure, after compress has finished with it.
            bitmap.recycle();
        }
        return file.getPath();
    }

    /**
     * Dims everything outside a centred square frame (or the circle inside it).
     */
    private static class ClipView extends View {

        private final int mType;
        private final Rect mFrame = new Rect();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        ClipView(Context context, int type) {
            super(context);
            mType = type;
        }

        Rect getFrame() {
            return mFrame;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The frame side is 4/5 of the shorter side. For a 1080x1920 view, side 864 gives
            // frame (108, 528, 972, 1392).
            int side = Math.min(w, h) * 4 / 5;
            mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
            mPath.reset();
            // The inner shape lies inside the full rect, so under even-odd it is covered twice and
            // stays unfilled; only the outside is dimmed.
            mPath.setFillType(Path.FillType.EVEN_ODD);
            mPath.addRect(0, 0, w, h, Path.Direction.CW);
            if (mType == 1) {
                mPath.addCircle(mFrame.centerX(), mFrame.centerY(), side / 2f, Path.Direction.CW);
            } else {
                mPath.addRect(mFrame.left, mFrame.top, mFrame.right, mFrame.bottom, Path.Direction.CW);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mPaint.setStyle(Paint.Style.FILL);
            // Alpha 0x99 is 153 of 255, about 60% black.
            mPaint.setColor(0x99000000);
            canvas.drawPath(mPath, mPaint);
        }
    }
}

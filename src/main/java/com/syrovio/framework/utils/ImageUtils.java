package com.syrovio.framework.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import com.syrovio.framework.application.FrameworkApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * Writes the picture as a jpg into the public Pictures folder and tells the media scanner.
     */
    public static void saveImageToGallery(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Other drawables are drawn into a new bitmap of their intrinsic size; one without an
            // intrinsic size reports -1 and createBitmap throws.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            // Drawing a copy keeps setBounds from changing the bounds of the drawable on screen.
            Drawable copy = drawable.getConstantState().newDrawable();
            copy.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            copy.draw(new Canvas(bitmap));
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Named by the current time in milliseconds, so two saves in the same millisecond write
        // one file.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // A failed write skips the broadcast and returns quietly.
            return;
        }
        sendFileBroadCast(file.getPath());
    }

    /**
     * Asks the media scanner to (re)scan the file, so galleries see it added or removed.
     */
    public static void sendFileBroadCast(String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        FrameworkApplication.getApplication().sendBroadcast(intent);
    }

    /**
     * A new jpg file in the app's external pictures folder for the camera; null without storage.
     */
    public static File getNewImageFile() {
        File folder = FrameworkApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // mkdirs runs only when the folder is missing; the folder is null when shared storage is
        // unavailable.
        if (folder == null || (!folder.exists() && !folder.mkdirs())) {
            return null;
        }
        return new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * A jpg copy of the image beside it, compressed until it is about maxKb or less; keepSource
     * false deletes the original. The original itself when it cannot be read or written.
     */
    public static File computeImage(File file, int maxKb, boolean keepSource) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return file;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        // Quality steps down by 10 and stops at 10, so a picture still over maxKb there is kept as
        // is. E.g. maxKb 200 stops at the first quality giving 204800 bytes or less.
        while (bos.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        // The JPEG bytes are all in bos now, so the bitmap is no longer needed.
        bitmap.recycle();
        // The name is c_ plus the source name, its extension kept even when not jpg; an existing
        // file of that name is overwritten.
        File out = new File(file.getParentFile(), "c_" + file.getName());
        try (OutputStream os = new FileOutputStream(out)) {
            bos.writeTo(os);
        } catch (IOException e) {
            // The source is kept and returned, whatever keepSource says.
            return file;
        }
        if (!keepSource) {
            // Deleted only after the copy is written.
            file.delete();
        }
        return out;
    }
}

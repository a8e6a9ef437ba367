package com.syrovio.framework.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.syrovio.framework.application.FrameworkApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * A new jpg file in the app's external pictures folder for the camera; null without storage.
     */
    public static File getNewImageFile() {
        File folder = FrameworkApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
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
        while (bos.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        bitmap.recycle();
        File out = new File(file.getParentFile(), "c_" + file.getName());
        try (OutputStream os = new FileOutputStream(out)) {
            bos.writeTo(os);
        } catch (IOException e) {
            return file;
        }
        if (!keepSource) {
            file.delete();
        }
        return out;
    }
}

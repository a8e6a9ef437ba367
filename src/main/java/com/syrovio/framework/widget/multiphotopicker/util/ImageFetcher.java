/*
 * Queries the MediaStore for photo or video file paths, newest modified first, optionally limited
 * to the files directly in one folder, and keeps only rows whose file still exists.
 * getImagesBucketList groups the photo list by parent folder into buckets and caches that map in
 * the one shared instance until a refresh is asked for.
 */
package com.syrovio.framework.widget.multiphotopicker.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.syrovio.framework.widget.multiphotopicker.model.ImageBucket;
import com.syrovio.framework.widget.multiphotopicker.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the photos and videos of the MediaStore, newest first; with a path, only the files
 * directly in that folder. Rows whose file is gone are skipped.
 */
public class ImageFetcher {
    private static ImageFetcher sInstance;
    private Context mContext;
    private Map<String, ImageBucket> mBucketMap;

    private ImageFetcher(Context context) {
        // The singleton holds the application context, not the caller's, since it lives for the
        // process.
        mContext = context.getApplicationContext();
    }

    public static synchronized ImageFetcher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageFetcher(context);
        }
        return sInstance;
    }

    public List<ImageItem> getSystemPhotoList(Context context, String path) {
        return getMediaList(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
    }

    public List<ImageItem> getSystemVideoList(Context context, String path) {
        return getMediaList(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
    }

    /**
     * All photos grouped by folder, in a new list each call; refresh false reuses the last read.
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        // On refresh or first use the map is rebuilt; otherwise the buckets of the last read come
        // back as they are.
        if (refresh || mBucketMap == null) {
            mBucketMap = new LinkedHashMap<>();
            for (ImageItem item : getSystemPhotoList(mContext, null)) {
                // Buckets key on the full folder path, so two folders of the same name stay apart
                // while sharing a bucketName.
                File folder = new File(item.sourcePath).getParentFile();
                ImageBucket bucket = mBucketMap.get(folder.getPath());
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = folder.getName();
                    bucket.imageList = new ArrayList<>();
                    mBucketMap.put(folder.getPath(), bucket);
                }
                bucket.imageList.add(item);
                // The count is kept equal to the list size after every add.
                bucket.count = bucket.imageList.size();
            }
        }
        // The list is new each call, but the buckets in it are the cached objects, shared between
        // callers.
        return new ArrayList<>(mBucketMap.values());
    }

    private List<ImageItem> getMediaList(Context context, Uri uri, String path) {
        List<ImageItem> list = new ArrayList<>();
        String data = MediaStore.MediaColumns.DATA;
        String selection = null;
        String[] args = null;
        if (!TextUtils.isEmpty(path)) {
            // For path /sdcard/DCIM the args become /sdcard/DCIM/% and /sdcard/DCIM/%/%: the first
            // takes every file under the folder, the second drops those in a subfolder.
            String folder = path.endsWith("/") ? path : path + "/";
            selection = data + " LIKE ? AND " + data + " NOT LIKE ?";
            args = new String[]{folder + "%", folder + "%/%"};
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{data}, selection, args,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        // A null cursor gives an empty list.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String sourcePath = cursor.getString(0);
                // Rows with no path or with a deleted file are skipped.
                if (sourcePath != null && new File(sourcePath).exists()) {
                    ImageItem item = new ImageItem();
                    item.sourcePath = sourcePath;
                    list.add(item);
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}

package com.syrovio.framework.widget.multiphotopicker.model;

import java.util.List;

/**
 * One folder of photos: its name, how many photos it holds and the photos.
 */
public class ImageBucket {
    public String bucketName;
    /**
     * Kept equal to imageList's size as ImageFetcher fills it.
     */
    public int count;
    public List<ImageItem> imageList;
}

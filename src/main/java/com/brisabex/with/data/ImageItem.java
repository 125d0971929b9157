package com.brisabex.with.data;

import android.graphics.Bitmap;

/**
 * An image record; bmp is the decoded bitmap held in memory and is not part of the data sent.
 */
public class ImageItem {
    public String imageId;
    public String imageType;
    public String content;
    public long chgDttm;
    public transient Bitmap bmp;
    public boolean inUse;

//    const string
    public static final String IMAGE_ID = "imageId";
    public static final String IMAGE_TYPE = "imageType";
    /**
     * Thumbnail type code; P is the large image.
     */
    public static final String IMAGE_TYPE_THUMB_NAIL = "T";
    public static final String IMAGE_TYPE_LARGE = "P";
}

package com.brisabex.with.data;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * One block of written content; type selects which fields are set.
 */
public class WriteItem {
	public static final int WRITE_TYPE_TEXT = 0;
	public static final int WRITE_TYPE_IMAGE = 1;
	public static final int WRITE_TYPE_VIDEO = 2;

	/**
	 * A new item starts as text, so callers must set type for image or video.
	 */
	public int type = WRITE_TYPE_TEXT;
	
	public String data = null;			// type= WRITE_TYPE_TEXT 일때 글내용
	public Bitmap bmp = null;			// type= WRITE_TYPE_IMAGE 일때 비트맵
	/**
	 * The GIF field has no type of its own, so it may sit beside bmp.
	 */
	public Uri uriGif = null;			// GIF 파일 URI
	
	public String videoId = null;		// type= WRITE_TYPE_VIDEO 일때 동영상 ID
	public String videoThumbUrl = null;	// type= WRITE_TYPE_VIDEO 일때 썸네일 이미지 URL
	
	public String imageUrl = null;		// 이미지 URL
}

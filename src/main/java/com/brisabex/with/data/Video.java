/*
 * Holds only a single imageTag string for a video.
 */
package com.brisabex.with.data;

public class Video {
	public String imageTag;
}

/*
 * Holds the fields of one upload response in public fields, with no logic.
 */
package com.brisabex.with.upload;

public class ResponseFile {
    public String fileName;
    public String videoId;
    public String thumbnailUrl;
    public boolean success;
    public String content;
}

/*
 * The same image, url and articleId fields as Banner, in a separate type.
 */
package com.brisabex.with.data;

public class Popup {
    public String image;
    public String url;

    public String articleId;
}

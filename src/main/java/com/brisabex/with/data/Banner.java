/*
 * Banner data: image, url and articleId strings, all null until set.
 */
package com.brisabex.with.data;

public class Banner {
    public String image;
    public String url;

    public String articleId;
}

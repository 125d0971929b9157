/*
 * A url and text pair; both null until set.
 */
package com.brisabex.with.data;

public class Invitation {
    public String url;
    public String text;
}

/*
 * Wraps a Popup list named listPopup; null until set.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class PopUps {
    public ArrayList<Popup> listPopup;
}

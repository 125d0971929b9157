/*
 * Wraps a BoardItem list in listBoard; it stays null until set.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class BoardTypeList {
    public ArrayList<BoardItem> listBoard;
}

/*
 * Edits text and calls an optional Refreshable after the context-menu paste action has run.
 */
package com.brisabex.with.view;

import android.content.Context;
import android.util.AttributeSet;

import app.ui.Refreshable;

import androidx.appcompat.widget.AppCompatEditText;

public class InputEditText extends AppCompatEditText {
    public Refreshable onPasteListener = null;

    public InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public final boolean onTextContextMenuItem(int id) {
        // super runs first, so the pasted text is already in the field when refresh() is called;
        // its return value is passed back unchanged.
        boolean ret = super.onTextContextMenuItem(id);

        if (id == android.R.id.paste) {
            if (onPasteListener != null) {
                onPasteListener.refresh();
            }
        }

        return ret;
    }

    public void setOnPasteListener(Refreshable refreshable) {
        onPasteListener = refreshable;
    }
}

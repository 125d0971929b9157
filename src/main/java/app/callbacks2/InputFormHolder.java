/*
 * Holds view references for an input row: a text field, three plain views and three icons.
 */
package app.callbacks2;

import android.view.View;
import android.widget.ImageView;

import com.brisabex.with.view.InputEditText;

public final class InputFormHolder {
    public InputEditText editText;
    public View divider, separator, container;
    public ImageView clearIcon, attachIcon, sendIcon;
}

package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Colour lookup that works on every API level the app supports.
 */
public final class ColorCompat {

    private ColorCompat() {}

    public static int getColor(Context context, int colorRes) {
        // Returns the resolved colour value, not the resource id.
        return ContextCompat.getColor(context, colorRes);
    }
}

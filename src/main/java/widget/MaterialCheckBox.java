/*
 * A check box, extending f0_2, that can tint its button with a color list built from three theme
 * attributes. setUseMaterialThemeColors passes that list, or null, to b_2.c. onAttachedToWindow
 * reapplies the list when the flag is set and b_2.a(this) returns null.
 */
package widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.brisabex.with.R;

import e2.f_2;

import m.f0_2;

import s0.b_2;

public final class MaterialCheckBox extends f0_2 {

    /**
     * ColorStateList uses the first state set that matches, and colors[i] belongs to row i. A
     * negative attribute means that state must be absent; for example, an enabled unchecked box
     * matches row 1.
     */
    public static final int[][] CHECKED_STATES = {
            {android.R.attr.state_enabled, android.R.attr.state_checked},
            {android.R.attr.state_enabled, -android.R.attr.state_checked},
            {-android.R.attr.state_enabled, android.R.attr.state_checked},
            {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };
    public boolean useMaterialThemeColors;
    public ColorStateList tintList;

    private ColorStateList getMaterialThemeColorsTintList() {
        // The list is built on first use and cached in tintList, so later theme changes are not
        // picked up.
        if (tintList == null) {
            int colorControlActivated = f_2.p(this, R.attr.colorControlActivated);
            int colorControlNormal = f_2.p(this, R.attr.colorOnSurface);
            int colorSurface = f_2.p(this, R.attr.colorSurface);
            int[] colors = new int[CHECKED_STATES.length];
            // The rows receive weights of 1, 0.54, 0.38 and 0.38 as the third argument; both
            // disabled rows get the same color.
            colors[0] = f_2.D(colorSurface, colorControlActivated, 1F);
            colors[1] = f_2.D(colorSurface, colorControlNormal, 0.54F);
            colors[2] = f_2.D(colorSurface, colorControlNormal, 0.38F);
            colors[3] = f_2.D(colorSurface, colorControlNormal, 0.38F);
            tintList = new ColorStateList(CHECKED_STATES, colors);
        }

        return tintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplies the themed tint on attach only if the flag is set and no tint is currently in
        // place.
        if (useMaterialThemeColors && b_2.a(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            b_2.c(this, getMaterialThemeColorsTintList());
        } else {
            // Turning the flag off passes null, clearing the tint while keeping the cached list
            // for later use.
            b_2.c(this, null);
        }
    }

    public MaterialCheckBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}

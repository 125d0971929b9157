/*
 * Carries a side sheet's state int through view-state saving: one constructor captures behavior.h,
 * and the other restores it from a Parcel.
 */
package sidesheet;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import androidx.fragment.app.b0_2;

import com.google.android.material.sidesheet.SideSheetBehavior;

import savedstate.ViewSavedState;

public final class SideSheetSavedState extends ViewSavedState {

	public static final Parcelable.Creator<SideSheetSavedState> CREATOR = new b0_2(7);
	public final int state;

	public SideSheetSavedState(Parcel in, ClassLoader loader) {
		super(in, loader);
		// Read after the superclass data, matching writeToParcel, which writes the int last;
		// changing either order breaks restoring.
		this.state = in.readInt();
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(this.state);
	}

	public SideSheetSavedState(SideSheetBehavior behavior) {
		super(AbsSavedState.EMPTY_STATE);
		this.state = behavior.h;
	}
}

/*
 * Runs one deferred map action on an AreaSearchActivity, picked by the mode fixed at construction.
 * Modes 0 to 2 hand off to the activity's static search, user-loading and back helpers. Modes 3 to
 * 7 and every other value call resetZoomIn first, then put one region map image on the shared
 * v_zoom_in view and make that region's overlay views visible.
 */
package app.handlers;

import android.view.View;

import com.brisabex.with.R;
import com.brisabex.with.more.AreaSearchActivity;

public final class AreaMapZoomRunnable implements Runnable {
	/**
	 * Selects the branch in run; any value outside 0 to 7 falls to the default branch, which shows
	 * the Sejong map.
	 */
	public final int mode;
	public final AreaSearchActivity activity;

	public AreaMapZoomRunnable(AreaSearchActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch (mode) {
		case 0:
			// Mode 0 searches with element 16 of areaNames, so that array needs at least 17
			// entries or this throws ArrayIndexOutOfBoundsException.
			AreaSearchActivity.searchArea(activity, activity.areaNames[16]);
			break;
		case 1:
			AreaSearchActivity.loadAreaUsers(activity, activity.subAreaName);
			break;
		case 2:
			AreaSearchActivity.goBack(activity);
			break;
		case 3:
			// resetZoomIn runs before the new background and overlay are set, so these changes are
			// applied after whatever the reset does.
			activity.resetZoomIn();
			activity.findViewById(R.id.v_zoom_in).setBackgroundResource(
					R.drawable.map_seoul);
			activity.findViewById(R.id.v_zoom_in_seoul).setVisibility(
					View.VISIBLE);
			break;
		case 4:
			activity.resetZoomIn();
			activity.findViewById(R.id.v_zoom_in).setBackgroundResource(
					R.drawable.map_gyeonggido);
			activity.findViewById(R.id.v_zoom_in_gyeong_gi).setVisibility(
					View.VISIBLE);
			break;
		case 5:
			activity.resetZoomIn();
			activity.findViewById(R.id.v_zoom_in).setBackgroundResource(
					R.drawable.map_incheon);
			activity.findViewById(R.id.v_zoom_in_incheon).setVisibility(
					View.VISIBLE);
			break;
		// Modes 6 and 7 reveal two overlay views each, where the other zoom modes reveal one.
		case 6:
			activity.resetZoomIn();
			activity.findViewById(R.id.v_zoom_in).setBackgroundResource(
					R.drawable.map_gangwon);
			activity.findViewById(R.id.v_zoom_in_gangwondo).setVisibility(
					View.VISIBLE);
			activity.findViewById(R.id.v_zoom_in_gangwondo_2).setVisibility(
					View.VISIBLE);
			break;
		case 7:
			activity.resetZoomIn();
			activity.findViewById(R.id.v_zoom_in).setBackgroundResource(
					R.drawable.map_chungnamdo);
			activity.findViewById(R.id.v_zoom_in_chung_nam).setVisibility(
					View.VISIBLE);
			activity.findViewById(R.id.v_zoom_in_chung_nam_2).setVisibility(
					View.VISIBLE);
			break;
		// Covers mode 8 and any other unlisted value, including negatives.
		default:
			activity.resetZoomIn();
			activity.findViewById(R.id.v_zoom_in).setBackgroundResource(
					R.drawable.map_sejong);
			activity.findViewById(R.id.v_zoom_in_sejongsi).setVisibility(
					View.VISIBLE);
			break;
		}
	}
}

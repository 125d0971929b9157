package app.handlers;

import android.view.View;

import com.brisabex.with.R;
import com.brisabex.with.more.AreaSearchActivity;

/**
 * Map clicks of the area search screen. Kinds 0 to 9 and 11 zoom the map onto one region, 10 steps
 * back a level, 12 zooms out again, 21 leaves the screen, and 13 to 29 (but 21) search the region
 * of the zoom view that was tapped.
 */
public final class RegionClickTask implements Runnable {
	public final int mode;
	public final AreaSearchActivity activity;

	public RegionClickTask(AreaSearchActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch (mode) {
		case 0:
			zoomIn(R.drawable.map_daejeon, R.id.v_zoom_in_daejeon);
			break;
		case 1:
			zoomIn(R.drawable.map_chungbukdo, R.id.v_zoom_in_chung_bug, R.id.v_zoom_in_chung_bug_2);
			break;
		case 2:
			zoomIn(R.drawable.map_gyeongbukdo, R.id.v_zoom_in_gyeong_bug, R.id.v_zoom_in_gyeong_bug_2);
			break;
		case 3:
			zoomIn(R.drawable.map_daegu, R.id.v_zoom_in_daegu);
			break;
		case 4:
			zoomIn(R.drawable.map_gyeongnamdo, R.id.v_zoom_in_gyeong_nam, R.id.v_zoom_in_gyeong_nam_2, R.id.v_zoom_in_gyeong_nam_3);
			break;
		case 5:
			zoomIn(R.drawable.map_ulsan, R.id.v_zoom_in_ulsan);
			break;
		case 6:
			zoomIn(R.drawable.map_busan, R.id.v_zoom_in_busan);
			break;
		case 7:
			zoomIn(R.drawable.map_jeonbukdo, R.id.v_zoom_in_jeon_bug);
			break;
		case 8:
			zoomIn(R.drawable.map_jeonnamdo, R.id.v_zoom_in_jeon_nam);
			break;
		case 9:
			zoomIn(R.drawable.map_gwangju, R.id.v_zoom_in_gwangju);
			break;
		case 10:
			AreaSearchActivity.goBack(activity);
			break;
		case 11:
			zoomIn(R.drawable.map_jejudo, R.id.v_zoom_in_jejudo);
			break;
		case 12:
			// A tap on the zoomed map outside the region pieces returns to the whole map.
			activity.findViewById(R.id.v_zoom_in).setBackgroundColor(0);
			activity.resetZoomIn();
			break;
		case 21:
			activity.finish();
			break;
		default:
			// Kinds 13 to 29 follow the order of the zoom views in onClick; the index picks the
			// region's name in areaNames.
			int[] areaIndex = {0, 8, 3, 9, 11, 7, 5, 10, -1, 14, 2, 15, 6, 1, 12, 13, 4};
			// A mode above 29 would index past the array and throw.
			AreaSearchActivity.searchArea(activity, activity.areaNames[areaIndex[mode - 13]]);
			break;
		}
	}

	/**
	 * Clears the previous region first, then shows this region's map and its pieces.
	 */
	private void zoomIn(int mapResId, int... pieceIds) {
		activity.resetZoomIn();
		activity.findViewById(R.id.v_zoom_in).setBackgroundResource(mapResId);
		for (int id : pieceIds) {
			activity.findViewById(id).setVisibility(View.VISIBLE);
		}
	}
}

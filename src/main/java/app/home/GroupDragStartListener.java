/*
 * Starts a drag on long press. The pressed row serves as both the drag shadow and the local state,
 * with empty clip data, and the row is made invisible while it is dragged.
 */
package app.home;

import android.content.ClipData;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import com.brisabex.with.NhWithApp;


public final class GroupDragStartListener implements AdapterView.OnItemLongClickListener {

	@Override
	public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long l) {
		String tag = NhWithApp.logTag;

		ClipData data = ClipData.newPlainText("", "");
		View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
		// startDragAndDrop exists from API 24; earlier versions use startDrag with the same
		// arguments.
		if (Build.VERSION.SDK_INT < 24) {
			view.startDrag(data, shadowBuilder, view, 0);
		} else {
			view.startDragAndDrop(data, shadowBuilder, view, 0);
		}
		view.setVisibility(View.INVISIBLE);

		// Returning true consumes the long press.
		return true;
	}
}

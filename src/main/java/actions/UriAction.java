package actions;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.message.ReceiversActivity;

import java.util.ArrayList;

import app.contact.ContactAdapter;
import app.ui.ItemClickListener;

/**
 * Work of the receiver list screen. The caller hands the chosen receivers over in
 * NhWithApp.bitmapCache (selected) and NhWithApp.fileCache (found by search) and reads them back
 * there on RESULT_OK. Kind 0 shows them, kind 1 closes the screen; a tapped remove button drops
 * one receiver unless the choice is fixed.
 */
public final class UriAction implements Runnable, ItemClickListener {
    public final ReceiversActivity activity;
    public final int kind;

    public UriAction(ReceiversActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // A fresh list is built on every run from both maps, selected receivers first and
                // search finds after them.
                activity.receivers = new ArrayList();
                activity.receivers.addAll(NhWithApp.bitmapCache.values());
                activity.receivers.addAll(NhWithApp.fileCache.values());
                ContactAdapter adapter = new ContactAdapter(activity, activity.receivers);
                // Remove buttons are offered only when the choice is not fixed.
                adapter.removable = !activity.fixChoice;
                // Taps on a remove button come back to onItemClick with the row position.
                adapter.clickListener = this;
                ((ListView) activity.findViewById(R.id.list_receiver)).setAdapter(adapter);
                adapter.notifyDataSetChanged();
                activity.updateTitle();
                break;
            }
            default: {
                // Receivers removed here are dropped from the maps the caller reads back.
                ArrayList<String> kept = new ArrayList<>();
                // The userIds left in receivers are the keys kept; any map entry whose key is not
                // among them is removed.
                for (Object item : activity.receivers) {
                    kept.add(((ContactItem) item).userId);
                }
                // Both maps are trimmed before RESULT_OK, so the caller reads back only what the
                // list still shows.
                NhWithApp.bitmapCache.keySet().retainAll(kept);
                NhWithApp.fileCache.keySet().retainAll(kept);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            }
        }
    }

    @Override
    public final void onItemClick(View view, int position) {
        // position indexes receivers, the same list the adapter shows, so removing it and
        // notifying keeps rows, list and title in step.
        activity.receivers.remove(position);
        ListView listView = activity.findViewById(R.id.list_receiver);
        ((ContactAdapter) listView.getAdapter()).notifyDataSetChanged();
        activity.updateTitle();
    }
}

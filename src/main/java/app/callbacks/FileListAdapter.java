package app.callbacks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.files.ActivityHolder;

import com.brisabex.with.NhWithApp;

/**
 * Rows of the file chooser dialog: each entry's name with its file or folder icon on the left.
 */
public final class FileListAdapter extends ArrayAdapter<ActivityHolder> {
    public final ActivityHolder[] items;

    public FileListAdapter(NhWithApp app, Activity activity, ActivityHolder[] items) {
        // select_dialog_item gives one text1 view per row, on which the icon is set.
        super(activity, android.R.layout.select_dialog_item, android.R.id.text1, items);
        this.items = items;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = view.findViewById(android.R.id.text1);
        // Without this the row would show the item's toString() instead of its name.
        textView.setText(items[position].name);
        // The icon on the left; 0 on the other sides means none.
        textView.setCompoundDrawablesWithIntrinsicBounds(items[position].iconRes, 0, 0, 0);
        // 5 dp between the icon and the name
        textView.setCompoundDrawablePadding((int) (5 * view.getResources().getDisplayMetrics().density + 0.5f));
        return view;
    }
}

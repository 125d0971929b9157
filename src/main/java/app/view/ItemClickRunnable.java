package app.view;

import android.view.View;

import app.contact.ContactAdapter;

/**
 * A tap on a contact row's remove button, posted so it runs after the touch event; it reports the
 * row position to the adapter's click listener.
 */
public final class ItemClickRunnable implements Runnable {

    public final ContactAdapter adapter;
    public final View view;
    public final int position;

    public ItemClickRunnable(ContactAdapter adapter, View view, int position) {
        this.adapter = adapter;
        this.view = view;
        this.position = position;
    }

    @Override
    public final void run() {
        // The position is the one captured when posted. clickListener is read at run time, so it
        // must be set on the adapter by then.
        adapter.clickListener.onItemClick(view, position);
    }
}

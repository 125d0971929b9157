package app.base;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter over a list of names. kind tells the screens apart: 1 the user types of the
 * certification screen, 2 the organisation levels of the member picker, 3 the notice times of a
 * new schedule; all of them show each name as one row.
 */
public final class NoticeAdapter extends ArrayAdapter {
    public final int kind;

    public NoticeAdapter(Context context, int resource, List objects, int kind) {
        super(context, resource, objects);
        // kind changes nothing in how rows are drawn. ArrayAdapter shows each item's toString() in
        // the given resource.
        this.kind = kind;
    }
}

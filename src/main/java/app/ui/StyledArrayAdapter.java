/*
 * ArrayAdapter that draws every item in 16sp text, with the closed view also colored dark grey.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public final class StyledArrayAdapter extends ArrayAdapter {

    /**
     * Dark grey (51, 51, 51) is applied to the closed view only, so drop-down rows keep their
     * layout's text color.
     */
    public static final int TEXT_COLOR = Color.rgb(51, 51, 51);

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The cast requires the root of the item layout to be a TextView. The size of 16 is in
        // scaled pixels, the default unit of setTextSize.
        TextView textView = (TextView)super.getDropDownView(position, convertView, parent);   
        textView.setTextSize(16);
        return textView;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView)super.getView(position, convertView, parent);
        textView.setTextColor(TEXT_COLOR);
        textView.setTextSize(16);
        return textView;
    }

    public StyledArrayAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
    }
}

/*
 * Plain holder that carries one TextView reference, label, with no behavior.
 */
package app.schedule;

import android.widget.TextView;

public final class LabelHolder {

	public TextView label;
}

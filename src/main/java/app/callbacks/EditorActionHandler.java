/*
 * Editor-action listener whose behavior is chosen by kind. Kinds 0, 2, 3, 4, 5 and 7 hide the soft
 * keyboard on action id 6 when the field has focus, while kinds 1, 6 and any other value react to
 * action id 5 and hide it only when the field is disabled. Every branch returns false, so the
 * action is never reported as consumed.
 */
package app.callbacks;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.view.InputEditText;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
	/**
	 * Picks which action id is handled and which field check gates hiding the keyboard.
	 */
	public final int kind;
	/**
	 * The field whose keyboard is hidden; the TextView passed to onEditorAction is not used.
	 */
	public final EditText editText;

	public EditorActionHandler(EditText _editText, int _kind) {
		kind = _kind;
		editText = _editText;
	}

	public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
		switch (kind) {
			case 0:
				// Any action id other than 6 is ignored.
				if (i != 6) {
					return false;
				}
				if (editText.isFocused()) {
					NhWithApp.instance.hideKeyboard( editText );
				}
				return false;
			case 1:
				if (i != 5) {
					return false;
				}
				EditText editText2 = editText;
				// An enabled field returns at once; the keyboard is hidden only for a disabled
				// field.
				if (editText2.isEnabled()) {
					return false;
				}
				NhWithApp.instance.hideKeyboard( editText2 );
				return false;
			case 2:
				if (i != 6) {
					return false;
				}
				if (editText.isFocused()) {
					NhWithApp.instance.hideKeyboard( editText );
				}
				return false;
			case 3:
				if (i != 6) {
					return false;
				}
				if (editText.isFocused()) {
					NhWithApp.instance.hideKeyboard( editText );
				}
				return false;
			case 4:
				if (i != 6) {
					return false;
				}
				if (editText.isFocused()) {
					NhWithApp.instance.hideKeyboard( editText );
				}
				return false;
			case 5:
				if (i != 6) {
					return false;
				}
				if (editText.isFocused()) {
					NhWithApp.instance.hideKeyboard( editText );
				}
				return false;
			case 6:
				if (i != 5) {
					return false;
				}
				EditText editText3 = editText;
				if (editText3.isEnabled()) {
					return false;
				}
				NhWithApp.instance.hideKeyboard( editText3 );
				return false;
			case 7:
				if (i != 6) {
					return false;
				}
				if (editText.isFocused()) {
					NhWithApp.instance.hideKeyboard( editText );
				}
				return false;
			default:
				// The default kind casts the field to InputEditText, so it must be built with one
				// or the cast throws.
				InputEditText inputEditText = ( InputEditText ) editText;
				if (i != 5) {
					return false;
				}
				EditText editText4 = inputEditText;
				if (editText4.isEnabled()) {
					return false;
				}
				NhWithApp.instance.hideKeyboard( editText4 );
				return false;
		}
	}
}

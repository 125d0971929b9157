/*
 * Reacts to the keyboard's search key in an EditText. It hides the keyboard and, after 10 or 20
 * ms, posts a follow-up task to the text view. The task is a DelayedTask, TaskRunnable or
 * ActionRunner, chosen by the action code and given this handler and a numeric code. Any other
 * editor action is ignored.
 */
package app.ui2;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.callbacks.DelayedTask;
import app.group.tasks.TaskRunnable;
import app.home.ActionRunner;
import app.ui.FontScaleActivity;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.member.ChoiceOtherCompanyActivity;

public final class EditorActionHandler implements
		TextView.OnEditorActionListener {
	
	public final FontScaleActivity owner;
	public final EditText text;
	public final int action;
	
	public EditorActionHandler(FontScaleActivity owner, EditText text, int action) {
		
		this.action = action;
		this.owner = owner;
		this.text = text;
	}

	
	@Override
	public boolean onEditorAction(TextView v, int actionId,
			KeyEvent event) {
		
		// Every branch returns false, so the event is not reported as consumed and the editor's
		// default handling still runs.
		switch (action) {
		case 1:
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				
				NhWithApp.instance.hideKeyboard(text);
				v.postDelayed(new DelayedTask(this, 17), 20);
			}
			return false;
		case 2:
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				
				NhWithApp.instance.hideKeyboard(text);
				v.postDelayed(new TaskRunnable(this, 2), 20);
			}
			return false;
		case 3:
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				NhWithApp.instance.hideKeyboard(text);
				v.postDelayed(new TaskRunnable(this, 14), 10);
			}
			return false;
		case 4:
			// Code 4 requires the owner to be a ChoiceOtherCompanyActivity, since it is cast to
			// show its overlay before the keyboard is hidden.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				((ChoiceOtherCompanyActivity) owner).showOverlay();
				NhWithApp.instance.hideKeyboard(text);
				v.postDelayed(new ActionRunner(this, 12), 20);
			}
			return false;
		case 0:
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				
				NhWithApp.instance.hideKeyboard(text);
				v.postDelayed(new DelayedTask(this, 15), 20);
			}
			return false;
		default:
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				
				NhWithApp.instance.hideKeyboard(text);
				v.postDelayed(new ActionRunner(this, 17), 10);
			}
			return false;
		}

	}

}

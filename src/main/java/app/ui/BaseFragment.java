/*
 * Abstract Fragment base that requires its subclasses to handle view clicks.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
}

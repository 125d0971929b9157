/*
 * Final unchecked exception holding a fragment and a message; it extends FragmentException
 * directly, not FragmentStateException.
 */
package app.fragment.errors;

import androidx.fragment.app.Fragment;

public final class FragmentAttachException extends FragmentException {
    public FragmentAttachException(Fragment fragment, String str) {
        super(fragment, str);
    }
}

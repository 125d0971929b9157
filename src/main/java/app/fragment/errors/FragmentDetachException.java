/*
 * Final unchecked exception holding a fragment and a message, grouped under FragmentStateException
 * so a handler for that type also catches it.
 */
package app.fragment.errors;

import androidx.fragment.app.Fragment;

public final class FragmentDetachException extends FragmentStateException {
    public FragmentDetachException(Fragment fragment, String str) {
        super(fragment, str);
    }
}

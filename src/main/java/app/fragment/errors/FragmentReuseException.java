/*
 * Final unchecked exception holding a fragment and a message, grouped under FragmentStateException
 * beside the detach error.
 */
package app.fragment.errors;

import androidx.fragment.app.Fragment;

public final class FragmentReuseException extends FragmentStateException {
    public FragmentReuseException(Fragment fragment, String str) {
        super(fragment, str);
    }
}

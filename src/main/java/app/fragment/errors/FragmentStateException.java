/*
 * Abstract layer between FragmentException and the detach and reuse errors, so callers can catch
 * both through one type.
 */
package app.fragment.errors;

import androidx.fragment.app.Fragment;

public abstract class FragmentStateException extends FragmentException {
    public FragmentStateException(Fragment fragment, String str) {
        super(fragment, str);
    }
}

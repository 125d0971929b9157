/*
 * Abstract root of the fragment errors: an unchecked exception that keeps the fragment it concerns
 * in a public field next to its message.
 */
package app.fragment.errors;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public abstract class FragmentException extends RuntimeException {
    public final Fragment fragment;

    public FragmentException(Fragment fragment, String str) {
        super(str);
        // The null check runs after super(str), so a null fragment is rejected before the field is
        // set and the field is never null.
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        this.fragment = fragment;
    }
}

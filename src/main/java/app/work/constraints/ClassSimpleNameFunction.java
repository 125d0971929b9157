/*
 * Shared function object that turns an e_2 object into the simple name of its runtime class, for
 * use wherever a Function1 is expected.
 */
package app.work.constraints;

import b2.e_2;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ClassSimpleNameFunction extends Lambda implements Function1 {
    public static final ClassSimpleNameFunction INSTANCE = new ClassSimpleNameFunction(1);

    public ClassSimpleNameFunction(int i) {
        super(i);
    }

    @Override
    public final Object invoke(Object obj) {
        e_2 controller = (e_2) obj;
        Intrinsics.checkNotNullParameter(controller, "it");
        // The cast runs before the null check, so a non-e_2 argument fails with
        // ClassCastException; e.g. a NetworkRequestConstraintTracker yields
        // "NetworkRequestConstraintTracker" with no package.
        return controller.getClass().getSimpleName();
    }
}

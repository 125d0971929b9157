/*
 * Function object with five behaviours chosen by kind: run a wrapped function, allocate a
 * ConstraintState array, call l0_2.e, call b on a j1.q_2, or by default build an SQLiteOpenHelper
 * from an o1.h config. The one-argument constructor always selects kind 0.
 */
package app.work.constraints;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import androidx.lifecycle.l0_2;
import androidx.lifecycle.w0_2;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SqliteHelperCreator extends Lambda implements Function0 {
    public final int kind;
    /**
     * Its type depends on kind and is cast in invoke; the wrong type fails with
     * ClassCastException.
     */
    public final Object source;

    public SqliteHelperCreator(Object obj, int i) {
        super(0);
        this.kind = i;
        this.source = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ((Function0) ((Lambda) this.source)).invoke();
                // The wrapped function's result is dropped and Unit is returned.
                return Unit.INSTANCE;
            case 1:
                // Only allocates; e.g. a source of length 3 gives a ConstraintState array of three
                // null slots.
                return new ConstraintState[((c9.g_2[]) this.source).length];
            case 2:
                return l0_2.e((w0_2) this.source);
            case 3:
                return ((j1.q_2) this.source).b();
            default:
                Context context;
                o1.h helperConfig = (o1.h) this.source;
                String str = helperConfig.p;
                Context context2 = helperConfig.b;
                SQLiteOpenHelper helper;
                o1.d_2 holder;
                // The database goes to the no-backup directory only when a name is set and that option is on
                if (Build.VERSION.SDK_INT < 23 || str == null || !helperConfig.r) {
                    holder = new o1.d_2();
                    context = context2;
                    helper = new o1.g_2(context, str, holder, helperConfig.q, helperConfig.s);
                } else {
                    File noBackupFilesDir = context2.getNoBackupFilesDir();
                    Intrinsics.checkNotNullExpressionValue(noBackupFilesDir, "context.noBackupFilesDir");
                    holder = new o1.d_2();
                    context = context2;
                    // The bare name becomes an absolute path inside the no-backup directory; e.g.
                    // a name x.db becomes that directory's x.db path.
                    helper = new o1.g_2(context, new File(noBackupFilesDir, str).getAbsolutePath(), holder, helperConfig.q, helperConfig.s);
                }
                // Both branches apply the config's u flag to write-ahead logging before the helper
                // is returned.
                helper.setWriteAheadLoggingEnabled(helperConfig.u);
                return helper;
        }
    }

    public SqliteHelperCreator(Function0 function0) {
        super(0);
        this.kind = 0;
        // Fixes kind at 0, so invoke runs the given function and returns Unit.
        this.source = (Lambda) function0;
    }
}

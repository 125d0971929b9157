/*
 * Writes one bare value through a g_2 context. The object must match the kind, since the casts
 * throw ClassCastException otherwise; for example, kind 1 given a String fails.
 */
package app.json.encode;

import j5.f_2;
import j5.g_2;

import java.io.IOException;

public final class ValueEncoder implements f_2 {
    public final int kind;

    public ValueEncoder(int kind) {
        this.kind = kind;
    }

    // Kind 0 writes a String, every other kind a Boolean.
    @Override
    public final void a(Object obj, Object context) throws IOException {
        switch (this.kind) {
            case 0:
                ((g_2) context).d((String) obj);
                return;
            default:
                ((g_2) context).e(((Boolean) obj).booleanValue());
                return;
        }
    }
}

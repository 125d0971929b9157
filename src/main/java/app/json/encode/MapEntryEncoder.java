/*
 * Object encoder whose behaviour is chosen by kind. With kind 1 it writes a Map.Entry as an object
 * of two fields through the context it is given, which is how JsonObjectWriter passes itself. Any
 * other kind makes it a fallback that rejects every object by throwing j5.b_2 with the object's
 * class name.
 */
package app.json.encode;

import java.io.IOException;
import java.util.Map;

import m5.f_2;

public final class MapEntryEncoder implements j5.d_2
{

    public final int kind;

    public MapEntryEncoder(int kind)
    {
        this.kind = kind;
    }

    // Kind 1 writes a map entry's key and value; every other kind rejects the type.
    @Override
    public final void a(Object obj, Object objectEncoderContext) throws IOException
    {
        switch (kind) {
            case 0:
                throw new j5.b_2("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
            case 1:
                Map.Entry entry = (Map.Entry) obj;
                j5.e_2 context = (j5.e_2) objectEncoderContext;
                context.a(f_2.g, entry.getKey());
                context.a(f_2.h, entry.getValue());
                return;
            default:
                throw new j5.b_2("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
        }
    }
}

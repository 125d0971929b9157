/*
 * Writes objects as JSON through an Android JsonWriter wrapped around the given stream. Each field
 * goes through encodeField, which writes the name and then hands the value to encodeValue.
 * encodeValue picks a strategy by runtime type and recurses into arrays, collections and maps.
 * Registered encoders receive this writer as their context, so the fields and values they write
 * come back through a, b, c, d and e and land inside the same JSON document.
 */
package app.json.encode;

import android.util.Base64;
import android.util.JsonWriter;

import j5.f_2;
import j5.g_2;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * An implementation of {@link j5.e_2} that writes objects as JSON to a stream,
 * using the registered object and value encoders.
 */
public final class JsonObjectWriter implements j5.e_2, g_2
{

    public final JsonWriter jsonWriter;
    /**
     * Both encoder maps are looked up with obj.getClass(), so only the exact class matches; a
     * subclass of a registered class is not found.
     */
    public final Map objectEncoders;
    public final Map valueEncoders;

    /**
     * Used last, when no other case in encodeValue matches; its output is wrapped in an object's
     * braces.
     */
    public final j5.d_2 fallbackEncoder;
    /**
     * When true, a null field is dropped entirely: neither its name nor a value is written.
     */
    public final boolean ignoreNullValues;
    public final boolean active;

    public JsonObjectWriter(BufferedWriter bufferedWriter, HashMap objectEncoders, HashMap valueEncoders, MapEntryEncoder fallbackEncoder, boolean ignoreNullValues)
    {
        active = true;
        this.jsonWriter = new JsonWriter(bufferedWriter);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    /*
     * -------------------
     * Field writing.
     * -------------------
     */
    @Override
    public final j5.e_2 a(j5.c_2 field, Object value) throws IOException
    {
        // Arguments are swapped into encodeField's value-then-name order; null handling follows
        // ignoreNullValues.
        return encodeField(value, field.a);
    }

    /**
     * Primitive fields are never null, so the name and value are written directly, bypassing
     * ignoreNullValues.
     */
    @Override
    public final j5.e_2 b(j5.c_2 field, long value) throws IOException
    {
        String name = field.a;
        checkActive();
        jsonWriter.name(name);
        checkActive();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public final j5.e_2 c(j5.c_2 field, int value) throws IOException
    {
        String name = field.a;
        checkActive();
        jsonWriter.name(name);
        checkActive();
        jsonWriter.value(value);
        return this;
    }

    /*
     * -------------------
     * Value writing.
     * -------------------
     */
    @Override
    public final g_2 d(String value) throws IOException
    {
        checkActive();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public final g_2 e(boolean value) throws IOException
    {
        checkActive();
        jsonWriter.value(value);
        return this;
    }

    /*
     * -------------------
     * Helpers
     * -------------------
     */

    /**
     * Encodes a value.
     * <p>
     * Handled directly are nulls, Numbers, arrays, Collections, Maps with String keys,
     * objects whose class has a registered object or value encoder, and enum values.
     * Anything else is passed to the fallback encoder.
     *
     * @throws IllegalStateException in case the context is no longer active.
     */
    public final JsonObjectWriter encodeValue(Object obj) throws IOException
    {
        // encodeValue writes only a value; inside an object the caller must already have written
        // the name, or JsonWriter rejects the call.
        if (obj == null) {
            jsonWriter.nullValue();
            return this;
        }

        // Boxed numbers are written as JSON numbers before the array and map checks are reached.
        if (obj instanceof Number) {
            jsonWriter.value((Number) obj);
            return this;
        }

        if (obj.getClass().isArray()) {
            if (obj instanceof byte[]) {
                byte[] bytes = (byte[]) obj;
                checkActive();
                // Flag 2 is Base64.NO_WRAP, which keeps the output on one line; for example, bytes
                // {1, 2, 3} become the string "AQID".
                jsonWriter.value(Base64.encodeToString(bytes, 2));
                return this;
            }

            jsonWriter.beginArray();

            if (obj instanceof int[]) {
                for (int i : (int[]) obj)
                    jsonWriter.value(i);
            }else if (obj instanceof long[]) {
                for (long l : (long[]) obj) {
                    checkActive();
                    jsonWriter.value(l);
                }

            }else if (obj instanceof double[]) {
                for (double d : (double[]) obj)
                    jsonWriter.value(d);
            }else if (obj instanceof boolean[]) {
                for (boolean b : (boolean[]) obj)
                    jsonWriter.value(b);
            }else if (obj instanceof Number[]) {
                // Elements are encoded one by one through encodeValue, so a null element becomes a
                // JSON null.
                for (Number number : (Number[]) obj)
                    encodeValue(number);
            }else {
                for (Object object : (Object[]) obj)
                    encodeValue(object);
            }

            jsonWriter.endArray();
            return this;
        }

        if (obj instanceof Collection) {
            jsonWriter.beginArray();
            for (Object object : (Collection<?>) obj)
                encodeValue(object);
            jsonWriter.endArray();
            return this;
        }

        // Each entry is written through encodeField, so with ignoreNullValues set, entries whose
        // value is null are left out of the object.
        if (obj instanceof Map) {
            jsonWriter.beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
                Object key = entry.getKey();

                // A non-String key fails the cast, and the ClassCastException is wrapped in j5.b_2
                // with the key and its class in the message.
                try {
                    encodeField(entry.getValue(), (String) key);
                }catch (ClassCastException e) {
                    String message = String.format(
                            "Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass());
                    throw new j5.b_2(message, e);
                }
            }
            jsonWriter.endObject();
            return this;
        }

        // The object encoder writes its fields back through this writer, and the begin and end
        // calls wrap them in braces.
        j5.d_2 objectEncoder = (j5.d_2) objectEncoders.get(obj.getClass());
        if (objectEncoder != null) {
            jsonWriter.beginObject();
            objectEncoder.a(obj, this);
            jsonWriter.endObject();
            return this;
        }

        // A value encoder writes one bare value with no braces. A String falls through every
        // earlier check, so it is handled only here, for example by a ValueEncoder of kind 0
        // registered for String.class; otherwise it reaches the fallback.
        f_2 valueEncoder = (f_2) valueEncoders.get(obj.getClass());
        if (valueEncoder != null) {
            valueEncoder.a(obj, this);
            return this;
        }

        // An enum is written by its constant name, so RED becomes "RED"; a registered encoder for
        // the enum's class is checked first and takes precedence.
        if (obj instanceof Enum) {
            String name = ((Enum<?>) obj).name();
            checkActive();
            jsonWriter.value(name);
            return this;
        }

        // beginObject runs before the fallback, so a fallback that throws, such as MapEntryEncoder
        // of kind 0, leaves an unclosed object in the stream.
        jsonWriter.beginObject();
        fallbackEncoder.a(obj, this);
        jsonWriter.endObject();
        return this;
    }

    public final JsonObjectWriter encodeField(Object obj, String fieldName)
            throws IOException
    {
        // With ignoreNullValues set, a null field "x" is omitted; without it, "x":null is written.
        if (ignoreNullValues) {
            if (obj == null)
                return this;

            checkActive();
            jsonWriter.name(fieldName);
            encodeValue(obj);
            return this;
        }

        checkActive();
        jsonWriter.name(fieldName);
        if (obj == null)
            jsonWriter.nullValue();
        else
            encodeValue(obj);

        return this;
    }

    /**
     * Fails once this context is no longer active.
     */
    public final void checkActive()
    {
        if (!active)
            throw new IllegalStateException(
                  "Parent context used since this context was created. Cannot use this context anymore.");
    }
}

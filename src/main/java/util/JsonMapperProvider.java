package util;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

/**
 * Shared helpers: the Gson mapper the response handlers parse with, and the small string, EditText,
 * TextView and Intent steps many screens repeat.
 */
public final class JsonMapperProvider {

    private JsonMapperProvider() {
    }

    /**
     * A new Gson is made on every call, so callers share no mapper state.
     */
    public static Gson getMapper() {
        return new Gson();
    }

    /** Text of an input field without surrounding blanks. */
    public static String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static String concat3(String a, String b, String c) {
        // A null part shows up as "null" in the result.
        return a + b + c;
    }

    public static String concat5(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }

    /** A builder holding the five parts, for callers that append more. */
    public static StringBuilder builder(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static void setJoinedText(String a, String separator, String b, TextView textView) {
        textView.setText(a + separator + b);
    }

    /** s without its last count characters, from begin. */
    public static String trimEnd(String s, int count, int begin) {
        // For example, trimEnd("abcdef", 2, 1) gives "bcd". It throws
        // StringIndexOutOfBoundsException when count exceeds the length or begin passes length -
        // count.
        return s.substring(begin, s.length() - count);
    }

    /** Puts url + separator + query into the intent under key. */
    public static void putJoinedExtra(String url, String separator, String query, Intent intent, String key) {
        // A later put under the same key replaces this value.
        intent.putExtra(key, url + separator + query);
    }
}

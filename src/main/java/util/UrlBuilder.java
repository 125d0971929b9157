package util;

import android.app.Activity;
import android.view.View;

import com.google.gson.Gson;

/**
 * Joins a server address and an API path, finishes the builders JsonMapperProvider starts, and
 * reads a JSON string into an item class; also sets the listeners of two views at once.
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    public static String build(String base, String path) {
        return base + path;
    }

    public static String appendAndJoin(StringBuilder builder, String a, String b) {
        // This appends to the caller's builder and changes it; the result is the builder's whole
        // content.
        return builder.append(a).append(b).toString();
    }

    public static String appendAllAndJoin(StringBuilder builder, String a, String b, String c, String d) {
        return builder.append(a).append(b).append(c).append(d).toString();
    }

    public static <T> T fromJson(String json, Class<T> type) {
        // A fresh Gson is made per call. A null json gives null.
        return new Gson().fromJson(json, type);
    }

    /**
     * Sets the click listeners of two views of the activity.
     */
    public static void setClickListeners(Activity activity, int firstId, View.OnClickListener first,
            int secondId, View.OnClickListener second) {
        // If an id is not in the activity's layout, this throws. A failure on the first line
        // leaves the second listener unset.
        activity.findViewById(firstId).setOnClickListener(first);
        activity.findViewById(secondId).setOnClickListener(second);
    }

    /**
     * Sets the touch listeners of two views of the activity.
     */
    public static void setTouchListeners(Activity activity, int firstId, View.OnTouchListener first,
            int secondId, View.OnTouchListener second) {
        activity.findViewById(firstId).setOnTouchListener(first);
        activity.findViewById(secondId).setOnTouchListener(second);
    }
}

package util;

import com.google.gson.Gson;

/**
 * Joins a server address and an API path, finishes the builders JsonMapperProvider starts, and
 * reads a JSON string into an item class.
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    public static String build(String base, String path) {
        return base + path;
    }

    public static String appendAndJoin(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }

    public static String appendAllAndJoin(StringBuilder builder, String a, String b, String c, String d) {
        return builder.append(a).append(b).append(c).append(d).toString();
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}

package com.brisabex.with.group;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import withserver.ApiServer;

/**
 * Groups of the kinds only the service's operators open (WLOG, WLOGEVENT, MARKET), made through the
 * server's own API as its operators would, with posts written by their members.
 */
final class GroupFixtures {
    private GroupFixtures() {
    }

    /**
     * Posts params as JSON to /api/path as userId, with a device id and token built from it. These
     * override any same keys in params. A false "success" or an I/O error throws
     * IllegalStateException.
     */
    static JsonObject call(ApiServer server, String path, String userId, Map<String, Object> params) {
        // Copied so that immutable maps such as Map.of can be passed in and still extended.
        Map<String, Object> body = new LinkedHashMap<>(params);
        body.put("userId", userId);
        body.put("deviceId", "device-" + userId);
        body.put("token", "token-" + userId);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                JsonObject answer = new Gson().fromJson(in, JsonObject.class);
                // If the answer has no "success" field, this throws NullPointerException.
                if (!answer.get("success").getAsBoolean()) throw new IllegalStateException(answer.toString());
                return answer;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens a group of the board type led by leader with the members; gives its id and its board's id. */
    static String[] group(ApiServer server, String name, String boardType, String leader, String... members) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("key_group_name", name);
        p.put("boardType", boardType);
        p.put("key_group_user_ids", List.of(members));
        String groupId = call(server, "group", leader, p).getAsJsonObject("record").getAsJsonArray("groups")
                .get(0).getAsJsonObject().get("groupId").getAsString();
        // The new group's board is taken to be the last entry in the store's boards map, so that
        // map must keep insertion order.
        List<String> boards = new ArrayList<>(server.store().boards.keySet());
        return new String[] {groupId, boards.get(boards.size() - 1)};
    }

    /** Opens a public group of the hobby category led by leader with the members; gives its id. */
    static String publicGroup(ApiServer server, String name, String leader, String... members) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("key_group_name", name);
        p.put("boardType", "TEXT");
        p.put("key_group_member_type", "HOME");
        p.put("key_group_category", "HOBBY");
        p.put("key_group_user_ids", List.of(members));
        return call(server, "group", leader, p).getAsJsonObject("record").getAsJsonArray("groups")
                .get(0).getAsJsonObject().get("groupId").getAsString();
    }

    static String post(ApiServer server, String userId, String boardId, String title, String content) {
        return post(server, userId, boardId, title, content, null);
    }

    /** A post; a praise names its recipient. */
    static String post(ApiServer server, String userId, String boardId, String title, String content, String recipientId) {
        Map<String, Object> p = new LinkedHashMap<>();
        // A null recipient leaves the key out altogether.
        if (recipientId != null) p.put("recipientId", recipientId);
        p.put("boardId", boardId);
        p.put("board_item_title", title);
        p.put("board_content", content);
        p.put("evalType", "LIKE");
        // "record" holds the new post's id.
        return call(server, "post_item", userId, p).get("record").getAsString();
    }
}

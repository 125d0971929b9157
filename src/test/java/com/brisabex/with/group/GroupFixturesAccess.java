/*
 * Makes GroupFixtures' package-private helpers public so tests in other packages can write posts
 * through the server's post_item API. postWithFile builds the single-attachment request the API
 * takes and returns the new post's id from the answer's "record" field.
 */
package com.brisabex.with.group;

import withserver.ApiServer;

/** GroupFixtures for the tests of other packages. */
public final class GroupFixturesAccess {
    private GroupFixturesAccess() {
    }

    public static String post(ApiServer server, String userId, String boardId, String title, String content) {
        // Uses the overload without a recipient.
        return GroupFixtures.post(server, userId, boardId, title, content);
    }

    /** A post with one attached file (base64 content). */
    public static String postWithFile(ApiServer server, String userId, String boardId, String title, String fileName,
            String fileType, String base64) {
        java.util.Map<String, Object> file = new java.util.LinkedHashMap<>();
        file.put("board_attach_file_name", fileName);
        file.put("board_attach_file_type", fileType);
        file.put("board_attach_file_content", base64);
        java.util.Map<String, Object> p = new java.util.LinkedHashMap<>();
        p.put("boardId", boardId);
        p.put("board_item_title", title);
        // The content is the title wrapped in a paragraph tag.
        p.put("board_content", "<p>" + title + "</p>");
        // board_files is a one-element list holding one map of name, type and base64 content.
        p.put("board_files", java.util.List.of(file));
        return GroupFixtures.call(server, "post_item", userId, p).get("record").getAsString();
    }
}

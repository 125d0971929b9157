package com.brisabex.with.group;

import withserver.ApiServer;

/** GroupFixtures for the tests of other packages. */
public final class GroupFixturesAccess {
    private GroupFixturesAccess() {
    }

    public static String post(ApiServer server, String userId, String boardId, String title, String content) {
        return GroupFixtures.post(server, userId, boardId, title, content);
    }
}

/*
 * Walks the leader through GroupInfoActivity for a public group that @Before makes: she adds a
 * board, turns the group's article push off and makes the group private. Each step opens a child
 * screen from the info screen with FromHome.next and open and drives its buttons. The outcome is
 * then checked on the server, through the post_type_list API (boards) or its store directly.
 * toast() takes and clears the latest toast, so each refusal of empty input is matched against its
 * hint string.
 */
package com.brisabex.with.group;

import static com.brisabex.with.group.FromHome.next;
import static com.brisabex.with.group.FromHome.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The leader runs the group from its info screen: a new board, its push, its openness. */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoTest extends ServerTestSupport {

    private String groupId;

    @Before
    public void anOpenGroupOfHers() {
        signIn("u1001");
        // A new public group led by u1001 with u1002 is made through the server's API before the
        // app starts.
        groupId = GroupFixtures.publicGroup(server, "텃밭 나눔", "u1001", "u1002");
    }

    /** The group's boards and the leader's place in it, as the server tells her (api_post_type_list). */
    private JsonObject boards() {
        try {
            // This is a GET with query parameters, unlike the JSON POST of GroupFixtures.call; the
            // credentials follow the fixtures' device-/token- pattern.
            URL url = new URL("http://127.0.0.1:" + server.port() + "/api/post_type_list?userId=u1001&deviceId=device-u1001"
                    + "&token=token-u1001&groupId=" + groupId);
            try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                // There is no success check; callers read "records" or "record" from the answer as
                // it comes.
                return new Gson().fromJson(in, JsonObject.class);
            }
        } catch (IOException e) {
            // Rethrown unchecked so the waitFor lambdas can call boards().
            throw new UncheckedIOException(e);
        }
    }

    private List<String> boardNames() {
        List<String> names = new ArrayList<>();
        // Names are kept in the server's order, and the test compares the whole list exactly.
        for (JsonElement b : boards().getAsJsonArray("records")) names.add(b.getAsJsonObject().get("boardName").getAsString());
        return names;
    }

    private static String toast() {
        waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // Reset so the next call waits for a new toast instead of returning this one again.
        ShadowToast.reset();
        return text;
    }

    @Test
    public void theLeaderAddsABoardTurnsPushOffAndMakesTheGroupPrivate() {
        GroupActivity group = FromHome.openGroup(FromHome.home(server), "텃밭 나눔", GroupActivity.class);
        // Waits for both the group and its board to load before the info button is tapped.
        waitFor("the group", () -> group.groupItem != null && group.groupBoard != null);
        group.findViewById(R.id.btn_info).performClick();
        GroupInfoActivity info = open(next(group), GroupInfoActivity.class);

        // a board
        info.findViewById(R.id.layout_group_board_new).performClick();
        NewNoticeBoardActivity board = open(next(info), NewNoticeBoardActivity.class);
        // Clears earlier toasts so the one checked next is the empty-name refusal.
        ShadowToast.reset();
        board.findViewById(R.id.btn_send).performClick();
        // Sending with no name must give the board title hint as a toast.
        assertEquals(board.getString(R.string.board_title_hint), toast());
        ((EditText) board.findViewById(R.id.et_board_name)).setText("수확 일정");
        board.findViewById(R.id.btn_send).performClick();
        // The screen finishing is taken as the board being saved; the server's list is checked
        // next.
        waitFor("the board", () -> board.isFinishing());
        // The group's existing "게시판" board comes first and the new board second.
        assertEquals(List.of("게시판", "수확 일정"), boardNames());

        // the group's push
        info.findViewById(R.id.layout_group_item_push).performClick();
        GroupSettingActivity push = open(next(info), GroupSettingActivity.class);
        push.findViewById(R.id.cb_push).performClick();
        // Polls the server until pushAlertArticle reads false after the single checkbox click.
        waitFor("the push setting", () -> !boards().getAsJsonObject("record").get("pushAlertArticle").getAsBoolean());

        // the open setting: nothing chosen is refused, private is taken
        info.findViewById(R.id.layout_group_item_open).performClick();
        GroupOpenSettingActivity openness = open(next(info), GroupOpenSettingActivity.class);
        openness.findViewById(R.id.btn_send).performClick();
        // Sending with no choice made is refused with the change hint.
        assertEquals(openness.getString(R.string.group_open_change_hint), toast());
        openness.findViewById(R.id.tv_group_private).performClick();
        openness.findViewById(R.id.btn_send).performClick();
        // Private shows in the store as memberType USER with publicGroup false, where
        // publicGroup() made the group with HOME.
        waitFor("the open setting", () -> "USER".equals(server.store().groups.get(groupId).memberType));
        assertFalse(server.store().groups.get(groupId).publicGroup);
    }
}

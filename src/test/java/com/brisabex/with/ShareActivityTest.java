package com.brisabex.with;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import app.db.WithDatabase;

import com.brisabex.with.data.GroupItem;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import withserver.Store;

/** Text shared from another app is posted to a board of one of my groups. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends ServerTestSupport {

    /** Lets the screen lay out what changed, as it does before the user's next tap. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The groups the home tab has synced to the phone, stored as the group sync stores them. */
    private static void myGroupsOnThePhone() {
        myGroupsOnThePhone("LIST");
    }

    /** As above, with the hiking club's board of the given type. */
    private static void myGroupsOnThePhone(String hikingBoardType) {
        WithDatabase.instance = null; // this test's own phone database, not a previous test's
        signIn("u1001");
        java.util.ArrayList<GroupItem> mine = new java.util.ArrayList<>();
        for (Store.Group g : server.store().groupsOf("u1001")) {
            GroupItem item = new GroupItem();
            item.groupId = g.groupId;
            item.groupName = g.groupName;
            item.memberType = g.memberType;
            item.boardType = "g2".equals(g.groupId) ? hikingBoardType : g.boardType;
            item.inUse = true;
            mine.add(item);
        }
        WithDatabase.getInstance(RuntimeEnvironment.getApplication()).saveGroups(mine);
    }

    /** Chooses "post to a group board", the hiking club and its free board, and sends. */
    private static void sendToTheHikingBoard(ShareActivity activity) {
        activity.findViewById(R.id.tv_sns_group_board).performClick();
        waitFor("the group list", () -> activity.groupIdentities != null);
        idle();
        Spinner groups = activity.findViewById(R.id.sp_group);
        int hiking = -1;
        for (int i = 0; i < groups.getCount(); i++) {
            // (a blog group's entry carries a suffix after its name)
            if (String.valueOf(groups.getItemAtPosition(i)).startsWith("등산 동호회")) hiking = i;
        }
        assertTrue(hiking > 0);
        groups.setSelection(hiking, false); // (Robolectric's one-argument form reports no selected view)
        idle();
        Spinner boards = activity.findViewById(R.id.sp_board);
        waitFor("the group's boards", () -> activity.boardItems != null && activity.boardItems.size() > 1);
        idle();
        boards.setSelection(1, false);
        idle();
        waitFor("the board chosen", () -> "b2".equals(activity.selectedBoardId));
        activity.findViewById(R.id.btn_send).performClick();
    }

    private static Store.Article posted(String title) {
        waitFor("the post on the server", () -> server.store().articles.values().stream()
                .anyMatch(a -> title.equals(a.title)));
        return server.store().articles.values().stream().filter(a -> title.equals(a.title)).findFirst().get();
    }

    /** A gallery app's photo, served by its content address. */
    private static android.net.Uri galleryPhoto(String id) {
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        photo.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        android.net.Uri uri = android.net.Uri.parse("content://com.example.gallery/photos/" + id);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new java.io.ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    @Test
    public void sharedTextIsPostedToAGroupBoard() {
        myGroupsOnThePhone();
        // As the system share sheet starts it.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "산행 준비물")
                .putExtra(Intent.EXTRA_TEXT, "물과 간식, 우비를 챙기세요.")
                .setClass(RuntimeEnvironment.getApplication(), ShareActivity.class);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        waitFor("the shared text", () -> ((EditText) activity.findViewById(R.id.ed_message)).getText().length() > 0);
        assertEquals("산행 준비물", ((EditText) activity.findViewById(R.id.et_title)).getText().toString());

        sendToTheHikingBoard(activity);
        Store.Article post = posted("산행 준비물");
        assertEquals("b2", post.boardId);
        assertEquals("u1001", post.userId);
        assertTrue(post.content.contains("물과 간식, 우비를 챙기세요."));
        waitFor("the share confirmed", () -> "'자유게시판' 게시판에 공유했습니다.".equals(
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSharedPhotoIsPostedWithTheImage() {
        myGroupsOnThePhone();
        // A gallery app shares one photo by its content address.
        android.net.Uri uri = galleryPhoto("7");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_SUBJECT, "정상에서")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .setClass(RuntimeEnvironment.getApplication(), ShareActivity.class);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        waitFor("the photo attached", () -> activity.attachedImageCount == 1);

        sendToTheHikingBoard(activity);
        assertTrue(posted("정상에서").content.contains("<img src=\"data:image/jpeg;base64,"));
    }

    @Test
    public void aPhotoSharedToABlogWithNoTitleTakesItsTitleFromTheCaption() {
        myGroupsOnThePhone("WLOG");
        android.net.Uri uri = galleryPhoto("8");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
                .setClass(RuntimeEnvironment.getApplication(), ShareActivity.class);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        waitFor("the photo attached", () -> activity.attachedImageCount == 1);
        // The caption goes in the text row above the photo.
        android.widget.ListView rows = activity.findViewById(R.id.list_message);
        MainTabs.layOut(rows);
        ((EditText) rows.getChildAt(0).findViewById(R.id.ed_message)).setText("정상에서 본 일출");

        sendToTheHikingBoard(activity);
        assertTrue(posted("정상에서 본 일출").content.contains("<img src=\"data:image/jpeg;base64,"));
    }
}

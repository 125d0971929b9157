/*
 * Covers reading, commenting, liking, poll voting, deleting, pinning, editing and saving an
 * attached image on a post screen backed by the test server. Each test opens a post through
 * open(), which builds the intent a group list row would send and waits until the activity's
 * boardContents is set. Several tests then check both the screen and the server's in-memory store.
 * Posts whose writer must be the signed-in user, or that need an attached file, are created fresh
 * through GroupFixturesAccess. PhoneMedia stands in for the media content provider, and the
 * image-save test registers it.
 */
package com.brisabex.with.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;

/** Read a post, comment on it, like / vote in a poll, save its image. */
@RunWith(RobolectricTestRunner.class)
public class PostViewActivityTest extends ServerTestSupport {

    /**
     * Every test starts as u1001; the pin and edit tests sign in again as u1003 at their start.
     */
    @Before
    public void signedIn() {
        signIn("u1001");
    }

    /** Opens the post as a tap on a group list row does (GroupItemClickTask). */
    private static PostViewActivity open(String groupId, String articleId, String userId) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(c, PostViewActivity.class);
        // The group user id and mode extras are fixed at u1003 and "M" for every post opened here,
        // whoever is signed in.
        intent.putExtra(c.getString(R.string.key_group_user_id), "u1003");
        intent.putExtra("groupId", groupId);
        intent.putExtra(c.getString(R.string.key_group_user_mode), "M");
        // The post extra is a JSON object with the article id, its writer and the LIST board type,
        // assembled by string concatenation.
        intent.putExtra(c.getString(R.string.key_item_post),
                "{\"articleId\":\"" + articleId + "\",\"userId\":\"" + userId + "\",\"boardType\":\"LIST\"}");
        PostViewActivity activity = Robolectric.buildActivity(PostViewActivity.class, intent).setup().get();
        // boardContents becomes non-null once the post has loaded, so every caller starts with a
        // loaded post.
        waitFor("the post", () -> activity.boardContents != null);
        return activity;
    }

    private static String shown(PostViewActivity activity) {
        // This reads the last HTML given to loadDataWithBaseURL, which is null before the first
        // load; open()'s wait means a load has already happened.
        return shadowOf((WebView) activity.findViewById(R.id.wv_contents)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void readingAPostShowsItsTitleWriterContentAndComments() {
        PostViewActivity activity = open("g2", "a1002", "u1003");
        assertEquals("10월 정기 산행 안내", ((TextView) activity.findViewById(R.id.tv_board_title)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_writer_name)).getText().toString().startsWith("박지훈"));
        // The HTML must hold both the body text and a comment, because comments are rendered into
        // the same page.
        String html = shown(activity);
        assertTrue(html, html.contains("북한산입니다"));
        assertTrue(html, html.contains("저도 참석합니다!"));
    }

    /** A post with no body (no content at all) opens with its title. */
    @Test
    public void aPostWithNoBodyOpens() {
        var post = server.store().articles.get("a1002");
        String body = post.content;
        // Clearing the server's content makes the server return the post with no body at all.
        post.content = null;
        try {
            PostViewActivity activity = open("g2", "a1002", "u1003");
            assertEquals("10월 정기 산행 안내", ((TextView) activity.findViewById(R.id.tv_board_title)).getText().toString());
        } finally {
            // The finally block puts the body back even when the assertion fails, so a1002 is left
            // as it was found.
            post.content = body;
        }
    }

    @Test
    public void aCommentIsSentAndShownUnderThePost() {
        PostViewActivity activity = open("g2", "a1002", "u1003");
        ((EditText) activity.findViewById(R.id.et_comment)).setText("우산 챙기세요");
        activity.findViewById(R.id.btn_send).performClick();
        // The comment is known to be sent when the re-read post's HTML contains it.
        waitFor("the post read again", () -> shown(activity).contains("우산 챙기세요"));
        // The input field is expected to be cleared after a successful send.
        assertEquals("", ((EditText) activity.findViewById(R.id.et_comment)).getText().toString());
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        PostViewActivity activity = open("g2", "a1002", "u1003");
        activity.findViewById(R.id.btn_send).performClick();
        // With no text, nothing is waited on from the server; 100 ms of main looper time lets the
        // refusal toast show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(activity.getString(R.string.board_comment_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLikeIsCountedAndShown() {
        PostViewActivity activity = open("g2", "a1002", "u1003");
        TextView count = activity.findViewById(R.id.tv_like_cnt);
        // The expected text is built with the same format resource, so a count of 0 and then 1 is
        // compared independently of wording.
        assertEquals(String.format(activity.getString(R.string.format_like_count), 0), count.getText().toString());
        activity.findViewById(R.id.iv_like).performClick();
        waitFor("the like", () -> count.getText().toString().equals(String.format(activity.getString(R.string.format_like_count), 1)));
    }

    @Test
    public void aPollVoteIsSentAndItsResultsShown() {
        // Post a1003 is the poll post, so its poll layout must be visible.
        PostViewActivity activity = open("g2", "a1003", "u1003");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_opt_poll).getVisibility());
        ListView items = activity.findViewById(R.id.list_item);
        // The user checks 북한산 (row 0) and confirms the vote.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = items.getChildAt(0);
        assertEquals("북한산", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.findViewById(R.id.cb_poll).performClick();
        // Ticking the checkbox only marks the option locally, as evaluated; nothing is sent yet.
        waitFor("the choice", () -> activity.pollEvaluation.evaluation.get(0).evaluated);
        activity.findViewById(R.id.btn_poll_vote).performClick();
        // The vote asks for confirmation, and the positive button sends it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The post is read again after voting, so the wait checks the reloaded poll state rather
        // than the local tick.
        waitFor("the post read again", () -> activity.boardContents != null && activity.pollEvaluation != null
                && activity.pollEvaluation.evaluation.get(0).evaluated);

        activity.findViewById(R.id.btn_poll_result).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PollResultActivity.class.getName(), next.getComponent().getClassName());
        PollResultActivity result = Robolectric.buildActivity(PollResultActivity.class, next).setup().get();
        waitFor("the results", () -> result.evaluation != null);
        assertEquals("다음 산행지 투표", ((TextView) result.findViewById(R.id.tv_board_title)).getText().toString());
        ListView list = result.listView;
        // The result list shows three options.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) first.findViewById(R.id.tv_name)).getText().toString().contains("북한산"));
        // Row 0's count of 1 is this vote. Row 1 was not ticked, so its count of 1 comes from the
        // server's data.
        assertEquals(1, result.evaluation.evaluation.get(0).count);
        assertEquals(1, result.evaluation.evaluation.get(1).count);
    }

    @Test
    public void theWriterDeletesThePostAndTheListIsTold() {
        // A fresh post written by u1001, the signed-in user, makes the delete controls apply
        // without removing a shared fixture post.
        String id = com.brisabex.with.group.GroupFixturesAccess.post(server, "u1001", "b2", "지울 글", "곧 지웁니다.");
        PostViewActivity activity = open("g2", id, "u1001");
        activity.findViewById(R.id.tv_remove).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the screen closing", activity::isFinishing);
        // The server may either drop the key or keep it mapped to null, and both count as deleted.
        assertTrue(!server.store().articles.containsKey(id) || server.store().articles.get(id) == null);
        Intent result = shadowOf(activity).getResultIntent();
        // The result intent's remove flag is how the calling list learns that the post is gone.
        assertTrue(result.getBooleanExtra(activity.getString(R.string.key_item_remove), false));
    }

    @Test
    public void theGroupLeaderPinsThePost() {
        // This replaces the u1001 sign-in from setup; the pin button is expected for u1003.
        signIn("u1003");
        PostViewActivity activity = open("g2", "a1002", "u1003");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_fix).getVisibility());
        activity.findViewById(R.id.btn_fix).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pin is checked both on the screen's reloaded article and in the server store.
        waitFor("the pin", () -> activity.boardContents.article.pinned);
        assertTrue(server.store().articles.get("a1002").pinned);
    }

    @Test
    public void theWriterEditsThePostsTitle() {
        signIn("u1003");
        String id = com.brisabex.with.group.GroupFixturesAccess.post(server, "u1003", "b2", "장비 점검 안내", "<p>산행 전에 장비를 점검해 주세요.</p>");
        PostViewActivity activity = open("g2", id, "u1003");
        activity.findViewById(R.id.tv_edit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostWriteActivity.class.getName(), next.getComponent().getClassName());
        // The editor is launched with mode extra 1, checked here against a default of 0.
        assertEquals(1, next.getIntExtra(activity.getString(R.string.key_mode), 0));
        PostWriteActivity writer = Robolectric.buildActivity(PostWriteActivity.class, next).setup().get();
        EditText title = writer.findViewById(R.id.et_title);
        waitFor("the post in the editor", () -> title.getText().toString().equals("장비 점검 안내"));
        // The body is checked with contains, because the editor's text need not keep the post's
        // HTML tags.
        assertTrue(((EditText) writer.findViewById(R.id.ed_message)).getText().toString().contains("장비를 점검해 주세요"));
        title.setText("장비 점검 안내 (필독)");
        writer.findViewById(R.id.btn_send).performClick();
        waitFor("the new title on the server", () -> server.store().articles.get(id).title.equals("장비 점검 안내 (필독)"));
        // After the title change, the server's content must still hold the original body.
        assertTrue(server.store().articles.get(id).content.contains("장비를 점검해 주세요"));
    }

    /** The phone's media store, as far as saving an image uses it. */
    public static final class PhoneMedia extends ContentProvider {
        /**
         * insert stores the file here and openFile reads it back, so a save is expected to insert
         * before it opens the stream.
         */
        static File saved;
        @Override public boolean onCreate() { return true; }
        /**
         * Each insert makes a new temporary PNG file and returns the given URI with "1" appended
         * as the row id.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            try {
                saved = File.createTempFile("saved", ".png");
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return Uri.withAppendedPath(uri, "1");
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(saved, ParcelFileDescriptor.parseMode(mode));
        }
        /**
         * Queries, types, deletes and updates are stubbed with null or 0.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** An attached image opens in the image view and its save button stores the server's bytes. */
    @Test
    public void anAttachedImageOpensAndIsSavedToThePhone() throws Exception {
        // Registering under MediaStore.AUTHORITY routes the app's media store calls to PhoneMedia.
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
        // The media read permissions are granted so that saving is not blocked by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO",
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        // Eleven bytes: the eight-byte PNG signature and three filler bytes; this length is what
        // the save wait compares.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        // The file is given to the fixture as Base64, and the saved bytes must equal the decoded
        // original.
        String id = com.brisabex.with.group.GroupFixturesAccess.postWithFile(server, "u1003", "b2", "산행 지도",
                "산행지도.png", "image/png", java.util.Base64.getEncoder().encodeToString(png));
        PostViewActivity activity = open("g2", id, "u1003");
        ListView files = activity.findViewById(R.id.list_attach_file);
        // Idling fills the attachment list so that row 0 exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(files).performItemClick(0);
        waitFor("the image view", () -> activity.findViewById(R.id.layout_image_view).getVisibility() == View.VISIBLE);
        String html = shadowOf((WebView) activity.findViewById(R.id.wv_picture)).getLastLoadDataWithBaseURL().data;
        // The image view's HTML must reference the URL the activity chose for the image.
        assertTrue(html, html.contains(activity.imageUrl));

        activity.findViewById(R.id.iv_save_image).performClick();
        // The wait ends once the saved file holds exactly 11 bytes, and then the content is
        // compared byte by byte.
        waitFor("the image saved", () -> PhoneMedia.saved != null && PhoneMedia.saved.length() == png.length);
        assertTrue(java.util.Arrays.equals(png, java.nio.file.Files.readAllBytes(PhoneMedia.saved.toPath())));
    }
}

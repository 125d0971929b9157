/*
 * Drives the group screen, the post writer and the post viewer under Robolectric against the
 * shared test server, then checks what reached the server store and what the viewer shows. Each
 * test signs in as u1001 first, opens a group and waits for its posts, then opens the writer from
 * the intent the group screen started. The two content providers answer the URIs that picker
 * results carry, so the writer can read a document or video through the content resolver.
 * PickedVideos reads its file from a static field, so a test must set that field before the writer
 * queries the provider.
 */
package com.brisabex.with.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.brisabex.with.MainTabs;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.group.GroupActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import withserver.Store;

/** Write a post with a file, push, and a poll from the group's vote menu; each is then read back. */
@RunWith(RobolectricTestRunner.class)
public class PostWriteActivityTest extends ServerTestSupport {

    /** The document the system file picker hands back. */
    public static final class PickedFiles extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[] {uri.getLastPathSegment(), 16});
            return c;
        }
        /**
         * Each call writes a new temp file with PDF-like bytes and opens it read-only, so every
         * read of the URI sees the same content.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                File f = File.createTempFile("picked", ".pdf");
                try (FileOutputStream out = new FileOutputStream(f)) {
                    out.write("%PDF-1.4 산행 일정표".getBytes(StandardCharsets.UTF_8));
                }
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                // The override declares no checked exception, so a failure to create or write the
                // file is rethrown unchecked and fails the test.
                throw new IllegalStateException(e);
            }
        }
        /**
         * The same type is reported for every URI, whatever the file name's extension.
         */
        @Override public String getType(Uri uri) { return "text/plain"; }
        /**
         * Writes through this provider do nothing; the writer only reads picked documents.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Runs before every test: signs in the user whose groups and articles the assertions expect,
     * and grants the media and camera permissions so any check for them in the activities sees
     * them granted.
     */
    @Before
    public void signedIn() {
        signIn("u1001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO",
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.CAMERA");
    }

    /**
     * Waits until the post list is loaded and non-empty, so menus pressed afterwards act on a
     * group whose data has arrived.
     */
    private static GroupActivity group(String groupId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class).putExtra("groupId", groupId);
        GroupActivity group = Robolectric.buildActivity(GroupActivity.class, intent).setup().get();
        waitFor("the group's posts", () -> group.postList != null && !group.postList.isEmpty());
        return group;
    }

    /** The writer as the group's write menu opens it. */
    private static PostWriteActivity writer(GroupActivity group) {
        // The write menu starts the writer by intent, so the looper is idled for the click's
        // posted work before the started intent is read.
        group.findViewById(R.id.menu_write).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(group).getNextStartedActivity();
        assertEquals(PostWriteActivity.class.getName(), next.getComponent().getClassName());
        // The writer is built from the very intent the group started, so the group id and any mode
        // extras it set reach the writer unchanged.
        PostWriteActivity writer = Robolectric.buildActivity(PostWriteActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return writer;
    }

    /**
     * Linear scan of the server's articles by title; the first match is returned, and null means
     * none yet, which is what waitFor polls on.
     */
    private static Store.Article written(String title) {
        for (Store.Article a : server.store().articles.values()) {
            if (title.equals(a.title)) return a;
        }
        return null;
    }

    @Test
    public void aPostWithAFileIsWrittenListedAndReadBack() {
        // Registers the provider under the authority used in the picked URI below, so the content
        // resolver routes that URI to it.
        Robolectric.setupContentProvider(PickedFiles.class, "picked.files");
        GroupActivity group = group("g2");
        PostWriteActivity writer = writer(group);
        ((EditText) writer.findViewById(R.id.et_title)).setText("11월 산행 공지");
        ((EditText) writer.findViewById(R.id.ed_message)).setText("11월 산행은 관악산입니다.");
        ((Switch) writer.findViewById(R.id.switch_push)).setChecked(true);

        // The file button opens the system's document picker, which hands back a document.
        writer.findViewById(R.id.btn_file).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent picker = shadowOf(writer).getNextStartedActivity();
        // The started intent wraps the document request in EXTRA_INTENT, so the action is checked
        // on the inner intent.
        Intent target = picker.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, target.getAction());
        // Delivers the picker's result to the writer as if the user had chosen the document.
        shadowOf(writer).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://picked.files/일정표.pdf")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // One attachment after the result shows that the writer read the document's name and bytes
        // through the provider.
        assertEquals(1, writer.articleContents.files.size());

        writer.findViewById(R.id.btn_send).performClick();
        waitFor("the post on the server", () -> written("11월 산행 공지") != null);
        Store.Article a = written("11월 산행 공지");
        // The post landed on board b2, the board of group g2 where it was written.
        assertEquals("b2", a.boardId);
        assertTrue(a.content, a.content.contains("관악산입니다"));

        // Reopening the group fetches its list again, so the new post must come from the server.
        GroupActivity again = group("g2");
        boolean listed = false;
        for (PostItem p : again.postList) listed |= "11월 산행 공지".equals(p.title);
        assertTrue(listed);

        // The viewer takes the post as a JSON string under the key_item_post extra, carrying the
        // article id from the server.
        Intent read = new Intent(writer, PostViewActivity.class).putExtra("groupId", "g2")
                .putExtra(writer.getString(R.string.key_item_post), "{\"articleId\":\"" + a.articleId + "\",\"userId\":\"u1001\",\"boardType\":\"LIST\",\"evalType\":\"POLL\"}");
        PostViewActivity view = Robolectric.buildActivity(PostViewActivity.class, read).setup().get();
        waitFor("the post", () -> view.boardContents != null);
        ListView files = view.findViewById(R.id.list_attach_file);
        assertEquals(1, files.getAdapter().getCount());
        // The body is checked in the HTML last loaded into the web view.
        assertTrue(shadowOf((android.webkit.WebView) view.findViewById(R.id.wv_contents)).getLastLoadDataWithBaseURL().data
                .contains("관악산입니다"));
    }

    /** The video the system's video picker hands back: a file of the phone's media store. */
    public static final class PickedVideos extends ContentProvider {
        /**
         * Set by the test before the provider is registered; query reads its path and length.
         */
        static File video;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            // The row holds one value, for the first requested column: the file's path when that
            // column is DATA, otherwise its length in bytes.
            c.addRow(new Object[] {p[0].equals(MediaStore.MediaColumns.DATA) ? video.getPath() : video.length()});
            return c;
        }
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aPostWithAVideoUploadsItAndCarriesWhatTheServerAnswered() throws IOException {
        // These bytes are compared byte for byte with the uploaded data below.
        PickedVideos.video = File.createTempFile("hiking", ".mp4");
        try (FileOutputStream out = new FileOutputStream(PickedVideos.video)) {
            out.write("ftypmp42 산행 영상".getBytes(StandardCharsets.UTF_8));
        }
        Robolectric.setupContentProvider(PickedVideos.class, "picked.videos");
        PostWriteActivity writer = writer(group("g1"));
        ((EditText) writer.findViewById(R.id.et_title)).setText("산행 영상");
        ((EditText) writer.findViewById(R.id.ed_message)).setText("지난 산행 영상입니다.");

        // The video button opens the system's video picker, which hands back a video.
        writer.findViewById(R.id.btn_video).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent picker = shadowOf(writer).getNextStartedActivity();
        // The picker request is wrapped like the document one, and its inner action is
        // ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(writer).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked.videos/7")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // The send asks first whether to upload the video.
        writer.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Sending with a video first asks for confirmation; only the positive button goes on to
        // upload and post.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(writer.getString(R.string.confirm_send_video_upload), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the post on the server", () -> written("산행 영상") != null);
        // Exactly one video stored shows the upload ran once.
        assertEquals(1, server.store().videos.size());
        Store.Video v = server.store().videos.values().iterator().next();
        assertEquals(PickedVideos.video.getName(), v.fileName);
        assertEquals("ftypmp42 산행 영상", new String(v.data, StandardCharsets.UTF_8));
        String content = written("산행 영상").content;
        // The post's content refers to the stored video by its id in a vid attribute.
        assertTrue(content, content.contains("vid=\"" + v.videoId + "\""));
    }

    @Test
    public void aPollWithItemsAndAnEndTimeIsWrittenAndReadBack() {
        GroupActivity group = group("g2");
        // The side menu's entries depend on the group's board data, so that must be loaded first.
        waitFor("the group's menus", () -> group.groupBoard != null);
        // The side menu's "vote" entry, there for a member who may write, opens the writer in poll mode.
        group.findViewById(R.id.btn_menu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, group.findViewById(R.id.layout_group_menu).getVisibility());
        GridView menus = group.findViewById(R.id.grid_menu);
        // Lays out the grid so its cells exist as children to inspect and click.
        MainTabs.layOut(menus);
        assertEquals("투표", ((TextView) menus.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        menus.performItemClick(menus.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(group).getNextStartedActivity();
        assertEquals(PostWriteActivity.class.getName(), next.getComponent().getClassName());
        // The vote entry starts the writer with mode 2 under key_mode.
        assertEquals(2, next.getIntExtra(group.getString(R.string.key_mode), 0));
        PostWriteActivity writer = Robolectric.buildActivity(PostWriteActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) writer.findViewById(R.id.et_title)).setText("송년회 장소 투표");
        ((EditText) writer.findViewById(R.id.ed_message)).setText("송년회 장소를 골라 주세요.");

        writer.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Sending with no items is refused with the minimum item count message.
        assertEquals(writer.getString(R.string.poll_item_count_min_limit), ShadowToast.getTextOfLatestToast());

        for (String item : new String[] {"한식당", "중식당"}) {
            ((EditText) writer.findViewById(R.id.et_item)).setText(item);
            writer.findViewById(R.id.iv_add_item).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Each add click appends the text of et_item as one item, in order.
        assertEquals(2, writer.pollItems.size());

        writer.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // With items but no end time, sending is refused with the end-date hint.
        assertEquals(writer.getString(R.string.poll_choice_last_date_hint), ShadowToast.getTextOfLatestToast());

        // The end date is three days from now; only its day of month and the chosen hour are
        // checked on read-back.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 3);
        writer.findViewById(R.id.tv_d_day).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Confirming the date opens the time dialog next, so the latest dialog is now the time
        // picker.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        writer.findViewById(R.id.btn_send).performClick();
        waitFor("the poll on the server", () -> written("송년회 장소 투표") != null);
        Store.Article a = written("송년회 장소 투표");
        // The article is stored with evalType POLL, which the viewer intent also passes.
        assertEquals("POLL", a.evalType);

        Intent read = new Intent(writer, PostViewActivity.class).putExtra("groupId", "g2")
                .putExtra(writer.getString(R.string.key_item_post), "{\"articleId\":\"" + a.articleId + "\",\"userId\":\"u1001\",\"boardType\":\"LIST\",\"evalType\":\"POLL\"}");
        PostViewActivity view = Robolectric.buildActivity(PostViewActivity.class, read).setup().get();
        waitFor("the poll", () -> view.boardContents != null);
        // The items come back in the order they were added.
        assertEquals(2, view.pollEvaluation.evaluation.size());
        assertEquals("한식당", view.pollEvaluation.evaluation.get(0).itemValue);
        Calendar closes = Calendar.getInstance();
        closes.setTimeInMillis(view.poll.endDttm);
        assertEquals(end.get(Calendar.DAY_OF_MONTH), closes.get(Calendar.DAY_OF_MONTH));
        assertEquals(18, closes.get(Calendar.HOUR_OF_DAY));
        // The vote button shows, since the poll is still open and has no vote yet.
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_poll_vote).getVisibility());

        // Before any vote the writer edits the poll, adds two items and corrects the second.
        view.findViewById(R.id.tv_edit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The edit action starts a new writer, built from that intent.
        PostWriteActivity editor = Robolectric.buildActivity(PostWriteActivity.class,
                shadowOf(view).getNextStartedActivity()).setup().get();
        // The editor loads the existing two items before new ones are added, so the two added
        // later become the third and fourth.
        waitFor("the poll in the editor", () -> editor.pollItems != null && editor.pollItems.size() == 2);
        for (String item : new String[] {"일식당", "분식집"}) {
            ((EditText) editor.findViewById(R.id.et_item)).setText(item);
            editor.findViewById(R.id.iv_add_item).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        ListView items = editor.findViewById(R.id.list_item);
        MainTabs.layOut(items);
        // Child 3 is the fourth row, "분식집"; tapping its name selects that item for editing.
        items.getChildAt(3).findViewById(R.id.tv_name).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) editor.findViewById(R.id.et_item)).setText("양식당");
        // The edit button replaces the selected item's value with the text now in et_item.
        editor.findViewById(R.id.iv_edit_item).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The third item is untouched and only the selected fourth one changed.
        assertEquals("일식당", editor.pollItems.get(2).itemValue);
        assertEquals("양식당", editor.pollItems.get(3).itemValue);
    }
}

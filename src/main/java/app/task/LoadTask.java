/*
 * Runs one of seven background jobs on an AsyncTask, chosen by the integer mode given to the
 * constructor: voice search over the local database, dropping the local tables, a link preview for
 * the share screen, the groups inside one group box, the list of group boxes, the member list for
 * the new-members screen, and a link preview for the message-write screen. doInBackground does the
 * database or network work and stores its results directly in public fields of the activity, cast
 * to the type that mode expects. onPostExecute, in the same mode and on the UI thread, reads those
 * fields back to bind adapters, show or hide views and post follow-up runnables. The two preview
 * modes also return the page's og:title as the task result, and every other path returns null.
 * Passing an activity of the wrong type for a mode makes the cast in that branch throw
 * ClassCastException.
 */
package app.task;

import app.leave.ActionRunnable;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Process;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ShareActivity;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.WriteItem;
import com.brisabex.with.home.GroupBoxActivity;
import com.brisabex.with.home.GroupBoxesActivity;
import com.brisabex.with.member.GroupNewMembersActivity;
import com.brisabex.with.message.MessageWriteActivity;
import com.brisabex.with.view.HeightResizeListView;
import com.brisabex.with.voice.VoiceSearchActivity;

import org.jsoup.Jsoup;

import org.jsoup.helper.Validate;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

import org.jsoup.select.Elements;
import org.jsoup.select.QueryParser;

import org.jsoup.select.Collector;

import util.JsonMapperProvider;

import app.callbacks.GlideRequests;
import app.callbacks.WriteImageTarget;
import app.callbacks2.WriteItemAdapter;
import app.contact.ContactAdapter;
import app.db.WithDatabase;
import app.group.tasks.TaskRunnable;
import app.groupmember.GroupMemberCallback;
import app.home.ActionRunner;
import app.home.GroupBoxAdapter;
import app.home.GroupAdapter;
import app.home.HomeFragment;
import app.message.MessageWriteCallback;

/**
 * Each overridden callback switches on mode: 0 voice search, 1 table drop, 2 share preview, 3
 * group box contents, 4 group box list, 5 new members, and any other value is the message-write
 * preview.
 */
public final class LoadTask extends AsyncTask {

    /**
     * Held for the task's whole life and cast per mode. The task and the activity share state
     * through the activity's public fields, relying on AsyncTask running doInBackground before
     * onPostExecute.
     */
    public final Activity activity;
    /**
     * Fixed at construction, so doInBackground and onPostExecute always take matching branches.
     */
    public final int mode;

    public LoadTask(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    private void preExecuteVoiceSearch() {
    }

    private void preExecuteDatabaseReset() {
    }

    private void preExecuteSharePreview() {
    }

    private void preExecuteGroupBox() {
    }

    private void preExecuteGroupBoxes() {
    }

    private void preExecuteNewMembers() {
    }

    private void preExecuteMessagePreview() {
    }

    /**
     * Runs on the worker thread. In modes 0 and 2 and in the default branch, params must be a
     * String array whose first element is the query or URL. The returned value reaches
     * onPostExecute, which only the two preview branches read as a title.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        switch (this.mode) {
            case 0: {
                // Only queries[0] is read, so any further strings passed to execute are ignored.
                String[] queries = (String[]) params;
                // Cancellation is checked once before the search starts and is not re-checked
                // between the database calls that follow.
                if (!isCancelled()) {
                    VoiceSearchActivity voiceSearchActivity = (VoiceSearchActivity) this.activity;
                    String query = queries[0];
                    WithDatabase instance = WithDatabase.getInstance(voiceSearchActivity);
                    // Search type 0 searches both groups and contacts, type 1 searches contacts
                    // only, and any other value leaves the activity's result lists as they were.
                    switch (voiceSearchActivity.voiceSearchType) {
                        case 0:
                            voiceSearchActivity.groupItems = instance.searchGroups(query);
                            // The Korean spelling of "with" is also searched in its Latin form
                            if (query.contains("위드")) {
                                String replace = query.replace("위드", "with");
                                // Matches for the rewritten query are appended after the first
                                // results, and nothing removes a group that both searches
                                // returned.
                                ArrayList searchGroups = instance.searchGroups(replace);
                                if (!searchGroups.isEmpty()) {
                                    voiceSearchActivity.groupItems.addAll(searchGroups);
                                }
                                // addAll already copied the references into groupItems, so
                                // clearing this temporary list does not empty the activity's list.
                                searchGroups.clear();
                            }
                            voiceSearchActivity.contacts = instance.searchContacts(query);
                            // This is the negation of the two single-hit cases, exactly one group
                            // and no contacts or exactly one contact and no groups, which
                            // onPostExecute opens directly. Example: 1 group and 0 contacts fails
                            // the first clause, so no images load; 2 groups and 0 contacts passes
                            // both clauses, so group images load.
                            if ((!voiceSearchActivity.contacts.isEmpty() || voiceSearchActivity.groupItems.size() != 1)
                                    && (!voiceSearchActivity.groupItems.isEmpty() || voiceSearchActivity.contacts.size() != 1)) {
                                if (!voiceSearchActivity.groupItems.isEmpty()) {
                                    // A new map is created for each search. Group images go into
                                    // this activity-owned map, while contact images go into the
                                    // app-wide thumbnail cache.
                                    voiceSearchActivity.bitmapCache = new HashMap();
                                    instance.loadGroupImages(voiceSearchActivity.groupItems, voiceSearchActivity.bitmapCache);
                                }
                                if (!voiceSearchActivity.contacts.isEmpty()) {
                                    instance.loadContactImages(voiceSearchActivity.contacts, NhWithApp.thumbnailCache);
                                }
                            }
                            break;
                        case 1:
                            // The contacts-only search loads no images here and leaves groupItems
                            // unchanged.
                            voiceSearchActivity.contacts = instance.searchContacts(query);
                            break;
                    }
                }
                // Null is returned because onPostExecute reads the activity's fields, not the
                // result.
                return null;
            }
            case 1:
                if (!isCancelled()) {
                    // The drops run inside one transaction on the shared writable database, and
                    // onPostExecute then kills the process.
                    SQLiteDatabase writableDatabase = WithDatabase.getInstance(this.activity).getWritableDatabase();
                    writableDatabase.beginTransaction();
                    try {
                        writableDatabase.execSQL("DROP TABLE IF EXISTS tb_contact;");
                        writableDatabase.execSQL("DROP TABLE IF EXISTS tb_member;");
                        writableDatabase.execSQL("DROP TABLE IF EXISTS tb_group;");
                        writableDatabase.execSQL("DROP TABLE IF EXISTS tb_photo;");
                        writableDatabase.execSQL("DROP TABLE IF EXISTS tb_photo_group;");
                        writableDatabase.execSQL("DROP TABLE IF EXISTS tb_message_receive;");
                        writableDatabase.execSQL("DROP TABLE IF EXISTS tb_message_send;");
                        writableDatabase.execSQL("DROP TABLE IF EXISTS tb_group_box;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    writableDatabase.setTransactionSuccessful();
                    writableDatabase.endTransaction();
                }
                return null;
            case 2: {
                // Builds the share screen's message as a list of WriteItem entries in
                // shareActivity.messageItems. Type 0 holds text, and type 1 holds an image URL
                // that onPostExecute hands to Glide.
                String[] urls = (String[]) params;
                ShareActivity shareActivity = (ShareActivity) this.activity;
                if (!isCancelled()) {
                    String url = urls[0];
                    Document document;
                    try {
                        // This is a blocking network fetch. A malformed URL or an I/O error is
                        // logged and the branch returns null, so onPostExecute sets no title.
                        document = Jsoup.connect(url).get();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                    // When messageItems is null, nothing is built and the branch falls through to
                    // return null.
                    if (shareActivity.messageItems != null) {
                        shareActivity.sharedUrl = url;
                        WriteItem writeItem = new WriteItem();
                        writeItem.type = 0;
                        // The text item always contains the shared URL. sharedTitle is added to it
                        // only when the URL contains the api_join_with resource string and a title
                        // is already set.
                        if (url.contains(shareActivity.getString(R.string.api_join_with))) {
                            if (shareActivity.sharedTitle == null) {
                                writeItem.data = JsonMapperProvider.concat3("\n\n", shareActivity.sharedUrl, "\n\n");
                            } else {
                                writeItem.data = JsonMapperProvider.concat5("\n\n", shareActivity.sharedUrl, "\n\n", shareActivity.sharedTitle, "\n\n");
                            }
                        } else {
                            writeItem.data = JsonMapperProvider.concat3("\n\n", shareActivity.sharedUrl, "\n\n");
                        }
                        // This text item is added first. Later image and description items are
                        // mostly inserted at index 0, which places them ahead of it.
                        shareActivity.messageItems.add(writeItem);
                        // Open Graph meta tags describe the shared page
                        Validate.notEmpty("meta[property^=og:]");
                        // This collects every meta element whose property attribute starts with
                        // "og:", the same selection as calling select on the document.
                        Elements elements = Collector.collect(QueryParser.parse("meta[property^=og:]"), document);
                        // With no Open Graph tags, only the URL text item stays in the list, and
                        // the title comes back null.
                        if (elements == null || elements.size() < 1) {
                            return null;
                        }
                        String title;
                        if (shareActivity.messageItems != null) {
                            title = null;
                            // node keeps the last meta element processed so that it can be
                            // detached from the document after the loop.
                            Node node = null;
                            // imageCount limits this branch to the first non-empty og:image tag.
                            // Later image tags are skipped.
                            int imageCount = 0;
                            int index = 0;
                            // The loop ends when index reaches the element count, or early if an
                            // IndexOutOfBoundsException is thrown while reading a tag.
                            while (true) {
                                try {
                                    if (index >= elements.size()) {
                                        break;
                                    }
                                    node = (Element) elements.get(index);
                                    // jsoup's attr returns an empty string for a missing
                                    // attribute, so a tag with no matching property falls through
                                    // every comparison.
                                    String property = node.attr(shareActivity.getString(R.string.og_property));
                                    if (shareActivity.getString(R.string.og_tag_image).equals(property)) {
                                        String content = node.attr(shareActivity.getString(R.string.og_content));
                                        if (!content.isEmpty() && imageCount == 0) {
                                            // When the list already holds more than one item and
                                            // does not start with text, an empty text item is
                                            // placed at the front before the image is inserted
                                            // ahead of it.
                                            if (shareActivity.messageItems.size() > 1 && ((WriteItem) shareActivity.messageItems.get(0)).type != 0) {
                                                writeItem = new WriteItem();
                                                writeItem.type = 0;
                                                writeItem.data = "";
                                                shareActivity.messageItems.add(0, writeItem);
                                            }
                                            writeItem = new WriteItem();
                                            writeItem.type = 1;
                                            writeItem.data = content;
                                            shareActivity.messageItems.add(0, writeItem);
                                            if (imageCount == 0) {
                                                // The first image URL becomes both draftMessage and
                                                // thumbnailUrl. The thumbnail check after the loop
                                                // reads thumbnailUrl.
                                                shareActivity.draftMessage = content;
                                                shareActivity.thumbnailUrl = content;
                                            }
                                            imageCount++;
                                        }
                                    } else if (shareActivity.getString(R.string.og_tag_des).equals(property)) {
                                        String content = node.attr(shareActivity.getString(R.string.og_content));
                                        if (!content.isEmpty()) {
                                            // For twitter.com links, the first and last characters
                                            // of the description are cut off. Example: a
                                            // 7-character quoted text keeps characters 1 through
                                            // 5. A 1-character description makes substring throw
                                            // StringIndexOutOfBoundsException, which the catch
                                            // below treats as the end of the loop.
                                            if (shareActivity.sharedUrl.contains("https://twitter.com/")) {
                                                shareActivity.draftLink = content.substring(1, content.length() - 1);
                                            } else if (content.endsWith("...")) {
                                                shareActivity.draftLink = content;
                                            } else {
                                                shareActivity.draftLink = content + "...";
                                            }
                                            // The description is prepended to the last item if
                                            // that item is text; otherwise it becomes a new text
                                            // item at the front. Example: [image, "\n\nu\n\n"]
                                            // turns the last item into "\n\nd...\n\n\n\nu\n\n".
                                            int size = shareActivity.messageItems.size();
                                            if (size == 0) {
                                                WriteItem descriptionItem = new WriteItem();
                                                descriptionItem.type = 0;
                                                descriptionItem.data = "\n\n" + shareActivity.draftLink + "\n\n";
                                                shareActivity.messageItems.add(0, descriptionItem);
                                            } else {
                                                WriteItem lastItem = (WriteItem) shareActivity.messageItems.get(size - 1);
                                                if (lastItem.type == 0) {
                                                    lastItem.data = "\n\n" + shareActivity.draftLink + "\n\n" + lastItem.data;
                                                } else {
                                                    WriteItem descriptionItem = new WriteItem();
                                                    descriptionItem.type = 0;
                                                    descriptionItem.data = "\n\n" + shareActivity.draftLink + "\n\n";
                                                    shareActivity.messageItems.add(0, descriptionItem);
                                                }
                                            }
                                        }
                                    } else if (shareActivity.getString(R.string.og_tag_title).equals(property)) {
                                        // Each og:title tag overwrites the previous one, so the
                                        // last tag in document order wins. It is also kept as
                                        // draftText.
                                        title = node.attr(shareActivity.getString(R.string.og_content));
                                        shareActivity.draftText = title;
                                    }
                                    index++;
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            WriteItem firstItem;
                            // get(0) on an empty list throws IndexOutOfBoundsException, which is
                            // caught here so that firstItem is null.
                            try {
                                firstItem = (WriteItem) shareActivity.messageItems.get(0);
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                                firstItem = null;
                            }
                            // When the list starts with an image, a "\n\n" text item is placed
                            // ahead of it, so the list opens with text.
                            if (firstItem != null && firstItem.type == 1) {
                                writeItem = new WriteItem();
                                writeItem.type = 0;
                                writeItem.data = "\n\n";
                                shareActivity.messageItems.add(0, writeItem);
                            }
                            if (node != null) {
                                // Only the last meta element processed is detached from the parsed
                                // document. The collected list is then emptied.
                                node.remove();
                            }
                            elements.clear();
                        } else {
                            title = null;
                        }
                        // The title is returned without scanning for an img tag when the og:image
                        // thumbnail exists and either the URL ends with the api_join_with string
                        // or the thumbnail does not end in "with.png". Otherwise the fallback
                        // below runs.
                        if (shareActivity.thumbnailUrl != null && (url.endsWith(shareActivity.getString(R.string.api_join_with))
                                || !shareActivity.thumbnailUrl.endsWith("with.png"))) {
                            return title;
                        }
                        // Fall back to the first <img> of the page as thumbnail
                        Matcher matcher = Pattern.compile("(<img\\s[^>]*?src\\s*=\\s*['\"]([^'\"]*?)['\"][^>]*?>)", 2).matcher(document.html());
                        if (matcher.find()) {
                            String imageUrl = matcher.group(2);
                            // Only absolute http or https sources are used. A relative src such as
                            // "/b.png" leaves the list unchanged.
                            if (imageUrl != null && (imageUrl.startsWith("https") || imageUrl.startsWith("http"))) {
                                // With an existing thumbnail, the first image item found gets the
                                // new URL. Without one, a new image item and an empty text spacer
                                // are inserted, and the spacer ends up first.
                                if (shareActivity.thumbnailUrl != null) {
                                    int itemCount = shareActivity.messageItems.size();
                                    for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                                        try {
                                            WriteItem imageItem = (WriteItem) shareActivity.messageItems.get(itemIndex);
                                            if (imageItem.type == 1) {
                                                imageItem.data = imageUrl;
                                                shareActivity.thumbnailUrl = imageUrl;
                                                if (shareActivity.draftMessage == null) {
                                                    shareActivity.draftMessage = imageUrl;
                                                }
                                                break;
                                            }
                                        } catch (IndexOutOfBoundsException e) {
                                            e.printStackTrace();
                                            break;
                                        }
                                    }
                                } else {
                                    writeItem = new WriteItem();
                                    writeItem.type = 1;
                                    writeItem.data = imageUrl;
                                    shareActivity.messageItems.add(0, writeItem);
                                    shareActivity.thumbnailUrl = imageUrl;
                                    if (shareActivity.draftMessage == null) {
                                        shareActivity.draftMessage = imageUrl;
                                    }
                                    WriteItem spacerItem = new WriteItem();
                                    spacerItem.type = 0;
                                    spacerItem.data = "";
                                    shareActivity.messageItems.add(0, spacerItem);
                                }
                            }
                        }
                        // The matcher is reset, and the title from the og:title loop is still
                        // returned.
                        matcher.reset();
                        return title;
                    }
                }
                return null;
            }
            case 3:
                // Rebuilds the group box screen's list. The old list is cleared before the reload
                // so that the adapter bound earlier does not keep stale entries.
                if (!isCancelled()) {
                    GroupBoxActivity groupBoxActivity = (GroupBoxActivity) this.activity;
                    if (groupBoxActivity.boxes != null) {
                        groupBoxActivity.boxes.clear();
                        groupBoxActivity.boxes = null;
                    }
                    groupBoxActivity.clearBitmapCache();
                    WithDatabase instance2 = WithDatabase.getInstance(groupBoxActivity);
                    // The "GROUP_BOX" id asks listGroupsInBox for the null id instead of a real
                    // group id.
                    if ("GROUP_BOX".equals(groupBoxActivity.groupId)) {
                        groupBoxActivity.boxes = instance2.listGroupsInBox(null);
                    } else {
                        groupBoxActivity.boxes = instance2.listGroupsInBox(groupBoxActivity.groupId);
                    }
                    instance2.loadGroupImages(groupBoxActivity.boxes, groupBoxActivity.bitmapCache);
                    // The stored count is rewritten only when it differs. Example: memberCount 5
                    // with 4 groups listed stores 4 for this groupId.
                    if (groupBoxActivity.memberCount != groupBoxActivity.boxes.size()) {
                        instance2.updateGroupBoxCount(groupBoxActivity.boxes.size(), groupBoxActivity.groupId);
                    }
                }
                return null;
            case 4:
                if (!isCancelled()) {
                    // Loads every group box and removes those that can no longer act as boxes
                    // before the list is shown.
                    GroupBoxesActivity groupBoxesActivity = (GroupBoxesActivity) this.activity;
                    WithDatabase instance3 = WithDatabase.getInstance(groupBoxesActivity);
                    groupBoxesActivity.groups = instance3.listGroupBoxes();
                    // Iterate over a copy because boxes are removed from the list
                    ArrayList groupBoxes = new ArrayList(groupBoxesActivity.groups);
                    int boxCount = groupBoxes.size();
                    for (int boxIndex = 0; boxIndex < boxCount; boxIndex++) {
                        GroupItem groupItem = (GroupItem) groupBoxes.get(boxIndex);
                        // A box with fewer than two members is deleted and dropped from the
                        // displayed list, and a box with exactly one also gets clearGroupBox.
                        // Example: 0 members means delete only; 1 means delete and clear; 2 or
                        // more means kept. setResult(-1) is Activity.RESULT_OK.
                        if (groupItem.memberCount < 2) {
                            instance3.deleteGroupBox(groupItem.groupId);
                            groupBoxesActivity.groups.remove(groupItem);
                            if (groupItem.memberCount == 1) {
                                instance3.clearGroupBox(groupItem.groupId);
                            }
                            groupBoxesActivity.setResult(-1);
                        }
                    }
                    // When NhWithApp.lastError is set, an extra box entry with that value as its
                    // id and HomeFragment.boxCount as its count is appended after the pruning.
                    if (NhWithApp.lastError != null) {
                        GroupItem groupItem2 = new GroupItem();
                        groupItem2.groupId = NhWithApp.lastError;
                        groupItem2.groupName = groupBoxesActivity.getString(R.string.group_box);
                        groupItem2.template = "";
                        groupItem2.boardType = "";
                        groupItem2.isBox = true;
                        groupItem2.memberCount = HomeFragment.boxCount;
                        groupBoxesActivity.groups.add(groupItem2);
                    }
                }
                return null;
            case 5: {
                // This branch has no cancellation check, so its queries run even if the task was
                // cancelled before starting.
                GroupNewMembersActivity membersActivity = (GroupNewMembersActivity) this.activity;
                WithDatabase database = WithDatabase.getInstance(membersActivity);
                String groupId = membersActivity.groupId;
                // Without a group id, the list holds only the current user. The user's contact row
                // is used if present; otherwise one is rebuilt from the stored name and level
                // settings.
                if (groupId == null) {
                    ContactItem contact = database.getContact(NhWithApp.userId);
                    if (contact == null) {
                        NhWithApp app = NhWithApp.instance;
                        contact = new ContactItem();
                        contact.userId = NhWithApp.userId;
                        contact.name = app.getStringSetting("name");
                        contact.level1 = app.getStringSetting("level1");
                        contact.level2 = app.getStringSetting("level2");
                        contact.level3 = app.getStringSetting("level3");
                        contact.level4 = app.getStringSetting("level4");
                        contact.level5 = app.getStringSetting("level5");
                    }
                    membersActivity.memberList.add(contact);
                } else {
                    ArrayList listContacts = new ArrayList();
                    SQLiteDatabase readableDatabase = database.getReadableDatabase();
                    // Members are joined through tb_member and sorted by displayOrder, then by
                    // name. The column order must match what WithDatabase.readContactSummaries reads.
                    String query = "SELECT c.userId, c.name, c.jobTitle, c.installed, c.level1, c.level2, c.level3, c.level4, c.level5, c.vacationType, c.privateRole  FROM tb_contact AS c, tb_member AS m WHERE m.groupId = ? AND c.userId = m.userId ORDER BY c.displayOrder, c.name ASC";
                    Cursor cursor = null;
                    try {
                        // If the query fails, the error is only logged, cursor stays null, and no
                        // members are added.
                        cursor = readableDatabase.rawQuery(query, new String[]{groupId});
                    } catch (SQLiteException e) {
                        e.printStackTrace();
                    }
                    if (cursor != null) {
                        // readContactSummaries is called only on a non-empty cursor that is already at its
                        // first row. The cursor is closed in either case.
                        if (cursor.moveToFirst()) {
                            WithDatabase.readContactSummaries(cursor, listContacts);
                        }
                        cursor.close();
                    }
                    if (!listContacts.isEmpty()) {
                        membersActivity.memberList.addAll(listContacts);
                    }
                }
                // Thumbnails are loaded into the app-wide cache on both paths, after the member
                // list is filled.
                database.loadAllImages(NhWithApp.thumbnailCache);
                return null;
            }
            default: {
                // Like mode 2, but it rebuilds messageWriteActivity.writeItems from scratch, also
                // handles og:url, and has no img-tag fallback.
                String[] urls = (String[]) params;
                MessageWriteActivity messageWriteActivity = (MessageWriteActivity) this.activity;
                if (!isCancelled()) {
                    Document document;
                    try {
                        document = Jsoup.connect(urls[0]).get();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                    Validate.notEmpty("meta[property^=og:]");
                    Elements elements2 = Collector.collect(QueryParser.parse("meta[property^=og:]"), document);
                    // When the page has no Open Graph tags, writeItems is left untouched and the
                    // title is null.
                    if (!elements2.isEmpty()) {
                        // The list is cleared only after tags are known to exist, so a page
                        // without tags keeps the previous content.
                        messageWriteActivity.writeItems.clear();
                        String title = null;
                        Node node = null;
                        WriteItem writeItem;
                        int size;
                        try {
                            for (int index = 0; index < elements2.size(); index++) {
                                node = (Element) elements2.get(index);
                                String property = node.attr(messageWriteActivity.getString(R.string.og_property));
                                String content;
                                // The og:url value is appended to a trailing text item or added as
                                // a new text item at the end. Example: empty list gives
                                // "\n\nu\n\n"; a trailing "\n\nx\n\n" becomes "\n\nx\n\nu\n\n".
                                if (messageWriteActivity.getString(R.string.og_tag_url).equals(property)) {
                                    size = messageWriteActivity.writeItems.size();
                                    if (size == 0) {
                                        writeItem = new WriteItem();
                                        writeItem.type = 0;
                                        writeItem.data = "\n\n" + node.attr(messageWriteActivity.getString(R.string.og_content)) + "\n\n";
                                        messageWriteActivity.writeItems.add(writeItem);
                                    } else {
                                        WriteItem lastItem = (WriteItem) messageWriteActivity.writeItems.get(size - 1);
                                        if (lastItem.type == 0) {
                                            lastItem.data += node.attr(messageWriteActivity.getString(R.string.og_content)) + "\n\n";
                                        } else {
                                            writeItem = new WriteItem();
                                            writeItem.type = 0;
                                            writeItem.data = "\n\n" + node.attr(messageWriteActivity.getString(R.string.og_content)) + "\n\n";
                                            messageWriteActivity.writeItems.add(writeItem);
                                        }
                                    }
                                } else if (messageWriteActivity.getString(R.string.og_tag_image).equals(property)) {
                                    content = node.attr(messageWriteActivity.getString(R.string.og_content));
                                    if (!content.isEmpty()) {
                                        // Every non-empty og:image is inserted at the front, so
                                        // later images come before earlier ones. Example: images A
                                        // then B give [B, A]. A "\n\n" spacer goes first only when
                                        // the list already holds more than one item and starts
                                        // with a non-text item.
                                        if (messageWriteActivity.writeItems.size() > 1
                                                && ((WriteItem) messageWriteActivity.writeItems.get(0)).type != 0) {
                                            writeItem = new WriteItem();
                                            writeItem.type = 0;
                                            writeItem.data = "\n\n";
                                            messageWriteActivity.writeItems.add(0, writeItem);
                                        }
                                        writeItem = new WriteItem();
                                        writeItem.type = 1;
                                        writeItem.data = content;
                                        messageWriteActivity.writeItems.add(0, writeItem);
                                    }
                                } else if (messageWriteActivity.getString(R.string.og_tag_des).equals(property)) {
                                    content = node.attr(messageWriteActivity.getString(R.string.og_content));
                                    // The description ends up with one trailing ellipsis. When the
                                    // last item is text and the content already ends in "...",
                                    // that item's data is replaced. Otherwise the description is
                                    // prepended. Example: last "\n\nu\n\n" with "d" becomes
                                    // "\n\nd...\n\nu\n\n\n\n".
                                    if (!content.isEmpty()) {
                                        size = messageWriteActivity.writeItems.size();
                                        if (size == 0) {
                                            writeItem = new WriteItem();
                                            writeItem.type = 0;
                                            if (content.endsWith("...")) {
                                                writeItem.data = "\n\n" + content + "\n\n";
                                            } else {
                                                writeItem.data = "\n\n" + content + "...\n\n";
                                            }
                                            messageWriteActivity.writeItems.add(0, writeItem);
                                        } else {
                                            WriteItem lastItem = (WriteItem) messageWriteActivity.writeItems.get(size - 1);
                                            if (lastItem.type == 0) {
                                                if (content.endsWith("...")) {
                                                    lastItem.data = "\n\n" + content + "\n\n";
                                                } else {
                                                    lastItem.data = "\n\n" + content + "..." + lastItem.data + "\n\n";
                                                }
                                            } else {
                                                writeItem = new WriteItem();
                                                writeItem.type = 0;
                                                if (content.endsWith("...")) {
                                                    writeItem.data = "\n\n" + content + "\n\n";
                                                } else {
                                                    writeItem.data = "\n\n" + content + "...\n\n";
                                                }
                                                messageWriteActivity.writeItems.add(0, writeItem);
                                            }
                                        }
                                    }
                                } else if (messageWriteActivity.getString(R.string.og_tag_title).equals(property)) {
                                    title = node.attr(messageWriteActivity.getString(R.string.og_content));
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                        WriteItem firstItem;
                        try {
                            firstItem = (WriteItem) messageWriteActivity.writeItems.get(0);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            firstItem = null;
                        }
                        // As in mode 2, the list is made to start with a text item when an image
                        // would otherwise come first.
                        if (firstItem != null && firstItem.type == 1) {
                            writeItem = new WriteItem();
                            writeItem.type = 0;
                            writeItem.data = "\n\n";
                            messageWriteActivity.writeItems.add(0, writeItem);
                        }
                        node.remove();
                        elements2.clear();
                        // The last og:title seen is returned, or null if the page had none.
                        return title;
                    }
                }
                return null;
            }
        }
    }

    @Override
    public final void onCancelled() {
        switch (this.mode) {
            case 0:
                super.onCancelled();
                return;
            case 1:
                super.onCancelled();
                return;
            case 2:
                super.onCancelled();
                return;
            case 3:
                super.onCancelled();
                return;
            case 4:
                super.onCancelled();
                return;
            case 5:
                super.onCancelled();
                return;
            default:
                super.onCancelled();
                return;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (this.mode) {
            case 0: {
                VoiceSearchActivity voiceSearchActivity = (VoiceSearchActivity) this.activity;
                if (!isCancelled()) {
                    cancel(true);
                    switch (voiceSearchActivity.voiceSearchType) {
                        case 0:
                            // The two single-hit cases open the result straight away instead of
                            // showing lists, matching the check that skipped image loading in
                            // doInBackground.
                            if (voiceSearchActivity.contacts.isEmpty() && voiceSearchActivity.groupItems.size() == 1) {
                                voiceSearchActivity.openGroupItem(0);
                                voiceSearchActivity.loadingView.postDelayed(new VoiceSearchAction(voiceSearchActivity, 6), 100);
                            } else if (voiceSearchActivity.groupItems.isEmpty() && voiceSearchActivity.contacts.size() == 1) {
                                voiceSearchActivity.openContactDetail(0);
                                voiceSearchActivity.loadingView.postDelayed(new VoiceSearchAction(voiceSearchActivity, 0), 100);
                            } else {
                                // Visibility 8 is View.GONE and 0 is View.VISIBLE.
                                voiceSearchActivity.findViewById(R.id.layout_voice_search).setVisibility(8);
                                voiceSearchActivity.findViewById(R.id.layout_search_result).setVisibility(0);
                                ListView listView = (ListView) voiceSearchActivity.findViewById(R.id.list_group);
                                listView.setOnItemClickListener(voiceSearchActivity);
                                listView.setOnTouchListener(voiceSearchActivity);
                                GroupAdapter groupListAdapter = new GroupAdapter(voiceSearchActivity, voiceSearchActivity.groupItems, voiceSearchActivity.bitmapCache);
                                groupListAdapter.showNext = false;
                                listView.setAdapter(groupListAdapter);
                                groupListAdapter.notifyDataSetChanged();
                                groupListAdapter.notifyDataSetInvalidated();
                                ((TextView) voiceSearchActivity.findViewById(R.id.tv_group)).setText(String.format(Locale.getDefault(), "%s (%,d)", new Object[]{voiceSearchActivity.getString(R.string.group), Integer.valueOf(voiceSearchActivity.groupItems.size())}));
                                voiceSearchActivity.showContactResults();
                                // When only one kind of result was found, the other section is
                                // hidden.
                                if (!voiceSearchActivity.groupItems.isEmpty() && voiceSearchActivity.contacts.isEmpty()) {
                                    voiceSearchActivity.findViewById(R.id.layout_search_contact).setVisibility(8);
                                } else if (voiceSearchActivity.groupItems.isEmpty() && !voiceSearchActivity.contacts.isEmpty()) {
                                    voiceSearchActivity.findViewById(R.id.layout_search_group).setVisibility(8);
                                }
                            }
                            break;
                        case 1:
                            // In contacts-only search, anything other than exactly one contact
                            // shows the contact list with the group section hidden.
                            if (voiceSearchActivity.contacts.size() != 1) {
                                voiceSearchActivity.findViewById(R.id.layout_search_group).setVisibility(8);
                                voiceSearchActivity.showContactResults();
                                break;
                            }
                            voiceSearchActivity.openContactDetail(0);
                            voiceSearchActivity.loadingView.postDelayed(new VoiceSearchAction(voiceSearchActivity, 1), 100);
                            break;
                    }
                    // Posted after 100 ms on every non-cancelled voice search path, after any
                    // VoiceSearchAction posted above.
                    voiceSearchActivity.loadingView.postDelayed(new ActionRunnable((Object) this, 16), 100);
                    return;
                }
                return;
            }
            case 1:
                if (!isCancelled()) {
                    cancel(true);
                    Activity activity = (NhWithActivity) this.activity;
                    // The process is killed so the app restarts with a fresh database
                    Process.killProcess(Process.myPid());
                    activity.finish();
                    return;
                }
                return;
            case 2: {
                // This is the og:title returned by doInBackground, or null when the fetch failed
                // or no title was found.
                String title = (String) result;
                ShareActivity shareActivity = (ShareActivity) this.activity;
                if (!isCancelled()) {
                    cancel(true);
                    if (shareActivity.messageItems != null) {
                        WriteItem writeItem;
                        int size = shareActivity.messageItems.size();
                        // The failure and send counters are reset before the image loads start.
                        // attachedImageCount is not reset and keeps accumulating.
                        shareActivity.failCount = 0;
                        shareActivity.sendCount = 0;
                        try {
                            for (int i = 0; i < size; i++) {
                                writeItem = (WriteItem) shareActivity.messageItems.get(i);
                                if (writeItem.type == 1) {
                                    // Each image item gets its own Glide target holding the item.
                                    // The URL is read before data is set to null, so the request
                                    // still has it.
                                    WriteImageTarget writeImageTarget = new WriteImageTarget(shareActivity, 0);
                                    writeImageTarget.item = writeItem;
                                    String imageUrl = writeItem.data;
                                    try {
                                        ((GlideRequests) Glide.with(shareActivity)).asBitmapRequest().load(imageUrl).into(writeImageTarget);
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    }
                                    // sendCount is incremented once per image request issued,
                                    // including requests whose load threw
                                    // IllegalArgumentException.
                                    shareActivity.sendCount++;
                                    writeItem.data = null;
                                    shareActivity.attachedImageCount++;
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                        if (title != null && !title.isEmpty()) {
                            ((EditText) shareActivity.findViewById(R.id.et_title)).setText(title);
                        }
                        // With at least one item, the list view replaces the plain message editor;
                        // with none, the editor stays.
                        if (size > 0) {
                            shareActivity.bindMessageList();
                            shareActivity.findViewById(R.id.ed_message).setVisibility(8);
                            shareActivity.findViewById(R.id.v_list_message).setVisibility(0);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 3: {
                GroupBoxActivity activity2 = (GroupBoxActivity) this.activity;
                if (!isCancelled()) {
                    cancel(true);
                    // boxes is null only if the background branch did not run, for example because
                    // it was cancelled first.
                    if (activity2.boxes != null) {
                        ListView listView2 = (ListView) activity2.findViewById(R.id.list_group);
                        BaseAdapter groupListAdapter = new GroupAdapter(activity2, activity2.boxes, activity2.bitmapCache);
                        listView2.setAdapter(groupListAdapter);
                        groupListAdapter.notifyDataSetChanged();
                        groupListAdapter.notifyDataSetInvalidated();
                        if (activity2.groupName != null) {
                            ((TextView) activity2.findViewById(R.id.tv_title)).setText(String.format(Locale.getDefault(), "%s(%,d)", new Object[]{activity2.groupName, Integer.valueOf(activity2.boxes.size())}));
                        }
                    }
                    // Posted after 200 ms whether or not the list was bound.
                    activity2.findViewById(R.id.layout_loading_view).postDelayed(new TaskRunnable((Object) this, 26), 200);
                    return;
                }
                return;
            }
            case 4: {
                GroupBoxesActivity activity3 = (GroupBoxesActivity) this.activity;
                if (!isCancelled()) {
                    cancel(true);
                    ListView listView3 = (ListView) activity3.findViewById(R.id.list_group_box);
                    ArrayList groups = activity3.groups;
                    // The adapter's fields are set directly. The listener starts as null and is
                    // then set to the activity.
                    GroupBoxAdapter groupBoxAdapter = new GroupBoxAdapter();
                    groupBoxAdapter.listener = null;
                    groupBoxAdapter.groupItems = groups;
                    // "layout_inflater" is the Context.LAYOUT_INFLATER_SERVICE name.
                    groupBoxAdapter.inflater = (LayoutInflater) activity3.getSystemService("layout_inflater");
                    groupBoxAdapter.listener = activity3;
                    listView3.setAdapter(groupBoxAdapter);
                    groupBoxAdapter.notifyDataSetChanged();
                    groupBoxAdapter.notifyDataSetInvalidated();
                    activity3.overlay.postDelayed(new ActionRunner((Object) this, 0), 200);
                    return;
                }
                return;
            }
            case 5: {
                GroupNewMembersActivity activity4 = (GroupNewMembersActivity) this.activity;
                if (!isCancelled()) {
                    cancel(true);
                    // The count text is updated before the adapter is bound to the member list
                    // filled in the background.
                    activity4.updateMemberCountText();
                    ContactAdapter contactAdapter = new ContactAdapter(activity4, activity4.memberList);
                    contactAdapter.removable = true;
                    contactAdapter.clickListener = new GroupMemberCallback(activity4, 4);
                    activity4.memberListView.setAdapter(contactAdapter);
                    // Posted after 300 ms through the count text view.
                    activity4.memberCountText.postDelayed(new ActionRunner((Object) this, 21), 300);
                    return;
                }
                return;
            }
            default: {
                String title = (String) result;
                MessageWriteActivity messageWriteActivity = (MessageWriteActivity) this.activity;
                if (!isCancelled()) {
                    cancel(true);
                    int size2 = messageWriteActivity.writeItems.size();
                    // Both counters are reset for this load. reservedCount then counts the image
                    // requests issued below.
                    messageWriteActivity.reservedIndex = 0;
                    messageWriteActivity.reservedCount = 0;
                    try {
                        for (int i = 0; i < size2; i++) {
                            WriteItem writeItem2 = (WriteItem) messageWriteActivity.writeItems.get(i);
                            if (writeItem2.type == 1) {
                                WriteImageTarget writeImageTarget2 = new WriteImageTarget(messageWriteActivity, 1);
                                writeImageTarget2.item = writeItem2;
                                String imageUrl = writeItem2.data;
                                try {
                                    ((GlideRequests) Glide.with(messageWriteActivity)).asBitmapRequest().load(imageUrl).into(writeImageTarget2);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                                messageWriteActivity.reservedCount++;
                                writeItem2.data = null;
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    // A new adapter and its listeners are created each time this preview finishes,
                    // replacing the one stored on the activity.
                    messageWriteActivity.listAdapter = new WriteItemAdapter(messageWriteActivity, messageWriteActivity.writeItems);
                    messageWriteActivity.listAdapter.editorActionListener = messageWriteActivity;
                    messageWriteActivity.listAdapter.itemClickListener = new MessageWriteCallback(messageWriteActivity);
                    messageWriteActivity.listAdapter.pasteListener = messageWriteActivity;
                    ((HeightResizeListView) messageWriteActivity.findViewById(R.id.list_message)).setAdapter(messageWriteActivity.listAdapter);
                    messageWriteActivity.listAdapter.notifyDataSetChanged();
                    messageWriteActivity.listAdapter.notifyDataSetInvalidated();
                    if (title != null && !title.isEmpty()) {
                        ((EditText) messageWriteActivity.findViewById(R.id.et_title)).setText(title);
                    }
                    // As in mode 2, a non-empty item list swaps the plain message editor for the
                    // list view.
                    if (size2 > 0) {
                        messageWriteActivity.findViewById(R.id.ed_message).setVisibility(8);
                        messageWriteActivity.findViewById(R.id.v_list_message).setVisibility(0);
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final void onPreExecute() {
        switch (this.mode) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                return;
            case 4:
                return;
            case 5:
                return;
            default:
                return;
        }
    }
}

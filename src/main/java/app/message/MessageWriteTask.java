/*
 * Runs one UI action for the message-compose screen of MessageWriteActivity, chosen by the integer
 * given at construction, reading and writing that activity's public fields directly. The actions
 * open the contact picker, date dialog, camera and media picker, add a captured image, and refresh
 * the receiver views. Others rebuild the editor from a stored message, render that message in a
 * WebView, or assemble and POST the message through Volley with MessageWriteCallback handling the
 * reply. Image actions share activity.imageUri: actions 2, 7 and 14 set it, and actions 3 and 7
 * read it. The editable rows live in activity.writeItems and are shown through
 * activity.listAdapter.
 */
package app.message;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.WriteItem;
import com.brisabex.with.member.ChoiceOtherCompanyActivity;
import com.brisabex.with.message.MessageWriteActivity;
import com.brisabex.with.message.ReceiversActivity;
import com.brisabex.with.view.HeightResizeListView;
import com.brisabex.with.view.InputEditText;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callbacks2.WriteItemAdapter;
import app.db.WithDatabase;
import util.JsonMapperProvider;
import com.android.volley.toolbox.JsonObjectRequest;

/**
 * Holds no state beyond the activity and action, so each run() works only through activity fields.
 * Actions that touch views, dialogs or the adapter need the main thread, while action 9 calls
 * Glide's clearDiskCache, which Glide requires off the main thread; the caller must pick the
 * thread by action.
 */
public final class MessageWriteTask implements Runnable {
    public final MessageWriteActivity activity;
    /**
     * Values 0 to 16 have their own cases; any other value falls to the default branch, which
     * opens the company chooser.
     */
    public final int action;

    public MessageWriteTask(MessageWriteActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> activity.openContactPicker();
            case 1 -> {
                DatePickerDialog dialog;
                // Before Android M the dialog gets an explicit Holo light panel theme; from M on
                // the default theme is used. The activity is the date-set listener, and the dialog
                // opens on the stored deletion year, month and day.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    dialog = new DatePickerDialog(activity, android.R.style.Theme_Holo_Light_Panel, activity,
                            activity.deleteYear, activity.deleteMonth, activity.deleteDay);
                } else {
                    dialog = new DatePickerDialog(activity, activity,
                            activity.deleteYear, activity.deleteMonth, activity.deleteDay);
                }
                dialog.show();
            }
            case 2 -> {
                // prepareImagePick runs first, then the camera URI replaces imageUri so action 3
                // can load it and action 7 can convert it later.
                MessageWriteActivity.prepareImagePick(activity);
                activity.imageUri = NhWithApp.instance.requestCamera(activity);
            }
            case 3 -> {
                // Caps images at three: with imageCount 2 a capture is still added, with 3 it is
                // discarded and the excess toast shown. A capture that loads is deleted after its
                // bitmap is added, and an over-limit one is deleted unread.
                if (activity.imageCount < 3) {
                    Bitmap bitmap = NhWithApp.instance.loadBitmapFromUri(activity.imageUri);
                    if (bitmap != null) {
                        activity.addImageItem(bitmap);
                        // Puts focus on the new last row and clears the cursor so the redraw shows
                        // the added image.
                        activity.listAdapter.focusedPosition = activity.writeItems.size() - 1;
                        activity.listAdapter.cursorPosition = ListView.INVALID_POSITION;
                        activity.listAdapter.notifyDataSetChanged();
                        activity.listAdapter.notifyDataSetInvalidated();
                        NhWithApp.instance.deleteUriContent(activity.imageUri);
                    }
                } else {
                    NhWithApp.instance.deleteUriContent(activity.imageUri);
                    NhWithApp.showToast(activity.getString(R.string.message_image_file_excess));
                }
            }
            case 4 -> {
                // In actions 4, 5 and 10, refreshReceiversList runs last, after whichever set
                // refresh the action needs; pending receivers are refreshed here only with
                // employee search on.
                MessageWriteActivity.refreshSelectedReceivers(activity);
                if (activity.employeeSearchEnabled) {
                    MessageWriteActivity.refreshPendingReceivers(activity, true);
                }
                MessageWriteActivity.refreshReceiversList(activity);
            }
            case 5 -> {
                MessageWriteActivity.refreshPendingReceivers(activity, false);
                MessageWriteActivity.refreshReceiversList(activity);
            }
            case 6 -> MessageWriteActivity.refreshReceiversList(activity);
            case 7 -> activity.imageUri = NhWithApp.instance.convertImageUri(activity, activity.imageUri);
            case 8 -> MessageWriteActivity.refreshPendingReceivers(activity, false);
            // Glide's clearDiskCache must not be called on the main thread, so this action has to
            // be run on a background thread.
            case 9 -> Glide.get(activity).clearDiskCache();
            case 10 -> {
                MessageWriteActivity.refreshSelectedReceivers(activity);
                MessageWriteActivity.refreshReceiversList(activity);
            }
            case 11 -> {
                // Without a replyItem there is nothing to load, so only the overlay is hidden.
                if (activity.replyItem == null) activity.hideOverlay();
                else {
                    WithDatabase database = WithDatabase.getInstance(activity);
                    // Type 0 reads the content from received messages and any other type from sent
                    // messages, keyed by messageId. The result replaces replyItem.content, which
                    // action 15 later sends unchanged in non-editable mode 2.
                    if (activity.replyItem.type == 0) {
                        activity.replyItem.content = database.getReceivedMessageContent(activity.replyItem.messageId);
                    } else {
                        activity.replyItem.content = database.getSentMessageContent(activity.replyItem.messageId);
                    }
                    String header;
                    // The separator header is Korean when the app language is "ko" and English
                    // otherwise. It starts with <br>, which decides the first text segment's
                    // prefix below.
                    if ("ko".equals(NhWithApp.language)) {
                        header = "<br>-------------- [ 원본 메시지 ] --------------<br>";
                    } else {
                        header = "<br>-------------- [ The original Message ] --------------<br>";
                    }
                    String tmpStr = activity.replyItem.content;
                    tmpStr = header + tmpStr;

                    // Escaped angle brackets become real ones so escaped <img> tags are found by
                    // the regex and rendered by Html.fromHtml.
                    tmpStr = tmpStr.replaceAll("&lt;", "<");
                    tmpStr = tmpStr.replaceAll("&gt;", ">");

                    final InputEditText editText = activity.findViewById(R.id.ed_message);
                    final View listView = activity.findViewById(R.id.v_list_message);

                    // Content with embedded JPEG data images or http image sources switches to the
                    // list of text and image rows, hiding the single editor; content with neither
                    // stays in the single editor. The JPEG test comes first, so content with both
                    // kinds takes this branch.
                    if (tmpStr.contains("src=\"data:image/jpeg;base64,")) {
                        editText.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                        String input = tmpStr;
                        // Group 1 captures a whole <img ...> tag and group 2 its src value in
                        // single or double quotes, case-insensitively; for <IMG SRC='a.png'> group
                        // 2 is a.png.
                        String regex = "(<img\\s[^>]*?src\\s*=\\s*['\\\"]([^'\\\"]*?)['\\\"][^>]*?>)";

                        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(input);

                        StringBuffer text = new StringBuffer();

                        while (m.find()) {
                            String matchedResult = m.group(1);
                            String innerResult = m.group(2);
                            // Group 1 spans the whole match, so the replacement is empty: the tag
                            // is dropped and text receives only the HTML between the previous tag
                            // and this one.
                            m.appendReplacement(text, m.group().replaceFirst(Pattern.quote(matchedResult), ""));
                            WriteItem item = new WriteItem();
                            item.type = 0;
                            // A segment starting with <br> is used as is, and any other gets two
                            // leading newlines to separate it from the image row above. For header
                            // + "hi<img ...>bye" the first segment begins with the header's <br>,
                            // so the header and hi form the first row with no extra newlines.
                            if (text.toString().startsWith("<br>")) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    // fromHtml turns the markup into styled text, and formatting
                                    // it with %s keeps only its plain characters.
                                    item.data = String.format("%s", Html.fromHtml(text.toString()));
                                } else {
                                    item.data = String.format("%s", android.text.Html.fromHtml(text.toString(), android.text.Html.FROM_HTML_MODE_LEGACY));
                                }
                            } else {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    item.data = String.format("\n\n%s", Html.fromHtml(text.toString()));
                                } else {
                                    item.data = String.format("\n\n%s", android.text.Html.fromHtml(text.toString(), android.text.Html.FROM_HTML_MODE_LEGACY));
                                }
                            }
                            activity.writeItems.add(item);
                            // The buffer is emptied after each row so the next appendReplacement
                            // starts a fresh segment.
                            text.delete(0, text.length());

                            // Each tag becomes an image row (type 1) directly after its preceding
                            // text row, so rows alternate text, image, text.
                            item = new WriteItem();
                            item.type = 1;
                            // skip the "data:image/jpeg;base64," prefix
                            if (innerResult.startsWith("data:image/jpeg;base64,")) {
                                // 23 is the length of that prefix. A src without it, such as an
                                // http URL, is kept as a string in data with no bitmap.
                                item.bmp = NhWithApp.instance.decodeBase64Bitmap(innerResult.substring(23));
                                item.data = null;
                            } else {
                                item.bmp = null;
                                item.data = innerResult;
                            }
                            activity.writeItems.add(item);
                        }
                        // The text after the last tag always becomes a final text row, here always
                        // with the two-newline prefix, so the list ends with an editable text row.
                        m.appendTail(text);
                        WriteItem item = new WriteItem();
                        item.type = 0;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            item.data = String.format("\n\n%s", Html.fromHtml(text.toString()));
                        } else {
                            item.data = String.format("\n\n%s", android.text.Html.fromHtml(text.toString(), android.text.Html.FROM_HTML_MODE_LEGACY));
                        }
                        activity.writeItems.add(item);
                        text.delete(0, text.length());
                        m.reset();
                    } else if (tmpStr.contains("src=\"http")) {
                        editText.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                        String input = tmpStr;
                        String regex = "(<img\\s[^>]*?src\\s*=\\s*['\\\"]([^'\\\"]*?)['\\\"][^>]*?>)";

                        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(input);

                        StringBuffer text = new StringBuffer();

                        while (m.find()) {
                            String matchedResult = m.group(1);
                            String innerResult = m.group(2);
                            m.appendReplacement(text, m.group().replaceFirst(Pattern.quote(matchedResult), ""));
                            WriteItem item = new WriteItem();
                            item.type = 0;
                            if (text.toString().startsWith("<br>")) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    item.data = String.format("%s", Html.fromHtml(text.toString()));
                                } else {
                                    item.data = String.format("%s", android.text.Html.fromHtml(text.toString(), android.text.Html.FROM_HTML_MODE_LEGACY));
                                }
                            } else {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    item.data = String.format("\n\n%s", Html.fromHtml(text.toString()));
                                } else {
                                    item.data = String.format("\n\n%s", android.text.Html.fromHtml(text.toString(), android.text.Html.FROM_HTML_MODE_LEGACY));
                                }
                            }
                            activity.writeItems.add(item);
                            text.delete(0, text.length());

                            item = new WriteItem();
                            item.type = 1;
                            // Images in this branch keep only their src string with no bitmap, so
                            // sending writes the same src back into an <img> tag.
                            item.data = innerResult;
                            item.bmp = null;
                            activity.writeItems.add(item);
                        }
                        m.appendTail(text);
                        WriteItem item = new WriteItem();
                        item.type = 0;
                        // Unlike the JPEG branch, the trailing segment is also tested for a
                        // leading <br>, which holds when no tag matched and the tail is the whole
                        // header-led text.
                        if (text.toString().startsWith("<br>")) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                item.data = String.format("%s", Html.fromHtml(text.toString()));
                            } else {
                                item.data = String.format("%s", android.text.Html.fromHtml(text.toString(), android.text.Html.FROM_HTML_MODE_LEGACY));
                            }
                        } else {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                item.data = String.format("\n\n%s", Html.fromHtml(text.toString()));
                            } else {
                                item.data = String.format("\n\n%s", android.text.Html.fromHtml(text.toString(), android.text.Html.FROM_HTML_MODE_LEGACY));
                            }
                        }
                        activity.writeItems.add(item);
                        text.delete(0, text.length());
                        m.reset();
                    } else {
                        // Plain content keeps one empty text row in the list while the single
                        // editor shows the converted text and takes focus.
                        WriteItem item = new WriteItem();
                        item.type = 0;
                        item.data = "";
                        activity.writeItems.add(item);

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            editText.setText(String.format("%s", Html.fromHtml(tmpStr)));
                        } else {
                            editText.setText(String.format("%s", android.text.Html.fromHtml(tmpStr, android.text.Html.FROM_HTML_MODE_LEGACY)));
                        }
                        editText.requestFocus();
                    }

                    // A new adapter is built over writeItems on every load and attached to the
                    // list view. The activity is the editor-action and paste listener, and a
                    // MessageWriteCallback handles row clicks such as the delete icon.
                    activity.listAdapter = new WriteItemAdapter(activity, activity.writeItems);
                    activity.listAdapter.editorActionListener = activity;
                    activity.listAdapter.itemClickListener = new MessageWriteCallback(activity);
                    activity.listAdapter.pasteListener = activity;
                    activity.<HeightResizeListView>findViewById(R.id.list_message).setAdapter(activity.listAdapter);
                    activity.listAdapter.notifyDataSetChanged();
                    activity.listAdapter.notifyDataSetInvalidated();
                    activity.hideOverlay();
                }
            }
            case 12 -> {
                if (activity.replyItem == null) activity.hideOverlay();
                else {
                    WithDatabase database = WithDatabase.getInstance(activity);
                    if (activity.replyItem.type == 0) {
                        activity.replyItem.content = database.getReceivedMessageContent(activity.replyItem.messageId);
                    } else {
                        activity.replyItem.content = database.getSentMessageContent(activity.replyItem.messageId);
                    }
                    // The content is wrapped in a full HTML page whose styles scale images to the
                    // view width, wrap long links and add margin and line spacing before it is
                    // loaded as UTF-8.
                    StringBuilder html = new StringBuilder("<html>"
                            + "<head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />"
                            + "<style>img{max-width:100%; height:auto !important;width:auto !important;};</style>"
                            + "<style>a{word-wrap:break-word;}</style>"
                            + "</head><body style='margin:10px;'>"
                            + "<p style='word-spacing:2px;line-height:140%'>");
                    html.append(activity.replyItem.content);
                    html.append(" </p></body></html>");
                    final WebView wv = activity.findViewById(R.id.wv_contents);
                    wv.loadDataWithBaseURL(null, html.toString(), "text/html; charset=utf-8", "UTF-8", null);
                    html.delete(0, html.length());
                }
            }
            case 13 -> activity.onBackPressed();
            case 14 -> {
                MessageWriteActivity.prepareImagePick(activity);
                activity.imageUri = NhWithApp.instance.pickMedia(activity, 11, false, null);
            }
            case 15 -> {
                // For receiverType 1 outside mode 1, sending is blocked when both the selected and
                // pending maps exist and are empty; a null map skips this check.
                if(activity.receiverType == 1 && activity.mode != 1 && activity.selectedReceivers != null && activity.selectedReceivers.size() == 0 && activity.pendingReceivers != null && activity.pendingReceivers.size() == 0) {
                    NhWithApp.showAppToast(activity.getString(R.string.msg_receiver_hint));
                } else {
                    String title = JsonMapperProvider.getTrimmedText(activity.findViewById(R.id.et_title));
                    // A title from et_title longer than 80 characters is refused before the
                    // overlay is shown. An empty title is filled in later from the text.
                    if(title.length() > 80) {
                        NhWithApp.showAppToast(activity.getString(R.string.title_limit));
                    } else {
                        // Each later exit hides this overlay itself on the empty-content, oversize
                        // and JSON-error paths; once the request is sent, MessageWriteCallback
                        // hides it.
                        activity.showOverlay();
                        StringBuilder contents = new StringBuilder();

                        final InputEditText editText = activity.findViewById(R.id.ed_message);
                        // In mode 2 without editing, the stored replyItem content is sent
                        // unchanged and no editor is read.
                        if (activity.mode == 2 && !activity.editable) {
                            contents.append(activity.replyItem.content);
                        } else {
                            if (editText.getVisibility() == View.VISIBLE) {
                                // In the single-editor layout newlines become <br> so the body is
                                // HTML. An empty title takes the text, and over 50 characters it
                                // is cut to 47 plus "...", so a 60-character text gives a
                                // 50-character title.
                                String text = editText.getText().toString();
                                contents.append(text.replace("\n", "<br>"));

                                if(title.isEmpty()) {
                                    if (text.length() > 50) {
                                        title = text.substring(0, 47) + "...";
                                    } else {
                                        title = text;
                                    }
                                }
                            } else {
                                if (activity.writeItems != null) {
                                    final NhWithApp app = NhWithApp.instance;
                                    // count numbers image rows only, so the failure toast shows a
                                    // 1-based image number: if the third image fails, count is 2
                                    // and the toast says 3.
                                    int i, count = 0;
                                    final int total = activity.writeItems.size();
                                    final HeightResizeListView listView = activity.findViewById(R.id.list_message);
                                    try {
                                        for (i = 0; i < total; i++) {
                                            WriteItem item = activity.writeItems.get(i);
                                            if (item.type == 0) {
                                                // Assumes the list has a laid-out child view for
                                                // every row at the same index, since typed text is
                                                // read from that row's EditText rather than from the
                                                // WriteItem.
                                                EditText itemText = listView.getChildAt(i).findViewById(R.id.ed_message);
                                                contents.append(itemText.getText().toString().replace("\n", "<br>"));
                                            } else if (item.type == 1) {
                                                String image = null;
                                                // Image rows are written in priority order: a bitmap
                                                // as JPEG base64 at quality 100, else a src string
                                                // as is, else a GIF URI read as base64. A row with
                                                // none of these aborts the whole body.
                                                if (item.bmp == null) {
                                                    if (item.data == null) {
                                                        if (item.uriGif != null) {
                                                            image = app.readUriAsBase64(item.uriGif);
                                                            contents.append("<img src=\"data:image/gif;base64,");
                                                            contents.append(image);
                                                            contents.append("\" style=\"border:0px solid black; height:auto; width:auto; max-width:100%\" vspace=\"0\" />");
                                                        } else {
                                                            // Clearing contents makes the empty-content check
                                                            // below hide the overlay and show the edit hint, so
                                                            // a failed image cancels the send.
                                                            contents.delete(0, contents.length());
                                                            NhWithApp.showAppToast(String.format(activity.getString(R.string.image_attach_fail), count + 1));
                                                            break;
                                                        }
                                                    } else {
                                                        contents.append("<img src=\"");
                                                        contents.append(item.data);
                                                        contents.append("\" style=\"border:0px solid black; height:auto; width:auto; max-width:100%\" vspace=\"0\" />");
                                                    }
                                                } else {
                                                    image = app.encodeBitmapToBase64(item.bmp, 100);
                                                    if (image != null) {
                                                        contents.append("<img src=\"data:image/jpeg;base64,");
                                                        contents.append(image);
                                                        contents.append("\" style=\"border:0px solid black; height:auto; width:auto; max-width:100%\" vspace=\"0\" />");
                                                    } else {
                                                        contents.delete(0, contents.length());
                                                        NhWithApp.showAppToast(String.format(activity.getString(R.string.image_attach_fail), count + 1));
                                                        break;
                                                    }
                                                }
                                                count++;
                                            }
                                        }
                                    } catch (IndexOutOfBoundsException e) {
                                        // An out-of-range index ends the loop and keeps whatever
                                        // body was built so far.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        if (contents.length() == 0) {
                            activity.hideOverlay();
                            NhWithApp.showAppToast(activity.getString(R.string.msg_edit_hint));
                        } else {
                            // With the row layout and no title, each non-empty text row overwrites
                            // the title, so the last non-empty row wins, cut to 47 characters plus
                            // "..." when over 50.
                            if (editText.getVisibility() == View.GONE && title.isEmpty()) {
                                String text = null;
                                if (activity.writeItems != null) {
                                    int i;
                                    final int total = activity.writeItems.size();
                                    final HeightResizeListView listView = activity.findViewById(R.id.list_message);
                                    try {
                                        for (i = 0; i < total; i++) {
                                            WriteItem item = activity.writeItems.get(i);
                                            if (item.type == 0) {
                                                EditText itemText = listView.getChildAt(i).findViewById(R.id.ed_message);
                                                text = itemText.getText().toString();
                                                int length = text.length();
                                                if (length != 0) {
                                                    if (length > 50) {
                                                        title = text.substring(0, 47) + "...";
                                                    } else {
                                                        title = text;
                                                    }
                                                }
                                            }
                                        }
                                    } catch (IndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    }
                                }

                                title = title.trim();
                                // text holds the last text row read, empty or not. The fixed
                                // fallback title is used when no title resulted, when no text row
                                // was read, or when that last row is only one or two newlines.
                                if (title.isEmpty() || text == null || text.equals("\n") || text.equals("\n\n")) {
                                    title = "제목없음";
                                }
                            }

                            // Bodies over 2 × 1048576 characters are refused: 2,097,152 characters
                            // give exactly 2.0 and pass, one more goes just over and fails.
                            if (contents.length() / 1048576.0f > 2.0f) {
                                contents.delete(0, contents.length());
                                activity.hideOverlay();
                                NhWithApp.showAppToast(activity.getString(R.string.contents_excess));
                            } else {
                                JSONObject params = new JSONObject();
                                JSONArray groupUserIds = new JSONArray();
                                // Recipients depend on receiverType. Type 0 sends to
                                // replyItem.userId in mode 1 (none if replyItem is null),
                                // otherwise to activity.userId. Type 1 sends to each key of the
                                // selected map plus the pending map with employee search on, and
                                // type 2 sends to the URL-encoded group id.
                                switch (activity.receiverType) {
                                    case 0 -> {
                                        if (activity.mode == 1) {
                                            if(activity.replyItem != null) {
                                                groupUserIds.put(activity.replyItem.userId);
                                            }
                                        } else {
                                            groupUserIds.put(activity.userId);
                                        }
                                    }
                                    case 1 -> {
                                        if (activity.selectedReceivers.size() > 0) {
                                            for (String key : activity.selectedReceivers.keySet()) {
                                                groupUserIds.put(key);
                                            }
                                        }
                                        if(activity.employeeSearchEnabled) {
                                            if (activity.pendingReceivers.size() > 0) {
                                                for (String key : activity.pendingReceivers.keySet()) {
                                                    groupUserIds.put(key);
                                                }
                                            }
                                        }
                                    }
                                    case 2 -> {
                                        final NhWithApp app = NhWithApp.instance;
                                        groupUserIds.put(app.urlEncode(activity.groupId));
                                    }
                                }

                                long expireTime = 0L;
                                // A deletion date counts as chosen when tv_d_day no longer shows
                                // the placeholder string. The expiry is then 23:59:59 local time
                                // on that day, in epoch milliseconds.
                                String dates = activity.<TextView>findViewById(R.id.tv_d_day).getText().toString();
                                if (!dates.equals(activity.getString(R.string.msg_date_choice))) {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.set(activity.deleteYear, activity.deleteMonth, activity.deleteDay, 23, 59, 59);
                                    expireTime = calendar.getTimeInMillis();
                                }

                                final NhWithApp app = NhWithApp.instance;
                                try {
                                    // The keys for title, content, illegal flag and recipients
                                    // come from string resources, so changing those resources
                                    // changes the request's keys. Recipients go under the
                                    // group-ids key for receiverType 2 and the group-user-ids key
                                    // otherwise.
                                    params.put("userId", NhWithApp.userId);
                                    params.put("deviceId", NhWithApp.deviceId);
                                    params.put("token", app.getStringSetting("token"));
                                    params.put(activity.getString(R.string.board_item_title), title);
                                    params.put(activity.getString(R.string.board_content), contents.toString());
                                    params.put(activity.getString(R.string.key_illegal), activity.illegalMode);
                                    if (activity.receiverType == 2) {
                                        params.put(activity.getString(R.string.key_group_ids), groupUserIds);
                                    } else {
                                        params.put(activity.getString(R.string.key_group_user_ids), groupUserIds);
                                    }
                                    if (expireTime == 0) {
                                        // No expiry is sent as the text "null", not as a JSON
                                        // null.
                                        params.put("expirationDttm", "null");
                                    } else {
                                        params.put("expirationDttm", expireTime);
                                    }
                                    params.put("encrypted", true);
                                } catch (JSONException e) {
                                    for (int i = 0; i < groupUserIds.length(); i++) {
                                        groupUserIds.remove(i);
                                    }
                                    activity.hideOverlay();
                                    NhWithApp.showToast(activity.getString(R.string.error_device_info));
                                    e.printStackTrace();
                                    contents.delete(0, contents.length());
                                    return;
                                }

                                // Volley method 1 is POST. Separate MessageWriteCallback instances
                                // take the success and error paths, and the retry policy and
                                // request queue are NhWithApp's shared ones.
                                JsonObjectRequest request = new JsonObjectRequest(
                                        1,
                                        NhWithApp.apiBaseUrl + activity.getString(R.string.api_message),
                                        params, new MessageWriteCallback(activity), new MessageWriteCallback(activity)
                                );
                                request.setRetryPolicy(NhWithApp.retryPolicy);
                                NhWithApp.requestQueue.add(request);
                                for (int i = 0; i < groupUserIds.length(); i++) {
                                    groupUserIds.remove(i);
                                }
                                contents.delete(0, contents.length());
                            }
                        }
                    }
                }
            }
            case 16 -> {
                // With no receivers chosen the contact picker opens directly. Otherwise the maps
                // are copied into NhWithApp's static bitmapCache and fileCache, and
                // ReceiversActivity starts with request code 3003. A cache is cleared and refilled
                // only when its map is non-empty, and fileCache only with employee search on.
                if(activity.selectedReceivers.isEmpty() && activity.pendingReceivers.isEmpty()) {
                    activity.openContactPicker();
                } else {
                    if (activity.selectedReceivers.size() > 0) {
                        NhWithApp.bitmapCache.clear();
                        NhWithApp.bitmapCache.putAll(activity.selectedReceivers);
                    }
                    if(activity.employeeSearchEnabled) {
                        if (activity.pendingReceivers.size() > 0) {
                            NhWithApp.fileCache.clear();
                            NhWithApp.fileCache.putAll(activity.pendingReceivers);
                        }
                    }
                    activity.startActivityForResult(new Intent(activity, ReceiversActivity.class), 3003);
                }
            }
            default -> {
                // Opens ChoiceOtherCompanyActivity in mode 1 with the uninstall display flag on,
                // expecting a result under request code 1011.
                Intent intent = new Intent(activity, ChoiceOtherCompanyActivity.class);
                intent.putExtra(activity.getString(R.string.key_mode), 1);
                intent.putExtra(activity.getString(R.string.key_display_uninstall), true);
                activity.startActivityForResult(intent, 1011);
            }
        }
    }
}

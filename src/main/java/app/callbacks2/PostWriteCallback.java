/*
 * Handles the post-writing screen's network results, network failures and list-item clicks, with
 * the final mode field choosing which branch each callback runs. Mode 0 turns a fetched article
 * into the screen's editable state: the title, the end date, the write items (text, image and
 * video) and the evaluation or poll settings. Mode 2 handles a submit result, mode 4 a registry
 * result, mode 6 a share result, and the default branch sets whether the video button is shown.
 * Mode 11 instances are made here for the poll item list, while the other click branch edits and
 * merges the write item list. Every branch reads and writes fields on the one PostWriteActivity it
 * holds, and later steps run on that activity's handler as delayed runnables.
 */
package app.callbacks2;

import com.google.gson.Gson;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.AttachFile;
import com.brisabex.with.data.Poll;
import com.brisabex.with.data.PollEvaluation;
import com.brisabex.with.data.PollItem;
import com.brisabex.with.data.ResponseArticleContent;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.data.WriteItem;
import com.brisabex.with.posts.PostWriteActivity;
import com.brisabex.with.view.HeightResizeListView;
import com.brisabex.with.view.InputEditText;

import app.ui.ItemClickListener;
import network.ErrorListener;
import network.ResponseListener;
import util.JsonMapperProvider;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import text.HtmlText;
import util.UrlBuilder;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener object can act as a response, error and click listener at once. The same mode value
 * selects the branch in all three callbacks, so an instance is made for one request or one list.
 */
public final class PostWriteCallback implements ResponseListener, ErrorListener, ItemClickListener {
    /**
     * This is the callback's own branch selector. It is separate from activity.mode, the screen's
     * mode, which several branches also test.
     */
    public final int mode;
    /**
     * The screen whose views, lists and flags every branch reads and changes. No state is kept in
     * this object.
     */
    public final PostWriteActivity activity;

    public PostWriteCallback(PostWriteActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Each case undoes what its request started. Cases that showed a progress view hide it, and
     * cases 7 and 3 also clear isSubmitting so the user can submit again.
     */
    @Override
    public void onError() {
        //서버 접속 문제 발생
        int mode = this.mode;
        PostWriteActivity activity = this.activity;
        // Cases 1 and 8 only hide progress and show the timeout toast. The default case shows the
        // toast but leaves any progress view as it is.
        switch (mode) {
            case 1:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            case 7:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                activity.isSubmitting = false;
                break;
            case 3:
                // When a host opened the screen with host type "openArticle" and the screen is in
                // mode 1, the failure is also reported back through sendOpenResult with false and
                // an empty message.
                String hostType = activity.hostType;
                if (hostType != null && hostType.equals("openArticle")) {
                    if (activity.mode == 1) {
                        //sendOpenResult
                        PostWriteActivity.sendOpenResult(activity, false, "");
                    }
                }
                // Progress is hidden only after the open result is sent, so the host hears of the
                // failure first.
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                activity.isSubmitting = false;
                break;
            case 8:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            // Mode 5 shows no toast here. Instead it hides the progress and posts DeferredAction 28
            // after 200 ms on the activity handler.
            case 5:
                activity.hideProgress();
                activity.handler.postDelayed(new DeferredAction(this, 28), 200);
                break;
            default:
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
        }
    }

    /**
     * Instances with mode 11 serve the poll item list (see where the poll adapter is built below).
     * All other modes serve the write item list, where only the delete icon is handled.
     */
    @Override
    public void onItemClick(View button, int itemPosition) {
        String tmpStr;
        EditText editItem;
        switch (this.mode) {
            case 11:
                // The position is checked against the list size, so a stale position from a row
                // that is already gone does nothing.
                if (button.getId() == R.id.iv_remove) {
                    if (activity.pollItems != null) {
                        if (itemPosition < activity.pollItems.size()) {
                            activity.pollItems.remove(itemPosition);
                            // The cast relies on list_item holding the PollItemAdapter installed
                            // by the mode 0 poll branch.
                            PollItemAdapter adapter = (PollItemAdapter) ((HeightResizeListView) activity.findViewById(R.id.list_item)).getAdapter();
                            adapter.notifyDataSetChanged();
                            adapter.notifyDataSetInvalidated();
                            // Once the last poll item is removed, the whole items layout is
                            // hidden.
                            if (activity.pollItems.isEmpty()) {
                                activity.findViewById(R.id.layout_items).setVisibility(View.GONE);
                            }
                        }
                    }
                } else if (button.getId() == R.id.tv_name && activity.mode != 2) {
                    //수정창으로
                    if (activity.pollItems != null) {
                        if (itemPosition < activity.pollItems.size()) {
                            PollItem pollItem = activity.pollItems.get(itemPosition);
                            // The item itself is kept, as new items all share an empty id. The
                            // edit (not add) button then applies the text in et_item to that item.
                            activity.editingPollItem = pollItem;
                            editItem = activity.findViewById(R.id.et_item);
                            editItem.setText(pollItem.itemValue);
                            // setText can take a null value, but calling length() on it cannot, so
                            // the cursor is moved to the end only for non-null text.
                            if (pollItem.itemValue != null)
                                editItem.setSelection(pollItem.itemValue.length());
                            // The button parameter is reused for the edit icon. The add and edit
                            // icons are swapped only when the edit icon is still hidden.
                            button = activity.findViewById(R.id.iv_edit_item);
                            if (button.getVisibility() == View.GONE) {
                                activity.findViewById(R.id.iv_add_item).setVisibility(View.GONE);
                                button.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                break;
            default:
                // The first pass copies what the user typed in each visible row back into its text
                // item, because the list rows do not write their text back on their own. It
                // assumes row i is list child i.
                if (button.getId() == R.id.iv_del) {
                    if (activity.writeItems != null) {
                        if (!activity.writeItems.isEmpty()) {
                            WriteItem get;
                            WriteItem writeItem;
                            int i;
                            int writeItemSize;
                            StringBuilder sBuf = new StringBuilder();
                            writeItemSize = activity.writeItems.size();
                            HeightResizeListView listSrc = activity.findViewById(R.id.list_message);
                            for (i = 0; i < writeItemSize; i++) {
                                writeItem = activity.writeItems.get(i);
                                if (writeItem.type == 0) {
                                    editItem = (EditText) listSrc.getChildAt(i).findViewById(R.id.ed_message);
                                    writeItem.data = editItem.getText().toString();
                                    // When the item just before the one being deleted is text,
                                    // that text is joined to the text in the row after the deleted
                                    // item. For example, with items [text "a", image, text "b"],
                                    // deleting position 1 makes item 0 "a\nb".
                                    if (i + 1 == itemPosition) {
                                        editItem =(EditText) listSrc.getChildAt(i + 2).findViewById(R.id.ed_message);
                                        sBuf.append(writeItem.data);
                                        sBuf.append("\n");
                                        sBuf.append(editItem.getText().toString());
                                        writeItem.data = sBuf.toString();
                                        sBuf.delete(0, sBuf.length());
                                    }
                                }
                            }
                            // remove Bitmap
                            try {
                                get = activity.writeItems.get(itemPosition);
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                                get = null;
                            }
                            if (get != null) {
                                activity.writeItems.remove(get);
                                // An image item releases its bitmap memory and lowers the
                                // added-image count. A video item (type 2) clears the video flags
                                // instead.
                                if (get.bmp != null) {
                                    get.bmp.recycle();
                                    get.bmp = null;
                                    activity.imageAddCount--;
                                } else {
                                    if (get.type == 2) {
                                        activity.hasVideoAttached = false;
                                        // If the video came from a link, its id is kept in
                                        // pendingSelectionText. The submit branch checks this
                                        // field to choose which follow-up runnable to post.
                                        if (activity.hasVideoLink) {
                                            activity.pendingSelectionText = get.videoId;
                                        }
                                        activity.hasVideoLink = false;
                                        get.data = null;
                                        get.videoThumbUrl = null;
                                    }
                                }
                            }
                            activity.writeItems.remove(itemPosition);
                            // remove Item
                            boolean mergeWrite = false;
                            // The size is read again because items were removed above. The loop
                            // then checks whether any image (type 1) or video (type 2) is left.
                            writeItemSize = activity.writeItems.size();
                            for (WriteItem wi : activity.writeItems) {
                                if (wi.type == 1 || wi.type == 2) {
                                    mergeWrite = true;
                                    break;
                                }
                            }
                            if (mergeWrite) { // 하나 이상의 사진이나 비디오가 있을 때
                                sBuf.delete(0, sBuf.length());
                                // At most one pair is merged per call. The first text item that is
                                // followed by another text item takes that item's text after a
                                // newline, and the second item is dropped. For example, [text "a",
                                // text "b", image] becomes [text "a\nb", image].
                                for (i = 0; i < writeItemSize; i++) {
                                    get = activity.writeItems.get(i);
                                    if (get.type == 1 || get.type == 2) {
                                        continue;
                                    }
                                    // The last item has nothing after it, so the scan stops there.
                                    if ((i + 1) == writeItemSize) {
                                        break;
                                    }
                                    writeItem = activity.writeItems.get(i + 1);
                                    if (writeItem.type == 0) {
                                        sBuf.append(get.data);
                                        sBuf.append("\n");
                                        sBuf.append(writeItem.data);
                                        get.data = sBuf.toString();
                                        activity.writeItems.remove(i + 1);
                                        break;
                                    }
                                }
                                sBuf.delete(0, sBuf.length());
                            } else {
                                //remove attach all
                                if (writeItemSize > 0) {
                                    //minimum write
                                    EditText et;
                                    int len;
                                    sBuf.delete(0, sBuf.length());
                                    len = listSrc.getCount();
                                    for (int j = 0; j < len; j++) {
                                        et = listSrc.getChildAt(j).findViewById(R.id.ed_message);
                                        if (et.getVisibility() != View.GONE) {
                                            tmpStr = JsonMapperProvider.getTrimmedText(et);
                                            if (!tmpStr.isEmpty()) {
                                                sBuf.append(tmpStr);
                                                sBuf.append("\n");
                                            }
                                        }
                                    }
                                    //1,2,3개 다 1로 만드는중
                                    while (activity.writeItems.size() != 1) {
                                        activity.writeItems.remove(1);
                                    }
                                    try {
                                        writeItem = activity.writeItems.get(0);
                                    } catch (IndexOutOfBoundsException e) {
                                        writeItem = null;
                                        e.printStackTrace();
                                    }
                                    if (writeItem != null) {
                                        // The first item's text is emptied because the text now
                                        // lives only in the single editor.
                                        writeItem.data = "";
                                    }
                                    editItem = activity.findViewById(R.id.ed_message);
                                    editItem.setText(sBuf.toString());
                                    editItem.setVisibility(View.VISIBLE);
                                    // This reverses the layout switch made when an article is
                                    // loaded: the single editor is shown and the list container is
                                    // hidden.
                                    activity.findViewById(R.id.v_list_message).setVisibility(View.GONE);
                                    sBuf.delete(0, sBuf.length());
                                }
                            }
                            // The list is refreshed in both cases, after merging or after
                            // collapsing, so the rows match the changed writeItems.
                            WriteItemAdapter adapter = (WriteItemAdapter) listSrc.getAdapter();
                            adapter.notifyDataSetChanged();
                            adapter.notifyDataSetInvalidated();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        Calendar cal;
        String tmp;
        switch (this.mode) {
            // Mode 0 loads an existing article into the form. A parse failure or running out of
            // memory shows a toast and leaves info null, which only hides the progress view.
            case 0: {
                PostWriteActivity activity = this.activity;
                Gson objectMapper = JsonMapperProvider.getMapper();
                ResponseArticleContent info = null;
                try {
                    info = objectMapper.fromJson(jsonObject.toString(), ResponseArticleContent.class);
                } catch (JsonParseException e) {
                    NhWithApp.showToast(activity.getString(R.string.data_error));
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    NhWithApp.showToast(activity.getString(R.string.out_of_memory));
                    e.printStackTrace();
                }
                if (info == null) {
                    activity.hideProgress();
                } else if (!info.success) {
                    activity.hideProgress();

                    String err = info.message;
                    if (err != null) {
                        NhWithApp.showToast(err);
                    }
                } else {
                    // The variable holds the response's token, despite its name. A non-null token
                    // is stored in settings under "token".
                    String err = info.token; //token
                    if (err != null) {
                        NhWithApp.instance.putStringSetting("token", err);
                    }
                    // Earlier contents are released before the new record replaces them.
                    activity.releaseArticleContents();

                    activity.articleContents = info.record;
                    // Content is set to an empty string when null, so the contains and replace
                    // calls below can run.
                    if (activity.articleContents.article.content == null) {
                        activity.articleContents.article.content = "";
                    }
                    // Zero or less means no end date. Otherwise the time is split into local
                    // calendar fields, where the month is zero-based (January is 0).
                    if (activity.articleContents.article.endDttm > 0L) {
                        cal = Calendar.getInstance();
                        cal.setTimeInMillis(activity.articleContents.article.endDttm);
                        activity.endYear = cal.get(Calendar.YEAR);
                        activity.endMonth = cal.get(Calendar.MONTH);
                        activity.endDay = cal.get(Calendar.DAY_OF_MONTH);
                        activity.endHour = cal.get(Calendar.HOUR_OF_DAY);
                        activity.endMinute = cal.get(Calendar.MINUTE);

                        activity.updateEndDayLabel();
                    }
                    if (activity.articleContents.boardName != null) {
                        ((TextView) activity.findViewById(R.id.tv_board_name)).setText(activity.articleContents.boardName);
                    }
                    String contentOrg;
                    int startIdx, endIdx;
                    // There are three layouts. Mode 7 shows the content read-only, an article with
                    // no ogUrl becomes editable items, and a link article (with ogUrl) goes to the
                    // web view branch.
                    if (activity.mode == 7) {
                        PostWriteActivity.loadContentsView(activity);
                    } else if (activity.articleContents.article.ogUrl == null) {
                        int tag, count;
                        // The title field is not filled in mode 10.
                        if (activity.mode != 10) {
                            EditText titleView = activity.findViewById(R.id.et_title);
                            tmp = activity.articleContents.article.title;
                            if (tmp == null) {
                                titleView.setText("");
                            } else {
                                titleView.setText(tmp);
                                titleView.setSelection(activity.articleContents.article.title.length());
                            }
                        }
                        if (activity.mode == 3) {
                            tmp = UrlBuilder.build("<br><br>", activity.articleContents.article.content);
                        } else {
                            // Escaped angle brackets are turned back into real ones, both with and
                            // without a trailing semicolon. The form with the semicolon is
                            // replaced first so no semicolon is left behind. For example,
                            // "&lt;b&gt;" becomes "<b>" and "&ltb" becomes "<b".
                            if (activity.articleContents.article.content.contains("&lt")) {
                                tmp = activity.articleContents.article.content.replace("&lt;", "<").replace("&lt", "<");
                                if (tmp.contains("&gt")) {
                                    tmp = tmp.replace("&gt;", ">").replace("&gt", ">");
                                }
                            } else if (activity.articleContents.article.content.contains("&gt")) {
                                tmp = activity.articleContents.article.content.replace("&gt;", ">").replace("&gt", ">");
                            } else {
                                tmp = activity.articleContents.article.content;
                            }
                        }
                        if (tmp.contains("<")) {
                            tmp = tmp.replaceAll("<", "<");
                        }
                        if (tmp.contains(">")) {
                            tmp = tmp.replaceAll(">", ">");
                        }
                        contentOrg = tmp;

                        WriteItem writeItem;
                        InputEditText oneEdit;
                        View layout2; //oneEdit view
                        // The list layout is shown by default. Only the plain-text case at the end
                        // switches back to the single editor.
                        oneEdit = activity.findViewById(R.id.ed_message);
                        layout2 = activity.findViewById(R.id.v_list_message);
                        oneEdit.setVisibility(View.GONE);
                        layout2.setVisibility(View.VISIBLE);

                        // Both counters start from zero because the items are rebuilt from the
                        // content below.
                        activity.pendingCount = 0;
                        activity.imageItemCount = 0;
                        // The content is sorted into one of four shapes: an embedded video viewer,
                        // inline base64 JPEG images with no http image source, http image sources,
                        // or plain text.
                        if (contentOrg.contains(activity.getString(R.string.tag_nh_video))) {
                            startIdx = contentOrg.indexOf("<div id=\"videoViewer\"");
                            if (startIdx != -1) {
                                count = activity.getString(R.string.tag_div).length();
                                // The block ends one character past the closing tag, which is
                                // searched for only after the opening position plus the tag's
                                // length.
                                endIdx = contentOrg.indexOf(activity.getString(R.string.tag_div), startIdx + count) + count + 1;

                                // The text before and after the video is split into items
                                // separately, so the list order is: earlier items, the video item,
                                // later items.
                                String prevContent = contentOrg.substring(0, startIdx);
                                String nextContent = contentOrg.substring(endIdx);
                                activity.splitHtmlContents(prevContent);
                                //--add video
                                writeItem = new WriteItem();
                                writeItem.type = 2;
                                try {
                                    writeItem.data = contentOrg.substring(startIdx, endIdx);
                                } catch (StringIndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                                //--get video thumbnail
                                if (writeItem.data != null) {
                                    // The thumbnail URL starts two characters past the end of the
                                    // thumbnail key and runs up to the next value-end marker. It
                                    // is also copied to the article's thumbnailUrl.
                                    tag = activity.getString(R.string.key_thumbnail_url).length();
                                    count = writeItem.data.indexOf(activity.getString(R.string.key_thumbnail_url));
                                    startIdx = count + tag + 2;
                                    count = writeItem.data.indexOf(activity.getString(R.string.tag_value_end), startIdx);
                                    endIdx = count;
                                    writeItem.videoThumbUrl = writeItem.data.substring(startIdx, endIdx);
                                    activity.articleContents.article.thumbnailUrl = writeItem.videoThumbUrl;
                                    //--get video ID
                                    count = writeItem.data.indexOf(activity.getString(R.string.tag_nh_video));
                                    // The video id is read from the text after "vid=", found after
                                    // the video tag, and runs up to the next value-end marker. The
                                    // delete branch saves this id when a linked video is removed.
                                    startIdx = writeItem.data.indexOf("vid=", count + 5) + 5;
                                    count = writeItem.data.indexOf(activity.getString(R.string.tag_value_end), startIdx);
                                    endIdx = count;
                                    writeItem.videoId = writeItem.data.substring(startIdx, endIdx);
                                }
                                writeItem.bmp = null;
                                writeItem.uriGif = null;
                                activity.writeItems.add(writeItem);
                                activity.splitHtmlContents(nextContent);
                                // Setting this flag marks the video as coming from a link, which
                                // the delete branch checks.
                                activity.hasVideoLink = true;
                            }
                        } else if (contentOrg.contains("src=\"data:image/jpeg;base64,") && !contentOrg.contains("src=\"http")) {
                            String base64;
                            int i2, i1, i3;

                            NhWithApp app = NhWithApp.instance;
                            Bitmap btmp;

                            // count marks the start of the text not yet consumed
                            count = 0;
                            while ((i2 = contentOrg.indexOf("<img", count)) != -1) {
                                writeItem = new WriteItem();
                                writeItem.type = 0;
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    // Html.fromHtml without flags is only used below Android N.
                                    // From N on, the HtmlText wrapper is used instead.
                                    // String.format("%s") turns the Spanned into a plain String.
                                    writeItem.data = String.format("%s", Html.fromHtml(contentOrg.substring(count, i2)));
                                } else {
                                    writeItem.data = String.format("%s", HtmlText.fromHtml(contentOrg.substring(count, i2)));
                                }
                                activity.writeItems.add(writeItem);
                                // Adding 8 skips the length of ";base64," so i1 points at the
                                // first data character.
                                i1 = contentOrg.indexOf(";base64,", i2) + 8;
                                // When the src has no closing quote, decoding stops. count is set
                                // back to the tag start, so the rest of the content from that tag
                                // on ends up in the final text item.
                                if ((i3 = contentOrg.indexOf("\"", i1)) == -1) {
                                    NhWithApp.showAppToast(activity.getString(R.string.attach_image_error));
                                    count = i2;
                                    break;
                                }
                                base64 = contentOrg.substring(i1, i3);
                                // Parsing resumes after the end of the img tag. If no ">" follows,
                                // it resumes just after the closing quote of the src value.
                                count = contentOrg.indexOf(">", i3) + 1;
                                // indexOf gives -1 when no ">" follows, which makes count 0. That
                                // case is caught here and count moves past the quote instead.
                                if (count == 0) {
                                    count = i3 + 1;
                                }

                                writeItem = new WriteItem();
                                writeItem.type = 1;
                                btmp = app.decodeBase64Bitmap(base64);
                                writeItem.bmp = btmp;
                                writeItem.data = null;
                                activity.writeItems.add(writeItem);
                            }

                            //남은 String
                            writeItem = new WriteItem();
                            writeItem.type = 0;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                writeItem.data = String.format("%s", Html.fromHtml(contentOrg.substring(count)));
                            } else {
                                writeItem.data = String.format("%s", HtmlText.fromHtml(contentOrg.substring(count)));
                            }
                            activity.writeItems.add(writeItem);
                        } else if (contentOrg.contains("src=\"http")) {
                            activity.splitHtmlContents(contentOrg);
                        } else {
                            // Plain text is shown in the single editor. One empty text item is
                            // still added so the list is never empty, which the collapse logic in
                            // the delete branch relies on.
                            writeItem = new WriteItem();
                            writeItem.type = 0;
                            writeItem.data = "";
                            activity.writeItems.add(writeItem);

                            oneEdit.setVisibility(View.VISIBLE);
                            layout2.setVisibility(View.GONE);

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                oneEdit.setText(String.format("%s", Html.fromHtml(contentOrg)));
                            } else {
                                oneEdit.setText(String.format("%s", HtmlText.fromHtml(contentOrg)));
                            }
                        }

                        // The list is bound to the rebuilt items before the attachment list is
                        // refreshed from them.
                        activity.bindWriteItemsList();
                        activity.refreshAttachList();
                    } else { //ogUrl 있을때
                        // A link article cannot take new attachments or text edits. Its content is
                        // shown only in the web view.
                        activity.findViewById(R.id.btn_image).setVisibility(View.GONE);
                        activity.findViewById(R.id.btn_camera).setVisibility(View.GONE);
                        activity.findViewById(R.id.btn_file).setVisibility(View.GONE);
                        activity.findViewById(R.id.btn_video).setVisibility(View.GONE);
                        activity.findViewById(R.id.ed_message).setVisibility(View.GONE);
                        PostWriteActivity.loadContentsView(activity);
                        activity.findViewById(R.id.wv_contents).setVisibility(View.VISIBLE);
                    }
                    // The pin switch is not used in modes 3, 6 and 10. Elsewhere its row is shown
                    // only to a group owner, but the switch always takes the article's pinned
                    // value.
                    if (activity.mode != 3 &&
                            activity.mode != 6 &&
                            activity.mode != 10) {
                        if (activity.articleContents.isGroupOwner) {
                            activity.findViewById(R.id.layout_top_fix).setVisibility(View.VISIBLE);
                        }
                        Switch sw = activity.findViewById(R.id.switch_top_fix);
                        sw.setChecked(activity.articleContents.article.pinned);
                    }
                    Switch sw = activity.findViewById(R.id.switch_push_reply);
                    sw.setChecked(activity.articleContents.article.pushAlertReply);

                    // Only mode 1 restores the evaluation type. With no type, a plain article uses
                    // eval mode 0 and a link article gets group options. LIKE maps to eval mode 1
                    // and VOTE to eval mode 2.
                    if (activity.mode == 1) {
                        String pollType = activity.articleContents.article.evalType;

                        if (pollType == null) {
                            if (activity.articleContents.article.ogUrl == null) {
                                activity.setEvalMode(0);
                            } else {
                                activity.setupGroupOptions(false);
                            }

                        } else {
                            switch (pollType) {
                                case "LIKE":
                                    if (activity.articleContents.article.ogUrl != null) {
                                        activity.setupGroupOptions(false);
                                    }
                                    activity.setEvalMode(1);
                                    break;
                                case "VOTE":
                                    activity.setEvalMode(2);
                                    break;
                                case "POLL": //투표
                                    Poll poll = null;
                                    PollEvaluation pollEvaluation = null;
                                    try {
                                        // The poll data is read again from the raw response with a
                                        // new Gson, because the record's poll and article objects
                                        // map to separate classes. A JSON or parse error leaves
                                        // them null, and the matching steps below are skipped.
                                        JSONObject jo = jsonObject.getJSONObject("record");
                                        objectMapper = new GsonBuilder().create();
                                        poll = objectMapper.fromJson(jo.getJSONObject("poll").toString(), Poll.class);
                                        pollEvaluation = objectMapper.fromJson(jo.getJSONObject("article").toString(), PollEvaluation.class);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (JsonParseException e) {
                                        e.printStackTrace();
                                    }

                                    //가공 프로세스
                                    if (poll != null) {
                                        // Whether participants are shown is applied only when
                                        // results are open.
                                        activity.setResultOpen(poll.openResult);
                                        if (poll.openResult) {
                                            activity.updateChamyeoOpenState(poll.openParticipant);
                                        }
                                        // The poll's end time fills the same end-date fields as
                                        // the article's end date, but it updates the D-day label.
                                        cal = Calendar.getInstance();
                                        cal.setTimeInMillis(poll.endDttm);
                                        activity.endYear = cal.get(Calendar.YEAR);
                                        activity.endMonth = cal.get(Calendar.MONTH);
                                        activity.endDay = cal.get(Calendar.DAY_OF_MONTH);
                                        activity.endHour = cal.get(Calendar.HOUR_OF_DAY);
                                        activity.endMinute = cal.get(Calendar.MINUTE);
                                        activity.updateDDayLabel();

                                    }
                                    if (pollEvaluation != null) {
                                        activity.pollItems = pollEvaluation.evaluation;
                                        activity.findViewById(R.id.layout_items).setVisibility(View.VISIBLE);
                                        // In poll mode, the add button stays only while no votes
                                        // exist. For example, item counts of 0, 2 and 1 give a
                                        // total of 3, so the add layout is hidden.
                                        if (activity.isPoll) { //poll 모드인 경우 평가합계가 0일때만 추가버튼 노출
                                            int tot = 0;
                                            PollItem tmpItem;
                                            for (int i = 0, count3 = activity.pollItems.size(); i < count3; i++) {
                                                tmpItem = activity.pollItems.get(i);
                                                tot += tmpItem.count;
                                            }
                                            if (tot > 0) {
                                                activity.findViewById(R.id.layout_poll_add).setVisibility(View.GONE);
                                            }
                                        }
                                        PollItemAdapter adapter = new PollItemAdapter(activity, activity.pollItems);
                                        // A second callback with mode 11 receives the poll rows'
                                        // clicks, which sends them to the poll case in
                                        // onItemClick.
                                        adapter.listener = new PostWriteCallback(activity, 11); //pollItemClick
                                        HeightResizeListView listTest = activity.findViewById(R.id.list_item);
                                        listTest.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                        adapter.notifyDataSetInvalidated();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (activity.mode == 3 || activity.mode == 7) {
                        //전달시 articleId 정리
                        activity.articleContents.article.articleId = "";
                        activity.articleContents.article.userId = NhWithApp.userId;
                    }
                    // DeferredAction 27 runs 200 ms later, after the list views have been laid out,
                    // for editable articles only.
                    if (activity.articleContents.article.ogUrl == null &&
                            activity.mode != 7) {
                        activity.handler.postDelayed(new DeferredAction(this, 27), 200L);
                    }
                }
            }
            break;

            // Mode 2 handles the submit result. A parse error only hides the progress view, clears
            // the submitting flag and returns, with no toast.
            case 2: {
                PostWriteActivity activity = this.activity;
                Gson objectMapper = JsonMapperProvider.getMapper();
                ResponseJson pr;
                try {
                    pr = objectMapper.fromJson(jsonObject.toString(), ResponseJson.class);
                } catch (JsonParseException e) {
                    activity.hideProgress();
                    activity.isSubmitting = false;

                    e.printStackTrace();
                    return;
                }
                // A null result is reported to an "openArticle" host in mode 1 as a failure with
                // the data error text.
                if (pr == null) {
                    if (activity.hostType != null) {
                        if (activity.hostType.equals("openArticle")) {
                            if (activity.mode == 1) {
                                //sendOpenResult
                                PostWriteActivity.sendOpenResult(activity, false, activity.getString(R.string.data_error));
                            }
                        }
                    }
                    activity.hideProgress();
                } else if (!pr.success) {
                    if (pr.message != null) {
                        NhWithApp.showToast(pr.message);
                    }
                    activity.isSubmitting = false;
                    activity.hideProgress();
                } else {
                    if (pr.message != null) {
                        NhWithApp.showToast(pr.message);
                    }
                    if (pr.token != null) {
                        NhWithApp.instance.putStringSetting("token", pr.token);
                    }

                    // On success, an "openArticle" host in mode 1 is told the result. The
                    // attachment files listed in pendingList are then deleted from the app
                    // directory, and the list is dropped.
                    if (activity.hostType != null) {
                        if (activity.hostType.equals("openArticle")) {
                            if (activity.mode == 1) {
                                //sendOpenResult
                                PostWriteActivity.sendOpenResult(activity, pr.success, pr.message);
                                if (!pr.success) {
                                    activity.hideProgress();
                                    return;
                                }
                                if (activity.pendingList != null) {
                                    for (AttachFile get : activity.pendingList) {
                                        File tmpFile = new File(activity.getString(R.string.nh_with_app_dir), get.fileName);
                                        if (tmpFile.exists()) tmpFile.delete();
                                    }
                                    activity.pendingList.clear();
                                    activity.pendingList = null;
                                }
                            }
                        }
                    }
                    // Without a pending video id, PostWriteRunnable 0 runs after 200 ms. With one,
                    // PostWriteRunnable 1 runs after 10 ms.
                    if (activity.pendingSelectionText == null) {
                        //재로딩
                        activity.handler.postDelayed(new PostWriteRunnable(this, 0), 200L);
                    } else {
                        activity.handler.postDelayed(new PostWriteRunnable(this, 1), 10L);
                    }

                    if (pr.record != null) {
                        // The record is cast directly to String and kept as the saved article's
                        // id.
                        activity.resultArticleId = (String) pr.record;
                    }
                    activity.isSubmitting = false;
                }
            }
            break;
            // Mode 4 always ends by posting PostWriteFinishRunnable after 200 ms. It uses 0 after
            // a parse error and 1 after a parsed reply, whether that reply succeeded or not.
            case 4: {
                PostWriteActivity activity = this.activity;
                Gson objectMapper = JsonMapperProvider.getMapper();
                ResponseJson pr;
                try {
                    pr = objectMapper.fromJson(jsonObject.toString(), ResponseJson.class);
                } catch (JsonParseException e) {
                    activity.hideProgress();
                    NhWithApp.showToast("registry response json error");
                    activity.handler.postDelayed(new PostWriteFinishRunnable(this, 0), 200L);
                    e.printStackTrace();
                    return;
                }
                if (pr.message != null) {
                    NhWithApp.showToast(pr.message);
                }
                activity.hideProgress();
                activity.handler.postDelayed(new PostWriteFinishRunnable(this, 1), 200L);
            }
            break;

            // Mode 6 handles the share result. A parse error or a refused request hides progress
            // and clears the submitting flag. On success the token is saved, DeferredAction 29 is
            // posted after 200 ms and the message is shown.
            case 6: {
                PostWriteActivity activity = this.activity;
                Gson objectMapper = JsonMapperProvider.getMapper();
                ResponseJson pr;
                try {
                    pr = objectMapper.fromJson(jsonObject.toString(), ResponseJson.class);
                } catch (JsonParseException e) {
                    activity.hideProgress();
                    NhWithApp.showToast(" requestShareSNS: response json error");
                    activity.isSubmitting = false;

                    e.printStackTrace();
                    return;
                }

                if (!pr.success) {
                    activity.hideProgress();

                    if (pr.message != null) {
                        NhWithApp.showToast(pr.message);
                    }
                    activity.isSubmitting = false;
                    return;
                }

                if (pr.token != null) {
                    NhWithApp.instance.putStringSetting("token", pr.token);
                }

                activity.handler.postDelayed(new DeferredAction(this, 29), 200L);

                NhWithApp.showToast(pr.message);
                activity.isSubmitting = false;
            }
            break;

            // Any other mode reads the unlock-time reply. A parse error is only shown as a toast.
            default: {
                PostWriteActivity activity = this.activity;
                Gson objectMapper = JsonMapperProvider.getMapper();
                ResponseJson pr;
                try {
                    pr = objectMapper.fromJson(jsonObject.toString(), ResponseJson.class);
                } catch (JsonParseException e) {
                    NhWithApp.showToast("requestAppUnlockTime: response json error");
                    e.printStackTrace();
                    return;
                }

                if (!pr.success) {
                    if (pr.message != null) {
                        NhWithApp.showToast(pr.message);
                    }
                } else {
                    // The record's string form is parsed as an integer. A value of 0 hides the
                    // video button, and any other value leaves it as it is.
                    if (pr.record != null && Integer.parseInt(pr.record.toString()) == 0) {
                        activity.findViewById(R.id.btn_video).setVisibility(View.GONE);
                    }
                    if (pr.token != null) {
                        NhWithApp.instance.putStringSetting("token", pr.token);
                    }
                    if (pr.message != null) {
                        NhWithApp.showToast(pr.message);
                    }
                }
            }
            break;
        }
    }
}

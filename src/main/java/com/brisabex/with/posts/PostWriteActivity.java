/*
 * Hosts the screen for writing, editing and sharing board posts and polls, and sends them to the
 * server as JSON. onCreate reads a numeric mode and ids from the launching intent and shows the
 * option views that mode needs. Where a mode needs server data, it shows the loading overlay and
 * posts a numbered PostWriteAction to do the loading. The body lives in writeItems, which is shown
 * first in a single editor and, once an image is added, in a list whose rows map to items by
 * index. submitArticle flattens that into HTML; postArticleRequest or the share branch then wraps
 * it with title, board, push, poll, end-date and file fields. Fields such as mode, selectedGroup,
 * evalMode and the shared end-date fields are read by many methods, so each change affects later
 * submits.
 */
package com.brisabex.with.posts;

import com.google.gson.Gson;
import app.work.constraints.WindowInsetsHelper;

import util.JsonMapperProvider;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import app.ui.FontScaleActivity;
import app.ui.Refreshable;
import app.ui.StyledArrayAdapter;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ArticleComment;
import com.brisabex.with.data.AttachFile;
import com.brisabex.with.data.BoardArticle;
import com.brisabex.with.data.BoardArticleContents;
import com.brisabex.with.data.BoardItem;
import com.brisabex.with.data.BoardTypeList;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.GroupIdentity;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.JscallPost;
import com.brisabex.with.data.PollItem;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.data.WriteItem;
import com.brisabex.with.view.HeightResizeListView;
import com.brisabex.with.view.InputEditText;

import app.db.WithDatabase;

import strings.HtmlBuilder;

import com.google.gson.JsonParseException;

import listener.ActivityRef;

import app.callbacks.GlideRequests;
import app.callbacks.WriteImageTarget;

import network.JsonRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.UrlBuilder;

import tasks.ActivityTask;

import text.HtmlText;

import app.video.upload.VideoUploadTask;

import app.leave.MultiModeWebViewClient;

import app.callbacks2.AttachFileAdapter;
import app.callbacks2.IntPairListener;
import app.callbacks2.PostWriteAction;
import app.callbacks2.PostWriteCallback;
import app.callbacks2.PostWriteTask;
import app.callbacks2.WriteItemAdapter;

/**
 * Acts as the listener for its own buttons, switches, spinners, date and time pickers and list
 * rows. Many handlers only post a numbered PostWriteAction, so the real work runs shortly after
 * the touch or click finishes.
 */
public class PostWriteActivity extends FontScaleActivity implements CompoundButton.OnCheckedChangeListener
        , AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, IntPairListener, Refreshable {
    /**
     * Lower-case extensions accepted by addAttachFile, compared ignoring case; that method scans
     * exactly the first five entries.
     */
    public static final String[] ALLOWED_FILE_EXTENSIONS = {"jpg", "jpeg", "png", "bmp", "pdf"};
    public ProgressBar progressBar;
    public Dialog dialog;
    public TextView dialogTitleView;
    public TextView dialogMessageView;
    /**
     * Spinner labels for sp_board. Entry i must match boardTypeList.listBoard entry i, which is
     * why addDefaultBoardOption inserts into both lists together and onItemSelected indexes
     * listBoard by spinner position.
     */
    public ArrayList boardNames;
    /**
     * Labels for sp_group, aligned entry for entry with groupIdentities, whose entry 0 is the
     * placeholder group with id "0".
     */
    public ArrayList groupNames;
    public ArrayList<AttachFile> pendingList = null;
    /**
     * Screen variant read from the intent; methods branch on values 0 to 12. For example, mode 2
     * sets up poll options, modes 9 and 10 need a recipient, and modes 7 and 8 send the stored
     * article content instead of typed text.
     */
    public int mode = 0;
    /**
     * Article being written or edited: its article holds boardId, title and content, and its files
     * list holds attachments. onCreate creates it for every mode except 1, 6, 10 and 12.
     */
    public BoardArticleContents articleContents = null;
    /**
     * Target of a camera capture returned by pickMedia or startPendingPicker; its content is
     * deleted when request 1018 comes back without RESULT_OK.
     */
    public Uri captureUri = null;
    public BoardTypeList boardTypeList = null;
    /**
     * Id from the intent; when non-null, onCreate treats the article as existing, and
     * requestEditArticle and sendOpenResult send it.
     */
    public String articleId = "";
    /**
     * Compared with the current user id to decide whether the pin option is shown.
     */
    public String groupUserId = "";
    public String hostType = "";
    /**
     * Returned to the caller by sendEditResultAndFinish in every mode except 1, 4, 6 and 10.
     */
    public String resultArticleId = "";
    /**
     * Counts image items created by splitHtmlContents; onDestroy sets it back to 0.
     */
    public int imageItemCount = 0;
    public int pendingCount = 0;
    /**
     * Evaluation option: 0 sends no evalType, 1 sends LIKE and 2 sends VOTE. setEvalMode keeps the
     * three check boxes in step with this value.
     */
    public int evalMode = 0;
    /**
     * Ordered body parts. Type 0 is text, type 1 is an image (bitmap, GIF uri, or existing img
     * markup in data) and type 2 is raw markup appended as is.
     */
    public ArrayList<WriteItem> writeItems = null;
    public ArrayList groupIdentities = null;
    public ArrayList<PollItem> pollItems = null;
    /**
     * endYear to endMinute hold one deadline, used both as the poll end time and as the post end
     * date. The month is zero-based as in Calendar. submitArticle's poll check treats a zero year
     * or zero hour as unset.
     */
    public int endYear = 0;
    public int endMonth = 0;
    public int endDay = 0;
    public int endHour = 0;
    public int endMinute = 0;
    /**
     * Evaluation type from the intent in mode 1; POLL switches onCreate to poll editing.
     */
    public String evalType = null;
    /**
     * True when an existing poll is being edited; submitArticle and postArticleRequest then apply
     * the same poll rules as mode 2.
     */
    public boolean isPoll = false;
    public String draftText = "";
    public PollItem editingPollItem = null;
    public TimePickerDialog timePickerDialog = null;
    /**
     * Set while a submit is being prepared or sent so a second tap on send is ignored; the failure
     * paths after validation reset it.
     */
    public boolean isSubmitting = false;
    /**
     * Media request code remembered by openMediaSource so onRequestPermissionsResult can resume
     * that action after a permission is granted.
     */
    public int pendingRequestCode = -1;
    /**
     * Group chosen in sp_group or loaded from the database. A boardType of WLOG switches to rules
     * with an optional title and no options.
     */
    public GroupIdentity selectedGroup = null;
    public String groupId = null;
    /**
     * Images added through addImageItem, capped at 20 by addImageFromUri. It only grows until
     * onDestroy resets it.
     */
    public int imageAddCount = 0;
    /**
     * cursorItemIndex, cursorPosition and insertAfterIndex are set by updateCursorPosition. They
     * tell addImageItem where to split text and insert the next image; -1 in each means the image
     * is appended at the end.
     */
    public int cursorItemIndex = -1;
    public int cursorPosition = -1;
    public int insertAfterIndex = -1;
    /**
     * Board id from the intent or a draft. It preselects the board in the default mode and becomes
     * the article's board in modes 5, 9 and 11.
     */
    public String boardId = null;
    /**
     * Set once the user taps an evaluation check box, so later board changes in onItemSelected no
     * longer replace evalMode with the board's default.
     */
    public boolean optionTouched = false;
    /**
     * hasVideoAttached and hasVideoLink allow only one video per post in onClick, and make
     * postArticleRequest's default path send the thumbnail URL.
     */
    public boolean hasVideoAttached = false;
    public boolean hasVideoLink = false;
    public String pendingSelectionText = null;
    /**
     * Video upload in progress; onDestroy cancels it.
     */
    public VideoUploadTask loadTask = null;
    /**
     * Fixed recipient read from the intent in mode 10; postArticleRequest stops without it.
     */
    public String recipientId = null;
    /**
     * Recipient for mode 9 and for drafts that allow one; only its userId is sent.
     */
    public ContactItem receiver = null;
    public String boardName = null;
    /**
     * isTouchActive and activeTouchId track the one view whose press onTouch currently lets
     * through, so touches on other controls are swallowed until that press ends.
     */
    public boolean isTouchActive = false;
    public int activeTouchId = 0;

    /**
     * Binds a fresh adapter over writeItems to the list. The activity receives editor-action and
     * paste events, and row clicks go to PostWriteCallback 13. Calling both notify methods forces
     * every row to be rebuilt from the items.
     */
    public final void bindWriteItemsList() {
        WriteItemAdapter adapter = new WriteItemAdapter(this, this.writeItems);
        adapter.editorActionListener = this;
        adapter.itemClickListener = new PostWriteCallback(this, 13);
        adapter.pasteListener = this;
        HeightResizeListView listView = this.findViewById(R.id.list_message);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
    }

    /**
     * Returns true only when a bitmap was decoded and added. Decoding is attempted only below the
     * cap: with 20 images already added, the 21st only shows a toast. A null uri or a failed
     * decode also returns false.
     */
    public final boolean addImageFromUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        if (this.imageAddCount < 20) {
            NhWithApp app = NhWithApp.instance;
            Bitmap bmp = app.loadScaledBitmap(uri);
            if (bmp != null) {
                this.addImageItem(bmp);
                return true;
            }
        } else {
            NhWithApp.showToast(this.getString(R.string.image_file_excess));
        }

        return false;
    }

    /**
     * Inserts bmp into writeItems at the spot recorded by updateCursorPosition. It first saves the
     * on-screen text into the items and splits the text item at the cursor. While the single
     * editor is visible, its text becomes item 0 and the editor gives way to the list, so later
     * edits live in list rows. A two-newline text item is added so that the new image is followed
     * by text and, on insertion, does not touch another image.
     */
    public final void addImageItem(Bitmap bmp) {
        InputEditText etContent = this.findViewById(R.id.ed_message);
        int visibleMode = etContent.getVisibility();
        // Single-editor state: the first image is being added.
        if (visibleMode == View.VISIBLE) {
            WriteItem noImg = (WriteItem)this.writeItems.get(0);
            // No usable cursor: the whole editor text becomes item 0 and the image goes after it.
            if (this.insertAfterIndex == -1) {
                noImg.data = etContent.getText().toString();
            } else {
                String data = etContent.getText().toString();
                // updateCursorPosition leaves 0 here for the editor case. The split text becomes
                // items 0 and 1, so the image is inserted at index 1. Example: text "abcd" with
                // cursor 2 ends as "ab", image, "cd".
                this.insertAfterIndex = 1;
                // cursorPosition comes from updateCursorPosition and must still be within the editor
                // text. It is only >= 1 here because insertAfterIndex is reset to -1 otherwise.
                noImg.data = data.substring(0, this.cursorPosition);
                WriteItem newOne = new WriteItem();
                newOne.type = 0;
                newOne.data = data.substring(this.cursorPosition);
                this.writeItems.add(newOne);
            }

            // Clears and hides the editor and shows the list, so later calls take the list branch
            // below.
            etContent.setText("");
            etContent.setVisibility(View.GONE);
            this.findViewById(R.id.v_list_message).setVisibility(View.VISIBLE);
        } else {
            // List state: each visible text row is copied back into its item, so the split below
            // works on what the user typed. Row i is read as list child i.
            int itemCount = this.writeItems.size();
            HeightResizeListView listView = this.findViewById(R.id.list_message);

            WriteItem ts;
            for(int i = 0; i < itemCount; ++i) {
                ts = (WriteItem)this.writeItems.get(i);
                if (ts.type == 0) {
                    View view = listView.getChildAt(i);
                    if (view != null) {
                        EditText edit = view.findViewById(R.id.ed_message);
                        String data = edit.getText().toString();
                        if (i == 0 && data.isEmpty()) {
                            data = "";
                        }
                        ts.data = data;
                    }
                }
            }

            // Splits the text item that holds the cursor: text before the cursor stays, text after
            // becomes a new item right behind it, and the visible row is updated to the shortened
            // text. Example: item 2 "hello" with cursor 3 becomes "hel" at 2 and "lo" at 3. The
            // image then goes to index 3 through insertAfterIndex.
            if (this.cursorItemIndex != -1) {
                ts = (WriteItem)this.writeItems.get(this.cursorItemIndex);
                String data = ts.data;
                if (data != null && !data.isEmpty()) {
                    ts.data = data.substring(0, this.cursorPosition);
                    View viewOfSelect = listView.getChildAt(this.cursorItemIndex);
                    if (viewOfSelect != null) {
                        TextView edMessage = viewOfSelect.findViewById(R.id.ed_message);
                        if (edMessage != null) {
                            edMessage.setText(ts.data);
                        }
                    }

                    WriteItem newOne = new WriteItem();
                    newOne.type = 0;
                    newOne.data = data.substring(this.cursorPosition);
                    this.writeItems.add(this.cursorItemIndex + 1, newOne);
                }

                // Reset so the next image needs a fresh cursor reading; insertAfterIndex keeps
                // pointing past this image.
                this.cursorItemIndex = -1;
            }
        }

        WriteItem newOne;
        // Append case: the image and then a two-newline text item, so there is a row to keep
        // typing in after the image.
        if (this.insertAfterIndex == -1) {
            newOne = new WriteItem();
            newOne.type = 1;
            newOne.bmp = bmp;
            this.writeItems.add(newOne);
            newOne = new WriteItem();
            newOne.type = 0;
            newOne.data = "\n\n";
            this.writeItems.add(newOne);
        } else {
            newOne = new WriteItem();
            newOne.type = 1;
            newOne.bmp = bmp;
            // Inserts the image and moves insertAfterIndex past it, so a following image lands
            // after this one.
            this.writeItems.add(this.insertAfterIndex++, newOne);
            // The image went last, so a text spacer is added behind it.
            if (this.insertAfterIndex >= this.writeItems.size()) {
                newOne = new WriteItem();
                newOne.type = 0;
                newOne.data = "\n\n";
                this.writeItems.add(this.insertAfterIndex++, newOne);
            } else {
                WriteItem tmp = (WriteItem)this.writeItems.get(this.insertAfterIndex);
                // The next item is another image, so a spacer goes between them.
                if (tmp.type == 1) {
                    newOne = new WriteItem();
                    newOne.type = 0;
                    newOne.data = "\n\n";
                    this.writeItems.add(this.insertAfterIndex++, newOne);
                } else {
                    // insertAfterIndex - 2 is the item before the new image. If that is an image,
                    // a spacer is placed in front of the new image instead.
                    WriteItem tmp1 = (WriteItem)this.writeItems.get(this.insertAfterIndex - 2);
                    if (tmp1.type == 1) {
                        newOne = new WriteItem();
                        newOne.type = 0;
                        newOne.data = "\n\n";
                        this.writeItems.add(this.insertAfterIndex - 1, newOne);
                    }
                }
            }
        }

        // Counts toward the 20-image cap checked in addImageFromUri.
        ++this.imageAddCount;
    }

    /**
     * Adds a local file as a new attachment after checking for an attachment with the same name
     * and for an allowed extension. Each refusal shows a toast and leaves the list unchanged. The
     * entry keeps the File so postArticleRequest can Base64-encode it at submit time.
     */
    public final void addAttachFile(File file) {
        if (this.articleContents.files == null) {
            NhWithApp.showToast(this.getString(R.string.file_not_available));
        } else {
            String attachFileName = file.getName();
            if (this.articleContents != null && this.articleContents.files != null) {
                for (AttachFile item : this.articleContents.files) {
                    if (item.fileName.equals(attachFileName)) {
                        NhWithApp.showToast(String.format(this.getString(R.string.format_file_attach_already), file.getName()));
                        return;
                    }
                }
            }

            String itemName = file.getName();
            // 46 is the character '.', so the text after the last dot is the extension. A name
            // without a dot gives index -1, so the whole name is compared. Example: "scan.PDF"
            // yields "PDF", which matches "pdf" ignoring case.
            String extension = itemName.substring(itemName.lastIndexOf(46) + 1);
            boolean isAllowed = false;

            for(int index = 0; index < 5; ++index) {
                if (ALLOWED_FILE_EXTENSIONS[index].equalsIgnoreCase(extension)) {
                    isAllowed = true;
                    break;
                }
            }

            if (!isAllowed) {
                NhWithApp.showToast(this.getString(R.string.file_available));
            } else {
                AttachFile attachFile = new AttachFile();
                attachFile.fileName = file.getName();
                attachFile.fileSize = file.length();
                String path = Uri.fromFile(file).getPath();
                String mimeType;
                if (path == null) {
                    mimeType = null;
                } else {
                    // Derives the MIME type from the extension at the end of the path, so ".png"
                    // gives image/png. An extension MimeTypeMap does not know leaves fileType
                    // null.
                    String fileExtension = MimeTypeMap.getFileExtensionFromUrl(path.substring(path.lastIndexOf(".")));
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                }
                attachFile.fileType = mimeType;
                // An empty articleId and bNewAttach mark an upload, which postArticleRequest sends
                // with its content; existing attachments are sent without content.
                attachFile.articleId = "";
                attachFile.bNewAttach = true;
                attachFile.fContent = file;
                this.articleContents.files.add(attachFile);
                View view = this.findViewById(R.id.layout_files);
                // A list that is already visible only needs a refresh; otherwise the section is
                // shown and refreshAttachList binds a new adapter.
                if (view.getVisibility() != View.GONE) {
                    HeightResizeListView listView = this.findViewById(R.id.list_attach_file);
                    AttachFileAdapter adapter = (AttachFileAdapter)listView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    view.setVisibility(View.VISIBLE);
                    this.refreshAttachList();
                }
            }
        }
    }

    public final void setAttachButtonVisible(boolean isVisible) {
        if (isVisible) {
            this.findViewById(R.id.btn_file).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.btn_file).setVisibility(View.GONE);
        }
    }

    /**
     * Applies an evaluation mode and checks exactly one of the three boxes: 0 checks
     * cb_option_none, 1 cb_option_like and 2 cb_option_vote. Nothing changes in poll mode 2 or
     * while the option section is hidden. Values other than 0 to 2 are ignored, so evalMode keeps
     * its previous value in all these cases.
     */
    public final void setEvalMode(int newMode) {
        if (this.mode != 2 && this.findViewById(R.id.layout_good).getVisibility() != View.GONE) {
            CheckBox likeOption = this.findViewById(R.id.cb_option_none);
            CheckBox dislikeOption = this.findViewById(R.id.cb_option_like);
            CheckBox noneOption = this.findViewById(R.id.cb_option_vote);
            if (newMode == 0) {
                this.evalMode = newMode;
                likeOption.setChecked(true);
                dislikeOption.setChecked(false);
                noneOption.setChecked(false);
            } else if (newMode == 1) {
                this.evalMode = newMode;
                likeOption.setChecked(false);
                dislikeOption.setChecked(true);
                noneOption.setChecked(false);
            } else if (newMode == 2) {
                this.evalMode = newMode;
                likeOption.setChecked(false);
                dislikeOption.setChecked(false);
                noneOption.setChecked(true);
            }

        }
    }

    /**
     * When articleContents.files is non-empty, shows the attachment section and binds a removable
     * adapter over that list. With no files the views are left as they are. The adapter is given
     * this activity so removals can reach it.
     */
    public final void refreshAttachList() {
        if (this.articleContents.files != null && !this.articleContents.files.isEmpty()) {
            View allocView = this.findViewById(R.id.layout_files);
            allocView.setVisibility(View.VISIBLE);
            AttachFileAdapter adapter = new AttachFileAdapter(this, this.articleContents.files);
            adapter.removable = true;
            adapter.writeActivity = this;
            HeightResizeListView listView = this.findViewById(R.id.list_attach_file);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Breaks stored article HTML into alternating writeItems. Text before each img tag becomes a
     * plain-text item, each tag becomes an image item, and the trailing text is the last item.
     * Example: "a<img src='x.png'>b" gives text "a", an image for x.png, then text "b".
     */
    public final void splitHtmlContents(String htmlItem) {
        // Flag 2 is CASE_INSENSITIVE. Group 1 is the whole img tag and group 2 is the src value,
        // in single or double quotes.
        Pattern imagePattern = Pattern.compile("(<img\\s[^>]*?src\\s*=\\s*['\"]([^'\"]*?)['\"][^>]*?>)", 2);
        Matcher matcher = imagePattern.matcher(htmlItem);
        StringBuffer buffer = new StringBuffer();

        try {
            while(matcher.find()) {
                String currentSrc = matcher.group(1);
                String currentUrl = matcher.group(2);
                // group() equals group 1 here because the whole pattern is that group, so the
                // replacement is empty. appendReplacement therefore copies the text before the tag
                // into buffer and drops the tag.
                matcher.appendReplacement(buffer, matcher.group().replaceFirst(Pattern.quote(currentSrc), ""));
                WriteItem text = new WriteItem();
                text.type = 0;
                // Html.fromHtml turns the preceding HTML into plain text; from API 24,
                // HtmlText.fromHtml is used instead.
                if (Build.VERSION.SDK_INT < 24) {
                    text.data = String.format("%s", Html.fromHtml(buffer.toString()));
                } else {
                    text.data = String.format("%s", HtmlText.fromHtml(buffer.toString()));
                }

                // An empty gap between tags becomes a two-newline spacer, except before the first
                // image while the list is still empty.
                if (text.data.isEmpty() && !this.writeItems.isEmpty()) {
                    text.data = "\n\n";
                }

                this.writeItems.add(text);
                buffer.delete(0, buffer.length());
                WriteItem imageItem = new WriteItem();
                imageItem.type = 1;
                // Mode 3 loads the image through Glide into a WriteImageTarget that holds this
                // item, so its bitmap is filled in later. Other modes keep the original tag and
                // URL, and submitArticle sends that tag unchanged.
                if (this.mode == 3) {
                    WriteImageTarget target = new WriteImageTarget(this, 2);
                    target.item = imageItem;
                    ((GlideRequests)Glide.with(this)).asBitmapRequest().load(currentUrl).into(target);
                } else {
                    imageItem.data = currentSrc;
                    imageItem.imageUrl = currentUrl;
                }

                this.writeItems.add(imageItem);
                ++this.imageItemCount;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        matcher.appendTail(buffer);
        WriteItem endItem = new WriteItem();
        endItem.type = 0;
        if (Build.VERSION.SDK_INT < 24) {
            endItem.data = String.format("%s", Html.fromHtml(buffer.toString()));
        } else {
            endItem.data = String.format("%s", HtmlText.fromHtml(buffer.toString()));
        }

        this.writeItems.add(endItem);
        buffer.delete(0, buffer.length());
        matcher.reset();
    }

    /**
     * Configures the screen from a JSON draft parsed into JscallPost. The draft sets the ids,
     * which buttons and option sections show, the prefilled title and content, and, in mode 11,
     * the group whose boards are then loaded. A null message or unparsable JSON leaves the screen
     * as it is.
     */
    public final void applyJscallPost(String message) {
        if (message != null) {
            Gson mapper = JsonMapperProvider.getMapper();
            JscallPost jscallPost;

            try {
                jscallPost = (JscallPost) mapper.fromJson(message, JscallPost.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
                jscallPost = null;
            }

            if (jscallPost != null) {
                this.boardId = jscallPost.boardId;
                this.groupId = jscallPost.groupId;
                this.articleId = jscallPost.articleId;
                View fileLayout = this.findViewById(R.id.btn_file);
                if (jscallPost.file) {
                    fileLayout.setVisibility(View.VISIBLE);
                } else {
                    fileLayout.setVisibility(View.GONE);
                }

                View videoLayout = this.findViewById(R.id.btn_video);
                if (jscallPost.video) {
                    videoLayout.setVisibility(View.VISIBLE);
                } else {
                    videoLayout.setVisibility(View.GONE);
                }

                if (jscallPost.naviTitle != null) {
                    TextView tvTitle = this.findViewById(R.id.tv_title);
                    tvTitle.setText(jscallPost.naviTitle);
                }

                // When the like option is shown, only none and like are offered: the vote box is
                // hidden, and likeType picks which box is checked.
                if (jscallPost.likeVisible) {
                    View optLayout = this.findViewById(R.id.layout_good);
                    optLayout.setVisibility(View.VISIBLE);
                    View voteOpt = this.findViewById(R.id.cb_option_vote);
                    voteOpt.setVisibility(View.GONE);
                    TextView desView = this.findViewById(R.id.tv_good_des);
                    desView.setText(this.getString(R.string.board_good_desc_fwd));
                    CheckBox dislikeView = this.findViewById(R.id.cb_option_none);
                    dislikeView.setOnClickListener(this);
                    dislikeView.setOnTouchListener(this);
                    CheckBox likeView = this.findViewById(R.id.cb_option_like);
                    likeView.setOnClickListener(this);
                    likeView.setOnTouchListener(this);
                    if (jscallPost.likeType) {
                        likeView.setChecked(true);
                        dislikeView.setChecked(false);
                    } else {
                        likeView.setChecked(false);
                        dislikeView.setChecked(true);
                    }
                } else {
                    this.evalMode = 0;
                    View optLayout = this.findViewById(R.id.layout_good);
                    optLayout.setVisibility(View.GONE);
                }

                // evalMode follows likeType even when the option section is hidden, replacing the
                // 0 set in the branch above.
                if (jscallPost.likeType) {
                    this.evalMode = 1;
                } else {
                    this.evalMode = 0;
                }

                // Push is always reset to off, and the push section is hidden when the draft does
                // not allow push.
                Switch pushMode = this.findViewById(R.id.switch_push);
                pushMode.setOnCheckedChangeListener(this);
                pushMode.setChecked(false);
                pushMode.setOnTouchListener(this);
                if (!jscallPost.push) {
                    View pushSetting = this.findViewById(R.id.layout_push_setting);
                    pushSetting.setVisibility(View.GONE);
                }

                // Drafts never offer the pin option.
                View topFix = this.findViewById(R.id.layout_top_fix);
                topFix.setVisibility(View.GONE);
                if (!jscallPost.pushReply) {
                    View replyView = this.findViewById(R.id.layout_push_reply);
                    replyView.setVisibility(View.GONE);
                }

                if (jscallPost.receiver) {
                    View receiverLayout = this.findViewById(R.id.layout_receiver);
                    receiverLayout.setVisibility(View.VISIBLE);
                    View iv_search_receiver = this.findViewById(R.id.iv_search_receiver);
                    iv_search_receiver.setOnClickListener(this);
                    iv_search_receiver.setOnTouchListener(this);
                    View receiverView = this.findViewById(R.id.tv_receiver_name);
                    receiverView.setOnClickListener(this);
                    receiverView.setOnTouchListener(this);
                    // Starts with an empty receiver; postArticleRequest sends recipientId only
                    // once a userId is filled in.
                    this.receiver = new ContactItem();
                }

                // Hiding the end-date label also resets it to its default text, which
                // postArticleRequest treats as no end date.
                if (jscallPost.enddate) {
                    this.findViewById(R.id.tv_end_day).setVisibility(View.VISIBLE);
                } else {
                    this.findViewById(R.id.tv_end_day).setVisibility(View.GONE);
                    TextView dateView = this.findViewById(R.id.tv_end_day);
                    dateView.setText(this.getString(R.string.article_end_date));
                }

                // A hidden title keeps whatever text it had; a visible one is filled only when the
                // draft has a title.
                EditText etTitle = this.findViewById(R.id.et_title);
                if (jscallPost.titleVisible) {
                    if (jscallPost.title != null) {
                        etTitle.setText(jscallPost.title);
                    }
                } else {
                    etTitle.setVisibility(View.GONE);
                }

                if (jscallPost.content != null) {
                    InputEditText etContent = this.findViewById(R.id.ed_message);
                    etContent.setText(jscallPost.content);
                }

                // Only mode 11 with a groupId looks up the group and loads its boards. The stored
                // identity is used when the database knows the group; otherwise the identity
                // carries only the id. The board lists start empty, and step 19 runs 20 ms later
                // behind the overlay.
                if (jscallPost.boardVisible) {
                    if (this.mode == 11) {
                        View groupLayout = this.findViewById(R.id.layout_type_name);
                        groupLayout.setVisibility(View.VISIBLE);
                        if (jscallPost.groupId != null) {
                            this.selectedGroup = WithDatabase.getInstance(this).getGroupIdentity(jscallPost.groupId);
                            this.boardNames = new ArrayList();
                            this.boardTypeList = new BoardTypeList();
                            this.boardTypeList.listBoard = new ArrayList();
                            this.showOverlay();
                            if (this.selectedGroup == null) {
                                GroupIdentity identity = new GroupIdentity();
                                try {
                                    identity.groupId = jscallPost.groupId;
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                this.selectedGroup = identity;
                            }

                            this.overlay.postDelayed(new PostWriteAction(this, 19), 20L);
                        }
                    } else {
                        View groupLayout = this.findViewById(R.id.layout_type_name);
                        groupLayout.setVisibility(View.GONE);
                    }
                } else {
                    View groupLayout = this.findViewById(R.id.layout_type_name);
                    groupLayout.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Drops the article's replies, files and content so they can be collected. The article must be
     * non-null whenever articleContents is. Afterward articleContents is null, so methods that
     * read it must not run again.
     */
    public final void releaseArticleContents() {
        if (this.articleContents != null) {
            if (this.articleContents.replies != null) {
                this.articleContents.replies.clear();
                this.articleContents.replies = null;
            }

            if (this.articleContents.files != null) {
                this.articleContents.files.clear();
                this.articleContents.files = null;
            }

            this.articleContents.article.content = null;
            this.articleContents.article = null;
            this.articleContents = null;
        }

    }

    /**
     * Validates the form, assembles the body HTML and sends it: mode 4 posts a share request
     * directly, and every other mode goes through postArticleRequest. Validation failures show a
     * toast and return before anything is queued.
     */
    public static void submitArticle(PostWriteActivity activity) {
        String subject;
        // Modes 9 and 10 have no title field, so the subject is built from the shown recipient
        // name and a fixed Korean suffix. Mode 9 first requires a picked receiver with a user id.
        if (activity.mode == 9) {
            if (activity.receiver == null || activity.receiver.userId == null) {
                NhWithApp.showToast(activity.getString(R.string.praise_receiver_hint));
                return;
            }

            TextView nameView = activity.findViewById(R.id.tv_receiver_name);
            subject = UrlBuilder.build(nameView.getText().toString(), "님을 칭찬합니다!");
        } else if (activity.mode == 10) {
            TextView nameView = activity.findViewById(R.id.tv_receiver_name);
            subject = UrlBuilder.build(nameView.getText().toString(), "님을 칭찬합니다!");
        } else {
            // getValidatedTitle shows its own toast and returns null when the title, group or
            // board is not acceptable.
            subject = activity.getValidatedTitle();
            if (subject == null) {
                return;
            }
        }

        // Set before any encoding, so taps on send during the work are ignored.
        activity.isSubmitting = true;
        StringBuilder htmlBuilder = new StringBuilder();
        // Modes 7 and 8 always send the stored article content. Other modes take the body from
        // whichever of the web view, the single editor or the item list is on screen.
        if (activity.mode != 7 && activity.mode != 8) {
            InputEditText etContent = activity.findViewById(R.id.ed_message);
            WebView contentView = activity.findViewById(R.id.wv_contents);
            if (contentView.getVisibility() == View.VISIBLE) {
                htmlBuilder.append(activity.articleContents.article.content);
                // Without a thumbnail, the first suitable img src in the content is used.
                if (activity.articleContents.article.thumbnailUrl == null) {
                    activity.extractThumbnailUrl(activity.articleContents.article.content);
                }
            } else if (etContent.getVisibility() == View.VISIBLE) {
                Editable editable = etContent.getText();
                Objects.requireNonNull(editable);
                String plainText = editable.toString();
                // Newlines become <br> so line breaks survive as HTML.
                htmlBuilder.append(plainText.replace("\n", "<br>"));
                // For posts where a title is optional and none was given, the title comes from the
                // body. A body over 50 characters gives its first 47 characters, trimmed and
                // joined with "..." through UrlBuilder.build; a shorter one is used whole,
                // trimmed. Example: a 120-character body uses characters 0 to 46.
                if (activity.mode == 5 || activity.mode == 6 ||
                        (activity.selectedGroup != null && "WLOG".equals(activity.selectedGroup.boardType))) {
                    if (subject.isEmpty()) {
                        if (plainText.length() > 50) {
                            subject = plainText.substring(0, 47).trim();
                            subject = UrlBuilder.build(subject, "...");
                        } else {
                            subject = plainText.trim();
                        }
                    }
                }
            } else {
                // List state: walks the items in order, reading text from the matching list row
                // and writing images inline. childIndex follows the row being read and advances
                // for every handled item.
                NhWithApp appInstance = NhWithApp.instance;
                HeightResizeListView composeListView = activity.findViewById(R.id.list_message);
                ArrayList items = activity.writeItems;
                int itemCount = items.size();
                int childIndex = 0;
                int imgIndex = 0;

                for (int i = 0; i < itemCount; ++i) {
                    WriteItem tempItem = (WriteItem) items.get(i);
                    if (tempItem.type == 0) {
                        View item = composeListView.getChildAt(childIndex);
                        if (item == null) {
                            // a missing row view leaves the child index where it is
                            continue;
                        }

                        TextView etMessage = item.findViewById(R.id.ed_message);
                        String msgText = etMessage.getText().toString();
                        htmlBuilder.append(msgText.replace("\n", "<br>"));
                        if (activity.mode == 5 || activity.mode == 6 ||
                                (activity.selectedGroup != null && activity.selectedGroup.boardType != null
                                        && activity.selectedGroup.boardType.equals("WLOG"))) {
                            // The subject is taken from the first text item that makes it
                            // non-empty; an empty first row leaves it empty for the next row.
                            if (subject.isEmpty()) {
                                if (msgText.length() > 50) {
                                    subject = msgText.substring(0, 47).trim();
                                    subject = UrlBuilder.build(subject, "...");
                                } else {
                                    subject = msgText.trim();
                                }
                            }
                        }
                    } else if (tempItem.type == 1) {
                        // A new bitmap is sent as an inline JPEG data URI at quality 80.
                        if (tempItem.bmp != null) {
                            String encodedImage = NhWithApp.encodeBitmapToBase64(tempItem.bmp, 80);
                            // If encoding fails, the whole body is discarded and the toast names
                            // the image by its 1-based position; the third image gives 3. The
                            // empty body then fails the content check below in every mode but 4.
                            if (encodedImage == null) {
                                htmlBuilder.delete(0, htmlBuilder.length());
                                ++imgIndex;
                                NhWithApp.showAppToast(String.format(activity.getString(R.string.image_attach_fail), imgIndex));
                                break;
                            }

                            htmlBuilder.append("<img src=\"data:image/jpeg;base64,");
                            htmlBuilder.append(encodedImage);
                            htmlBuilder.append("\" style=\"border:0px solid black; height:auto; width:auto; max-width:100%\" vspace=\"0\" />");
                        } else if (tempItem.data == null) {
                            if (tempItem.uriGif != null) {
                                String encodedImage = appInstance.readUriAsBase64(tempItem.uriGif);
                                if (encodedImage != null) {
                                    htmlBuilder.append("<img src=\"data:image/gif;base64,");
                                    htmlBuilder.append(encodedImage);
                                    htmlBuilder.append("\" style=\"border:0px solid black; height:auto; width:auto; max-width:100%\" vspace=\"0\" />");
                                }
                            }
                        } else {
                            // Existing image tag kept by splitHtmlContents, sent unchanged.
                            htmlBuilder.append(tempItem.data);
                        }

                        ++imgIndex;
                    } else if (tempItem.type == 2) {
                        // Type 2 items hold markup that is appended verbatim.
                        htmlBuilder.append(tempItem.data);
                    }

                    ++childIndex;
                }
            }
        } else {
            htmlBuilder.append(activity.articleContents.article.content);
            if (activity.articleContents.article.thumbnailUrl == null) {
                activity.extractThumbnailUrl(activity.articleContents.article.content);
            }
        }

        // Polls need at least one option and a deadline; a zero year or zero hour counts as a
        // deadline that was never set.
        if (activity.mode == 2 || activity.isPoll) {
            if (activity.pollItems.isEmpty()) {
                NhWithApp.showToast(activity.getString(R.string.poll_item_count_min_limit));
                htmlBuilder.delete(0, htmlBuilder.length());
                activity.isSubmitting = false;
                return;
            }

            if (activity.endYear == 0 || activity.endHour == 0) {
                NhWithApp.showAppToast(activity.getString(R.string.poll_choice_last_date_hint));
                htmlBuilder.delete(0, htmlBuilder.length());
                activity.isSubmitting = false;
                return;
            }
        }

        // Every mode but 4 needs some body content.
        if (activity.mode != 4 && htmlBuilder.length() == 0) {
            NhWithApp.showAppToast(activity.getString(R.string.msg_edit_hint));
            activity.isSubmitting = false;
            return;
        }

        activity.showOverlay();
        // Modes with an optional title fall back to a fixed Korean placeholder title when the
        // title is still empty.
        if (activity.mode == 5 || activity.mode == 6 || activity.mode == 7 ||
                (activity.selectedGroup != null && activity.selectedGroup.boardType != null &&
                        activity.selectedGroup.boardType.equals("WLOG"))) {
            if (subject.isEmpty()) {
                subject = "제목없음";
            }
        }

        // Share request. The body is limited to 10 units of 1,048,576 characters; for example,
        // 11,534,336 characters is 11 units and is refused.
        if (activity.mode == 4) {
            JSONObject jsonObject = new JSONObject();
            if (htmlBuilder.length() / 1048576.0F > 10.0F) {
                activity.hideOverlay();
                NhWithApp.showAppToast(activity.getString(R.string.contents_files_excess));
                activity.isSubmitting = false;
            } else {
                Switch pushAll = activity.findViewById(R.id.switch_push_reply);
                Switch push = activity.findViewById(R.id.switch_push);

                try {
                    jsonObject.put("userId", NhWithApp.userId);
                    jsonObject.put("deviceId", NhWithApp.deviceId);
                    jsonObject.put("token", NhWithApp.instance.getStringSetting("token"));
                    jsonObject.put("articleId", activity.articleContents.article.articleId);
                    jsonObject.put("boardId", activity.articleContents.article.boardId);
                    jsonObject.put(activity.getString(R.string.board_item_title), subject);
                    jsonObject.put(activity.getString(R.string.board_wake_up_push), true);
                    jsonObject.put(activity.getString(R.string.board_use_push), push.isChecked());
                    jsonObject.put(activity.getString(R.string.board_use_push_reply), pushAll.isChecked());
                    // Shares send only LIKE from evalMode. A WLOG group forces push on and LIKE
                    // whatever the switches show.
                    if (activity.evalMode == 1) {
                        jsonObject.put("evalType", "LIKE");
                    }

                    if (activity.selectedGroup != null && activity.selectedGroup.boardType != null &&
                            activity.selectedGroup.boardType.equals("WLOG")) {
                        jsonObject.put(activity.getString(R.string.board_use_push), true);
                        jsonObject.put("evalType", "LIKE");
                    }

                    jsonObject.put(activity.getString(R.string.board_content), htmlBuilder.toString());
                } catch (JSONException e) {
                    activity.hideOverlay();
                    NhWithApp.showToast(activity.getString(R.string.error_device_info));
                    activity.isSubmitting = false;
                    e.printStackTrace();
                    htmlBuilder.delete(0, htmlBuilder.length());
                    return;
                }

                // Method 1 is a POST to the share API; callbacks 6 and 7 receive the outcome. The
                // write tag lets onStop cancel the request.
                JsonRequest request = new JsonRequest(1, UrlBuilder.build(NhWithApp.apiBaseUrl, activity.getString(R.string.api_sns_share)), jsonObject, new PostWriteCallback(activity, 6), new PostWriteCallback(activity, 7));
                request.setRetryPolicy(NhWithApp.retryPolicy);
                request.setTag(activity.getString(R.string.tag_board_write));
                NhWithApp.requestQueue.add(request);
            }
        } else {
            // Base64 bodies and files can be large, so running out of memory is caught and
            // reported with a toast instead of ending the app.
            try {
                activity.postArticleRequest(subject, htmlBuilder);
            } catch (OutOfMemoryError e) {
                activity.hideOverlay();
                NhWithApp.showAppToast(activity.getString(R.string.board_out_of_memory));
                activity.isSubmitting = false;
                e.printStackTrace();
            }
        }

        htmlBuilder.delete(0, htmlBuilder.length());
    }

    /**
     * Builds the post JSON around a body that is already assembled and queues it to the post API.
     * WLOG groups send no files, poll data or end date. Otherwise new attachments are
     * Base64-encoded and the size limit is checked. Poll fields are added for mode 2 or an edited
     * poll. Failures after the recipient check hide the overlay, clear isSubmitting and show a
     * toast.
     */
    public final void postArticleRequest(String subject, StringBuilder content) {
        // Modes 9 and 10 stop without a toast when no recipient is known.
        if (this.mode == 9) {
            if (this.receiver == null || this.receiver.userId == null) {
                this.hideOverlay();
                return;
            }
        } else if (this.mode == 10 && this.recipientId == null) {
            this.hideOverlay();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        long closeDttm;
        long endTime;
        JSONArray files;
        JSONArray options;
        if (this.selectedGroup != null && this.selectedGroup.boardType != null &&
                this.selectedGroup.boardType.equals("WLOG")) {
            closeDttm = 0L;
            endTime = 0L;
            files = null;
            options = null;
        } else {
            files = new JSONArray();
            // Modes 3 and 7 send no files.
            if (this.mode != 3 && this.mode != 7) {
                if (this.articleContents.files != null && !this.articleContents.files.isEmpty()) {
                    String failedName;
                    // The labelled block lets the loop exit with the name of the file that failed
                    // to encode. After the block, null means every file was added and an empty
                    // name means a JSON error.
                    encodeFiles:
                    {
                        try {
                            for (AttachFile item : this.articleContents.files) {
                                JSONObject attachFile = new JSONObject();
                                attachFile.put("articleId", item.articleId);
                                attachFile.put(this.getString(R.string.board_attach_file_name), item.fileName);
                                attachFile.put(this.getString(R.string.board_attach_file_type), item.fileType);
                                attachFile.put(this.getString(R.string.board_attach_file_size), item.fileSize);
                                // Only new attachments carry content; existing ones are sent by
                                // name, type and size alone.
                                if (item.bNewAttach) {
                                    String encoded = NhWithApp.encodeFileToBase64(item.fContent);
                                    if (encoded == null) {
                                        failedName = item.fileName;
                                        break encodeFiles;
                                    }

                                    attachFile.put(this.getString(R.string.board_attach_file_content), encoded);
                                }

                                files.put(attachFile);
                            }

                            failedName = null;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            failedName = "";
                        }
                    }

                    if (failedName != null) {
                        NhWithApp.showToast(String.format(this.getString(R.string.format_file_attach_fail),
                                failedName));

                        // JSONArray offers no clear method, so entries are removed one at a time
                        // from the front.
                        while (files.length() != 0) {
                            files.remove(0);
                        }

                        this.hideOverlay();
                        this.isSubmitting = false;
                        return;
                    }
                }
            }

            // Limit check: body length plus the number of file entries, in units of 1,048,576; a
            // result above 10 refuses the post. Example: an 11,000,000-character body gives about
            // 10.49 and fails whatever the file count.
            if ((content.length() + files.length()) / 1048576.0F > 10.0F) {
                while (files.length() != 0) {
                    files.remove(0);
                }

                this.hideOverlay();
                NhWithApp.showAppToast(this.getString(R.string.contents_files_excess));
                this.isSubmitting = false;
                return;
            }

            // An end date counts only when its label is shown and no longer shows the default
            // text. Seconds are set to 59, so the post stays up through the chosen minute.
            TextView tvDday = this.findViewById(R.id.tv_end_day);
            if (tvDday.getVisibility() == View.VISIBLE
                    && !tvDday.getText().toString().equals(this.getString(R.string.article_end_date))) {
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.set(this.endYear, this.endMonth, this.endDay, this.endHour, this.endMinute, 59);
                closeDttm = endCalendar.getTimeInMillis();
            } else {
                closeDttm = 0L;
            }

            // Poll data is built for mode 2 or when an existing poll is being edited.
            if (this.mode != 2 && !this.isPoll) {
                endTime = 0L;
                options = null;
            } else {
                TextView tvPoll = this.findViewById(R.id.tv_d_day);
                String chooseDate = tvPoll.getText().toString();
                String chooseMessage = this.getString(R.string.poll_choice_last_date);
                // Same rule for the poll deadline, read from the poll date label instead.
                if (!chooseDate.equals(chooseMessage)) {
                    Calendar chooseCalendar = Calendar.getInstance();
                    chooseCalendar.set(this.endYear, this.endMonth, this.endDay, this.endHour, this.endMinute, 59);
                    endTime = chooseCalendar.getTimeInMillis();
                } else {
                    endTime = 0L;
                }

                options = new JSONArray();

                try {
                    // Each option is sent with its id and value; a JSON error keeps the options
                    // added so far.
                    for (Object item : this.pollItems) {
                        PollItem pollItem = (PollItem) item;
                        JSONObject itemObject = new JSONObject();
                        itemObject.put(this.getString(R.string.board_poll_item_id), pollItem.itemId);
                        itemObject.put(this.getString(R.string.board_poll_item_value), pollItem.itemValue);
                        options.put(itemObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            jsonObject.put("userId", NhWithApp.userId);
            jsonObject.put("deviceId", NhWithApp.deviceId);
            jsonObject.put("token", NhWithApp.instance.getStringSetting("token"));
            jsonObject.put("articleId", this.articleContents.article.articleId);
            jsonObject.put("boardId", this.articleContents.article.boardId);
            jsonObject.put(this.getString(R.string.board_item_title), subject);
            // Recipient modes always send no pinning, no push and LIKE evaluation.
            if (this.mode == 9) {
                jsonObject.put(this.getString(R.string.board_pinned), false);
                jsonObject.put(this.getString(R.string.board_use_push_reply), false);
                jsonObject.put(this.getString(R.string.board_use_push), false);
                jsonObject.put("evalType", "LIKE");
                if (this.receiver != null) {
                    jsonObject.put("recipientId", this.receiver.userId);
                }
            } else if (this.mode == 10) {
                jsonObject.put(this.getString(R.string.board_pinned), false);
                jsonObject.put(this.getString(R.string.board_use_push_reply), false);
                jsonObject.put(this.getString(R.string.board_use_push), false);
                jsonObject.put("evalType", "LIKE");
                jsonObject.put("recipientId", this.recipientId);
            } else {
                // Mode 11 never pins; other modes read the pin switch.
                if (this.mode == 11) {
                    jsonObject.put(this.getString(R.string.board_pinned), false);
                } else {
                    Switch pinSwitch = this.findViewById(R.id.switch_top_fix);
                    jsonObject.put(this.getString(R.string.board_pinned), pinSwitch.isChecked());
                }

                Switch etReply = this.findViewById(R.id.switch_push_reply);
                jsonObject.put(this.getString(R.string.board_use_push_reply), etReply.isChecked());
                if (files != null && files.length() > 0) {
                    jsonObject.put(this.getString(R.string.board_files), files);
                }

                if (this.receiver != null && this.receiver.userId != null) {
                    jsonObject.put("recipientId", this.receiver.userId);
                }

                // WLOG groups always push and use LIKE. Other boards follow the push switch and
                // evalMode, where 0 sends no evalType.
                if (this.selectedGroup != null && "WLOG".equals(this.selectedGroup.boardType)) {
                    jsonObject.put(this.getString(R.string.board_use_push), true);
                    jsonObject.put("evalType", "LIKE");
                } else {
                    Switch push = this.findViewById(R.id.switch_push);
                    jsonObject.put(this.getString(R.string.board_use_push), push.isChecked());
                    if (this.evalMode == 1) {
                        jsonObject.put("evalType", "LIKE");
                    } else if (this.evalMode == 2) {
                        jsonObject.put("evalType", "VOTE");
                    }
                }
            }

            jsonObject.put(this.getString(R.string.board_wake_up_push), true);
            jsonObject.put(this.getString(R.string.board_content), content.toString());
            // Putting a null value makes JSONObject.put remove the key, so without an end date the
            // field is absent from the request.
            if (closeDttm > 0L) {
                jsonObject.put(this.getString(R.string.board_end_dttm), closeDttm);
            } else {
                jsonObject.put(this.getString(R.string.board_end_dttm), null);
            }

            // Later puts overwrite earlier ones. Modes 5 and 6 force push and LIKE, and a poll
            // replaces push and evalType with the poll push switch and POLL.
            if (this.mode != 2 && !this.isPoll) {
                if (this.mode != 5 && this.mode != 6) {
                    // Mode 7 passes on the thumbnail and link-preview fields stored on the
                    // article.
                    if (this.mode == 7) {
                        if (this.articleContents.article.thumbnailUrl != null) {
                            jsonObject.put(this.getString(R.string.key_thumbnail_url),
                                    this.articleContents.article.thumbnailUrl);
                        }

                        if (this.articleContents.article.ogUrl != null) {
                            jsonObject.put(this.getString(R.string.board_og_url), this.articleContents.article.ogUrl);
                        }

                        if (this.articleContents.article.ogTitle != null) {
                            jsonObject.put(this.getString(R.string.board_og_title),
                                    this.articleContents.article.ogTitle);
                        }

                        if (this.articleContents.article.ogImage != null) {
                            jsonObject.put(this.getString(R.string.board_og_image),
                                    this.articleContents.article.ogImage);
                        }

                        if (this.articleContents.article.ogDescription != null) {
                            jsonObject.put(this.getString(R.string.board_og_des),
                                    this.articleContents.article.ogDescription);
                        }
                    } else if (this.mode == 8) {
                        if (this.articleContents.article.thumbnailUrl != null) {
                            jsonObject.put(this.getString(R.string.key_thumbnail_url),
                                    this.articleContents.article.thumbnailUrl);
                        }
                    } else if (this.hasVideoAttached || this.hasVideoLink) {
                        if (this.articleContents.article.thumbnailUrl != null) {
                            jsonObject.put(this.getString(R.string.key_thumbnail_url),
                                    this.articleContents.article.thumbnailUrl);
                        }
                    }
                } else {
                    jsonObject.put(this.getString(R.string.board_use_push), true);
                    jsonObject.put("evalType", "LIKE");
                }
            } else {
                Switch push = this.findViewById(R.id.switch_push_poll);
                jsonObject.put(this.getString(R.string.board_use_push), push.isChecked());
                jsonObject.put("evalType", "POLL");
                jsonObject.put(this.getString(R.string.board_poll_started), true);
                Switch result = this.findViewById(R.id.switch_result_open);
                jsonObject.put(this.getString(R.string.board_poll_open_result), result.isChecked());
                Switch chamyeo = this.findViewById(R.id.switch_chamyeo_open);
                jsonObject.put(this.getString(R.string.board_poll_chamyeo_open), chamyeo.isChecked());
                jsonObject.put(this.getString(R.string.board_poll_end_time), endTime);
                if (options != null) {
                    jsonObject.put(this.getString(R.string.board_poll_items), options);
                }
            }
        } catch (JSONException e) {
            if (files != null) {
                while (files.length() != 0) {
                    files.remove(0);
                }
            }

            this.hideOverlay();
            NhWithApp.showToast(this.getString(R.string.error_device_info));
            this.isSubmitting = false;
            e.printStackTrace();
            return;
        }

        // POST to the post API with callbacks 2 and 3, tagged so that onStop cancels it.
        JsonRequest request = new JsonRequest(1, UrlBuilder.build(NhWithApp.apiBaseUrl, this.getString(R.string.api_post_item)), jsonObject, new PostWriteCallback(this, 2), new PostWriteCallback(this, 3));
        request.setRetryPolicy(NhWithApp.retryPolicy);
        request.setTag(this.getString(R.string.tag_board_write));
        NhWithApp.requestQueue.add(request);
        // After queuing, the file array is emptied for non-WLOG groups, and the poll array as well
        // in mode 2.
        if (this.selectedGroup == null || this.selectedGroup.boardType == null ||
                !this.selectedGroup.boardType.equals("WLOG")) {
            if (files != null) {
                while (files.length() != 0) {
                    files.remove(0);
                }
            }

            if (this.mode == 2 && options != null) {
                while (options.length() != 0) {
                    options.remove(0);
                }
            }
        }
    }

    /**
     * Fetches the article to edit with a GET request. The query carries the user, device, token,
     * article id and an edit flag, and format_url_param formats it with the API base URL and path.
     * Callbacks 0 and 1 receive the result.
     */
    public static void requestEditArticle(PostWriteActivity activity) {
        RequestParams params = new RequestParams();
        params.put("userId", NhWithApp.userId);
        params.put("deviceId", NhWithApp.deviceId);
        NhWithApp app = NhWithApp.instance;
        String token = app.getStringSetting("token");
        params.put("token", token);
        params.put("articleId", activity.articleId);
        String value = activity.getString(R.string.board_edit_mode);
        params.put(value, Boolean.TRUE);
        String baseUrl = activity.getString(R.string.format_url_param);
        value = activity.getString(R.string.api_post_item);
        // format_url_param takes the base URL, the API path and the parameters, in that order.
        String finalUrl = String.format(baseUrl, NhWithApp.apiBaseUrl, value, params);
        JsonRequest request = new JsonRequest(0, finalUrl, null, new PostWriteCallback(activity, 0), new PostWriteCallback(activity, 1));
        request.setRetryPolicy(NhWithApp.retryPolicy);
        request.setTag(activity.getString(R.string.tag_board_write));
        NhWithApp.requestQueue.add(request);
    }

    /**
     * Runs step 22 half a second later on the overlay's handler.
     */
    public static void endUpload(PostWriteActivity activity) {
        activity.overlay.postDelayed(new PostWriteAction(activity, 22), 500L);
    }

    /**
     * Requests the board list of a group. Nothing is sent unless the group, the type list and the
     * name list are all given. The ActivityRef passed with the request carries the activity, the
     * group and both lists; PostWriteCallback 8 is the other listener.
     */
    public static void requestBoardTypes(PostWriteActivity activity, GroupIdentity groupIdentity,
                                         BoardTypeList typeList, ArrayList names) {
        if (groupIdentity != null && typeList != null && names != null) {
            NhWithApp app = NhWithApp.instance;
            RequestParams params = new RequestParams();
            params.put("userId", NhWithApp.userId);
            params.put("deviceId", NhWithApp.deviceId);
            String token = app.getStringSetting("token");
            params.put("token", token);
            // The group id is URL-encoded because it goes into the query string.
            params.put("groupId", NhWithApp.urlEncode(groupIdentity.groupId));
            String baseUrl = activity.getString(R.string.format_url_param);
            String apiUrl = activity.getString(R.string.api_post_type_list);
            String finalUrl = String.format(baseUrl, NhWithApp.apiBaseUrl, apiUrl, params);
            ActivityRef activityRef = new ActivityRef();
            activityRef.activity = activity;
            activityRef.group = groupIdentity;
            activityRef.list = names;
            activityRef.typeList = typeList;
            JsonRequest request = new JsonRequest(0, finalUrl, null, activityRef, new PostWriteCallback(activity, 8));
            request.setRetryPolicy(NhWithApp.retryPolicy);
            request.setTag(activity.getString(R.string.tag_board_write));
            NhWithApp.requestQueue.add(request);
        }
    }

    /**
     * Reports an openArticle_M result to the page in the content web view by calling its
     * JavaScript setInfo with URL-encoded JSON. Encoding turns quotes into percent escapes, so the
     * JSON cannot end the single-quoted argument early. A null message is sent as an empty string.
     */
    public static void sendOpenResult(PostWriteActivity activity, boolean success, String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "openArticle_M");
            jsonObject.put("articleId", activity.articleId);
            jsonObject.put("success", success ? "true" : "false");
            jsonObject.put("message", message == null ? "" : message);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }

        if (jsonObject != null) {
            String encoded;
            try {
                encoded = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 support is required on every Java platform, so this fallback to raw JSON
                // is not expected to run.
                encoded = jsonObject.toString();
                e.printStackTrace();
            }

            WebView contentView = activity.findViewById(R.id.wv_contents);
            contentView.loadUrl("javascript:setInfo('" + encoded + "')");
        }
    }

    /**
     * Tells the caller the post is done, then always finishes. Modes 1, 4 and 6 broadcast
     * board.edit inside this package with a PostItem summary as JSON. Mode 10 broadcasts
     * board.edit with no data. All other modes return RESULT_OK (-1) carrying resultArticleId.
     */
    public static void sendEditResultAndFinish(PostWriteActivity activity) {
        int currentMode = activity.mode;
        if (currentMode != 1 && currentMode != 6 && currentMode != 4) {
            if (currentMode == 10) {
                Intent intent = new Intent("board.edit");
                intent.setPackage(activity.getPackageName());
                activity.sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.putExtra("articleId", activity.resultArticleId);
                activity.setResult(-1, intent);
            }
        } else {
            // Without article contents no summary can be built, so the screen finishes without
            // broadcasting.
            if (activity.articleContents == null) {
                activity.finish();
                return;
            }

            Intent intent = new Intent("board.edit");
            intent.setPackage(activity.getPackageName());
            PostItem item = new PostItem();
            BoardArticleContents contents = activity.articleContents;
            BoardArticle article = contents.article;
            item.userId = article.userId;
            item.boardId = article.boardId;
            item.articleId = article.articleId;
            ArrayList<ArticleComment> replies = contents.replies;
            if (replies != null) {
                item.replyCnt = replies.size();
            }

            item.likeCnt = activity.articleContents.article.likeCnt;
            item.evaluated = activity.articleContents.article.evaluated;
            // Mode 6 sends an empty title and leaves evalType and pinned at their defaults.
            if (activity.mode == 6) {
                item.title = "";
            } else {
                EditText etTitle = activity.findViewById(R.id.et_title);
                item.title = JsonMapperProvider.getTrimmedText(etTitle);
                // isPoll takes priority. Otherwise evalMode 1 maps to LIKE and 2 to VOTE, and 0
                // leaves evalType unset.
                if (activity.isPoll) {
                    item.evalType = "POLL";
                } else if (activity.evalMode == 1) {
                    item.evalType = "LIKE";
                } else if (activity.evalMode == 2) {
                    item.evalType = "VOTE";
                }

                Switch topFix = activity.findViewById(R.id.switch_top_fix);
                item.pinned = topFix.isChecked();
            }

            intent.putExtra(activity.getString(R.string.key_item_post), new Gson().toJson(item));
            activity.sendBroadcast(intent);
        }

        activity.finish();
    }

    /**
     * Records where addImageItem should put the next image. In list state it takes the first text
     * row whose cursor is past position 0 and sets insertAfterIndex just after that row; if no row
     * qualifies, cursorItemIndex and insertAfterIndex stay -1 and the image is appended. In editor
     * state, insertAfterIndex 0 marks a split and -1 an append.
     */
    public static void updateCursorPosition(PostWriteActivity activity) {
        InputEditText etContent = activity.findViewById(R.id.ed_message);
        if (etContent.getVisibility() != View.VISIBLE) {
            activity.cursorItemIndex = -1;
            activity.cursorPosition = -1;
            activity.insertAfterIndex = -1;
            HeightResizeListView listView = activity.findViewById(R.id.list_message);
            ArrayList items = activity.writeItems;
            int size = items.size();
            for (int i = 0; i < size; ++i) {
                WriteItem item = (WriteItem) items.get(i);
                if (item.type == 0) {
                    View childAt = listView.getChildAt(i);
                    if (childAt != null) {
                        EditText edit = childAt.findViewById(R.id.ed_message);
                        activity.cursorPosition = edit.getSelectionStart();
                        // A cursor at the very start of a row is skipped, so an image cannot be
                        // inserted before a row's first character.
                        if (activity.cursorPosition > 0) {
                            activity.cursorItemIndex = i;
                            break;
                        }
                    }
                }
            }

            if (activity.cursorItemIndex != -1) {
                activity.insertAfterIndex = activity.cursorItemIndex + 1;
            }
            return;
        }

        activity.insertAfterIndex = 0;
        activity.cursorItemIndex = -1;
        activity.cursorPosition = etContent.getSelectionStart();
        // A cursor at 0, or no selection (-1), means the image is appended.
        if (activity.cursorPosition < 1) {
            activity.insertAfterIndex = -1;
        }
    }

    /**
     * With two or more boards, puts a placeholder with id none at index 0 of both the name list
     * and the board list, keeping them aligned. getValidatedTitle refuses none, so the user must
     * pick a real board. Example: boards A and B become placeholder, A, B, while a single board
     * stays the only entry and is selected by default.
     */
    public final void addDefaultBoardOption() {
        int size = this.boardNames.size();
        if (size >= 2) {
            BoardItem tmp = new BoardItem();
            tmp.boardId = "none";
            tmp.boardName = this.getString(R.string.group_board_choice);
            this.boardNames.add(0, tmp.boardName);
            this.boardTypeList.listBoard.add(0, tmp);
        }
    }

    /**
     * Empties the board list, shows a single none label and clears the article's board id, so
     * getValidatedTitle reports that no board is set. onItemSelected ignores the board spinner
     * while the board list is empty, so the label cannot be chosen as a board.
     */
    public final void clearBoardSelection() {
        if (this.boardTypeList != null && this.boardTypeList.listBoard != null) {
            this.boardTypeList.listBoard.clear();
            this.boardNames.clear();
            this.boardNames.add(this.getString(R.string.board_option_none));
            this.articleContents.article.boardId = null;
            this.populateBoardSpinner(null);
        }
    }

    /**
     * Puts the title in the title field with the cursor at its end and renders the content as HTML
     * in the web view, with images scaled to the width and long links wrapped. Text matching
     * tag_nh_video is replaced by iframe before loading. The content must not be null.
     */
    public static void loadContentsView(PostWriteActivity activity) {
        EditText etTitle = activity.findViewById(R.id.et_title);
        String title = activity.articleContents.article.title;
        if (title == null) {
            etTitle.setText("");
        } else {
            etTitle.setText(title);
            etTitle.setSelection(activity.articleContents.article.title.length());
        }

        StringBuilder html = HtmlBuilder.newBuilder("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /><style>img{max-width:100%; height:auto !important;width:auto !important;};</style><style>a{word-wrap:break-word;}</style></head><body style='margin:10px;'><p style='word-spacing:2px;line-height:140%'>");
        if (activity.articleContents.article.content.contains(activity.getString(R.string.tag_nh_video))) {
            String frameOfVideo = activity.articleContents.article.content;
            frameOfVideo = frameOfVideo.replace(activity.getString(R.string.tag_nh_video), "iframe");
            html.append(frameOfVideo);
        } else {
            html.append(activity.articleContents.article.content);
        }

        html.append(" </p><br></body></html>");
        WebView contentView = activity.findViewById(R.id.wv_contents);
        // A null base URL loads the page as data; UTF-8 is given both in the MIME type and as the
        // encoding.
        contentView.loadDataWithBaseURL(null, html.toString(), "text/html; charset=utf-8", "UTF-8", null);
        html.delete(0, html.length());
    }

    /**
     * Writes the shared deadline into the poll date label as coloured HTML: in Korean when the app
     * language is ko, in English otherwise. endMonth is zero-based, so 1 is added and endMonth 0
     * prints as 01. Once the label text differs from the default, postArticleRequest treats the
     * deadline as chosen.
     */
    public final void updateDDayLabel() {
        String message;
        if ("ko".equals(NhWithApp.language)) {
            message = String.format(Locale.getDefault(), "<font color='#FFF82E'>%04d-%02d-%02d</font> <font color='#FFFFFF'>%02d시 %02d분에</font> <font color='#FFF82E'>마감</font><font color='#FFFFFF'> 됩니다.</font>",
                    this.endYear, this.endMonth + 1, this.endDay, this.endHour, this.endMinute);
        } else {
            message = String.format(Locale.getDefault(), "<font color='#FFFFFF'>It will</font> <font color='#FFF82E'>close at</font> <font color='#FFF82E'>%04d-%02d-%02d</font> <font color='#FFFFFF'>%02d:%02d.</font>",
                    this.endYear, this.endMonth + 1, this.endDay, this.endHour, this.endMinute);
        }

        TextView tvDday = this.findViewById(R.id.tv_d_day);
        if (Build.VERSION.SDK_INT < 24) {
            tvDday.setText(Html.fromHtml(message));
        } else {
            tvDday.setText(HtmlText.fromHtml(message));
        }

        tvDday.setBackgroundResource(R.drawable.message_date_bg_choice);
    }

    /**
     * Same as updateDDayLabel, but for the post end-date label and with a different Korean
     * wording. Once the text differs from the default, postArticleRequest sends closeDttm.
     */
    public final void updateEndDayLabel() {
        String message;
        if ("ko".equals(NhWithApp.language)) {
            message = String.format(Locale.getDefault(), "<font color='#FFF82E'>%04d-%02d-%02d</font> <font color='#FFFFFF'>%02d시 %02d분에</font> <font color='#FFF82E'>게시종료</font><font color='#FFFFFF'> 됩니다.</font>",
                    this.endYear, this.endMonth + 1, this.endDay, this.endHour, this.endMinute);
        } else {
            message = String.format(Locale.getDefault(), "<font color='#FFFFFF'>It will</font> <font color='#FFF82E'>close at</font> <font color='#FFF82E'>%04d-%02d-%02d</font> <font color='#FFFFFF'>%02d:%02d.</font>",
                    this.endYear, this.endMonth + 1, this.endDay, this.endHour, this.endMinute);
        }

        TextView tvDday = this.findViewById(R.id.tv_end_day);
        if (Build.VERSION.SDK_INT < 24) {
            tvDday.setText(Html.fromHtml(message));
        } else {
            tvDday.setText(HtmlText.fromHtml(message));
        }

        tvDday.setBackgroundResource(R.drawable.message_date_bg_choice);
    }

    /**
     * Keeps the result-open switch and its description in step. Turning it off hides the
     * participation option and unchecks it; through onCheckedChanged this also resets that
     * option's description, so participation cannot stay on while results are hidden.
     */
    public final void setResultOpen(boolean isChecked) {
        Switch result = this.findViewById(R.id.switch_result_open);
        result.setChecked(isChecked);
        TextView txtView;
        if (isChecked) {
            View chamyeo = this.findViewById(R.id.layout_chamyeo_open);
            chamyeo.setVisibility(View.VISIBLE);
            txtView = this.findViewById(R.id.tv_result_open);
            txtView.setText(this.getString(R.string.poll_result_open_des));
        } else {
            View chamyeo = this.findViewById(R.id.layout_chamyeo_open);
            chamyeo.setVisibility(View.GONE);
            txtView = this.findViewById(R.id.tv_result_open);
            txtView.setText(this.getString(R.string.poll_result_not_open_des));
            Switch chamyeoSwitch = this.findViewById(R.id.switch_chamyeo_open);
            chamyeoSwitch.setChecked(false);
        }

    }

    /**
     * Sets the participation-open switch and the description text that matches it.
     */
    public final void updateChamyeoOpenState(boolean isChecked) {
        Switch chamyeo = this.findViewById(R.id.switch_chamyeo_open);
        chamyeo.setChecked(isChecked);
        TextView txtView = this.findViewById(R.id.tv_chamyeo_open);
        if (isChecked) {
            txtView.setText(this.getString(R.string.poll_chamyeo_open_des));
        } else {
            txtView.setText(this.getString(R.string.poll_chamyeo_not_open_des));
        }

    }

    /**
     * Wires the three evaluation boxes, the push switch and the end-date label for a normal post.
     * The none box starts checked and push starts off.
     */
    public final void setupNormalOptions() {
        View dislikeView = this.findViewById(R.id.cb_option_none);
        dislikeView.setOnClickListener(this);
        dislikeView.setOnTouchListener(this);
        CheckBox dislikeOpt = (CheckBox)dislikeView;
        dislikeOpt.setChecked(true);
        View likeView = this.findViewById(R.id.cb_option_like);
        likeView.setOnClickListener(this);
        likeView.setOnTouchListener(this);
        View voteView = this.findViewById(R.id.cb_option_vote);
        voteView.setOnClickListener(this);
        voteView.setOnTouchListener(this);
        Switch push = this.findViewById(R.id.switch_push);
        push.setOnCheckedChangeListener(this);
        push.setChecked(false);
        push.setOnTouchListener(this);
        View closeDDayView = this.findViewById(R.id.tv_end_day);
        closeDDayView.setOnClickListener(this);
        closeDDayView.setOnTouchListener(this);
    }

    /**
     * Swaps the normal options for the poll panel, wires its controls and starts an empty option
     * list, which submitArticle requires to be non-empty.
     */
    public final void setupPollOptions() {
        View normalLayout = this.findViewById(R.id.layout_opt_normal);
        normalLayout.setVisibility(View.GONE);
        View pollLayout = this.findViewById(R.id.layout_opt_poll);
        pollLayout.setVisibility(View.VISIBLE);
        HeightResizeListView listView = this.findViewById(R.id.list_item);
        listView.setExpanded(true);
        listView.setOnTouchListener(this);
        EditText pollInput = this.findViewById(R.id.et_item);
        pollInput.setSingleLine(true);
        View addPollBtn = this.findViewById(R.id.iv_add_item);
        addPollBtn.setOnClickListener(this);
        addPollBtn.setOnTouchListener(this);
        View editPollBtn = this.findViewById(R.id.iv_edit_item);
        editPollBtn.setOnClickListener(this);
        editPollBtn.setOnTouchListener(this);
        View dDayBtn = this.findViewById(R.id.tv_d_day);
        dDayBtn.setOnClickListener(this);
        dDayBtn.setOnTouchListener(this);
        View endDayBtn = this.findViewById(R.id.tv_end_day);
        endDayBtn.setOnClickListener(this);
        endDayBtn.setOnTouchListener(this);
        Switch resultOpen = this.findViewById(R.id.switch_result_open);
        resultOpen.setOnCheckedChangeListener(this);
        resultOpen.setOnTouchListener(this);
        Switch temacheop = this.findViewById(R.id.switch_chamyeo_open);
        temacheop.setOnCheckedChangeListener(this);
        temacheop.setOnTouchListener(this);
        Switch push = this.findViewById(R.id.switch_push_poll);
        push.setOnCheckedChangeListener(this);
        push.setOnTouchListener(this);
        this.pollItems = new ArrayList();
    }

    /**
     * Wires only the none and like boxes and hides vote. With isSNS it fills the group spinner
     * from the database: WLOGEVENT groups are removed, WLOG names use a special format, and a
     * placeholder with id "0" goes first in both lists so positions match.
     */
    public final void setupGroupOptions(boolean isSNS) {
        View closeDDayView = this.findViewById(R.id.cb_option_none);
        closeDDayView.setOnClickListener(this);
        closeDDayView.setOnTouchListener(this);
        CheckBox dislikeOpt = (CheckBox)closeDDayView;
        dislikeOpt.setChecked(true);
        View likeView = this.findViewById(R.id.cb_option_like);
        likeView.setOnClickListener(this);
        likeView.setOnTouchListener(this);
        View voteOpt = this.findViewById(R.id.cb_option_vote);
        voteOpt.setVisibility(View.GONE);
        Switch push = this.findViewById(R.id.switch_push);
        push.setOnCheckedChangeListener(this);
        push.setChecked(false);
        push.setOnTouchListener(this);
        TextView desView = this.findViewById(R.id.tv_good_des);
        desView.setText(this.getString(R.string.board_good_desc_fwd));
        if (isSNS) {
            if (this.mode == 4) {
                View attachLayout = this.findViewById(R.id.btn_file);
                attachLayout.setVisibility(View.GONE);
            }

            Spinner targetSpinner = this.findViewById(R.id.sp_group);
            targetSpinner.setVisibility(View.VISIBLE);
            targetSpinner.setOnTouchListener(this);
            targetSpinner.setOnItemSelectedListener(this);
            this.groupNames = new ArrayList();
            this.groupIdentities = WithDatabase.getInstance(this).listSelectableGroups();

            int index;
            GroupIdentity item;
            for(index = 0; index < this.groupIdentities.size(); ++index) {
                item = (GroupIdentity)this.groupIdentities.get(index);
                if ("WLOGEVENT".equals(item.boardType)) {
                    // Removing an entry shifts later ones down, so the index steps back to recheck
                    // the same position.
                    this.groupIdentities.remove(index);
                    --index;
                } else if ("WLOG".equals(item.boardType)) {
                    String name = String.format(this.getString(R.string.format_tweet_group_name), item.groupName);
                    this.groupNames.add(name);
                } else {
                    this.groupNames.add(item.groupName);
                }
            }

            // Placeholder group with id "0". Choosing it makes onItemSelected clear the boards,
            // and getValidatedTitle refuses the post in modes 3, 4 and 7.
            item = new GroupIdentity();
            item.groupName = this.getString(R.string.group_choice);
            item.groupId = "0";
            item.boardType = "NONE";
            this.groupIdentities.add(0, item);
            this.groupNames.add(0, item.groupName);
            this.boardTypeList = new BoardTypeList();
            this.boardTypeList.listBoard = new ArrayList();
            ArrayAdapter<String> spinnerAdapter = new StyledArrayAdapter(this
                    , android.R.layout.simple_spinner_item, this.groupNames);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            targetSpinner.setAdapter(spinnerAdapter);
        }

    }

    /**
     * Makes the content web view transparent and applies the user's font size as text zoom. It
     * also turns off the cache and form saving and turns on JavaScript, which sendOpenResult needs
     * to call setInfo.
     */
    public final void setupWebContents() {
        WebView contentView = this.findViewById(R.id.wv_contents);
        contentView.setVisibility(View.VISIBLE);
        contentView.setBackgroundColor(0);
        contentView.setWebViewClient(new MultiModeWebViewClient(this, 13));
        contentView.setOnTouchListener(this);
        WebSettings settings = contentView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        NhWithApp app = NhWithApp.instance;
        String value = this.getString(R.string.board_font_size);
        int userFontSize = app.getIntSettingWithDefault(value);
        settings.setTextZoom(userFontSize);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
    }

    /**
     * Hides the attach, board, title, evaluation, push, divider and attachment views for posts
     * that use none of them.
     */
    public final void hideAllOptions() {
        View fileButton = this.findViewById(R.id.btn_file);
        fileButton.setVisibility(View.GONE);
        View groupLayout = this.findViewById(R.id.layout_type_name);
        groupLayout.setVisibility(View.GONE);
        View titleEdit = this.findViewById(R.id.et_title);
        titleEdit.setVisibility(View.GONE);
        View optLayout = this.findViewById(R.id.layout_good);
        optLayout.setVisibility(View.GONE);
        View pushSetting = this.findViewById(R.id.layout_push_setting);
        pushSetting.setVisibility(View.GONE);
        View lineContent = this.findViewById(R.id.v_line_content);
        lineContent.setVisibility(View.GONE);
        View filesLayout = this.findViewById(R.id.layout_files);
        filesLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard through whichever field has focus, falling back to the title field.
     */
    public final void clearFocusAndHideKeyboard() {
        EditText titleEdit = this.findViewById(R.id.et_title);
        NhWithApp app;
        if (titleEdit.isFocused()) {
            app = NhWithApp.instance;
            app.hideKeyboard(titleEdit);
        } else {
            InputEditText messageEdit = this.findViewById(R.id.ed_message);
            if (messageEdit.isFocused()) {
                app = NhWithApp.instance;
                app.hideKeyboard(messageEdit);
            } else {
                app = NhWithApp.instance;
                app.hideKeyboard(titleEdit);
            }
        }

    }

    /**
     * Returns the title to send, or null after a toast when the post may not be sent. Modes 5 and
     * 6 and WLOG groups accept any title and only shorten it. All other modes require a real board
     * and a non-empty title of at most 50 characters; modes 3, 4 and 7 also require a chosen
     * group.
     */
    public final String getValidatedTitle() {
        String subject;
        if (this.mode != 5 && this.mode != 6 &&
                (this.selectedGroup == null || this.selectedGroup.boardType == null ||
                        !this.selectedGroup.boardType.equals("WLOG"))) {
            if (this.mode == 3 || this.mode == 7 || this.mode == 4) {
                if (this.selectedGroup == null || "0".equals(this.selectedGroup.groupId)) {
                    NhWithApp.showAppToast(this.getString(R.string.group_choice_notice));
                    return null;
                }
            }

            String boardIdentity = this.articleContents.article.boardId;
            if (boardIdentity == null) {
                NhWithApp.showAppToast(this.getString(R.string.group_board_none));
                return null;
            }

            if ("none".equals(boardIdentity)) {
                NhWithApp.showAppToast(this.getString(R.string.group_board_choice_notice));
                return null;
            }

            EditText et_title = this.findViewById(R.id.et_title);
            subject = JsonMapperProvider.getTrimmedText(et_title);
            if (subject.isEmpty()) {
                NhWithApp.showAppToast(this.getString(R.string.msg_title_hint));
                return null;
            }

            if (subject.length() > 50) {
                NhWithApp.showAppToast(this.getString(R.string.title_limit));
                return null;
            }
        } else {
            EditText et_title = this.findViewById(R.id.et_title);
            subject = JsonMapperProvider.getTrimmedText(et_title);
            if (subject.length() > 50) {
                // A title over 50 characters is cut to its first 47 and joined with "..." through
                // UrlBuilder.build.
                subject = subject.substring(0, 47);
                subject = UrlBuilder.build(subject, "...");
            }
        }

        return subject;
    }

    /**
     * Takes the src of the first img tag whose src does not end in nhwithW.png as the article
     * thumbnail. With no such tag the thumbnail is left as it was.
     */
    public final void extractThumbnailUrl(String html) {
        Pattern pattern = Pattern.compile("(<img\\s[^>]*?src\\s*=\\s*['\"]([^'\"]*?)['\"][^>]*?>)", 2);
        Matcher matcher = pattern.matcher(html);

        while(matcher.find()) {
            String src = matcher.group(2);
            if (!src.endsWith("nhwithW.png")) {
                this.articleContents.article.thumbnailUrl = src;
                break;
            }
        }

    }

    /**
     * Remembers the request code for the permission callback and keeps the capture uri that
     * pickMedia returns.
     */
    public final void openMediaSource(int requestCode) {
        this.pendingRequestCode = requestCode;
        NhWithApp app = NhWithApp.instance;
        this.captureUri = app.pickMedia(this, requestCode, false, this);
    }

    /**
     * Rebinds the board spinner to boardNames. It selects targetName if present and the first
     * entry otherwise; a null target leaves the spinner's default selection.
     */
    public final void populateBoardSpinner(String targetName) {
        ArrayAdapter<String> adapter = new StyledArrayAdapter(this, android.R.layout.simple_spinner_item, this.boardNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner boardSpinner = this.findViewById(R.id.sp_board);
        boardSpinner.setAdapter(adapter);
        if (targetName != null) {
            int selected = 0;
            int size = this.boardNames.size();

            for (int index = 0; index < size; ++index) {
                String name = (String) this.boardNames.get(index);
                if (targetName.equals(name)) {
                    selected = index;
                    break;
                }
            }

            boardSpinner.setSelection(selected);
        }

    }

    /**
     * The keyboard is hidden first. Each control then hands its work to a numbered PostWriteAction
     * posted a few milliseconds later on the clicked view.
     */
    @Override
    public void onClick(View v) {
        this.clearFocusAndHideKeyboard();
        int opId = v.getId();
        // Exit waits 100 ms, longer than the 10 ms used by the other controls.
        if (opId == R.id.btn_exit) {
            long delay = 100L;
            v.postDelayed(new PostWriteAction(this, 25), delay);
        } else if (opId == R.id.btn_send) {
            // Ignored while a submit is running.
            if (!this.isSubmitting) {
                long delay = 10L;
                v.postDelayed(new PostWriteAction(this, 26), delay);
            }
        } else if (opId == R.id.btn_file) {
            // Refused once more than 10 files are attached: with exactly 10 the picker still
            // opens, and from 11 on it is refused.
            if (this.articleContents.files.size() > 10) {
                NhWithApp.showAppToast(this.getString(R.string.attach_file_excess));
            } else {
                NhWithApp.showToast(this.getString(R.string.file_available));
                long delay = 10L;
                v.postDelayed(new PostWriteAction(this, 27), delay);
            }
        } else if (opId == R.id.btn_image) {
            long delay = 10L;
            v.postDelayed(new PostWriteAction(this, 0), delay);
        } else if (opId == R.id.btn_camera) {
            long delay = 10L;
            v.postDelayed(new PostWriteAction(this, 1), delay);
        } else if (opId == R.id.cb_option_none) {
            this.optionTouched = true;
            long delay = 10L;
            v.postDelayed(new PostWriteAction(this, 2), delay);
        } else if (opId == R.id.cb_option_like) {
            this.optionTouched = true;
            long delay = 10L;
            v.postDelayed(new PostWriteAction(this, 3), delay);
        } else if (opId == R.id.cb_option_vote) {
            this.optionTouched = true;
            long delay = 10L;
            v.postDelayed(new PostWriteAction(this, 4), delay);
        } else if (opId == R.id.iv_add_item) {
            long delay = 10L;
            v.postDelayed(new PostWriteAction(this, 5), delay);
        } else if (opId == R.id.tv_d_day || opId == R.id.tv_end_day) {
            long delay = 10L;
            v.postDelayed(new PostWriteAction(this, 6), delay);
        } else if (opId == R.id.iv_edit_item) {
            long delay = 10L;
            v.postDelayed(new PostWriteAction(this, 7), delay);
        } else if (opId == R.id.btn_video) {
            // Only one video per post; in mode 1 an existing video link also counts as the video.
            if (this.hasVideoAttached) {
                NhWithApp.showToast(this.getString(R.string.video_file_only_one));
            } else if (this.mode == 1 && this.hasVideoLink) {
                NhWithApp.showToast(this.getString(R.string.video_file_only_one));
            } else {
                long delay = 10L;
                v.postDelayed(new PostWriteAction(this, 8), delay);
            }
        } else if (opId == R.id.tv_receiver_name || opId == R.id.iv_search_receiver) {
            long delay = 10L;
            v.postDelayed(new PostWriteAction(this, 9), delay);
        }

    }

    /**
     * Sets up the screen for the intent's mode. Common buttons and lists are wired first. Each
     * mode then shows or hides its option views and, where it needs server data, shows the overlay
     * and posts a loading step 20 ms later. Selection and video fields are reset at the end.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_board_write);
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        Window window = this.getWindow();
        // On API 35 and later, decor fitting is turned off, and the status bar colour is drawn by
        // a view of the status bar's height added at the top of the decor view.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            int statusBarHeight = 0;
            // The height comes from the platform's status_bar_height dimension; it stays 0 if that
            // resource is not found.
            int topInset = getResources().getIdentifier("status_bar_height","dimen","android");
            if (topInset > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(topInset);
            }
            View statusBar = new View(this);
            statusBar.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
            android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                    statusBarHeight
            );
            params.gravity = android.view.Gravity.TOP;
            ((android.widget.FrameLayout) window.getDecorView()).addView(statusBar, params);
        } else {
            // 구버전(35 미만)은 기존 방식 그대로 유지
            window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
        }

        this.isPoll = false;
        this.mode = 0;
        // The overlay covers the screen while data loads; onTouch consumes every touch on it.
        this.overlay = this.findViewById(R.id.layout_loading_view);
        this.overlay.setOnTouchListener(this);
        ImageView loadView = this.findViewById(R.id.iv_loading);

        try {
            ((GlideRequests)Glide.with(this)).loadLoadingPlaceholder().into(new DrawableImageViewTarget(loadView));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        View closeButton = this.findViewById(R.id.btn_exit);
        closeButton.setOnClickListener(this);
        closeButton.setOnTouchListener(this);
        View sendBtn = this.findViewById(R.id.btn_send);
        sendBtn.setOnClickListener(this);
        sendBtn.setOnTouchListener(this);
        View imgButton = this.findViewById(R.id.btn_image);
        imgButton.setOnClickListener(this);
        imgButton.setOnTouchListener(this);
        imgButton = this.findViewById(R.id.btn_camera);
        imgButton.setOnClickListener(this);
        imgButton.setOnTouchListener(this);
        imgButton = this.findViewById(R.id.btn_file);
        imgButton.setOnClickListener(this);
        imgButton.setOnTouchListener(this);
        imgButton = this.findViewById(R.id.btn_video);
        imgButton.setOnClickListener(this);
        imgButton.setOnTouchListener(this);
        View dDayBtn = this.findViewById(R.id.tv_d_day);
        dDayBtn.setOnClickListener(this);
        dDayBtn.setOnTouchListener(this);
        View endDayBtn = this.findViewById(R.id.tv_end_day);
        endDayBtn.setOnClickListener(this);
        endDayBtn.setOnTouchListener(this);
        EditText et_title = this.findViewById(R.id.et_title);
        et_title.setSingleLine(true);
        InputEditText etContent = this.findViewById(R.id.ed_message);
        etContent.buildDrawingCache(false);
        etContent.setDrawingCacheEnabled(false);
        etContent.setOnPasteListener(this);
        HeightResizeListView listView = this.findViewById(R.id.list_message);
        listView.setExpanded(true);
        listView.setOnTouchListener(this);
        HeightResizeListView list_attach_file = this.findViewById(R.id.list_attach_file);
        list_attach_file.setExpanded(true);
        list_attach_file.setOnTouchListener(this);
        this.imageAddCount = 0;
        this.cursorItemIndex = -1;
        this.cursorPosition = -1;
        this.insertAfterIndex = -1;
        // writeItems starts empty; modes that show a text body add one empty text item and bind
        // the list.
        this.writeItems = new ArrayList();
        Intent intent = this.getIntent();
        this.groupUserId = intent.getStringExtra(this.getString(R.string.key_group_user_id));
        this.hostType = intent.getStringExtra("hostType");
        this.articleId = intent.getStringExtra("articleId");
        this.groupId = intent.getStringExtra("groupId");
        this.boardId = intent.getStringExtra("boardId");
        this.mode = intent.getIntExtra(this.getString(R.string.key_mode), 0);
        View btnFile;
        // An article id means an existing article. Mode 1 loads the group and its boards in step
        // 18 behind the overlay, using an identity with only the id when the database has no
        // record of the group.
        if (this.articleId != null) {
            if (this.mode == 1) {
                this.boardName = intent.getStringExtra(getString(R.string.key_board_name));
                if (this.boardName != null) {
                    TextView tvBoardName = (TextView) this.findViewById(R.id.tv_board_name);
                    tvBoardName.setText(this.boardName);
                }

                this.evalType = intent.getStringExtra("evalType");
                this.selectedGroup = WithDatabase.getInstance(this).getGroupIdentity(this.groupId);
                this.boardNames = new ArrayList();
                this.boardTypeList = new BoardTypeList();
                this.boardTypeList.listBoard = new ArrayList();
                this.showOverlay();
                if (this.selectedGroup == null) {
                    GroupIdentity identity = new GroupIdentity();
                    try {
                        identity.groupId = this.groupId;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    this.selectedGroup = identity;
                }

                this.overlay.postDelayed(new PostWriteAction(this, 18), 20L);
            }

            // For existing articles, the attach button follows the caller's permission flag.
            this.setAttachButtonVisible(intent.getBooleanExtra(this.getString(R.string.key_board_attach_auth), false));
        }

        String stringExtra = null;
        String draftParams = null;
        // Draft modes 11 and 12 read the JSON draft; mode 10 reads the fixed recipient's id and
        // name.
        if (this.mode == 11 || this.mode == 12) {
            draftParams = intent.getStringExtra("writeArticle");
        } else if (this.mode == 10) {
            this.recipientId = intent.getStringExtra("recipientId");
            stringExtra = intent.getStringExtra("recipientName");
        }

        View topFixLayout = this.findViewById(R.id.layout_top_fix);
        Switch topFixSetting = this.findViewById(R.id.switch_top_fix);
        topFixSetting.setOnCheckedChangeListener(this);
        topFixSetting.setOnTouchListener(this);
        Switch push_reply = this.findViewById(R.id.switch_push_reply);
        push_reply.setOnCheckedChangeListener(this);
        push_reply.setChecked(false);
        push_reply.setOnTouchListener(this);
        String userId = NhWithApp.userId;
        // The pin option is shown only when the current user id equals groupUserId, and never in
        // modes 5 and 6.
        if (userId.equals(this.groupUserId) && this.mode != 5
                && this.mode != 6) {
            topFixLayout.setVisibility(View.VISIBLE);
        }

        GroupItem groupItem = WithDatabase.getInstance(this).getGroup(this.groupId);
        View alertARI = this.findViewById(R.id.layout_alert_ari);
        alertARI.setVisibility(View.GONE);
        // The alert notice is shown only for one specific group id.
        if (groupItem != null && "60eea76b-1fa5-4db8-8858-f8e55a83202b".equals(groupItem.groupId)) {
            alertARI.setVisibility(View.VISIBLE);
        }

        // Video upload is offered to ORG members and to USER members with the company flag;
        // otherwise, or with no group record, it is hidden.
        if (groupItem != null) {
            if ((groupItem.memberType.equals("USER") &&
                    groupItem.company)
                    || groupItem.memberType.equals("ORG")) {
                this.findViewById(R.id.btn_video).setVisibility(View.VISIBLE);
            } else {
                this.findViewById(R.id.btn_video).setVisibility(View.GONE);
            }
        } else {
            this.findViewById(R.id.btn_video).setVisibility(View.GONE);
        }

        // Requests the extra plugin settings with the user's credentials; callbacks 9 and 10
        // receive the outcome. No tag is set on this request, unlike the write requests.
        JSONObject jsonObject = new JSONObject();
        extraPlugin:
        {
            try {
                jsonObject.put("userId", NhWithApp.userId);
                jsonObject.put("deviceId", NhWithApp.deviceId);
                jsonObject.put("token", NhWithApp.instance.getStringSetting("token"));
            } catch (JSONException e) {
                NhWithApp.showToast(this.getString(R.string.error_device_info));
                e.printStackTrace();
                break extraPlugin;
            }

            JsonRequest request = new JsonRequest(1, UrlBuilder.build(NhWithApp.apiBaseUrl, this.getString(R.string.api_extra_plugin)), jsonObject, new PostWriteCallback(this, 9), new PostWriteCallback(this, 10));
            request.setRetryPolicy(NhWithApp.retryPolicy);
            NhWithApp.requestQueue.add(request);
        }

        // Edit modes 1 and 6: a poll gets the poll panel; other posts get the normal options (mode
        // 1) or hidden options (mode 6), with the web view set up but hidden. Step 10 then loads
        // the article.
        if (this.mode == 1 || this.mode == 6) {
            if ("POLL".equals(this.evalType)) {
                this.isPoll = true;
                TextView tvTitle = this.findViewById(R.id.tv_title);
                tvTitle.setText(this.getText(R.string.board_poll_edit_title));
                etContent.setHint(this.getString(R.string.poll_content_hint));
                this.setupPollOptions();
            } else {
                View btnFile2;
                if (this.mode == 6) {
                    btnFile2 = this.findViewById(R.id.btn_video);
                    btnFile2.setVisibility(View.GONE);
                    this.hideAllOptions();
                } else {
                    this.setupNormalOptions();
                }

                TextView tvTitle = this.findViewById(R.id.tv_title);
                tvTitle.setText(this.getString(R.string.board_edit_title));
                this.setupWebContents();
                WebView contentView = this.findViewById(R.id.wv_contents);
                contentView.setVisibility(View.GONE);
            }

            btnFile = this.findViewById(R.id.sp_board);
            btnFile.setVisibility(View.VISIBLE);
            // Mode 6 shows the board name as text instead of letting the user change board.
            if (this.mode == 6) {
                TextView tvBoardName = this.findViewById(R.id.tv_board_name);
                tvBoardName.setVisibility(View.VISIBLE);
            } else {
                Spinner boardSpinner = this.findViewById(R.id.sp_board);
                boardSpinner.setOnItemSelectedListener(this);
                boardSpinner.setOnTouchListener(this);
            }

            this.showOverlay();
            this.overlay.postDelayed(new PostWriteAction(this, 10), 20L);
        } else if (this.mode == 10) {
            btnFile = this.findViewById(R.id.btn_file);
            btnFile.setVisibility(View.GONE);
            btnFile = this.findViewById(R.id.btn_video);
            btnFile.setVisibility(View.GONE);
            btnFile = this.findViewById(R.id.layout_type_name);
            btnFile.setVisibility(View.GONE);
            btnFile = this.findViewById(R.id.et_title);
            btnFile.setVisibility(View.GONE);
            topFixLayout.setVisibility(View.GONE);
            btnFile = this.findViewById(R.id.layout_push_reply);
            btnFile.setVisibility(View.GONE);
            btnFile = this.findViewById(R.id.layout_opt_normal);
            btnFile.setVisibility(View.GONE);
            btnFile = this.findViewById(R.id.layout_receiver);
            btnFile.setVisibility(View.VISIBLE);
            btnFile = this.findViewById(R.id.iv_search_receiver);
            btnFile.setVisibility(View.GONE);
            TextView tv = this.findViewById(R.id.tv_receiver_name);
            int color1 = this.getResources().getColor(R.color.g_7a7a7a);
            tv.setTextColor(color1);
            if (stringExtra == null) {
                tv.setText("");
            } else {
                tv.setText(stringExtra);
            }

            this.showOverlay();
            this.overlay.postDelayed(new PostWriteAction(this, 17), 20L);
        } else if (this.mode == 12) {
            this.applyJscallPost(draftParams);
            Spinner boardSpinner = this.findViewById(R.id.sp_board);
            boardSpinner.setVisibility(View.GONE);
            this.showOverlay();
            this.overlay.postDelayed(new PostWriteAction(this, 20), 20L);
        } else {
            this.boardNames = new ArrayList();
            if (this.mode == 0) {
                this.setupNormalOptions();
            } else if (this.mode == 5) {
                this.hideAllOptions();
            } else if (this.mode == 2) {
                TextView tvTitle = this.findViewById(R.id.tv_title);
                tvTitle.setText(this.getText(R.string.board_poll_title));
                etContent.setHint(this.getString(R.string.poll_content_hint));
                this.setupPollOptions();
            } else if (this.mode == 3) {
                this.setupGroupOptions(true);
                this.setupWebContents();
            } else if (this.mode == 7 || this.mode == 8) {
                this.setupGroupOptions(true);
                this.setupWebContents();
                etContent.setVisibility(View.GONE);
                View cameraButton = this.findViewById(R.id.btn_camera);
                cameraButton.setVisibility(View.GONE);
                View imageButton = this.findViewById(R.id.btn_image);
                imageButton.setVisibility(View.GONE);
                View fileButton = this.findViewById(R.id.btn_file);
                fileButton.setVisibility(View.GONE);
            } else if (this.mode == 9) {
                View normalLayout = this.findViewById(R.id.layout_opt_normal);
                normalLayout.setVisibility(View.GONE);
            }

            Spinner boardSpinner = this.findViewById(R.id.sp_board);
            boardSpinner.setOnItemSelectedListener(this);
            boardSpinner.setOnTouchListener(this);
            // New articles start with an empty id and the current user as author.
            this.articleContents = new BoardArticleContents();
            this.articleContents.article = new BoardArticle();
            BoardArticle article = this.articleContents.article;
            article.articleId = "";
            article.userId = NhWithApp.userId;
            // Modes 3 and 7 load group data in step 23 and never offer video.
            if (this.mode == 3 || this.mode == 7) {
                this.showOverlay();
                this.overlay.postDelayed(new PostWriteAction(this, 23), 20L);
                View videoLayout = this.findViewById(R.id.btn_video);
                videoLayout.setVisibility(View.GONE);
            } else if (this.mode == 5) {
                View videoLayout = this.findViewById(R.id.btn_video);
                videoLayout.setVisibility(View.GONE);
                // Mode 5 turns reply push on and uses the intent's board id, or an empty id when
                // none was given.
                push_reply.setChecked(true);
                article.boardId = this.boardId;
                if (article.boardId == null) {
                    article.boardId = "";
                }

                this.articleContents.files = new ArrayList();
                WriteItem writeItem = new WriteItem();
                writeItem.type = 0;
                writeItem.data = "";
                this.writeItems.add(writeItem);
                this.bindWriteItemsList();
            } else if (this.mode == 11) {
                this.articleContents.files = new ArrayList();
                this.applyJscallPost(draftParams);
                this.articleContents.article.boardId = this.boardId;
                WriteItem writeItem = new WriteItem();
                writeItem.type = 0;
                writeItem.data = "";
                this.writeItems.add(writeItem);
                this.bindWriteItemsList();
            } else if (this.mode == 8) {
                article.title = intent.getStringExtra(this.getString(R.string.board_item_title));
                if (this.articleContents.article.title == null) {
                    this.articleContents.article.title = "";
                }

                // Mode 8 takes its content from NhWithApp.pendingPostContent, which onDestroy
                // clears. Entry 0 of groupIdentities here is the placeholder added by
                // setupGroupOptions.
                this.articleContents.article.content = NhWithApp.pendingPostContent;
                GroupIdentity item = (GroupIdentity)this.groupIdentities.get(0);
                if (item != null) {
                    this.showOverlay();
                    // ActivityTask runs with that identity 20 ms later, and step 24 is posted for
                    // 30 ms.
                    this.overlay.postDelayed(new ActivityTask(this, item, 9, false), 20L);
                }

                this.overlay.postDelayed(new PostWriteAction(this, 24), 30L);
                btnFile = this.findViewById(R.id.btn_video);
                btnFile.setVisibility(View.GONE);
                btnFile = this.findViewById(R.id.btn_file);
                btnFile.setVisibility(View.GONE);
            } else if (this.mode == 9) {
                this.receiver = new ContactItem();
                this.articleContents.article.boardId = this.boardId;
                btnFile = this.findViewById(R.id.btn_file);
                btnFile.setVisibility(View.GONE);
                btnFile = this.findViewById(R.id.btn_video);
                btnFile.setVisibility(View.GONE);
                btnFile = this.findViewById(R.id.layout_type_name);
                btnFile.setVisibility(View.GONE);
                btnFile = this.findViewById(R.id.et_title);
                btnFile.setVisibility(View.GONE);
                topFixLayout.setVisibility(View.GONE);
                btnFile = this.findViewById(R.id.layout_push_reply);
                btnFile.setVisibility(View.GONE);
                btnFile = this.findViewById(R.id.layout_receiver);
                btnFile.setVisibility(View.VISIBLE);
                View searchView = this.findViewById(R.id.iv_search_receiver);
                searchView.setOnClickListener(this);
                searchView.setOnTouchListener(this);
                View receiverView = this.findViewById(R.id.tv_receiver_name);
                receiverView.setOnClickListener(this);
                receiverView.setOnTouchListener(this);
                WriteItem writeItem = new WriteItem();
                writeItem.type = 0;
                writeItem.data = "";
                this.writeItems.add(writeItem);
                this.bindWriteItemsList();
            } else {
                this.articleContents.files = new ArrayList();
                WriteItem writeItem = new WriteItem();
                writeItem.type = 0;
                writeItem.data = "";
                this.writeItems.add(writeItem);
                this.bindWriteItemsList();
                // Default mode: the board list arrives as JSON in the intent. If parsing fails,
                // boardTypeList is left as it was and no names are added.
                String value = this.getString(R.string.key_board_type_list);
                String boardTypes = intent.getStringExtra(value);
                ArrayAdapter<String> spinnerAdapter;
                if (boardTypes != null) {
                    Gson mapper = JsonMapperProvider.getMapper();

                    try {
                        this.boardTypeList = (BoardTypeList) mapper.fromJson(boardTypes, BoardTypeList.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }

                    if (this.boardTypeList != null && this.boardTypeList.listBoard != null) {
                        for (BoardItem board : this.boardTypeList.listBoard) {
                            this.boardNames.add(board.boardName);
                        }

                        this.addDefaultBoardOption();
                    }
                }

                spinnerAdapter = new StyledArrayAdapter(this, android.R.layout.simple_spinner_item, this.boardNames);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                Spinner typeSpinner = this.findViewById(R.id.sp_board);
                typeSpinner.setAdapter(spinnerAdapter);
                // Preselects the intent's board: its name gives a spinner position, and because
                // both lists are aligned, that position also indexes listBoard. Position 0 leaves
                // the evaluation and attach options as they are.
                if (this.boardId != null && this.boardTypeList != null &&
                        this.boardTypeList.listBoard != null) {
                    String targetName = null;

                    for (BoardItem board : this.boardTypeList.listBoard) {
                        if (this.boardId.equals(board.boardId)) {
                            targetName = board.boardName;
                            break;
                        }
                    }

                    if (targetName != null) {
                        int index = 0;
                        int size = this.boardNames.size();

                        for (int i = 0; i < size; ++i) {
                            String name = (String) this.boardNames.get(i);
                            if (targetName.equals(name)) {
                                index = i;
                                break;
                            }
                        }

                        typeSpinner.setSelection(index);
                        if (index != 0) {
                            BoardItem boardItem = this.boardTypeList.listBoard.get(index);
                            String eval = boardItem.evalType;
                            // A board without an evalType, or with anything other than LIKE,
                            // starts with no evaluation.
                            if (eval == null) {
                                this.setEvalMode(0);
                            } else if ("LIKE".equals(eval)) {
                                this.setEvalMode(1);
                            } else {
                                this.setEvalMode(0);
                            }

                            this.setAttachButtonVisible(boardItem.attachAllowed);
                        }
                    }
                }

                // No board names means there is nowhere to post, so the send and media buttons are
                // hidden and a toast explains this.
                if (this.boardNames.isEmpty()) {
                    View hiddenButton = this.findViewById(R.id.btn_send);
                    hiddenButton.setVisibility(View.GONE);
                    hiddenButton = this.findViewById(R.id.btn_image);
                    hiddenButton.setVisibility(View.GONE);
                    hiddenButton = this.findViewById(R.id.btn_camera);
                    hiddenButton.setVisibility(View.GONE);
                    hiddenButton = this.findViewById(R.id.btn_file);
                    hiddenButton.setVisibility(View.GONE);
                    NhWithApp.showAppToast(this.getString(R.string.board_write_permission_no));
                }

                this.refreshAttachList();
            }
        }

        // Resets selection and video state after the mode setup, so later taps start clean.
        this.optionTouched = false;
        this.hasVideoAttached = false;
        this.hasVideoLink = false;
        this.pendingSelectionText = null;
    }

    /**
     * Lets one control be pressed at a time; the loading overlay and attach layout consume every
     * touch. For the listed controls, the first ACTION_DOWN (0) records the view, hides the
     * keyboard and returns false so the view handles it. ACTION_UP (1) or ACTION_CANCEL (3) on
     * that view releases it, and other touches are consumed. The two lists behave the same but
     * always pass ACTION_MOVE (2) so they scroll, and they do not hide the keyboard.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int id = v.getId();
        if (id != R.id.layout_loading_view && id != R.id.layout_attach) {
            if (id != R.id.btn_exit && id != R.id.btn_send && id != R.id.sp_board
                    && id != R.id.btn_image && id != R.id.btn_camera && id != R.id.iv_sns
                    && id != R.id.switch_push && id != R.id.switch_top_fix
                    && id != R.id.cb_option_none && id != R.id.cb_option_like
                    && id != R.id.cb_option_vote && id != R.id.iv_add_item
                    && id != R.id.switch_chamyeo_open && id != R.id.switch_push_poll
                    && id != R.id.iv_edit_item && id != R.id.tv_d_day && id != R.id.tv_end_day
                    && id != R.id.sp_group && id != R.id.switch_push_reply
                    && id != R.id.switch_result_open && id != R.id.btn_video
                    && id != R.id.tv_receiver_name && id != R.id.iv_search_receiver) {
                if (id != R.id.list_item && id != R.id.list_message) {
                    // Views outside both lists get the activity's default touch handling.
                    return super.onTouchEvent(event);
                }

                if (action == 0) {
                    if (!this.isTouchActive) {
                        this.isTouchActive = true;
                        this.activeTouchId = id;
                        return false;
                    }
                } else if (action != 1 && action != 3) {
                    if (action == 2) {
                        return false;
                    }
                } else if (this.activeTouchId == id) {
                    this.isTouchActive = false;
                    this.activeTouchId = 0;
                    return false;
                }
            } else if (action == 0) {
                if (!this.isTouchActive) {
                    this.isTouchActive = true;
                    this.activeTouchId = id;
                    this.clearFocusAndHideKeyboard();
                    return false;
                }
            } else if ((action == 1 || action == 3) && this.activeTouchId == id) {
                this.isTouchActive = false;
                this.activeTouchId = 0;
                return false;
            }
        }

        return true;
    }

    /**
     * Releases what the screen holds. Step 16 runs on a new thread, Glide's memory cache is
     * cleared, and an unfinished video upload is cancelled. Image bitmaps are recycled and every
     * list is emptied and dropped. In mode 8 the shared pending content is cleared as well.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        Thread thread = new Thread(new PostWriteAction(this, 16));
        thread.start();
        Glide.get(this).clearMemory();
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }

        this.isSubmitting = false;
        if (this.boardNames != null) {
            this.boardNames.clear();
            this.boardNames = null;
        }

        if (this.mode == 8) {
            NhWithApp.pendingPostContent = null;
        }

        this.releaseArticleContents();
        int i;
        if (this.writeItems != null) {
            int listCount = this.writeItems.size();

            for(i = 0; i < listCount; ++i) {
                WriteItem writeItem = (WriteItem)this.writeItems.get(i);
                // Only image items hold bitmaps; recycling frees their pixel memory at once.
                if (writeItem.type == 1 && writeItem.bmp != null) {
                    writeItem.bmp.recycle();
                    writeItem.bmp = null;
                }
            }

            this.writeItems.clear();
            this.writeItems = null;
        }

        this.pendingCount = 0;
        this.imageItemCount = 0;
        if (this.boardTypeList != null) {
            if (this.boardTypeList.listBoard != null) {
                this.boardTypeList.listBoard.clear();
                this.boardTypeList.listBoard = null;
            }

            this.boardTypeList = null;
        }

        if (this.pollItems != null) {
            this.pollItems.clear();
            this.pollItems = null;
        }

        this.timePickerDialog = null;
        if (this.groupIdentities != null) {
            this.groupIdentities.clear();
            this.groupIdentities = null;
        }

        if (this.groupNames != null) {
            this.groupNames.clear();
            this.groupNames = null;
        }

        this.receiver = null;
        this.imageAddCount = 0;
        this.cursorItemIndex = -1;
        this.cursorPosition = -1;
        this.insertAfterIndex = -1;
        this.pendingSelectionText = null;
    }

    /**
     * Cancels all requests tagged for this screen whenever it stops, including when another
     * activity such as a picker comes to the front.
     */
    @Override
    public final void onStop() {
        super.onStop();
        NhWithApp.requestQueue.cancelAll(this.getString(R.string.tag_board_write));
    }

    /**
     * Hands each result with RESULT_OK (-1) to a numbered PostWriteTask or PostWriteAction, posted
     * 10 ms later on the overlay. For most request codes it also lowers the app's activity count.
     * Code 1011 does not touch the count, and neither does code 1028 with an OK result but no
     * data.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 1007:
                if (resultCode == -1) {
                    this.overlay.postDelayed(new PostWriteTask(this, data, 0), 10L);
                }

                NhWithApp.decrementActivityCount();
                break;
            case 1008:
                if (resultCode == -1) {
                    this.overlay.postDelayed(new PostWriteAction(this, 12), 10L);
                }

                NhWithApp.decrementActivityCount();
                break;
            case 1011:
                if (resultCode == -1) {
                    this.overlay.postDelayed(new PostWriteAction(this, 14), 10L);
                }
                break;
            case 1018:
                if (resultCode == -1) {
                    if (this.captureUri != null) {
                        this.overlay.postDelayed(new PostWriteAction(this, 13), 10L);
                    }
                } else {
                    // A capture that did not return RESULT_OK deletes the content prepared at
                    // captureUri.
                    NhWithApp app = NhWithApp.instance;
                    app.deleteUriContent(this.captureUri);
                }

                NhWithApp.decrementActivityCount();
                break;
            case 1020:
                if (resultCode == -1) {
                    this.showOverlay();
                    this.overlay.postDelayed(new PostWriteTask(this, data, 2), 10L);
                }

                NhWithApp.decrementActivityCount();
                break;
            case 1021:
                if (resultCode == -1) {
                    this.overlay.postDelayed(new PostWriteTask(this, data, 1), 10L);
                }

                NhWithApp.decrementActivityCount();
                break;
            case 1028:
                if (resultCode == -1) {
                    if (data != null) {
                        this.overlay.postDelayed(new PostWriteTask(this, data, 3), 10L);
                        NhWithApp.decrementActivityCount();
                    }
                } else {
                    NhWithApp.decrementActivityCount();
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Echoing the state back with setChecked does not loop, because CompoundButton notifies only
     * when the state changes. The two poll visibility switches instead update their descriptions.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.switch_push) {
            Switch push = this.findViewById(R.id.switch_push);
            push.setChecked(isChecked);
        } else if (id == R.id.switch_top_fix) {
            Switch topFix = this.findViewById(R.id.switch_top_fix);
            topFix.setChecked(isChecked);
        } else if (id == R.id.switch_push_poll) {
            Switch push = this.findViewById(R.id.switch_push_poll);
            push.setChecked(isChecked);
        } else if (id == R.id.switch_chamyeo_open) {
            this.updateChamyeoOpenState(isChecked);
        } else if (id == R.id.switch_push_reply) {
            Switch pushAll = this.findViewById(R.id.switch_push_reply);
            pushAll.setChecked(isChecked);
        } else if (id == R.id.switch_result_open) {
            this.setResultOpen(isChecked);
        }

    }

    /**
     * Handles both spinners. Choosing a group stores it, clears the boards for the placeholder or
     * loads the group's boards in step 11, then shows or hides options depending on whether the
     * group is WLOG. Choosing a board stores its id and applies that board's push, end-date,
     * evaluation and attachment settings.
     */
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int parentId = parent.getId();
        GroupIdentity group;
        if (parentId == R.id.sp_group) {
            group = null;
            if (this.groupIdentities != null) {
                // Positions match groupIdentities because groupNames was built in the same order;
                // an out-of-range position is logged and ignored.
                try {
                    group = (GroupIdentity)this.groupIdentities.get(position);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                if (group != null) {
                    this.selectedGroup = group;
                    if ("0".equals(group.groupId)) {
                        NhWithApp.showAppToast(this.getString(R.string.group_choice_notice));
                        this.clearBoardSelection();
                    } else {
                        long delay = 20L;
                        this.showOverlay();
                        view.postDelayed(new PostWriteAction(this, 11), delay);
                    }

                    if ("WLOG".equals(group.boardType)) {
                        this.hideAllOptions();
                        View topFixLayout = this.findViewById(R.id.layout_top_fix);
                        topFixLayout.setVisibility(View.GONE);
                    } else {
                        View btnFile;
                        // Modes 4, 7 and 8 never show the attach button.
                        if (this.mode != 4 && this.mode != 7 && this.mode != 8) {
                            btnFile = this.findViewById(R.id.btn_file);
                            btnFile.setVisibility(View.VISIBLE);
                        } else {
                            btnFile = this.findViewById(R.id.btn_file);
                            btnFile.setVisibility(View.GONE);
                        }

                        View groupLayout = this.findViewById(R.id.layout_type_name);
                        groupLayout.setVisibility(View.VISIBLE);
                        groupLayout = this.findViewById(R.id.layout_good);
                        groupLayout.setVisibility(View.VISIBLE);
                        groupLayout = this.findViewById(R.id.layout_push_setting);
                        groupLayout.setVisibility(View.VISIBLE);
                        groupLayout = this.findViewById(R.id.v_line_content);
                        groupLayout.setVisibility(View.VISIBLE);
                        if (this.articleContents.files != null && !this.articleContents.files.isEmpty()) {
                            groupLayout = this.findViewById(R.id.layout_files);
                            groupLayout.setVisibility(View.VISIBLE);
                        }

                        EditText tvSpinner = this.findViewById(R.id.et_title);
                        tvSpinner.setVisibility(View.VISIBLE);
                        String userIdentify = NhWithApp.userId;
                        if (userIdentify.equals(this.groupUserId)) {
                            groupLayout = this.findViewById(R.id.layout_top_fix);
                            groupLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else if (parentId == R.id.sp_board && this.boardTypeList != null &&
                this.boardTypeList.listBoard != null &&
                !this.boardTypeList.listBoard.isEmpty() && this.articleContents != null &&
                this.articleContents.article != null) {
            this.clearFocusAndHideKeyboard();
            BoardItem item = null;

            try {
                // Spinner positions index listBoard directly, which relies on boardNames matching
                // it entry for entry.
                item = this.boardTypeList.listBoard.get(position);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            if (item != null) {
                this.articleContents.article.boardId = item.boardId;
                View pushLayout;
                if (item.alarmAllowed) {
                    pushLayout = this.findViewById(R.id.layout_push_setting);
                    pushLayout.setVisibility(View.VISIBLE);
                } else {
                    pushLayout = this.findViewById(R.id.layout_push_setting);
                    pushLayout.setVisibility(View.GONE);
                }

                if (item.enddateAllowed) {
                    pushLayout = this.findViewById(R.id.tv_end_day);
                    pushLayout.setVisibility(View.VISIBLE);
                } else {
                    pushLayout = this.findViewById(R.id.tv_end_day);
                    pushLayout.setVisibility(View.GONE);
                    TextView dateView = this.findViewById(R.id.tv_end_day);
                    dateView.setText(this.getString(R.string.article_end_date));
                }

                // The board's default evaluation applies only until the user picks one; LIKE maps
                // to 1 and anything else to 0.
                if (!this.optionTouched) {
                    String eval = item.evalType;
                    if (eval == null) {
                        this.setEvalMode(0);
                    } else if ("LIKE".equals(eval)) {
                        this.setEvalMode(1);
                    } else {
                        this.setEvalMode(0);
                    }
                }

                InputEditText messageView = this.findViewById(R.id.ed_message);
                if (messageView.getVisibility() == View.VISIBLE) {
                    String message = messageView.getText().toString();
                    EditText titleEdit = this.findViewById(R.id.et_title);
                    String title = titleEdit.getText().toString();
                    // For one specific board in the configured form group, the normal options are
                    // hidden, and an empty title and an empty body are filled with a fixed Korean
                    // template. Selection 4 is the length of the title prefix, so the cursor sits
                    // at its end.
                    if (this.getString(R.string.form_group_id).equals(this.groupId) && "1a2f15b7-73a6-4340-86b2-cba611dfe801".equals(item.boardId)) {
                        pushLayout = this.findViewById(R.id.layout_opt_normal);
                        pushLayout.setVisibility(View.GONE);
                        String value;
                        if (title.isEmpty()) {
                            titleEdit.setText("[부고]");
                            titleEdit.setSelection(4);
                        }

                        if (message.isEmpty()) {
                            value = "\n\n삼가 고인의 명복을 빕니다.\n\n" +
                                    "ㅇㅇㅇ에 근무하시는 ㅇㅇㅇ님의 ㅇㅇ께서 별세하셨기에 삼가 아래와 같이 알려 드립니다." +
                                    "\n\n□ 별 세 일 :\u00a0" +
                                    "\n□ 빈 소 :\u00a0" +
                                    "\n□ 발 인 일 :\u00a0" +
                                    "\n□ 장 지 :\u00a0" +
                                    "\n□ 연 락 처 : (빈소) " +
                                    "\n(상주) 010- " +
                                    "\n□ 알 림 : 한빛 ㅇㅇ지점" +
                                    "\n\n* 조문이 어려우신 분을 위해 계좌번호를 안내해 드립니다." +
                                    "\n(계좌번호 : 000-00-0000, 예금주 : 홍ㅇㅇ)" +
                                    "\n\n ";
                            messageView.setText(value);
                        }
                    } else {
                        // On other boards the template is removed again, but only where the title
                        // or body still equals it exactly, so edited text is kept.
                        if (this.mode != 2) {
                            pushLayout = this.findViewById(R.id.layout_opt_normal);
                            pushLayout.setVisibility(View.VISIBLE);
                        }

                        if ("[부고]".equals(title)) {
                            titleEdit.setText("");
                        }

                        if (("\n\n삼가 고인의 명복을 빕니다.\n\n" +
                                "ㅇㅇㅇ에 근무하시는 ㅇㅇㅇ님의 ㅇㅇ께서 별세하셨기에 삼가 아래와 같이 알려 드립니다." +
                                "\n\n□ 별 세 일 :\u00a0" +
                                "\n□ 빈 소 :\u00a0" +
                                "\n□ 발 인 일 :\u00a0" +
                                "\n□ 장 지 :\u00a0" +
                                "\n□ 연 락 처 : (빈소) " +
                                "\n(상주) 010- " +
                                "\n□ 알 림 : 한빛 ㅇㅇ지점" +
                                "\n\n* 조문이 어려우신 분을 위해 계좌번호를 안내해 드립니다." +
                                "\n(계좌번호 : 000-00-0000, 예금주 : 홍ㅇㅇ)" +
                                "\n\n ").equals(message)) {
                            messageView.setText("");
                        }
                    }
                }

                // Modes 7 and 8 never attach files; other modes follow the board's attachAllowed.
                if (this.mode != 7 && this.mode != 8) {
                    this.setAttachButtonVisible(item.attachAllowed);
                } else {
                    View btnFile = this.findViewById(R.id.btn_file);
                    btnFile.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Resumes the media action that needed a permission; a grant result of 0 is
     * PERMISSION_GRANTED. For request codes 1 and 6, pending request 11 opens the picker with a
     * capture uri. Pending request 10 opens the picker above API 29 and the file browser
     * otherwise. Request code 2 reopens media with request 12.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 || requestCode == 6) {
            if (grantResults.length <= 0 || grantResults[0] != 0) {
                NhWithApp.instance.onCameraPermissionDenied();
                return;
            }

            if (this.pendingRequestCode == 11) {
                this.captureUri = NhWithApp.instance.startPendingPicker(this, false);
                return;
            }

            if (this.pendingRequestCode == 10) {
                if (Build.VERSION.SDK_INT > 29) {
                    NhWithApp.instance.startPendingPicker(this, false);
                    return;
                }

                NhWithApp.instance.startFileBrowse(this);
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                this.openMediaSource(12);
                return;
            }

            NhWithApp.instance.onPermissionDenied();
        }
    }

    /**
     * Accepts the date only if its last second has not passed yet, so today is allowed and earlier
     * days are refused with a toast. Calendar fields 1, 2, 5, 11, 12, 13 and 14 are year, month,
     * day, hour of day, minute, second and millisecond. After storing the date, step 15 is posted.
     */
    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(1, year);
        cal.set(2, monthOfYear);
        cal.set(5, dayOfMonth);
        cal.set(11, 23);
        cal.set(12, 59);
        cal.set(13, 59);
        cal.set(14, 0);
        if (cal.getTimeInMillis() < System.currentTimeMillis()) {
            NhWithApp.showAppToast(this.getString(R.string.msg_date_input_error));
        } else {
            this.endYear = year;
            this.endMonth = monthOfYear;
            this.endDay = dayOfMonth;
            view.postDelayed(new PostWriteAction(this, 15), 10L);
        }
    }

    /**
     * Stores the time and refreshes both the poll deadline label and the end-date label, since
     * both read the same fields.
     */
    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        this.endHour = hourOfDay;
        this.endMinute = minute;
        this.updateDDayLabel();
        this.updateEndDayLabel();
        this.timePickerDialog = null;
    }

    /**
     * Receives a row index and a cursor position. It saves every visible text row into its item,
     * then has the adapter rebuild its rows with focus at that row and position. Row i is read as
     * list child i.
     */
    @Override
    public final void onValues(int index, int mode) {
        HeightResizeListView listView = this.findViewById(R.id.list_message);
        int size = this.writeItems.size();

        for (int idx = 0; idx < size; ++idx) {
            WriteItem item = (WriteItem) this.writeItems.get(idx);
            if (item.type == 0) {
                View view = listView.getChildAt(idx);
                if (view != null) {
                    EditText edit = view.findViewById(R.id.ed_message);
                    if (edit != null) {
                        item.data = edit.getText().toString();
                    }
                }
            }
        }

        WriteItemAdapter adapter = (WriteItemAdapter)listView.getAdapter();
        adapter.focusedPosition = index;
        adapter.cursorPosition = mode;
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
    }

    /**
     * Re-lays out the single editor. In list state, it instead saves row text into the items
     * before rebuilding the list, so typing is not lost.
     */
    @Override
    public final void refresh() {
        View ed_message = this.findViewById(R.id.ed_message);
        if (ed_message.getVisibility() == View.VISIBLE) {
            ed_message.invalidate();
            ed_message.requestLayout();
        } else {
            HeightResizeListView listView = this.findViewById(R.id.list_message);
            int size = this.writeItems.size();

            for (int idx = 0; idx < size; ++idx) {
                WriteItem item = (WriteItem) this.writeItems.get(idx);
                if (item.type == 0) {
                    View view = listView.getChildAt(idx);
                    if (view != null) {
                        EditText edit = view.findViewById(R.id.ed_message);
                        if (edit != null) {
                            item.data = edit.getText().toString();
                        }
                    }
                }
            }

            WriteItemAdapter adapter = (WriteItemAdapter)listView.getAdapter();
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
        }
    }

}

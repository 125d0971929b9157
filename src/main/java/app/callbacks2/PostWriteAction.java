/*
 * Runs one step of the post-writing screen, chosen by the action code given at construction.
 * Because the class is a Runnable, the step can run whenever it is posted or called. Each step
 * reads and writes the PostWriteActivity's own state directly: the poll items and the item being
 * edited, the end date and time, the capture URI, the receiver, the write items and the open
 * dialogs. Several codes lead to the same call. For example, 10, 17, 20 and 23 all call
 * requestEditArticle, and 11, 18 and 19 all call requestBoardTypes. Any code without a case opens
 * media source 10.
 */
package app.callbacks2;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.PollItem;
import com.brisabex.with.member.ChoiceOtherCompanyActivity;
import com.brisabex.with.posts.PostWriteActivity;
import com.brisabex.with.view.HeightResizeListView;

import java.util.Calendar;

import util.JsonMapperProvider;

public final class PostWriteAction implements Runnable {
    public final PostWriteActivity activity;
    /**
     * Selects the case in run. Negative or unlisted values reach the default branch.
     */
    public final int action;

    public PostWriteAction(PostWriteActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only case 7 uses this, to hold the matched poll item.
        PollItem pollItem = null;
        PostWriteActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                // Cases 0, 1 and 8 record the editor's cursor position before opening a picker or
                // the camera; the default branch does not.
                PostWriteActivity.updateCursorPosition(activity);
                activity.openMediaSource(11);
                break;
            }
            case 1: {
                PostWriteActivity.updateCursorPosition(activity);
                // The URI returned here is what case 12 later loads as a bitmap and case 13
                // replaces.
                activity.captureUri = NhWithApp.instance.requestCamera(activity);
                break;
            }
            case 2: {
                // Codes 2, 3 and 4 map to eval modes 0, 1 and 2.
                activity.setEvalMode(0);
                break;
            }
            case 3: {
                activity.setEvalMode(1);
                break;
            }
            case 4: {
                activity.setEvalMode(2);
                break;
            }
            case 5: {
                // The check is greater than 19, so at most 20 poll items are allowed: with 20
                // already present, a 21st is rejected.
                if (activity.pollItems.size() > 19) {
                    NhWithApp.showAppToast(activity.getString(R.string.poll_item_count_max_limit));
                } else {
                    EditText et = (EditText) activity.findViewById(R.id.et_item);
                    // The text is trimmed first, so input made only of spaces counts as empty. A
                    // 50-character item is accepted and a 51-character one is rejected.
                    String response = JsonMapperProvider.getTrimmedText(et);
                    if (response.isEmpty()) {
                        NhWithApp.showToast(activity.getString(R.string.poll_item_hint));
                    } else if (response.length() > 50) {
                        NhWithApp.showAppToast(activity.getString(R.string.poll_item_limit));
                    } else {
                        View itemLayout = activity.findViewById(R.id.layout_items);
                        // The item list area is shown once it has content.
                        if (itemLayout.getVisibility() == View.GONE) {
                            itemLayout.setVisibility(View.VISIBLE);
                        }
                        PollItem itemInfo = new PollItem();
                        // A newly added item has an empty id. Editing (case 7) finds the item
                        // that was tapped itself.
                        itemInfo.itemId = "";
                        itemInfo.itemValue = response;
                        activity.pollItems.add(itemInfo);
                        int itemCount = activity.pollItems.size();
                        HeightResizeListView listView = (HeightResizeListView) activity.findViewById(R.id.list_item);
                        // The adapter is created once, when the first item is added, with
                        // PostWriteCallback id 11 as its listener. Later adds reuse the adapter
                        // already on the list view, which shares activity.pollItems, so only a
                        // refresh is needed.
                        if (itemCount > 1) {
                            PollItemAdapter adapter = (PollItemAdapter) listView.getAdapter();
                            adapter.notifyDataSetChanged();
                            adapter.notifyDataSetInvalidated();
                        } else {
                            PollItemAdapter adapter = new PollItemAdapter(activity, activity.pollItems);
                            adapter.listener = new PostWriteCallback(activity, 11);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            adapter.notifyDataSetInvalidated();
                        }
                        ScrollView sv_content = (ScrollView) activity.findViewById(R.id.sv_content);
                        TextView tv_d_day = (TextView) activity.findViewById(R.id.tv_d_day);
                        // Scrolls so the content sits 300 px above the top of tv_d_day.
                        sv_content.setScrollY(tv_d_day.getTop() - 300);
                        // The input is cleared only after a successful add, so rejected text stays
                        // for the user to correct.
                        et.setText("");
                    }
                }
                break;
            }
            case 6: {
                // An endYear of 0 means no end date has been set yet. All five fields are then
                // filled from the current time, so the date picker opens on today and the time
                // picker in case 15 opens on the current hour and minute. Calendar.MONTH is
                // zero-based, as DatePickerDialog expects.
                if (activity.endYear == 0) {
                    Calendar calendar = Calendar.getInstance();
                    activity.endYear = calendar.get(Calendar.YEAR);
                    activity.endMonth = calendar.get(Calendar.MONTH);
                    activity.endDay = calendar.get(Calendar.DAY_OF_MONTH);
                    activity.endHour = calendar.get(Calendar.HOUR_OF_DAY);
                    activity.endMinute = calendar.get(Calendar.MINUTE);
                }
                // The activity itself receives the chosen date.
                final DatePickerDialog.OnDateSetListener dateListener = activity;
                DatePickerDialog dateDialog;
                // Below API 23 the dialog uses the Holo Light panel theme; on newer versions it
                // uses the default theme.
                if (Build.VERSION.SDK_INT < 23)
                    dateDialog = new DatePickerDialog(activity, android.R.style.Theme_Holo_Light_Panel, dateListener, activity.endYear, activity.endMonth, activity.endDay);
                else
                    dateDialog = new DatePickerDialog(activity, dateListener, activity.endYear, activity.endMonth, activity.endDay);
                dateDialog.show();
                break;
            }
            case 7: {
                if (null != activity.pollItems) {
                    // find the poll item currently being edited
                    int count = activity.pollItems.size();
                    // The match uses == (identity), so only the exact object stored in
                    // editingPollItem is found, not an item with equal text.
                    boolean finded = false;
                    // Linear search for the item that was tapped for editing. pollItem is reset
                    // after each miss, so it is non-null only after a match.
                    for (int pos = 0; pos < count; pos++) {
                        pollItem = (PollItem) activity.pollItems.get(pos);
                        if (pollItem == activity.editingPollItem) {
                            finded = true;
                            break;
                        }
                        pollItem = null;
                    }
                    // If the edited item is no longer in the list, nothing changes and the input
                    // text is kept.
                    if (!finded) {
                        return;
                    }
                    EditText et = (EditText) activity.findViewById(R.id.et_item);
                    String response = JsonMapperProvider.getTrimmedText(et);
                    // The same trim and 50-character rule as case 5 applies. A rejected value
                    // returns early, which leaves the screen in edit mode.
                    if (response.isEmpty()) {
                        NhWithApp.showToast(activity.getString(R.string.poll_item_hint));
                        return;
                    } else if (response.length() > 50) {
                        NhWithApp.showAppToast(activity.getString(R.string.poll_item_limit));
                        return;
                    }
                    // The item is changed in place, so refreshing the existing adapter is enough.
                    pollItem.itemValue = response;
                    HeightResizeListView listView = (HeightResizeListView) activity.findViewById(R.id.list_item);
                    PollItemAdapter adapter = (PollItemAdapter) listView.getAdapter();
                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetInvalidated();
                    // Swaps the icons back to add mode and clears the input for the next item.
                    activity.findViewById(R.id.iv_add_item).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.iv_edit_item).setVisibility(View.GONE);
                    et.setText("");
                }
                break;
            }
            case 8: {
                PostWriteActivity.updateCursorPosition(activity);
                activity.openMediaSource(13);
                break;
            }
            case 9: {
                // Opens the company chooser in mode 1 with single choice. Its result returns to
                // the activity under request code 1011.
                Intent intent = new Intent(activity, ChoiceOtherCompanyActivity.class);
                intent.putExtra(activity.getString(R.string.key_mode), 1);
                intent.putExtra(activity.getString(R.string.key_display_uninstall), true);
                intent.putExtra("one_choice", true);
                activity.startActivityForResult(intent, 1011);
                break;
            }
            case 10:
                PostWriteActivity.requestEditArticle(activity);
                break;
            case 11:
                PostWriteActivity.requestBoardTypes(activity, activity.selectedGroup, activity.boardTypeList, activity.boardNames);
                break;
            case 12: {
                // Up to 20 images are allowed: at 19 one more is added, and at 20 the captured
                // file is deleted and the excess toast is shown.
                if (activity.imageAddCount < 20) {
                    Bitmap cameraImage = NhWithApp.instance.loadBitmapFromUri(activity.captureUri);
                    if (cameraImage != null) {
                        activity.addImageItem(cameraImage);
                        final HeightResizeListView listView = (HeightResizeListView) activity.findViewById(R.id.list_message);
                        WriteItemAdapter adapter = (WriteItemAdapter) listView.getAdapter();
                        // Focus moves to the new last write item, and a cursorPosition of -1 sets
                        // no cursor.
                        adapter.focusedPosition = activity.writeItems.size() - 1;
                        adapter.cursorPosition = -1;
                        adapter.notifyDataSetChanged();
                        adapter.notifyDataSetInvalidated();
                        // The captured file is removed once its bitmap has been added.
                        NhWithApp.instance.deleteUriContent(activity.captureUri);
                    }
                } else {
                    NhWithApp.instance.deleteUriContent(activity.captureUri);
                    NhWithApp.showToast(activity.getString(R.string.image_file_excess));
                }
                break;
            }
            case 13: {
                // changeRotationVideo returns the URI that replaces captureUri.
                activity.captureUri = NhWithApp.instance.changeRotationVideo(activity, activity.captureUri);
                break;
            }
            case 14: {
                // In this step bitmapCache holds ContactItem values. The map is cleared afterwards
                // so the same selection is not applied again on a later run.
                if (!NhWithApp.bitmapCache.isEmpty()) {
                    // only the first selected contact becomes the receiver
                    for (Object key : NhWithApp.bitmapCache.keySet()) {
                        ContactItem contactItem = (ContactItem) NhWithApp.bitmapCache.get(key);
                        activity.receiver.userId = contactItem.userId;
                        activity.receiver.name = contactItem.name;
                        activity.receiver.jobTitle = contactItem.jobTitle;
                        break;
                    }
                    NhWithApp.bitmapCache.clear();
                }
                if (activity.receiver != null) {
                    TextView receiverPosition = (TextView) activity.findViewById(R.id.tv_receiver_name);
                    // Choosing yourself clears all three receiver fields and the label and shows a
                    // toast. Otherwise the label shows the name and job title joined by a space.
                    if (NhWithApp.userId.equals(activity.receiver.userId)) {
                        activity.receiver.userId = null;
                        activity.receiver.name = null;
                        activity.receiver.jobTitle = null;
                        receiverPosition.setText("");
                        NhWithApp.showToast(activity.getString(R.string.praise_can_not_myself));
                    } else {
                        JsonMapperProvider.setJoinedText(activity.receiver.name, " ", activity.receiver.jobTitle, receiverPosition);
                    }
                }
                break;
            }
            case 15: {
                // The dialog is created only while the field is null, so repeated runs do not
                // stack dialogs. It uses 24-hour mode and the activity as its time listener.
                if (activity.timePickerDialog == null) {
                    activity.timePickerDialog = new TimePickerDialog(activity, android.R.style.Theme_Holo_Light_Panel, activity, activity.endHour, activity.endMinute, true);
                    activity.timePickerDialog.setOnCancelListener(new DialogCancelListener(activity));
                    activity.timePickerDialog.show();
                }
                break;
            }
            case 16: {
                // Glide requires clearDiskCache to be called off the main thread, so this code
                // must run on a background thread.
                Glide.get(activity).clearDiskCache();
                break;
            }
            case 17:
                PostWriteActivity.requestEditArticle(activity);
                break;
            case 18:
                PostWriteActivity.requestBoardTypes(activity, activity.selectedGroup, activity.boardTypeList, activity.boardNames);
                break;
            case 19:
                PostWriteActivity.requestBoardTypes(activity, activity.selectedGroup, activity.boardTypeList, activity.boardNames);
                break;
            case 20:
                PostWriteActivity.requestEditArticle(activity);
                break;
            case 21:
                PostWriteActivity.sendEditResultAndFinish(activity);
                break;
            case 22: {
                // Dismissing and then nulling the dialog makes a repeated run of code 22 a no-op.
                if (activity.dialog != null) {
                    activity.dialog.dismiss();
                    activity.dialog = null;
                }
                break;
            }
            case 23:
                PostWriteActivity.requestEditArticle(activity);
                break;
            case 24:
                PostWriteActivity.loadContentsView(activity);
                break;
            case 25: {
                activity.onBackPressed();
                break;
            }
            case 26: {
                // When a video is attached, the keyboard is hidden and a confirmation dialog is
                // shown that cannot be cancelled, so the user must pick yes (DialogClickListener
                // 0) or cancel (1). Without a video the article is submitted at once.
                if (activity.hasVideoAttached) {
                    activity.clearFocusAndHideKeyboard();
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getString(R.string.confirm_send_video_upload));
                    builder.setPositiveButton(activity.getString(R.string.dialog_yes), new DialogClickListener(activity, 0));
                    builder.setNegativeButton(activity.getString(R.string.request_cancel), new DialogClickListener(activity, 1));
                    Dialog dlg = builder.create();
                    dlg.setCancelable(false);
                    dlg.show();
                } else {
                    PostWriteActivity.submitArticle(activity);
                }
                break;
            }
            default: {
                // Any code without its own case, including the otherwise unlisted 10, opens media
                // source 10 without saving the cursor position.
                activity.openMediaSource(10);
                break;
            }
        }
    }
}

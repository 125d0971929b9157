/*
 * Runs the small UI steps that listeners, adapters and response handlers hand to the main thread.
 * kind selects one branch of run, which casts owner and payload to the types that branch expects.
 * Some branches change a screen's views or state, and some start another screen. Kinds 5 and 7
 * build a JsonRequest and pass it to send, which applies the shared retry policy and queues it.
 * The caller must pair kind with matching owner and payload classes, or the casts throw.
 */
package tasks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.contact.ContactDetailActivity;
import com.brisabex.with.data.AttachFile;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.GroupIdentity;
import com.brisabex.with.posts.FileWebViewActivity;
import com.brisabex.with.posts.PostViewActivity;
import com.brisabex.with.posts.PostWriteActivity;
import com.brisabex.with.posts.VideoPortraitViewActivity;
import com.brisabex.with.posts.VideoViewActivity;
import com.brisabex.with.schedule.NewScheduleActivity;
import com.brisabex.with.schedule.ScheduleMembersActivity;
import com.brisabex.with.schedule.ScheduleViewActivity;
import com.brisabex.with.upload.ResponseFile;
import com.brisabex.with.view.DayView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import app.callbacks.ActionClickListener;
import app.callbacks2.AttachFileAdapter;
import app.callbacks2.PostViewResponseHandler;
import app.callbacks2.PostWebViewClient;
import app.callbacks2.PostWriteCallback;
import app.response.ActivityHolder;
import app.schedule.ScheduleCalendarFragment;
import network.JsonRequest;
import util.UrlBuilder;

/**
 * Work posted to the UI thread with the object it needs: owner is who posted it, payload the URL,
 * file, contact or view the step works on, kind picks the step.
 */
public final class ActivityTask implements Runnable {
    /**
     * Who posted the task. Each branch casts it to its own class, sometimes only to reach the
     * activity it holds.
     */
    public final Object owner;
    /**
     * The branch's input: a URL, file, intent, group, contact, day view or id, cast separately in
     * each branch.
     */
    public final Object payload;
    public final int kind;

    /**
     * The boolean is neither stored nor read.
     */
    public ActivityTask(Object owner, Object payload, int kind, boolean unused) {
        this.owner = owner;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Kinds not listed here, such as 4, 14 or 15, reach the default branch and are treated as
        // a schedule view screen.
        switch (kind) {
            case 1: {
                // An attachment's remove icon: the file leaves the post being written.
                AttachFileAdapter adapter = (AttachFileAdapter) owner;
                PostWriteActivity activity = adapter.writeActivity;
                // remove drops the first element equal to the payload, and the adapter is notified
                // right after so the list matches the data.
                activity.articleContents.files.remove((AttachFile) payload);
                adapter.notifyDataSetChanged();
                // Once the last file is gone, the whole file area is hidden rather than left
                // empty.
                if (activity.articleContents.files.isEmpty()) {
                    activity.findViewById(R.id.layout_files).setVisibility(View.GONE);
                }
                return;
            }
            case 2:
                ((WebView) ((FileWebViewActivity) owner).findViewById(R.id.wv_contents)).loadUrl((String) payload);
                return;
            case 3: {
                // The spoken text goes back to the page, as closeSpeech('') does on failure.
                String text = ((Intent) payload).getStringExtra("voice_text");
                ((WebView) ((FileWebViewActivity) owner).findViewById(R.id.wv_contents))
                        .loadUrl("javascript:closeSpeech(" + JSONObject.quote(text == null ? "" : text) + ")");
                return;
            }
            case 5: {
                // The deleted post's video goes from the video server as well.
                PostViewActivity activity = ((PostViewResponseHandler) owner).activity;
                JSONObject body = new JSONObject();
                // A JSONException only prints its stack trace; the request is still sent with
                // whatever keys were put.
                try {
                    body.put(activity.getString(R.string.param_user_id), NhWithApp.userId);
                    body.put(activity.getString(R.string.tag_vid), payload);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Method 1 is Volley's POST. The handler of kind 5 gets the reply, and kind 6 gets
                // the error.
                send(new JsonRequest(1, UrlBuilder.build("https://www.app-docs.example", activity.getString(R.string.api_file_delete)), body,
                        new PostViewResponseHandler(activity, 5), new PostViewResponseHandler(activity, 6)));
                return;
            }
            case 6: {
                // The post's share link goes to the system share sheet.
                Activity activity = (Activity) ((ActivityHolder) owner).target;
                Intent send = new Intent(Intent.ACTION_SEND);
                send.putExtra(Intent.EXTRA_TEXT, (String) payload);
                send.setType(activity.getString(R.string.text_type));
                // With a null title the chooser shows the system's default heading.
                activity.startActivity(Intent.createChooser(send, null));
                NhWithApp.incrementActivityCount();
                return;
            }
            case 7: {
                // A store link in a post: the group's store information is loaded.
                PostViewActivity activity = (PostViewActivity) owner;
                RequestParams params = new RequestParams();
                params.put("userId", NhWithApp.userId);
                params.put("deviceId", NhWithApp.deviceId);
                params.put("token", NhWithApp.instance.getStringSetting("token"));
                params.put("groupId", (String) payload);
                // The three values fill the format string taken from resources; params goes in
                // through its text form.
                String url = String.format(activity.getString(R.string.format_url_param), NhWithApp.apiBaseUrl,
                        activity.getString(R.string.api_group), params);
                // Method 0 is GET with no body. Kind 13 handles the reply, and kind 12 handles the
                // error.
                send(new JsonRequest(0, url, null,
                        new PostViewResponseHandler(activity, 13), new PostViewResponseHandler(activity, 12)));
                return;
            }
            case 8: {
                PostViewActivity activity = ((PostWebViewClient) owner).activity;
                Intent intent = new Intent(activity, ContactDetailActivity.class);
                // The contact screen is opened by user id here, while case 17 passes a whole
                // contact as JSON.
                intent.putExtra("userId", (String) payload);
                activity.startActivity(intent);
                return;
            }
            case 9: {
                // A message forwarded as a post starts on the placeholder group, so no board is
                // listed until a group is picked.
                PostWriteActivity activity = (PostWriteActivity) owner;
                // The group is stored before the board choice is cleared, and the overlay is
                // hidden only after both.
                activity.selectedGroup = (GroupIdentity) payload;
                activity.clearBoardSelection();
                activity.hideOverlay();
                return;
            }
            case 10:
                // The upload dialog names the video being sent.
                ((PostWriteCallback) owner).activity.dialogMessageView.setText((String) payload);
                return;
            case 11: {
                // The uploaded video's thumbnail becomes the post's thumbnail.
                ResponseFile file = (ResponseFile) payload;
                // A missing file or thumbnail leaves the post's current thumbnail in place.
                if (file != null && file.thumbnailUrl != null) {
                    ((PostWriteCallback) owner).activity.articleContents.article.thumbnailUrl = file.thumbnailUrl;
                }
                return;
            }
            case 12:
                ((WebView) ((VideoPortraitViewActivity) owner).findViewById(R.id.wv_video)).loadUrl((String) payload);
                return;
            case 13:
                ((WebView) ((VideoViewActivity) owner).findViewById(R.id.wv_video)).loadUrl((String) payload);
                return;
            case 16: {
                // A long press on a day starts a new schedule on that day.
                int day = ((DayView) payload).getDayNum();
                Activity activity = ((ScheduleCalendarFragment) owner).getActivity();
                // A day number of 0, or a fragment no longer in an activity, opens nothing.
                if (day == 0 || activity == null) return;
                Intent intent = new Intent(activity, NewScheduleActivity.class);
                // Mode 0 and the fragment's static year and month, together with this day, give
                // the new schedule screen its date.
                intent.putExtra(activity.getString(R.string.key_mode), 0);
                intent.putExtra("year", ScheduleCalendarFragment.selectedYear);
                intent.putExtra("month", ScheduleCalendarFragment.selectedMonth);
                intent.putExtra("day", day);
                // Request code 4000 is what the fragment's activity receives in onActivityResult
                // when the schedule screen returns.
                activity.startActivityForResult(intent, 4000);
                return;
            }
            case 17: {
                ScheduleMembersActivity activity = (ScheduleMembersActivity) owner;
                Intent intent = new Intent(activity, ContactDetailActivity.class);
                // The contact crosses to the detail screen as Gson JSON text under the contact
                // key.
                intent.putExtra(activity.getString(R.string.key_item_contact), new Gson().toJson((ContactItem) payload));
                activity.startActivity(intent);
                return;
            }
            default: {
                // Deleting a schedule is confirmed first; "yes" sends the delete request.
                ScheduleViewActivity activity = (ScheduleViewActivity) owner;
                // Nothing is deleted here. The payload travels to ActionClickListener with kind
                // 12, and the no button only closes the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.notice))
                        .setMessage(activity.getString(R.string.schedule_delete_confirm))
                        .setPositiveButton(activity.getString(R.string.dialog_yes), new ActionClickListener(activity, payload, 12))
                        .setNegativeButton(activity.getString(R.string.dialog_no), null)
                        .show();
                return;
            }
        }
    }

    /**
     * Both requests built in this class get the app's shared retry policy here before joining the
     * shared queue.
     */
    private static void send(JsonRequest request) {
        request.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(request);
    }
}

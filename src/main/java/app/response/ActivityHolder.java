/*
 * Handles JSON network replies for several screens, with kind choosing the screen: task node
 * levels, invitations from three group screens, and a post's URL. onError handles a failed
 * message-list request. Each reply branch parses the text with the shared Gson mapper, and on
 * failure it hides progress and shows the server message or a fallback string. On success it saves
 * any returned token under the "token" setting and posts follow-up work with a delay. index
 * carries the node level or tab a request belongs to, and target holds the screen, cast per
 * branch.
 */
package app.response;

import com.google.gson.Gson;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;


import app.callbacks.DelayedTask;
import app.callbacks2.DeferredAction;
import util.JsonMapperProvider;
import com.google.gson.JsonParseException;
import app.leave.TaskRunnable;
import app.message.MessageListFragment;
import network.ErrorListener;
import network.ResponseListener;
import tasks.ActivityTask;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.Invitation;
import com.brisabex.with.data.ResponseETask;
import com.brisabex.with.data.ResponseInvite;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.etask.ETaskActivity;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.group.GroupInfoActivity;
import com.brisabex.with.group.GroupTweetActivity;
import com.brisabex.with.posts.PostViewActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ActivityHolder implements ResponseListener, ErrorListener {
    // Selects which of the merged behaviours this instance performs.
    public final int kind;
    /**
     * For kind 6, the nodeLevels slot to fill. In onError, the tab the request belonged to,
     * compared with the fragment's current tab.
     */
    public int index;
    /**
     * Each branch casts this without checking, so its type must match the kind: a screen for the
     * reply kinds, a MessageListFragment for onError, and a String for toString with kind 5.
     */
    public Object target;

    /**
     * Fixes kind 5 with a null target, so toString returns null until target is set.
     */
    public ActivityHolder() {
        this.kind = 5;
    }

    @Override
    public void onResponse(JSONObject response) {
        int m;
        switch (this.kind) {
            case 6:
                m = this.index;
                ETaskActivity eTaskActivity = (ETaskActivity)this.target;
                Gson objectMapper2 = JsonMapperProvider.getMapper();
                ResponseETask responseETask;
                try {
                    // The JSONObject is turned back into text so Gson can map it onto
                    // ResponseETask. On a parse error, progress is hidden, a toast is shown, and
                    // nodeLevels is left unchanged.
                    responseETask = (ResponseETask) objectMapper2.fromJson(response.toString(), ResponseETask.class);
                }
                catch (JsonParseException e2){
                    m = ETaskActivity.INITIAL_LEVEL;
                    eTaskActivity.dismissProgress();
                    NhWithApp.showToast("requestNodeList: users response json error");
                    e2.printStackTrace();
                    return;
                }
                // Before the server message is shown, the failed record and its node list are
                // emptied and dropped; a null message shows no toast.
                if(!responseETask.success) {
                    if (responseETask.record != null) {
                        if (responseETask.record.nodes != null) {
                            responseETask.record.nodes.clear();
                            responseETask.record.nodes = null;
                        }
                        responseETask.record = null;
                    }
                    m = ETaskActivity.INITIAL_LEVEL;
                    eTaskActivity.dismissProgress();
                    String message = responseETask.message;
                    if (message != null) {
                        NhWithApp.showToast(message);
                    }
                }
                else {
                    // A non-null token overwrites the stored setting, so each successful reply
                    // that carries one refreshes it.
                    String token = responseETask.token;
                    if(token != null) {
                        NhWithApp.instance.putStringSetting("token",token);
                    }
                    // The old level's file and node lists are cleared in place before the slot is
                    // replaced, so any other holder of those lists sees them empty. A null
                    // nodeLevels array skips the update, and index must be within the array or the
                    // access throws.
                    if(eTaskActivity.nodeLevels != null) {
                        if(eTaskActivity.nodeLevels[m] != null) {
                            if (eTaskActivity.nodeLevels[m].files != null) {
                                eTaskActivity.nodeLevels[m].files.clear();
                                eTaskActivity.nodeLevels[m].files = null;
                            }
                            if (eTaskActivity.nodeLevels[m].nodes != null) {
                                eTaskActivity.nodeLevels[m].nodes.clear();
                                eTaskActivity.nodeLevels[m].nodes = null;
                            }
                            eTaskActivity.nodeLevels[m] = null;
                        }
                        eTaskActivity.nodeLevels[m] = responseETask.record;
                        eTaskActivity.showLevel(m);
                        eTaskActivity.updateCategoryPath();
                    }
                    // A DelayedTask of kind 14 runs 200 ms later on the activity's handler,
                    // whether or not nodeLevels existed.
                    eTaskActivity.handler.postDelayed(new DelayedTask(this,14),200L);
                }
                return;
            case 7:
                GroupActivity groupActivity = (GroupActivity)this.target;
                Gson objectMapper3 = JsonMapperProvider.getMapper();
                ResponseInvite responseInvite;
                try {
                    responseInvite = (ResponseInvite) objectMapper3.fromJson(response.toString(), ResponseInvite.class);
                }
                catch (JsonParseException e3){
                    m = GroupActivity.DEFAULT_STATE;
                    groupActivity.dismissProgress();
                    NhWithApp.showToast("registry response json error");
                    e3.printStackTrace();
                    return;
                }
                // Unlike kind 6, a failure without a server message falls back to the
                // requesting_invite_fail string.
                if(!responseInvite.success) {
                    m = GroupActivity.DEFAULT_STATE;
                    groupActivity.dismissProgress();
                    String message = responseInvite.message;
                    if(message == null) {
                        NhWithApp.showToast(groupActivity.getString(R.string.requesting_invite_fail));
                    } else {
                        NhWithApp.showToast(message);
                    }
                }
                else {
                    String token = responseInvite.token;
                    if(token != null)
                        NhWithApp.instance.putStringSetting("token",token);
                    Invitation invitation = responseInvite.record;
                    m = GroupActivity.DEFAULT_STATE;
                    // The invitation goes to a TaskRunnable of kind 18 that runs after 10 ms,
                    // while progress is hidden at once, before that task runs.
                    groupActivity.handler.postDelayed(new TaskRunnable(this, 18, invitation), 10L);
                    groupActivity.dismissProgress();
                }
                return;
            case 8:
                GroupInfoActivity groupinfoActivity = (GroupInfoActivity)this.target;
                Gson objectMapper4 = JsonMapperProvider.getMapper();
                ResponseInvite eResponseInvite;
                try {
                    eResponseInvite = (ResponseInvite) objectMapper4.fromJson(response.toString(), ResponseInvite.class);
                }
                catch (JsonParseException e4){
                    m = GroupInfoActivity.DEFAULT_MODE;
                    groupinfoActivity.dismissProgress();
                    NhWithApp.showToast("registry response json error");
                    e4.printStackTrace();
                    return;
                }
                if(!eResponseInvite.success) {
                    m = GroupInfoActivity.DEFAULT_MODE;
                    groupinfoActivity.dismissProgress();
                    String message = eResponseInvite.message;
                    if(message == null) {
                        NhWithApp.showToast(groupinfoActivity.getString(R.string.requesting_invite_fail));
                    } else {
                        NhWithApp.showToast(message);
                    }
                }
                else {
                    String token = eResponseInvite.token;
                    if(token != null) {
                        NhWithApp.instance.putStringSetting("token",token);
                    }
                    Invitation invitation = eResponseInvite.record;
                    // Kind 8 posts through the name view rather than a handler, with TaskRunnable
                    // kind 20 after 20 ms.
                    groupinfoActivity.nameView.postDelayed(new TaskRunnable(this, 20,invitation),20L);
                    groupinfoActivity.dismissProgress();
                }
                return;
            case 9:
                GroupTweetActivity groupTweetActivity2 = (GroupTweetActivity)this.target;
                Gson objectMapper5 = JsonMapperProvider.getMapper();
                // Starting at null lets a parse error fall through to the null check below, which
                // hides progress after the catch has already shown its toast.
                ResponseInvite responseInvite2 = null;
                try {
                    responseInvite2 = (ResponseInvite) objectMapper5.fromJson(response.toString(), ResponseInvite.class);
                }
                catch (JsonParseException e5) {
                    NhWithApp.showToast("registry response json error");
                    e5.printStackTrace();
                }
                if(responseInvite2 == null) {
                    m = GroupTweetActivity.defaultState;
                    groupTweetActivity2.dismissProgress();
                }
                else if(!responseInvite2.success) {
                    m = GroupTweetActivity.defaultState;
                    groupTweetActivity2.dismissProgress();
                    String message = responseInvite2.message;
                    if(message == null) {
                        NhWithApp.showToast(groupTweetActivity2.getString(R.string.requesting_invite_fail));
                    } else {
                        NhWithApp.showToast(message);
                    }
                }
                else {
                    String token = responseInvite2.token;
                    if(token != null) {
                        NhWithApp.instance.putStringSetting("token",token);
                    }
                    Invitation invitation = responseInvite2.record;
                    // A null invitation skips the follow-up task, but progress is still hidden.
                    if(invitation != null) {
                        m = GroupTweetActivity.defaultState;
                        groupTweetActivity2.handler.postDelayed(new TaskRunnable(this, 24, invitation), 10L);
                    }
                    m = GroupTweetActivity.defaultState;
                    groupTweetActivity2.dismissProgress();
                }
                return;
            default:
                // Every kind outside 6 to 9, including 5, lands here and casts target to
                // PostViewActivity.
                PostViewActivity postVActivity = (PostViewActivity)this.target;
                Gson objectMapper6 = JsonMapperProvider.getMapper();
                ResponseJson responseJson = null;
                try {
                    responseJson = (ResponseJson) objectMapper6.fromJson(response.toString(), ResponseJson.class);
                }
                catch (JsonParseException e6){
                    NhWithApp.showToast("registry response json error");
                    e6.printStackTrace();
                }
                if(responseJson==null) {
                    m = PostViewActivity.COLOR_BLUE;
                    postVActivity.dismissProgress();
                }
                else if(!responseJson.success) {
                    m = PostViewActivity.COLOR_BLUE;
                    postVActivity.dismissProgress();
                    String message5 = responseJson.message;
                    if( message5 == null) {
                        NhWithApp.showToast(postVActivity.getString(R.string.requesting_sns_url_fail));
                    } else {
                        NhWithApp.showToast(message5);
                    }
                }
                else {
                    String token5 = responseJson.token;
                    if(token5 != null) {
                        NhWithApp.instance.putStringSetting("token",token5);
                    }
                    m = PostViewActivity.COLOR_BLUE;
                    // DeferredAction kind 20 is scheduled after 100 ms even when the record below
                    // turns out to be null.
                    postVActivity.handler.postDelayed(new DeferredAction(this, 20),100L);
                    Object item5 = responseJson.record;
                    if(item5 == null) {
                        NhWithApp.showToast(postVActivity.getString(R.string.requesting_sns_url_fail));
                    }
                    else {
                        // The record's toString value is passed as a URL to an ActivityTask of
                        // kind 6, posted after 10 ms.
                        String url5 = item5.toString();
                        postVActivity.handler.postDelayed(new ActivityTask(this, url5, 6, false), 10L);
                    }
                }
                break;
        }
    }

    @Override
    public void onError() {
        // onError does not check kind; target is always cast to MessageListFragment.
        MessageListFragment messageListFragment = (MessageListFragment)this.target;
        // The list reset and getString run only while the fragment is added and not detached.
        // Otherwise only the loading view is hidden.
        if (messageListFragment.isAdded() && !messageListFragment.isDetached()) {
            messageListFragment.receiveList = new ArrayList<>();
            // receiveList is replaced in every case, but loadMessages runs only when the failed
            // request's index equals the fragment's current tabIndex.
            if (this.index == messageListFragment.tabIndex) {
                messageListFragment.loadMessages();
            }
            if (messageListFragment.listener != null) {
                messageListFragment.listener.hideLoadingView();
            }
            NhWithApp.showToast(messageListFragment.getString(R.string.http_timeout_error));
        }
        else if (messageListFragment.listener != null) {
            messageListFragment.listener.hideLoadingView();
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 5:
                return (String)this.target;
            default:
                return super.toString();
        }
    }

    /**
     * Argument order is target, index, kind.
     */
    public ActivityHolder(Object target, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.index=index;
    }
}

/*
 * Runs one of several GroupActivity UI actions, chosen by the integer id given at construction, so
 * the activity can hand instances out as Runnables. Each branch reads the activity's shared fields
 * (groupItem, groupBoard, memberRole, selectedBoardId, boardList) and then does one of three
 * things: toggles views, opens another screen with extras built from those fields, or queues a
 * Volley request whose callbacks are GroupRequestCallback instances. Ids 0 to 15 each have a case,
 * and any other id falls to the default, which routes the board's action URL. Nothing is kept
 * between runs except what a branch writes back to the activity.
 */
package app.group.tasks;

import com.google.gson.Gson;
import com.android.volley.toolbox.JsonObjectRequest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.BoardItem;
import com.brisabex.with.data.BoardTypeList;
import com.brisabex.with.data.GroupBoard;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.group.GroupInfoActivity;
import com.brisabex.with.group.PostSearchActivity;
import com.brisabex.with.message.MessageWriteActivity;
import com.brisabex.with.more.WebLinkActivity;
import com.brisabex.with.posts.FileWebViewActivity;
import com.brisabex.with.posts.PostWriteActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import util.UrlBuilder;

public final class GroupActivityAction implements Runnable {

    /**
     * Selects the branch taken in run(); it is final, so one instance repeats the same action each
     * time it runs.
     */
    public final int actionId;
    public final GroupActivity activity;

    public GroupActivityAction(GroupActivity activity, int actionId)
    {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        switch(actionId)
        {
            // Case 0 shows the zoomed-picture overlay with its animation; the bitmap is embedded
            // as a base64 JPEG data URI, so the WebView needs no file or network source.
            case 0:
            {
                View zoomLayout = activity.findViewById(R.id.layout_picture_zoom);
                zoomLayout.startAnimation(activity.pictureZoomAnimation);
                zoomLayout.setVisibility(View.VISIBLE);
                // The picture is loaded into the web view only once
                if(!activity.loadingFlag) {
                    // The flag is set before loading, so later taps only re-show the overlay and
                    // reuse the page already in the WebView.
                    activity.loadingFlag = true;
                    StringBuilder html = new StringBuilder("<img width='100%' src=\"data:image/jpeg;base64,");
                    html.append(NhWithApp.encodeBitmapToBase64(activity.thumbnailBitmap, 100));
                    html.append("\" />");
                    ((WebView)activity.findViewById(R.id.wv_picture))
                            .loadDataWithBaseURL(null, html.toString(), "text/html; charset=utf-8", "UTF-8", null);
                    // The builder is emptied once the WebView has been given its string, dropping
                    // the large base64 text it held.
                    html.delete(0, html.length());
                }
                break;
            }
            // Case 1 decides what tapping the member area does, by member type: PUBLIC and ORG do
            // nothing, HOME and USER depend on the user and role, and any other type opens the
            // member list.
            case 1:
            {
                if(activity.groupItem != null) {
                    String memberType = activity.groupItem.memberType;

                    switch(memberType)
                    {
                        case "PUBLIC":
                        case "ORG":
                            break;
                        case "HOME":
                            // For HOME, the user matching groupItem.userId gets the member dialog,
                            // members with role 0 or 1 get the list, and everyone else gets
                            // nothing.
                            if(NhWithApp.userId.equals(activity.groupItem.userId))
                                activity.showMemberDialog();
                            else if(activity.memberRole == 0 || activity.memberRole == 1)
                                activity.openMemberList();
                            break;
                        case "USER":
                            // For USER with no groupBoard, subscriberCount can't be read, so the
                            // list is opened; the dialog needs the matching user and a nonzero
                            // subscriberCount.
                            if(activity.groupBoard == null)
                                activity.openMemberList();
                            else if(NhWithApp.userId.equals(activity.groupItem.userId) && activity.groupBoard.subscriberCount != 0)
                                activity.showMemberDialog();
                            else
                                activity.openMemberList();
                            break;
                        default:
                            activity.openMemberList();
                            break;
                    }
                }
                break;
            }
            // Case 2 reverses case 0 and cancels the zoom animation; loadingFlag and the WebView
            // content are left as they are, so reopening does not re-encode the picture.
            case 2:
                activity.findViewById(R.id.layout_picture_zoom).setVisibility(View.GONE);
                activity.pictureZoomAnimation.cancel();
                break;
            case 3:
                // Only this one fixed group id loads the constitution web content; for any other
                // group this case does nothing.
                if("617762fb-1446-4c1d-999c-1010626d5bc4".equals(activity.groupItem.groupId))
                    activity.loadConstitutionWeb();
                break;
            case 4:
            {
                // Case 4 opens post search scoped to the current group and selected board; its
                // result returns to the activity under request code 1023.
                Intent intent = new Intent(activity, PostSearchActivity.class);
                intent.putExtra("groupId", activity.groupItem.groupId);
                intent.putExtra("boardId", activity.selectedBoardId);
                intent.putExtra(activity.getString(R.string.key_group_user_id), activity.groupItem.userId);
                intent.putExtra(activity.getString(R.string.key_group_name), activity.groupItem.groupName);
                activity.startActivityForResult(intent, 1023);
                break;
            }
            case 5:
                // Case 5 lists the invite options; taps on an item go to GroupDialogClickListener
                // with id 1.
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.group_invite_choice))
                        .setCancelable(true)
                        .setItems(activity.getResources().getTextArray(R.array.group_invite_option), new GroupDialogClickListener(activity, 1))
                        .setNegativeButton("", null)
                        .show();
                break;
            case 6:
            {
                // Case 6 asks the server to subscribe the user to this group, sending the user id,
                // device id and stored token.
                JSONObject postData = new JSONObject();
                try {
                    postData.put("userId", NhWithApp.userId);
                    postData.put("deviceId", NhWithApp.deviceId);
                    postData.put("token", NhWithApp.instance.getStringSetting("token"));
                    postData.put("groupId", activity.groupItem.groupId);
                } catch (JSONException e) {
                    // If building the JSON fails, loading is hidden, a toast is shown and no
                    // request is queued.
                    activity.hideLoading();
                    NhWithApp.showToast(activity.getString(R.string.error_device_info));
                    e.printStackTrace();
                    return;
                }
                // Volley method 1 is POST; success goes to GroupRequestCallback 8 and errors go to
                // 9, under the shared retry policy.
                JsonObjectRequest request = new JsonObjectRequest(1, UrlBuilder.build(NhWithApp.apiBaseUrl, activity.getString(R.string.api_group_subscribe)), postData,
                        new GroupRequestCallback(activity, 8), new GroupRequestCallback(activity, 9));
                request.setRetryPolicy(NhWithApp.retryPolicy);
                NhWithApp.requestQueue.add(request);
                break;
            }
            case 7:
                activity.openMemberList();
                break;
            case 8:
                activity.onBackPressed();
                break;
            case 9:
                // Case 9 opens message compose in mode 0 for this group; nothing happens when
                // groupItem is null.
                if(activity.groupItem != null) {
                    Intent intent = new Intent(activity, MessageWriteActivity.class);
                    intent.putExtra(activity.getString(R.string.key_mode), 0);
                    intent.putExtra("groupId", activity.groupItem.groupId);
                    intent.putExtra(activity.getString(R.string.key_group_name), activity.groupItem.groupName);
                    activity.startActivity(intent);
                }
                break;
            case 10:
            {
                // Case 10 opens the post editor only when at least one writable board exists;
                // otherwise it only shows the no-board toast.
                ArrayList boardTypes = activity.getWritableBoards();
                if(!boardTypes.isEmpty()) {
                    String boardName = null;
                    ArrayList boards = activity.boardList;
                    int size = boards.size();
                    // The first board flagged selected supplies the name; with none selected,
                    // boardName stays null and no name extra is sent.
                    for(int index = 0; index < size; index++) {
                        BoardItem board = (BoardItem) boards.get(index);
                        if(board.selected) {
                            boardName = board.boardName;
                            break;
                        }
                    }
                    // The writable boards are wrapped in BoardTypeList and serialized with Gson so
                    // they travel as one string extra.
                    BoardTypeList boardTypeList = new BoardTypeList();
                    boardTypeList.listBoard = boardTypes;
                    Intent intent = new Intent(activity, PostWriteActivity.class);
                    intent.putExtra(activity.getString(R.string.key_mode), 0);
                    intent.putExtra(activity.getString(R.string.key_group_user_id), activity.groupItem.userId);
                    intent.putExtra("groupId", activity.groupItem.groupId);
                    intent.putExtra(activity.getString(R.string.key_board_type_list), new Gson().toJson(boardTypeList));
                    // selectedBoardId is "" when no board is chosen (case 12 resets it to that),
                    // and then no boardId extra is added.
                    if(!activity.selectedBoardId.isEmpty()) {
                        intent.putExtra("boardId", activity.selectedBoardId);
                    }
                    if(boardName != null) {
                        intent.putExtra(activity.getString(R.string.key_board_type_name), boardName);
                    }
                    // If the editor can't be started the exception is only logged, and the method
                    // still clears the list and breaks, so the toast below is not shown.
                    try {
                        activity.startActivityForResult(intent, 2000);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    // Clearing is safe for the editor because the intent already holds the Gson
                    // string, not the list itself.
                    boardTypes.clear();
                    break;
                }
                NhWithApp.showToast(activity.getString(R.string.board_none));
                break;
            }
            case 11:
                activity.setMenuVisible(true);
                break;
            case 12:
                // Case 12 hides the menu, clears the board selection and reloads both the board
                // and the posts.
                activity.setMenuVisible(false);
                activity.selectedBoardId = "";
                activity.reloadCurrentBoard();
                activity.reloadPosts();
                break;
            case 13:
                // Case 13 opens the store page in FileWebViewActivity, posting a group query built
                // from the group id, owner id and name; a null storeUrl does nothing.
                String strURL = activity.groupBoard.storeUrl;
                if (strURL != null) {
                    String postData = null;
                    boolean isHeaderVisible = true;

                    // An "@nv" marker in the store URL hides the web header
                    if (strURL.contains("@nv")) {
                        // replace removes every "@nv"; for example "abc@nv" is sent as "abc" with
                        // the header flag false.
                        strURL = activity.groupBoard.storeUrl.replace("@nv", "");
                        isHeaderVisible = false;
                    } else {
                        strURL = activity.groupBoard.storeUrl;
                        isHeaderVisible = true;
                    }

                    Intent intent = new Intent(activity, FileWebViewActivity.class);
                    intent.putExtra(activity.getString(R.string.recommend_url), strURL);
                    postData = NhWithApp.instance.buildGroupQuery(null, activity.groupItem.groupId, activity.groupItem.userId, activity.groupItem.groupName);
                    intent.putExtra(activity.getString(R.string.recommend_url_post_data), postData);

                    intent.putExtra(activity.getString(R.string.web_header_view), isHeaderVisible);
                    // The screen title is the group name placed into format_store_name.
                    String name = String.format(activity.getString(R.string.format_store_name), activity.groupItem.groupName);
                    intent.putExtra(activity.getString(R.string.key_user_name), name);

                    activity.startActivity(intent);
                }
                break;
            case 14:
                // Case 14 opens group info. It first schedules deferred action 9 after 10 ms, then
                // copies the board's counts into groupItem before serializing it.
                if(activity.groupItem != null) {
                    activity.handler.postDelayed(new GroupActivityDeferredAction(activity, 9), 10L);
                    Intent intent = new Intent(activity, GroupInfoActivity.class);
                    GroupBoard board = activity.groupBoard;
                    if(board != null) {
                        GroupItem item = activity.groupItem;
                        item.memberCount = board.memberCount;
                        // && binds tighter than ||, so the nonzero subscriberCount check applies
                        // only to USER; HOME copies the count whenever the user matches
                        // groupItem.userId.
                        if(item.userId.equals(NhWithApp.userId) && ("HOME".equals(activity.groupItem.memberType)
                                || "USER".equals(activity.groupItem.memberType) && activity.groupBoard.subscriberCount != 0)) {
                            activity.groupItem.subscriberCount = activity.groupBoard.subscriberCount;
                        }
                        intent.putExtra(activity.getString(R.string.key_group_user_mode), activity.memberRole);
                        intent.putExtra(activity.getString(R.string.key_group_member_visible), activity.groupBoard.showMemberCnt);
                        intent.putExtra(activity.getString(R.string.board_use_push), activity.groupBoard.usePush);
                        // The article push extra is added only when push is enabled for the board.
                        if(activity.groupBoard.usePush) {
                            intent.putExtra(activity.getString(R.string.board_use_push_article), activity.groupBoard.pushAlertArticle);
                        }
                    }
                    // groupItem goes as Gson JSON, so the counts set above travel with it; the
                    // result returns under code 1006.
                    intent.putExtra(activity.getString(R.string.key_item_group), new Gson().toJson(activity.groupItem));
                    activity.startActivityForResult(intent, 1006);
                }
                break;
            case 15:
                activity.setMenuVisible(false);
                break;
            default:
                // The default case routes groupBoard.actionUrl: "opens" and "open" prefixes are
                // rewritten to https and http, matching links go to openUrl, and anything else
                // opens in WebLinkActivity.
                String uri = activity.groupBoard.actionUrl;

                if(uri.startsWith("opens")) {
                    // Only the leading scheme marker is changed.
                    uri = "https" + uri.substring("opens".length());
                    activity.openUrl(uri);
                }
                else if(uri.startsWith("open")) {
                    uri = "http" + uri.substring("open".length());
                    activity.openUrl(uri);
                }
                else if(uri.contains(activity.getString(R.string.url_youtube)) || uri.contains(activity.getString(R.string.url_youtube_2))) {
                    activity.openUrl(uri);
                }
                else if(uri.contains(activity.getString(R.string.google_download_uc)) && uri.endsWith(activity.getString(R.string.e_download))) {
                    activity.openUrl(uri);
                }
                else {
                    // Anything unmatched opens in the in-app WebLinkActivity, titled with
                    // banner_detail_view.
                    Intent intent = new Intent(activity, WebLinkActivity.class);
                    intent.putExtra(activity.getString(R.string.recommend_url), uri);
                    intent.putExtra(activity.getString(R.string.key_user_name), activity.getString(R.string.banner_detail_view));
                    activity.startActivity(intent);
                }
                break;
        }
    }
}

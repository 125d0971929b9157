/*
 * Parses the server's JSON replies for the group screen and applies them to a GroupActivity, with
 * the constructor's type code choosing the reply shape and the branch: 0 loads the group record, 2
 * loads boards and the caller's role and builds the menus and header, 4 appends a page of posts, 8
 * handles the join result, and any other code runs a check whose failure ends the process. Each
 * branch parses with the shared Gson mapper and treats a parse error like a missing body. On
 * failure a branch hides the loading indicator and shows a toast. Branch 2 reads groupItem, which
 * branch 0 sets, so the member menus and count line are built only when the group record is
 * already loaded. Tokens returned by the server are saved as the "token" setting, and errors from
 * the request queue only show a timeout toast.
 */
package app.group.tasks;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.BoardItem;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.ResponseArticles;
import com.brisabex.with.data.ResponseBoards;
import com.brisabex.with.data.ResponseGroup;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.group.GroupActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

import app.callbacks.GlideRequests;
import util.JsonMapperProvider;

/**
 * One instance acts as both the success and error listener of a request, and type is fixed at
 * construction; it must match the reply the request returns, because each branch parses into a
 * different response class.
 */
public final class GroupRequestCallback implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final GroupActivity activity;
    public final int type;

    public GroupRequestCallback(GroupActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Type 0 expects a group record; a missing body, a false success flag or a null record
        // each clear the activity's lists and hide loading before returning.
        switch (this.type) {
            case 0:
                ResponseGroup responseGroup;
                Gson jsonMapper = JsonMapperProvider.getMapper();
                try {
                    // A malformed body throws JsonSyntaxException, which is logged and turned into
                    // null so it takes the same data-error path as an empty reply.
                    responseGroup = (ResponseGroup) jsonMapper.fromJson(response.toString(), ResponseGroup.class);
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                    responseGroup = null;
                }
                if (responseGroup == null) {
                    GroupActivity.clearLists(activity);
                    activity.hideLoading();
                    NhWithApp.showAppToast(activity.getString(R.string.data_error));
                    return;
                }
                // The server's message is shown only when present; a failure without one ends with
                // just the loading indicator hidden.
                if (!responseGroup.success) {
                    GroupActivity.clearLists(activity);
                    activity.hideLoading();
                    String resMsg = responseGroup.message;
                    if (resMsg != null) {
                        NhWithApp.showToast(resMsg);
                    }
                    return;
                }
                activity.groupItem = responseGroup.record;
                if (activity.groupItem == null) {
                    GroupActivity.clearLists(activity);
                    activity.hideLoading();
                    String resMsg = responseGroup.message;
                    // Without a server message the generic group-info error string is shown
                    // instead.
                    if (resMsg == null) {
                        NhWithApp.showToast(activity.getString(R.string.group_info_error));
                        return;
                    } else {
                        NhWithApp.showToast(resMsg);
                        return;
                    }
                }
                // Only a valid record reaches setupGroupInfo; groupItem is assigned before the
                // null check, so a null record also leaves groupItem null for later branches.
                activity.setupGroupInfo();
                return;
            case 2:
                ResponseBoards responseBoards;
                Gson jsonMapper1 = JsonMapperProvider.getMapper();
                try {
                    responseBoards = (ResponseBoards) jsonMapper1.fromJson(response.toString(), ResponseBoards.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    responseBoards = null;
                }
                if (responseBoards == null) {
                    activity.hideLoading();
                    NhWithApp.showAppToast(activity.getString(R.string.data_error));
                    return;
                }
                // Unlike type 0, a board failure does not clear the lists, so content already on
                // screen stays.
                if (!responseBoards.success) {
                    activity.hideLoading();
                    String resMsg = responseBoards.message;
                    if (resMsg != null) {
                        NhWithApp.showToast(resMsg);
                        return;
                    }
                    return;
                }
                // A refreshed token, when the reply carries one, replaces the stored "token"
                // setting that later requests read.
                String token = responseBoards.token;
                if (token != null) {
                    NhWithApp.instance.putStringSetting("token", token);
                }
                activity.groupBoard = responseBoards.record;
                // Without a board record the caller is treated as role 3, the same role as member
                // type "V".
                if (activity.groupBoard == null) {
                    activity.memberRole = 3;
                } else {
                    // Map the member type code to the role used for the menus
                    switch (activity.groupBoard.userMemberType) {
                        // A code other than A, M, S or V leaves memberRole at whatever value it
                        // already had.
                        case "A":
                            activity.memberRole = 0;
                            break;
                        case "M":
                            activity.memberRole = 1;
                            break;
                        case "S":
                            activity.memberRole = 2;
                            break;
                        case "V":
                            activity.memberRole = 3;
                            break;
                    }
                    String photoUrl = activity.groupBoard.imageUrl;
                    if (photoUrl != null) {
                        // When the board has an image it is stretched (FIT_XY) into the blurred
                        // header view, and the picture layout is made invisible (4) and the title
                        // removed (8).
                        ImageView blurView = activity.headerView.findViewById(R.id.iv_group_blur);
                        blurView.setScaleType(ImageView.ScaleType.FIT_XY);
                        // A Glide load that throws IllegalArgumentException is logged instead of
                        // aborting the rest of the board setup.
                        try {
                            ((GlideRequests) Glide.with(activity)).load(photoUrl).into(blurView);
                        } catch (IllegalArgumentException e2) {
                            e2.printStackTrace();
                        }
                        activity.headerView.findViewById(R.id.layout_picture).setVisibility(4);
                        ((TextView) activity.headerView.findViewById(R.id.tv_title)).setVisibility(8);
                    }
                }
                // The info button becomes visible (0) whether or not a board record arrived.
                activity.findViewById(R.id.btn_info).setVisibility(0);
                memberInfo:
                if (activity.groupBoard != null && activity.groupItem != null) {
                    ImageView ivMembers = activity.findViewById(R.id.iv_members);
                    TextView tvMembers = activity.findViewById(R.id.tv_members);
                    ImageView ivInvite = activity.findViewById(R.id.iv_invite);
                    TextView tvInvite = activity.findViewById(R.id.tv_invite);
                    ImageView ivMessage = activity.findViewById(R.id.iv_message);
                    TextView tvMessage = activity.findViewById(R.id.tv_message);
                    // Public groups, and groups whose member type is PUBLIC or ORG, grey out
                    // invite, members and message without attaching listeners here, whatever the
                    // role.
                    if (activity.groupItem.publicGroup) {
                        ivInvite.setImageResource(R.drawable.ic_group_invite_off);
                        tvInvite.setTextColor(activity.getResources().getColor(R.color.g_a2a3a8));
                        ivMembers.setImageResource(R.drawable.ic_group_members_off);
                        tvMembers.setTextColor(activity.getResources().getColor(R.color.g_a2a3a8));
                        ivMessage.setImageResource(R.drawable.ic_group_message_off);
                        tvMessage.setTextColor(activity.getResources().getColor(R.color.g_a2a3a8));
                    } else if ("PUBLIC".equals(activity.groupItem.memberType) || "ORG".equals(activity.groupItem.memberType)) {
                        ivInvite.setImageResource(R.drawable.ic_group_invite_off);
                        tvInvite.setTextColor(activity.getResources().getColor(R.color.g_a2a3a8));
                        ivMembers.setImageResource(R.drawable.ic_group_members_off);
                        tvMembers.setTextColor(activity.getResources().getColor(R.color.g_a2a3a8));
                        ivMessage.setImageResource(R.drawable.ic_group_message_off);
                        tvMessage.setTextColor(activity.getResources().getColor(R.color.g_a2a3a8));
                    } else if (activity.memberRole == 3) {
                        activity.findViewById(R.id.menu_invite).setVisibility(View.GONE);
                        View pinView = activity.findViewById(R.id.menu_pin);
                        pinView.setVisibility(View.VISIBLE);
                        pinView.setOnClickListener(activity);
                        pinView.setOnTouchListener(activity);
                        ivMembers.setImageResource(R.drawable.ic_group_members_off);
                        tvMembers.setTextColor(activity.getResources().getColor(R.color.g_a2a3a8));
                        ivMessage.setImageResource(R.drawable.ic_group_message_off);
                        tvMessage.setTextColor(activity.getResources().getColor(R.color.g_a2a3a8));
                    } else {
                        activity.findViewById(R.id.menu_pin).setVisibility(View.GONE);
                        activity.findViewById(R.id.menu_invite).setVisibility(View.VISIBLE);
                        if (activity.groupBoard.invitable) {
                            ivInvite.setImageResource(R.drawable.ic_group_invite_on);
                            tvInvite.setTextColor(activity.getResources().getColor(R.color.g_404040));
                            View inviteView = activity.findViewById(R.id.menu_invite);
                            inviteView.setOnClickListener(activity);
                            inviteView.setOnTouchListener(activity);
                        } else {
                            ivInvite.setImageResource(R.drawable.ic_group_invite_off);
                            tvInvite.setTextColor(activity.getResources().getColor(R.color.g_a2a3a8));
                        }
                        // Role 2 keeps members and message greyed; roles 0 and 1, or any other
                        // value, get both active with click and touch handlers.
                        if (activity.memberRole == 2) {
                            ivMembers.setImageResource(R.drawable.ic_group_members_off);
                            tvMembers.setTextColor(activity.getResources().getColor(R.color.g_a2a3a8));
                            ivMessage.setImageResource(R.drawable.ic_group_message_off);
                            tvMessage.setTextColor(activity.getResources().getColor(R.color.g_a2a3a8));
                        } else {
                            ivMembers.setImageResource(R.drawable.ic_group_members_on);
                            tvMembers.setTextColor(activity.getResources().getColor(R.color.g_404040));
                            ivMessage.setImageResource(R.drawable.ic_group_message_on);
                            tvMessage.setTextColor(activity.getResources().getColor(R.color.g_404040));
                            View membersView = activity.findViewById(R.id.menu_members);
                            membersView.setOnClickListener(activity);
                            membersView.setOnTouchListener(activity);
                            View messageView = activity.findViewById(R.id.menu_message);
                            messageView.setOnClickListener(activity);
                            messageView.setOnTouchListener(activity);
                        }
                    }
                    // A test account always sees the message icon and text greyed; this runs after
                    // the role logic, so it overrides an active icon set above.
                    if (NhWithApp.isTestAccount) {
                        ivMessage.setImageResource(R.drawable.ic_group_message_off);
                        tvMessage.setTextColor(activity.getResources().getColor(R.color.g_a2a3a8));
                    }
                    // With no member type, a public group skips the count title, while a
                    // non-public group falls through to build it.
                    if (activity.groupItem.memberType == null) {
                        if (activity.groupItem.publicGroup) {
                            break memberInfo;
                        }
                    } else {
                        TextView tvMemberCount = activity.headerView.findViewById(R.id.tv_member_count);
                        // PUBLIC groups and boards with showMemberCnt false hide the count line
                        // and skip the title.
                        if (activity.groupItem.memberType.equals("PUBLIC")) {
                            tvMemberCount.setVisibility(View.GONE);
                            break memberInfo;
                        }
                        if (!activity.groupBoard.showMemberCnt) {
                            tvMemberCount.setVisibility(View.GONE);
                            break memberInfo;
                        }
                        // USER groups show the store icon only when useStore is set, HOME groups
                        // show it when the board has a storeUrl or useStore is set, and other
                        // member types leave it as it was.
                        String memberType = activity.groupItem.memberType;
                        if (!memberType.equals("HOME")) {
                            if (memberType.equals("USER")) {
                                View storeView = activity.headerView.findViewById(R.id.iv_store);
                                if (activity.groupItem.useStore) {
                                    storeView.setOnClickListener(activity);
                                    storeView.setOnTouchListener(activity);
                                    storeView.setVisibility(View.VISIBLE);
                                } else {
                                    storeView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            View storeView = activity.headerView.findViewById(R.id.iv_store);
                            if (activity.groupBoard.storeUrl == null) {
                                if (activity.groupItem.useStore) {
                                    storeView.setOnClickListener(activity);
                                    storeView.setOnTouchListener(activity);
                                    storeView.setVisibility(View.VISIBLE);
                                } else {
                                    storeView.setVisibility(View.GONE);
                                }
                            } else {
                                storeView.setOnClickListener(activity);
                                storeView.setOnTouchListener(activity);
                                storeView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    String title;
                    // The title is HTML with font colours, formatted with %,d so counts get the
                    // default locale's grouping, e.g. 12345 as 12,345 in an English locale; Korean
                    // text is used only when the app language is "ko".
                    if ("HOME".equals(activity.groupItem.memberType)) {
                        // When the group's userId is the current user, a HOME group shows members
                        // and subscribers as separate figures.
                        if (activity.groupItem.userId.equals(NhWithApp.userId)) {
                            if ("ko".equals(NhWithApp.language)) {
                                title = String.format(Locale.getDefault(), "<font color='#FFFFFF'> 멤버 </font><font color='#E3D429'> %,d </font> <font color='#FFFFFF'>| 찜 </font><font color='#E3D429'> %,d </font>", activity.groupBoard.memberCount, activity.groupBoard.subscriberCount);
                            } else {
                                title = String.format(Locale.getDefault(), "<font color='#FFFFFF'> Member </font><font color='#E3D429'> %,d </font> <font color='#FFFFFF'>| Pick </font><font color='#E3D429'> %,d </font>", activity.groupBoard.memberCount, activity.groupBoard.subscriberCount);
                            }
                        } else {
                            // Other viewers of a HOME group see one combined figure, which is also
                            // stored back in groupItem.memberCount; e.g. 10 members and 5
                            // subscribers give 15.
                            activity.groupItem.memberCount = activity.groupBoard.memberCount + activity.groupBoard.subscriberCount;
                            if ("ko".equals(NhWithApp.language)) {
                                title = String.format(Locale.getDefault(), "<font color='#FFFFFF'> 멤버 </font><font color='#E3D429'> %,d </font>", activity.groupItem.memberCount);
                            } else {
                                title = String.format(Locale.getDefault(), "<font color='#FFFFFF'> Member </font><font color='#E3D429'> %,d </font>", activity.groupItem.memberCount);
                            }
                        }
                    } else {
                        // Non-HOME groups store the board's member count and show the device count
                        // after it in brackets.
                        activity.groupItem.memberCount = activity.groupBoard.memberCount;
                        if ("ko".equals(NhWithApp.language)) {
                            title = String.format(Locale.getDefault(), "<font color='#FFFFFF'> 멤버 </font><font color='#E3D429'> %,d </font>(<font color='#FFFFFF'>설치 </font><font color='#E3D429'> %,d</font>)", activity.groupBoard.memberCount, activity.groupBoard.deviceCount);
                        } else {
                            title = String.format(Locale.getDefault(), "<font color='#FFFFFF'> Member </font><font color='#E3D429'> %,d </font>(<font color='#FFFFFF'>Install </font><font color='#E3D429'> %,d</font>)", activity.groupBoard.memberCount, activity.groupBoard.deviceCount);
                        }
                    }
                    TextView tvMemberCount = activity.headerView.findViewById(R.id.tv_member_count);
                    // Html.fromHtml with a flags argument exists only from API 24, so older
                    // releases use the single-argument form; both parse the same legacy markup.
                    if (Build.VERSION.SDK_INT < 24) {
                        tvMemberCount.setText(Html.fromHtml(title));
                    } else {
                        tvMemberCount.setText(android.text.Html.fromHtml(title, android.text.Html.FROM_HTML_MODE_LEGACY));
                    }
                    tvMemberCount.setVisibility(View.VISIBLE);
                }
                // The role icon is chosen in priority order: the group's own user gets the leader
                // icon, then roles 0 and 1 the member icon, role 2 the pin icon, and role 3 or any
                // other value the visitor icon.
                ImageView memberIcon = activity.findViewById(R.id.iv_icon_member);
                GroupItem groupItem = activity.groupItem;
                if (groupItem != null && NhWithApp.userId.equals(groupItem.userId)) {
                    memberIcon.setImageResource(R.drawable.ic_group_member_leader);
                } else if (activity.memberRole == 0 || activity.memberRole == 1) {
                    memberIcon.setImageResource(R.drawable.ic_group_member_2);
                } else if (activity.memberRole != 2) {
                    memberIcon.setImageResource(R.drawable.ic_group_member_visitor);
                } else {
                    memberIcon.setImageResource(R.drawable.ic_group_member_pin);
                }
                // An empty or missing board list clears the lists, resets the post adapter, hides
                // loading and reports that there are no boards.
                if (responseBoards.records != null && !responseBoards.records.isEmpty()) {
                    // canWrite starts false and becomes true if any kept board allows writing.
                    activity.canWrite = false;
                    if (activity.boardList != null) {
                        activity.boardList.clear();
                        // Boards are deduplicated by boardId, first occurrence wins, and boards
                        // lacking an id or name are dropped; e.g. ids [a, b, a] keep the first a
                        // and b.
                        HashMap<String, BoardItem> existBoardNames = new HashMap<>();
                        try {
                            Iterator boardIterator = responseBoards.records.iterator();
                            while (boardIterator.hasNext()) {
                                BoardItem board = (BoardItem) boardIterator.next();
                                if (board.boardId != null && board.boardName != null && !existBoardNames.containsKey(board.boardId)) {
                                    activity.boardList.add(board);
                                    existBoardNames.put(board.boardId, board);
                                    if (board.writeAllowed) {
                                        activity.canWrite = true;
                                    }
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            // An IndexOutOfBoundsException during iteration is logged, and the
                            // boards added before it are kept.
                            e.printStackTrace();
                        }
                        existBoardNames.clear();
                        // A test account is never allowed to write, even if a board permits it.
                        if (NhWithApp.isTestAccount) {
                            activity.canWrite = false;
                        }
                        ImageView ivWrite = activity.findViewById(R.id.iv_write);
                        TextView tvWrite = activity.findViewById(R.id.tv_write);
                        View writeView = activity.findViewById(R.id.menu_write);
                        // When writing is not allowed the write entry's listeners are set to null,
                        // so handlers attached by an earlier reply are removed.
                        if (activity.canWrite) {
                            ivWrite.setImageResource(R.drawable.ic_group_write_on);
                            tvWrite.setTextColor(activity.getResources().getColor(R.color.g_404040));
                            writeView.setOnClickListener(activity);
                            writeView.setOnTouchListener(activity);
                        } else {
                            ivWrite.setImageResource(R.drawable.ic_group_write_off);
                            tvWrite.setTextColor(activity.getResources().getColor(R.color.g_a2a3a8));
                            writeView.setOnClickListener(null);
                            writeView.setOnTouchListener(null);
                        }
                        // Only this path, with a non-null boardList and at least one board in the
                        // reply, reaches updateBoardAndMenu.
                        activity.updateBoardAndMenu();
                        return;
                    }
                    return;
                } else {
                    GroupActivity.clearLists(activity);
                    GroupActivity.applyPostAdapter(activity);
                    activity.hideLoading();
                    NhWithApp.showAppToast(activity.getString(R.string.board_none));
                    return;
                }
            // Type 4 appends one page of posts; a missing records list only hides the loading
            // indicator.
            case 4:
                ResponseArticles articlesResBody;
                Gson jsonMapper2 = JsonMapperProvider.getMapper();
                try {
                    articlesResBody = (ResponseArticles) jsonMapper2.fromJson(response.toString(), ResponseArticles.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    articlesResBody = null;
                }
                if (articlesResBody == null) {
                    activity.hideLoading();
                    NhWithApp.showToast(activity.getString(R.string.data_error));
                    return;
                }
                if (!articlesResBody.success) {
                    activity.hideLoading();
                    String resMsg3 = articlesResBody.message;
                    if (resMsg3 != null) {
                        NhWithApp.showToast(resMsg3);
                        return;
                    }
                    return;
                }
                String token3 = articlesResBody.token;
                if (token3 != null) {
                    NhWithApp.instance.putStringSetting("token", token3);
                }
                if (articlesResBody.records == null) {
                    activity.hideLoading();
                    return;
                }
                // Total, page size and offset are copied from the reply before anything is
                // appended.
                activity.loadedCount = articlesResBody.total;
                activity.postCount = articlesResBody.records.size();
                activity.listOffset = articlesResBody.offset;
                if (activity.postCount > 0) {
                    // If the post list is null, the page is discarded and the method returns
                    // without touching the page or time fields.
                    if (activity.postList == null) {
                        articlesResBody.records.clear();
                        return;
                    }
                    activity.postList.addAll(articlesResBody.records);
                }
                // currentPage counts posts loaded so far: at 0 the adapter is applied directly,
                // later pages schedule GroupScrollTask type 0 after 20 ms; e.g. two pages of 20
                // take it from 0 to 20 to 40.
                if (activity.currentPage == 0) {
                    GroupActivity.applyPostAdapter(activity);
                } else {
                    activity.handler.postDelayed(new GroupScrollTask(this, 0), 20L);
                }
                activity.currentPage += activity.postCount;
                // The reply's time-window values are stored on the activity, then GroupScrollTask
                // type 1 is scheduled after 300 ms.
                activity.fromDttm = articlesResBody.fromDttm;
                activity.toDttm = articlesResBody.toDttm;
                activity.currentDttm = articlesResBody.currDttm;
                activity.handler.postDelayed(new GroupScrollTask(this, 1), 300L);
                // addAll already copied the records into postList, so clearing the reply's list
                // leaves the loaded posts intact.
                articlesResBody.records.clear();
                return;
            // Type 8 handles the join reply; a parse error shows a fixed English message and
            // stops.
            case 8:
                Gson jsonMapper3 = JsonMapperProvider.getMapper();
                ResponseJson resJson2;
                try {
                    resJson2 = (ResponseJson) jsonMapper3.fromJson(response.toString(), ResponseJson.class);
                } catch (JsonSyntaxException e) {
                    activity.hideLoading();
                    NhWithApp.showToast("registry response json error");
                    e.printStackTrace();
                    return;
                }
                String resMsg4 = resJson2.message;
                // A message is shown on success and failure alike, with the join-failure string
                // used only when the server sends none.
                if (resMsg4 == null) {
                    NhWithApp.showToast(activity.getString(R.string.requesting_join_fail));
                } else {
                    NhWithApp.showToast(resMsg4);
                }
                // On success the posts reload and the activity result is set to RESULT_OK (-1)
                // with the favorite flag true and the groupId, which reads groupItem and so needs
                // the group record loaded.
                if (resJson2.success) {
                    String str = resJson2.token;
                    if (str != null) {
                        NhWithApp.instance.putStringSetting("token", str);
                    }
                    activity.reloadPosts();
                    Intent intent = new Intent();
                    intent.putExtra(activity.getString(R.string.key_group_favorite), true);
                    intent.putExtra("groupId", activity.groupItem.groupId);
                    activity.setResult(-1, intent);
                    return;
                }
                // Only the failure path hides the loading indicator here.
                activity.hideLoading();
                return;
            // Any other type parses a board-shaped reply and acts only when parsing fails or
            // success is false; a successful reply changes nothing.
            default:
                ResponseBoards responseBoards2;
                Gson jsonMapper4 = JsonMapperProvider.getMapper();
                try {
                    responseBoards2 = (ResponseBoards) jsonMapper4.fromJson(response.toString(), ResponseBoards.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    responseBoards2 = null;
                }
                if (responseBoards2 == null) {
                    activity.hideLoading();
                    NhWithApp.showAppToast(activity.getString(R.string.data_error));
                } else if (!responseBoards2.success) {
                    activity.hideLoading();
                    String resMsg5 = responseBoards2.message;
                    if (resMsg5 != null) {
                        NhWithApp.showToast(resMsg5);
                    }
                    // A failed check closes the app completely
                    activity.moveTaskToBack(true);
                    activity.finishAndRemoveTask();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                return;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every error type shows the HTTP timeout message whatever the actual failure, and all
        // except 6 also hide the loading indicator.
        switch (this.type) {
            case 1:
                activity.hideLoading();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                return;
            case 3:
                activity.hideLoading();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                return;
            case 5:
                activity.hideLoading();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                return;
            // Type 6 leaves the loading indicator as it is.
            case 6:
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                return;
            case 7:
                activity.hideLoading();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                return;
            case 9:
                activity.hideLoading();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                return;
            default:
                activity.hideLoading();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                return;
        }
    }
}

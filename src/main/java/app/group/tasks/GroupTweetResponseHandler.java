/*
 * Handles the JSON replies and failures of the group feed screen's network requests. Each instance
 * serves one request, and its mode picks how the reply is parsed. Each branch maps the response
 * with the shared Gson mapper into a response type. When parsing fails or the server reports no
 * success, it hides the progress indicator and shows a toast. Otherwise it writes the result into
 * public fields and views of the GroupTweetActivity it holds, and the board and article branches
 * also store any returned token in the app settings. The board branch dereferences
 * activity.groupItem, so a group must already be stored there, as the mode 0 branch does.
 */
package app.group.tasks;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import app.db.WithDatabase;

import util.JsonMapperProvider;
import network.ErrorListener;
import network.ResponseListener;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.BoardItem;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.data.ResponseArticles;
import com.brisabex.with.data.ResponseBoards;
import com.brisabex.with.data.ResponseGroup;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.group.GroupTweetActivity;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 비동기 응답 이벤트 핸들러
 */
public final class GroupTweetResponseHandler implements ResponseListener, ErrorListener
{
    /**
     * Selects the branch in both callbacks: 0 is group info, 2 the board list, 4 articles, and any
     * other value a post-write reply. onError treats only 5 differently.
     */
    public final int mode;
    /**
     * Screen whose fields and views every branch reads and updates; it is fixed at construction.
     */
    public final GroupTweetActivity activity;

    public GroupTweetResponseHandler(GroupTweetActivity activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response)
    {
        GroupTweetActivity activity;
        Gson jsonMapper;

        switch (mode)
        {
            // Any mode other than 0, 2 or 4 is read as the reply to writing a post. A switch
            // matches by value, so listing default first changes nothing.
            default: {
                // 게시물 쓰기 응답보기
                activity = this.activity;
                ResponseJson result = null;
                jsonMapper = JsonMapperProvider.getMapper();
                // Unlike the other branches, a parse error here returns at once, so result is not
                // null below.
                try {
                    result = (ResponseJson) jsonMapper.fromJson(response.toString(), ResponseJson.class);
                } catch (JsonSyntaxException e) {
                    activity.hideProgress();
                    NhWithApp.showToast(" requestWriteBoardItem: response json error");
                    e.printStackTrace();
                    return;
                }

                // On failure only the progress is hidden and the server message, if any, is shown;
                // the screen stays open.
                if (!result.success) {
                    activity.hideProgress();
                    if(null!=result.message){
                        NhWithApp.showToast(result.message);
                    }
                }else{
                    // A returned token replaces the stored "token" setting; a null token keeps the
                    // old one.
                    if(null!=result.token){
                        NhWithApp.instance.putStringSetting("token", result.token);
                    }
                    // On success the list and the picked image are reset before the screen closes
                    // with a true result, and the message is shown after that.
                    activity.resetList();
                    activity.clearBoardImage();
                    activity.finishWithResult(true);
                    if(null!=result.message){
                        NhWithApp.showToast(result.message);
                    }
                }
            }
            break;
            case 0 : {
                // 그룹정보 데이터 응답보기
                activity = this.activity;
                jsonMapper = JsonMapperProvider.getMapper();
                ResponseGroup result = null;
                // Parse errors are only logged; a null result then falls into the data_error
                // branch below.
                try {
                    result = (ResponseGroup) jsonMapper.fromJson(response.toString(), ResponseGroup.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                if (null == result) {
                    activity.clearBitmapCache();
                    activity.hideProgress();
                    NhWithApp.showAppToast(activity.getString(R.string.data_error));

                } else if (!result.success) {
                    activity.clearBitmapCache();
                    activity.hideProgress();
                    if(null!=result.message){
                        NhWithApp.showToast(result.message);
                    }
                } else {
                    // groupItem is assigned before the null check, so a successful reply without a
                    // record also replaces any earlier group with null.
                    activity.groupItem = result.record;
                    if(null==result.record){
                        activity.clearBitmapCache();
                        activity.hideProgress();
                        if(null==result.message){
                            NhWithApp.showToast(activity.getString(R.string.group_info_error));
                        }else{
                            NhWithApp.showToast(result.message);
                        }
                    }else{
                        // Only a present record leads to the group info being shown; every failure
                        // path clears the bitmap cache and hides progress instead.
                        activity.updateGroupInfo();
                    }
                }
            }
            break;
            case 2: {
                // 게시판리스트 데이터 응답보기
                activity = this.activity;
                jsonMapper = JsonMapperProvider.getMapper();
                ResponseBoards result = null;
                try {
                    result = (ResponseBoards) jsonMapper.fromJson(response.toString(), ResponseBoards.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                if (null == result) {
                    activity.hideProgress();
                    NhWithApp.showAppToast(activity.getString(R.string.data_error));

                } else if (!result.success) {
                    activity.hideProgress();
                    if(null!=result.message){
                        NhWithApp.showToast(result.message);
                    }
                } else {
                    // The token is saved even when the board list turns out to be empty.
                    if(null!=result.token){
                        NhWithApp.instance.putStringSetting("token", result.token);
                    }
                    // A null or empty board list counts as no boards: caches are cleared, a toast
                    // is shown, and writable and the buttons are left as they were.
                    if (null==result.records || result.records.isEmpty()) {
                        activity.clearBitmapCache();
                        activity.hideProgress();
                        NhWithApp.showAppToast(activity.getString(R.string.board_none));
                    } else {
                        // groupBoard takes the single record field, while the loop below scans the
                        // records list.
                        activity.groupBoard = result.record;
                        // Stops at the first board of this group that has a name and allows
                        // writing, taking its boardId and enabling writing. The save-image button
                        // is shown only if that board also allows sharing. When no board
                        // qualifies, writable keeps its earlier value.
                        for(BoardItem item : result.records){
                            if(null!=item.groupId && item.groupId.equals(activity.groupItem.groupId) && null!=item.boardName){
                                if(item.writeAllowed){
                                    activity.writable = true;
                                    activity.boardId = item.boardId;
                                    if(item.shareAllowed){
                                        activity.findViewById(R.id.iv_save_image).setVisibility(View.VISIBLE);
                                    }else{
                                        activity.findViewById(R.id.iv_save_image).setVisibility(View.GONE);
                                    }
                                    break;
                                }
                            }
                        }

                        // A group counts as public when memberType is "PUBLIC", or, if memberType
                        // is null, when publicGroup is set. Public groups get an empty count and a
                        // hidden info layout.
                        if (null != result.record && activity.groupItem != null) {
                            boolean pulic = false;
                            TextView mCountView = (TextView) activity.findViewById(R.id.tv_member_count);
                            if(null==activity.groupItem.memberType){
                                if(activity.groupItem.publicGroup){
                                    pulic = true;
                                }
                            }else if(activity.groupItem.memberType.equals("PUBLIC")){
                                pulic = true;
                            }
                            if(pulic){
                                mCountView.setText("");
                                activity.findViewById(R.id.layout_info).setVisibility(View.GONE);
                            }else{
                                // The invite button is only ever made visible here, never hidden.
                                if (result.record.invitable) {
                                    activity.findViewById(R.id.iv_group_invite).setVisibility(View.VISIBLE);
                                }
                                if (!result.record.showMemberCnt) {
                                    mCountView.setText("");
                                } else {
                                    activity.groupItem.memberCount = result.record.memberCount;

                                    String str = "";
                                    // Example: memberCount 1234 and deviceCount 56 give white
                                    // labels followed by yellow "1,234" and "56". The grouping
                                    // separator of %,d follows the default locale, while the label
                                    // language follows NhWithApp.language.
                                    if ("ko".equals(NhWithApp.language)) { // 국문
                                        str = String.format(Locale.getDefault(), "<font color='#FFFFFF'> 멤버 </font><font color='#E3D429'> %,d </font>(<font color='#FFFFFF'>설치 </font><font color='#E3D429'> %,d</font>)",
                                                result.record.memberCount, result.record.deviceCount);
                                    } else {
                                        str = String.format(Locale.getDefault(), "<font color='#FFFFFF'> Member </font><font color='#E3D429'> %,d </font>(<font color='#FFFFFF'>Install </font><font color='#E3D429'> %,d</font>)",
                                                result.record.memberCount, result.record.deviceCount);
                                    }

                                    // Html.fromHtml without flags is used below API 24; newer
                                    // versions pass FROM_HTML_MODE_LEGACY.
                                    if (android.os.Build.VERSION.SDK_INT < 24) {
                                        mCountView.setText(Html.fromHtml(str));
                                    } else {
                                        mCountView.setText(android.text.Html.fromHtml(str, android.text.Html.FROM_HTML_MODE_LEGACY));
                                    }
                                }
                            }
                        }

                        // A test account can never write, whatever the board flags allowed.
                        if(NhWithApp.isTestAccount) {
                            activity.writable = false;
                        }
                        // With at least one board received, the info button is always shown, and
                        // the write button and comment area follow writable.
                        activity.findViewById(R.id.btn_info).setVisibility(View.VISIBLE);
                        if(activity.writable){
                            activity.findViewById(R.id.btn_write).setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.layout_board_comment).setVisibility(View.VISIBLE);
                        }else{
                            activity.findViewById(R.id.btn_write).setVisibility(View.GONE);
                            activity.findViewById(R.id.layout_board_comment).setVisibility(View.GONE);
                        }
                        // Clears the parsed list once the needed values have been copied into the
                        // activity.
                        result.records.clear();
                    }
                }
            }
            break;
            case 4: //그룹 article 데이터 응답보기
            {
                activity = this.activity;
                jsonMapper = JsonMapperProvider.getMapper();
                ResponseArticles result = null;
                try {
                    // Both parse errors and OutOfMemoryError during mapping are caught and leave
                    // result null, which leads to the data_error toast.
                    result = (ResponseArticles) jsonMapper.fromJson(response.toString(),ResponseArticles.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                if (null == result) {
                    activity.hideProgress();
                    NhWithApp.showToast(activity.getString(R.string.data_error));

                } else if (!result.success) {
                    activity.hideProgress();
                    if(null!=result.message){
                        NhWithApp.showToast(result.message);
                    }
                } else {
                    if(null!=result.token){
                        NhWithApp.instance.putStringSetting("token", result.token);
                    }
                    // 리스트가 Null 이면 새 게시물이 있을 때 그룹 조회시간을 갱신한다.
                    if (null == result.records) {
                        // When the group's last article time is later than its stored view time,
                        // the view time is updated in the local database. If that succeeds, the
                        // screen is closed with a false result. Refresh and progress are ended in
                        // either case.
                        if (null!=activity.groupItem && activity.groupItem.lastArticleDttm > activity.groupItem.viewDttm) {
                            WithDatabase db = WithDatabase.getInstance(activity);
                            if(db.updateGroupViewTime(activity.groupItem.groupId)){
                                activity.finishWithResult(false);
                            }
                        }
                        GroupTweetActivity.finishRefresh(activity);
                        activity.hideProgress();
                    }else if(null==activity.postList){
                        result.records.clear();
                        return;
                    }else{
                        // Example: a first page of 20 records (loadedCount 0) builds the adapter
                        // and makes loadedCount 20. A second page of 20 posts scroll task mode 0
                        // instead and brings it to 40.
                        activity.totalCount = result.total;
                        int recordCnt = result.records.size();
                        if (recordCnt > 0) {
                            if(null!=result.records) {
                                WithDatabase db = WithDatabase.getInstance(activity);
                                // Marks posts that carry an Open Graph URL. It fetches each
                                // author's photo from the local database only when that userId is
                                // not yet a key in the activity's bitmap cache.
                                for (PostItem item : result.records) {
                                    if (null != item.ogUrl) {
                                        item.isOg = true;
                                    }
                                    if (null != item.userId && !activity.bitmapCache.containsKey(item.userId)) {
                                        activity.bitmapCache.put(item.userId, db.getPhoto(item.userId));
                                    }
                                }
                            }
                            // 리스트 이어 붙이기
                            activity.postList.addAll(result.records);
                        }

                        // The first page creates the adapter; later pages only schedule an
                        // immediate scroll task, since the new records were appended to the same
                        // postList.
                        if (activity.loadedCount == 0) {
                            GroupTweetActivity.setupAdapter(activity);
                        }else{
                            activity.handler.postDelayed(new TweetListScrollTask(this, 0), 0L);
                        }

                        // Paging offset and the from, to and current times are copied from the
                        // reply after the records are counted.
                        activity.loadedCount += recordCnt;
                        activity.listOffset = result.offset;
                        activity.fromDttm = result.fromDttm;
                        activity.toDttm = result.toDttm;
                        activity.currentDttm = result.currDttm;

                        // A second scroll task, with mode 1, runs 300 ms later on every page,
                        // including the first.
                        activity.handler.postDelayed(new TweetListScrollTask(this, 1), 300L);
                        result.records.clear();
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onError() {
        // Every mode hides progress and shows the HTTP timeout toast, so the separate cases differ
        // only for mode 5.
        GroupTweetActivity activity = this.activity;
        switch (mode){
            case 6:
            case 7:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            case 1:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            case 3:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            case 5:
                // Mode 5 first builds the list adapter, so the list is set up even when the
                // request fails.
                GroupTweetActivity.setupAdapter(activity);
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            case 8:
            case 9:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            default:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
        }
    }
}

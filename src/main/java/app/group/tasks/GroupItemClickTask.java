/*
 * Handles a tap in the group screen, with the mode choosing what was tapped: mode 0 opens a post
 * from activity.postList, mode 1 switches to a board from activity.boardList, and any other mode
 * runs an entry of activity.groupBoard.menus. All three read and write fields of the shared
 * GroupActivity, such as selectedPost, selectedBoardId, touchLocked and the list items, so the
 * lists must still match the position the task was built with. Post links and menu actions share
 * one routing: "@nv" drops the web header, PDF links go to the file view, "open" and "opens"
 * prefixes become http and https, and "@info" or "@infog" markers attach a group query before a
 * web screen starts. Follow-up work is queued on activity.overlay as GroupActivityDeferredAction
 * runs after a short delay.
 */
package app.group.tasks;

import com.google.gson.Gson;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.internal.measurement.PayloadResponseListener;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.BoardItem;
import com.brisabex.with.data.BoardTypeList;
import com.brisabex.with.data.GroupBoard;
import com.brisabex.with.data.Menu;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.more.WebLinkActivity;
import com.brisabex.with.posts.FileWebViewActivity;
import com.brisabex.with.posts.PostViewActivity;
import com.brisabex.with.posts.PostWriteActivity;

import java.util.ArrayList;

import network.JsonRequest;
import util.JsonMapperProvider;

/**
 * All three fields are final and set once in the constructor, so a queued instance acts on the
 * position it was created with even if the lists change before it runs.
 */
public final class GroupItemClickTask implements Runnable {
    /**
     * 0 selects a post, 1 selects a board, and any other value selects a group menu entry.
     */
    public final int mode;

    public final GroupActivity activity;

    /**
     * In mode 0 this is one more than the postList index; in the other modes it indexes boardList
     * or the menus directly.
     */
    public final int position;

    public GroupItemClickTask(GroupActivity activity, int position, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        long delay;
        String url;
        Intent intent;

        switch (mode) {
            case 0:
                // Without a loaded groupItem the tap is ignored, since the extras and queries
                // below read its userId, groupId and groupName.
                if (activity.groupItem != null) {
                    PostItem postItem = null;

                    try {
                        // Row positions are offset by one from postList, e.g. position 3 reads
                        // index 2; an out-of-range position is logged and leaves postItem null, so
                        // nothing else in this branch runs, including the touch reset at its end.
                        postItem = activity.postList.get(position - 1);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    if (postItem != null) {
                        boolean header = true;

                        // A post without a directUrl opens in PostViewActivity; a post with one is
                        // treated as a link and routed below.
                        if (postItem.directUrl == null) {
                            intent = new Intent(activity, PostViewActivity.class);
                            intent.putExtra(activity.getString(R.string.key_group_user_id), activity.groupItem.userId);
                            intent.putExtra("groupId", activity.groupItem.groupId);
                            intent.putExtra(activity.getString(R.string.key_group_user_mode), activity.memberRole);
                            // The post is serialised to a Gson JSON string here, before readCnt is
                            // raised below, so the extra carries the count as it was before this
                            // tap.
                            intent.putExtra(activity.getString(R.string.key_item_post), new Gson().toJson(postItem));

                            try {
                                // Request code 2001 marks this launch for the activity's result
                                // handling; a missing or rejected target is only logged.
                                activity.startActivityForResult(intent, 2001);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }

                            // Only views by someone other than the author count: the local readCnt
                            // goes up at once and deferred action 5 is posted on the overlay after
                            // 200 ms.
                            if(!NhWithApp.userId.equals(postItem.userId)){
                                postItem.readCnt++;
                                activity.overlay.postDelayed(new GroupActivityDeferredAction(activity, 5), 200);
                            }

                            // selectedPost is set only on this PostViewActivity path, not for link
                            // posts.
                            activity.selectedPost = postItem;
                        } else {
                            // "@nv" marks a link that is shown without the web header
                            if (postItem.directUrl.contains("@nv")) {
                                // e.g. "x.pdf@nv" becomes "x.pdf" with header false; replace
                                // removes every occurrence, not only a trailing one.
                                url = postItem.directUrl.replace("@nv", "");
                                header = false;
                            } else {
                                url = postItem.directUrl;
                            }

                            // PDF links are checked first, in either case of the configured
                            // extension, so a PDF link goes to openFileView with the article id
                            // even if it also starts with "open".
                            if (url.endsWith(activity.getString(R.string.attach_file_pdf)) || url.endsWith(activity.getString(R.string.attach_file_pdf_upcase))) {
                                activity.openFileView(postItem.articleId, url, header);
                            } else if (url.startsWith("opens")) {
                                url = url.replaceFirst("opens", "https");
                                activity.openUrl(url);
                            } else if (url.startsWith("open")) {
                                url = url.replaceFirst("open", "http");
                                activity.openUrl(url);
                            } else if (url.contains(activity.getString(R.string.url_youtube)) || url.contains(activity.getString(R.string.url_youtube_2))
                                    || (url.contains(activity.getString(R.string.google_download_uc))
                                    && url.endsWith(activity.getString(R.string.e_download)))) {
                                // Links containing the url_youtube or url_youtube_2 resource, or
                                // containing google_download_uc and ending with e_download, go
                                // straight to openUrl.
                                activity.openUrl(postItem.directUrl);
                            } else {
                                intent = null;

                                // "@info" hands the group query over as post data, "@infog" puts it into the url
                                if (url.endsWith("@info") || url.endsWith("@infog")) {
                                    // Only post links switch to WebLinkActivity when the url
                                    // contains the url_scheme_intent resource; menu links with a
                                    // suffix marker always use FileWebViewActivity.
                                    if (url.contains(activity.getString(R.string.url_scheme_intent))) {
                                        intent = new Intent(activity, WebLinkActivity.class);
                                    } else {
                                        intent = new Intent(activity, FileWebViewActivity.class);
                                    }

                                    String newUrl;
                                    boolean direct = false;

                                    if (url.endsWith("@info")) {
                                        // The counts 5 and 6 are the lengths of "@info" and
                                        // "@infog", e.g. "page@info" goes to trimEnd with 5 and
                                        // "page@infog" with 6.
                                        newUrl = JsonMapperProvider.trimEnd(url, 5, 0);
                                    } else {
                                        newUrl = JsonMapperProvider.trimEnd(url, 6, 0);
                                        direct = true;
                                    }

                                    // The query is built from the article id and the group's id,
                                    // user id and name; each marker branch makes the same call.
                                    String query =
                                            NhWithApp.instance.buildGroupQuery(postItem.articleId, activity.groupItem.groupId,
                                                    activity.groupItem.userId, activity.groupItem.groupName);

                                    // For "@infog" the url, "?", the query and the recommend_url
                                    // key go to putJoinedExtra; for "@info" the url and the query
                                    // go into the separate recommend_url and
                                    // recommend_url_post_data extras.
                                    if (direct) {
                                        JsonMapperProvider.putJoinedExtra(newUrl, "?", query, intent, activity.getString(R.string.recommend_url));
                                    } else {
                                        intent.putExtra(activity.getString(R.string.recommend_url), newUrl);
                                        intent.putExtra(activity.getString(R.string.recommend_url_post_data), query);
                                    }
                                } else if (postItem.directUrl.contains("@infog")) {
                                    intent = new Intent(activity, FileWebViewActivity.class);

                                    int extraLength = 6;
                                    // e.g. directUrl "page@infogtail": index is 4, baseUrl is
                                    // "page", and the text from 4 + 6 = 10, "tail", fills the last
                                    // slot of format_url_direct after the query.
                                    int index = url.indexOf("@infog");
                                    String baseUrl = url.substring(0, index);

                                    String query =
                                            NhWithApp.instance.buildGroupQuery(postItem.articleId, activity.groupItem.groupId,
                                                    activity.groupItem.userId, activity.groupItem.groupName);

                                    int pIndex = index + extraLength;
                                    baseUrl = String.format(activity.getString(R.string.format_url_direct), baseUrl, query, postItem.directUrl.substring(pIndex));
                                    intent.putExtra(activity.getString(R.string.recommend_url), baseUrl);
                                } else if (postItem.directUrl.contains("@info")) {
                                    intent = new Intent(activity, FileWebViewActivity.class);
                                    // Every "@info" is removed from the url, and the query is sent
                                    // as the recommend_url_post_data extra.
                                    intent.putExtra(activity.getString(R.string.recommend_url), url.replace("@info", ""));
                                    intent.putExtra(activity.getString(R.string.recommend_url_post_data),
                                            NhWithApp.instance.buildGroupQuery(postItem.articleId, activity.groupItem.groupId,
                                                    activity.groupItem.userId, activity.groupItem.groupName));
                                } else {
                                    // A link with no marker opens in WebLinkActivity with the url
                                    // unchanged.
                                    intent = new Intent(activity, WebLinkActivity.class);
                                    intent.putExtra(activity.getString(R.string.recommend_url), url);
                                }

                                // Post links always carry the banner_detail_view string as the
                                // key_user_name extra, plus the header flag from the "@nv" check.
                                intent.putExtra(activity.getString(R.string.key_user_name), activity.getString(R.string.banner_detail_view));
                                intent.putExtra(activity.getString(R.string.web_header_view), header);

                                try {
                                    // Plain startActivity, unlike the post view path, so no result
                                    // code is registered for link posts.
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Set once the api_post_item request below is queued; it decides
                            // whether an already read post still posts deferred action 6.
                            boolean httpRef = false;

                            // For posts by other users, api_post_item is called with the user id,
                            // device id, stored token and article id; the author opening their own
                            // link post sends nothing.
                            if(!NhWithApp.userId.equals(postItem.userId)) {
                                RequestParams params = new RequestParams();
                                params.put("userId", NhWithApp.userId);
                                params.put("deviceId", NhWithApp.deviceId);
                                params.put("token", NhWithApp.instance.getStringSetting("token"));
                                params.put("articleId", postItem.articleId);
                                // The RequestParams object fills the last slot of format_url_param
                                // through its toString, after apiBaseUrl and the api_post_item
                                // path.
                                String setUrl = String.format(activity.getString(R.string.format_url_param),
                                        NhWithApp.apiBaseUrl, activity.getString(R.string.api_post_item), params);
                                // PayloadResponseListener gets the activity, mode 10 and the post,
                                // GroupRequestCallback gets mode 6, and the request uses the
                                // shared retryPolicy and requestQueue from NhWithApp.
                                JsonRequest request =
                                        new JsonRequest(0, setUrl, null,
                                                new PayloadResponseListener(activity, 10, postItem),
                                                new GroupRequestCallback(activity, 6));
                                request.setRetryPolicy(NhWithApp.retryPolicy);
                                NhWithApp.requestQueue.add(request);

                                httpRef = true;
                            }

                            // An unread post is marked read here and posts deferred action 7; a
                            // read post posts action 6 only when a request went out, so an author
                            // re-opening a read post queues nothing.
                            if(postItem.read) {
                                if (httpRef) {
                                    activity.overlay.postDelayed(new GroupActivityDeferredAction(activity, 6), 200);
                                }
                            }else {
                                postItem.read = true;
                                activity.overlay.postDelayed(new GroupActivityDeferredAction(activity, 7), 200);
                            }
                        }

                        // The touch lock is released for every found post, on both the post view
                        // and the link paths, after all launches and posts are queued.
                        activity.touchLocked = false;
                        activity.touchedViewId = 0;
                    }
                }

                return;

            case 1:
                BoardItem boardItem = null;

                try {
                    // Board rows map to boardList one to one; an out-of-range position leaves
                    // boardItem null and only hides the overlay.
                    boardItem = activity.boardList.get(position);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                if (boardItem == null) {
                    activity.hideOverlay();
                } else {
                    // The menu is hidden and the header title updated before the new board id is
                    // stored and reloadCurrentBoard runs.
                    activity.setMenuVisible(false);
                    TextView tvBoardName = activity.findViewById(R.id.tv_board_name);
                    tvBoardName.setText(boardItem.boardName);
                    activity.selectedBoardId = boardItem.boardId;
                    activity.reloadCurrentBoard();
                    int count = 0;

                    // Afterwards only the tapped board is flagged, e.g. position 2 in a list of
                    // four leaves just the third item true; the vote path below reads this flag
                    // for the board name.
                    for (BoardItem item : activity.boardList) {
                        item.selected = count == position;
                        count++;
                    }
                }

                return;

            default:
                // Menu follow-up actions wait 1000 ms, longer than the 200 ms used for posts.
                delay = 1000;

                // groupItem, groupBoard, its menus list and the entry at position must all be
                // present, and the entry must have an id; otherwise the tap does nothing.
                if (activity.groupItem != null) {
                    GroupBoard groupBoard = activity.groupBoard;

                    if (groupBoard != null) {
                        ArrayList<Menu> menuList = groupBoard.menus;

                        if (menuList != null) {
                            if (!menuList.isEmpty()) {
                                Menu menu = null;

                                try {
                                    menu = activity.groupBoard.menus.get(position);
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }

                                if (menu == null || menu.id == null) {
                                } else {
                                    boolean searchOk = true;

                                    // The "vote" entry opens the post editor rather than a link;
                                    // it is refused when no board is selected or
                                    // NhWithApp.isTestAccount is set.
                                    if (menu.id.equals("vote")) {
                                        if(activity.groupItem == null || activity.selectedBoardId == null
                                                || NhWithApp.isTestAccount){
                                            searchOk = false;
                                        }

                                        if (searchOk) {
                                            // Only boards from getWritableBoards are offered; with
                                            // none, a board_none toast is shown and nothing is
                                            // launched.
                                            ArrayList<BoardItem> boards = activity.getWritableBoards();

                                            if (boards.isEmpty()) {
                                                searchOk = false;
                                                NhWithApp.showToast(activity.getString(R.string.board_none));
                                            }

                                            if (searchOk) {
                                                String boardName = null;

                                                // The first board flagged selected supplies the
                                                // name; if none is flagged, the name extra is left
                                                // out.
                                                for (BoardItem board : activity.boardList) {
                                                    if (board.selected) {
                                                        boardName = board.boardName;
                                                        break;
                                                    }
                                                }

                                                BoardTypeList boardTypeList = new BoardTypeList();
                                                boardTypeList.listBoard = boards;
                                                intent = new Intent(activity, PostWriteActivity.class);
                                                // Editor mode 2, with the group user id and the
                                                // writable boards serialised as a BoardTypeList JSON
                                                // string.
                                                intent.putExtra(activity.getString(R.string.key_mode), 2);
                                                intent.putExtra(activity.getString(R.string.key_group_user_id), activity.groupItem.userId);
                                                intent.putExtra(activity.getString(R.string.key_board_type_list), new Gson().toJson(boardTypeList));

                                                // boardId is passed only for a non-empty
                                                // selectedBoardId; otherwise the extra is absent.
                                                if (!activity.selectedBoardId.equals("")) {
                                                    intent.putExtra("boardId", activity.selectedBoardId);
                                                }

                                                if(boardName != null){
                                                    intent.putExtra(activity.getString(R.string.key_board_type_name), boardName);
                                                }

                                                try {
                                                    // Request code 2000 tells this editor launch apart
                                                    // from the 2001 post view launch.
                                                    activity.startActivityForResult(intent, 2000);
                                                }catch(ActivityNotFoundException e){
                                                    e.printStackTrace();
                                                } catch (IllegalArgumentException e) {
                                                    e.printStackTrace();
                                                }

                                                // The board list has already been turned into the
                                                // JSON extra, so clearing it afterwards does not
                                                // change what the editor receives.
                                                boards.clear();

                                                // Deferred action 8 follows only when the launch was
                                                // reached; refused and empty cases post nothing.
                                                activity.overlay.postDelayed(new GroupActivityDeferredAction(activity, 8), delay);
                                            }
                                        }
                                    } else if (menu.action == null) {
                                        // Entries with no action only show the preparing_service
                                        // toast and post no deferred action.
                                        NhWithApp.showToast(activity.getString(R.string.preparing_service));
                                    } else {
                                        String directUrl = null;
                                        boolean header = true;
                                        final String ATTACH_LINK = "@nv";

                                        // Menu actions use the same routing as post links but have
                                        // no article: openFileView gets a null id and
                                        // buildGroupQuery a null article id.
                                        if (menu.action.contains(ATTACH_LINK)) {
                                            directUrl = menu.action.replace(ATTACH_LINK, "");
                                            header = false;
                                        } else {
                                            directUrl = menu.action;
                                        }

                                        if (directUrl.endsWith(activity.getString(R.string.attach_file_pdf))
                                                || directUrl.endsWith(activity.getString(R.string.attach_file_pdf_upcase))) {
                                            activity.openFileView(null, directUrl, header);
                                        } else if (directUrl.startsWith("opens")) {
                                            directUrl = directUrl.replaceFirst("opens", "https");
                                            activity.openUrl(directUrl);
                                        } else if (directUrl.startsWith("open")) {
                                            directUrl = directUrl.replaceFirst("open", "http");
                                            activity.openUrl(directUrl);
                                        } else if (directUrl.contains(activity.getString(R.string.url_youtube))
                                                || directUrl.contains(activity.getString(R.string.url_youtube_2))
                                                || (directUrl.contains(
                                                activity.getString(R.string.google_download_uc)) && directUrl.endsWith(activity.getString(R.string.e_download)))) {
                                            activity.openUrl(directUrl);
                                        } else {
                                            intent = null;

                                            // Here both suffix markers open FileWebViewActivity,
                                            // e.g. "page@info" goes to trimEnd with 5 and its
                                            // query is sent as post data.
                                            if (directUrl.endsWith("@info") || directUrl.endsWith("@infog")) {
                                                intent = new Intent(activity, FileWebViewActivity.class);
                                                boolean direct = false;

                                                if (directUrl.endsWith("@info")) {
                                                    directUrl = JsonMapperProvider.trimEnd(directUrl, 5, 0);
                                                } else {
                                                    directUrl = JsonMapperProvider.trimEnd(directUrl, 6, 0);
                                                    direct = true;
                                                }

                                                String query =
                                                        NhWithApp.instance.buildGroupQuery(null, activity.groupItem.groupId,
                                                                activity.groupItem.userId, activity.groupItem.groupName);

                                                if (direct) {
                                                    JsonMapperProvider.putJoinedExtra(directUrl, "?", query, intent, activity.getString(R.string.recommend_url));
                                                } else {
                                                    intent.putExtra(activity.getString(R.string.recommend_url), directUrl);
                                                    intent.putExtra(activity.getString(R.string.recommend_url_post_data), query);
                                                }
                                            } else if (directUrl.contains("@infog")) {
                                                intent = new Intent(activity, FileWebViewActivity.class);

                                                int index = directUrl.indexOf("@infog");
                                                String baseUrl = directUrl.substring(0, index);

                                                String query =
                                                        NhWithApp.instance.buildGroupQuery(null, activity.groupItem.groupId,
                                                                activity.groupItem.userId, activity.groupItem.groupName);

                                                // index + 6 skips the marker, as extraLength does in
                                                // post mode.
                                                url = String.format(activity.getString(R.string.format_url_direct), baseUrl, query, directUrl.substring(index + 6));
                                                intent.putExtra(activity.getString(R.string.recommend_url), url);
                                            } else if (directUrl.contains("@info")) {
                                                intent = new Intent(activity, FileWebViewActivity.class);
                                                intent.putExtra(activity.getString(R.string.recommend_url), directUrl.replace("@info", ""));
                                                intent.putExtra(activity.getString(R.string.recommend_url_post_data),
                                                        NhWithApp.instance.buildGroupQuery(null, activity.groupItem.groupId,
                                                                activity.groupItem.userId, activity.groupItem.groupName));
                                            } else {
                                                intent = new Intent(activity, WebLinkActivity.class);
                                                intent.putExtra(activity.getString(R.string.recommend_url), directUrl);
                                            }

                                            // The menu's own name becomes the title extra when
                                            // present; post links always use banner_detail_view.
                                            if (menu.name == null) {
                                                intent.putExtra(activity.getString(R.string.key_user_name), activity.getString(R.string.banner_detail_view));
                                            } else {
                                                intent.putExtra(activity.getString(R.string.key_user_name), menu.name);
                                            }

                                            intent.putExtra(activity.getString(R.string.web_header_view), header);

                                            try {
                                                activity.startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // Posted after every action entry, whichever route opened
                                        // it, including the PDF and openUrl routes.
                                        activity.overlay.postDelayed(new GroupActivityDeferredAction(activity, 1), delay);
                                    }
                                }
                            }
                        }
                    }
                }
        }
    }
}

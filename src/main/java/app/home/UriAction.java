/*
 * Carries out one action, requested through a Uri, on behalf of HomeFragment; the int action
 * chooses the handler when run() is called. Most handlers read query parameters, each in its own
 * try block so that a failed read leaves that value at its default. They then start a dialer,
 * group, video, post editor or post viewer screen, or open a web address in the fragment. Delete
 * requests first show a confirmation dialog whose positive button carries the work. The comment
 * handler queues a Volley POST, carrying the stored token, whose reply goes to ApiResponseHandler
 * kind 2 and whose error goes to kind 3.
 */
package app.home;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.android.volley.toolbox.JsonObjectRequest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.callbacks.ActionClickListener;
import util.JsonMapperProvider;
import app.leave.DismissClickListener;
import util.UrlBuilder;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.JscallPost;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.posts.PostViewActivity;
import com.brisabex.with.posts.PostWriteActivity;
import com.brisabex.with.posts.VideoViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Being a Runnable lets the owner hand the action to a handler or thread. run() starts activities
 * and shows dialogs, so Android requires it to run on the main thread.
 */
public final class UriAction implements Runnable {
    /**
     * Selects the case in run(). Values 0 to 5 have their own cases, and any other value opens a
     * URL or a group.
     */
    public final int action;
    public final HomeFragment fragment;
    public final Uri uri;

    public UriAction(HomeFragment fragment, Uri uri, int action) {
        this.action = action;
        this.fragment = fragment;
        this.uri = uri;
    }

    /**
     * On an opaque Uri, one without a hierarchical part, getQueryParameter and
     * getBooleanQueryParameter throw UnsupportedOperationException. Each read is wrapped so that
     * such a failure only leaves that one value unset.
     */
    @Override
    public final void run() {
        switch (action) {
            // Action 0 opens the dialer with the Uri filled in; ACTION_DIAL needs no call
            // permission. When no dialer is found, the catch breaks out early and skips the lines
            // below.
            case 0:
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(uri);
                try {
                    fragment.startActivity(dialIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    break;
                }
                // The activity count is raised and reloadFlag is set only after the dialer
                // actually started.
                NhWithApp.instance.incrementActivityCount();
                fragment.reloadFlag = true;
                break;
            // Action 1 opens a group screen. The parameter name for the group id comes from the
            // param_gid string resource rather than a literal. Without a gid or an attached
            // activity nothing happens. The screen is started without a request code, unlike the
            // default case, which uses 8001.
            case 1: {
                Uri data = uri;
                HomeFragment homeFragment = fragment;

                String gid = null;
                try {
                    gid = data.getQueryParameter(homeFragment.getString(R.string.param_gid));
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
                if (gid != null) {
                    Context context = homeFragment.getActivity();
                    if (context != null) {
                        Intent intent = new Intent(context, GroupActivity.class);
                        intent.putExtra("groupId", gid);
                        homeFragment.startActivity(intent);
                    }
                }
                break;
            }
            // Action 2 passes the content parameter to the video screen under the key held in the
            // recommend_url string. NEW_TASK with SINGLE_TOP reuses the video screen if it is
            // already on top of its task.
            case 2: {
                String str = null;
                try {
                    str = uri.getQueryParameter("content");
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
                if (str != null) {
                    Context context = fragment.getActivity();
                    if (context != null) {
                        Intent intent = new Intent(context, VideoViewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra(fragment.getString(R.string.recommend_url), str);
                        fragment.startActivity(intent);
                    }
                }
                break;
            }
            // Action 3 handles posts, chosen by the mode parameter; without a mode nothing
            // happens. Mode "d" deletes after confirmation, "c" opens the editor in mode 11, and
            // any other value opens it in mode 12.
            case 3: {
                Uri data = uri;
                HomeFragment homeFragment = fragment;

                String mode = null;
                try {
                    mode = data.getQueryParameter("mode");
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
                if (mode != null) {
                    if ("d".equals(mode)) {
                        String articleId = null;
                        try {
                            articleId = data.getQueryParameter("articleId");
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                        // A missing articleId is reported as data_error through the delete result
                        // path, and no dialog is shown. The delete itself runs in
                        // ActionClickListener (code 3) only when the positive button is pressed.
                        if (articleId == null) {
                            homeFragment.sendDeleteInfoResult(homeFragment.getString(R.string.data_error), false);
                        } else {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(homeFragment.getActivity());
                            dialog.setTitle(homeFragment.getString(R.string.board_delete_title));
                            dialog.setMessage(homeFragment.getString(R.string.board_item_delete));
                            dialog.setPositiveButton(homeFragment.getString(R.string.dialog_yes),
                                    new ActionClickListener(homeFragment, articleId, 3));
                            dialog.setNegativeButton(homeFragment.getString(R.string.request_cancel),
                                    new DismissClickListener(11));
                            dialog.show();
                        }
                        break;
                    }
                    // Every field of the editor's request is read straight from the Uri into a
                    // JscallPost, which is then passed on as JSON.
                    JscallPost jscallPost = new JscallPost();
                    try {
                        jscallPost.groupId = data.getQueryParameter("groupId");
                    } catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                    }
                    try {
                        jscallPost.boardId = data.getQueryParameter("boardId");
                    } catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                    }
                    // The editor opens only when groupId or boardId is present. Every absent flag
                    // defaults to false, except titleVisible, which defaults to true. A flag that
                    // is present counts as true unless its value is "false" or "0", ignoring case:
                    // likeVisible=1 gives true, likeVisible=FALSE gives false.
                    if (jscallPost.groupId != null || jscallPost.boardId != null) {
                        try {
                            jscallPost.boardVisible = data.getBooleanQueryParameter("boardVisible", false);
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                        try {
                            jscallPost.articleId = data.getQueryParameter("articleId");
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                        try {
                            jscallPost.naviTitle = data.getQueryParameter("naviTitle");
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                        try {
                            jscallPost.title = data.getQueryParameter("title");
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                        try {
                            jscallPost.titleVisible = data.getBooleanQueryParameter("titleVisible", true);
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                        try {
                            jscallPost.content = data.getQueryParameter("content");
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                        try {
                            jscallPost.likeVisible = data.getBooleanQueryParameter("likeVisible", false);
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                        try {
                            jscallPost.likeType = data.getBooleanQueryParameter("likeType", false);
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                        try {
                            jscallPost.file = data.getBooleanQueryParameter("file", false);
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                        try {
                            jscallPost.video = data.getBooleanQueryParameter("video", false);
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                        try {
                            jscallPost.push = data.getBooleanQueryParameter("push", false);
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                        try {
                            jscallPost.pushReply = data.getBooleanQueryParameter("pushReply", false);
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                        try {
                            jscallPost.receiver = data.getBooleanQueryParameter("receiver", false);
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                        try {
                            jscallPost.enddate = data.getBooleanQueryParameter("enddate", false);
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                        Context context = homeFragment.getActivity();
                        if (context != null) {
                            Intent intent = new Intent(context, PostWriteActivity.class);
                            // Only "c" gives mode 11. Every other value that is not "d", an empty
                            // string included, gives 12.
                            if ("c".equals(mode)) {
                                intent.putExtra(homeFragment.getString(R.string.key_mode), 11);
                            } else {
                                intent.putExtra(homeFragment.getString(R.string.key_mode), 12);
                            }
                            // The whole JscallPost goes to the editor as one JSON string under
                            // writeArticle. A plain Gson leaves null fields out of that string.
                            // The editor is started with request code 2000, and a failed launch is
                            // caught and printed.
                            String json = new Gson().toJson(jscallPost);
                            intent.putExtra("writeArticle", json);
                            try {
                                homeFragment.startActivityForResult(intent, 2000);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            }
            // Action 4 handles comments. Mode "d" deletes one reply after confirmation, any other
            // mode posts a comment, and without a mode nothing happens.
            case 4: {
                Uri data = uri;
                HomeFragment homeFragment = fragment;

                String mode = null;
                try {
                    mode = data.getQueryParameter("mode");
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
                if (mode != null) {
                    if ("d".equals(mode)) {
                        String articleId;
                        int replyNo;
                        articleId = null;
                        replyNo = 0;
                        try {
                            articleId = data.getQueryParameter("articleId");
                            // parseInt throws NumberFormatException when replyNo is missing or not
                            // a number, which leaves replyNo at 0. A value of 0 or less is
                            // reported as a data error.
                            replyNo = Integer.parseInt(data.getQueryParameter("replyNo"));
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // Both reads share one try block, so a failure on articleId also skips
                        // replyNo and leaves it at 0. An articleId and a positive number are both
                        // needed: replyNo=3 shows the dialog, while replyNo=0, -1 or abc reports
                        // data_error. DeleteReplyHolder takes the article, the reply number and 0
                        // for the positive button.
                        if (articleId == null || replyNo <= 0) {
                            homeFragment.sendDeleteInfoResult(homeFragment.getString(R.string.data_error), false);
                        } else {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(homeFragment.getActivity());
                            dialog.setTitle(homeFragment.getString(R.string.board_article_reply_delete_title));
                            dialog.setMessage(homeFragment.getString(R.string.board_article_reply_item_delete));
                            dialog.setPositiveButton(homeFragment.getString(R.string.dialog_yes),
                                    new DeleteReplyHolder(homeFragment, articleId, replyNo, 0));
                            dialog.setNegativeButton(homeFragment.getString(R.string.request_cancel),
                                    new DismissClickListener(12));
                            dialog.show();
                        }
                        break;
                    }
                    // The comment to post is read from the Uri. A missing or non-numeric replyNo
                    // leaves that field as JscallPost sets it.
                    JscallPost post = new JscallPost();
                    try {
                        post.articleId = data.getQueryParameter("articleId");
                    } catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                    }
                    try {
                        post.replyNo = Integer.parseInt(data.getQueryParameter("replyNo"));
                    } catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    try {
                        post.content = data.getQueryParameter("content");
                    } catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                    }
                    // The post makes a round trip: it is written with a plain Gson and read back
                    // into a new object with the shared mapper. If that read fails, jscallPost
                    // stays null and nothing is posted.
                    String json = new Gson().toJson(post);
                    Gson jsonMapper = JsonMapperProvider.getMapper();
                    JscallPost jscallPost = null;
                    try {
                        jscallPost = (JscallPost) jsonMapper.fromJson(json, JscallPost.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (jscallPost != null) {
                        String content = jscallPost.content;
                        // A null content shows the board_comment_hint toast and sends nothing. A
                        // present but empty content is not null and is still posted.
                        if (content == null) {
                            NhWithApp.showAppToast(homeFragment.getString(R.string.board_comment_hint));
                        } else {
                            StringBuilder sb = new StringBuilder();
                            // Line breaks become <br> before sending, so "hi\nthere" is sent as
                            // "hi<br>there". The result then makes a second round trip through
                            // Gson and the shared mapper, and a failure there leaves post null and
                            // skips the request.
                            sb.append(content.replace("\n", "<br>"));
                            jscallPost.content = sb.toString();
                            String json2 = new Gson().toJson(jscallPost);
                            Gson jsonMapper2 = JsonMapperProvider.getMapper();
                            post = null;
                            try {
                                post = (JscallPost) jsonMapper2.fromJson(json2, JscallPost.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            // The labelled block lets a JSONException skip building and queuing
                            // the request while still reaching the StringBuilder reset below.
                            send:
                            if (post != null) {
                                // The body carries the user and device ids from NhWithApp, the
                                // token last stored by ApiResponseHandler, and the article id. The
                                // keys for the reply number and the content come from string
                                // resources.
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("userId", NhWithApp.userId);
                                    jsonObject.put("deviceId", NhWithApp.deviceId);
                                    jsonObject.put("token", NhWithApp.instance.getStringSetting("token"));
                                    jsonObject.put("articleId", post.articleId);
                                    jsonObject.put(homeFragment.getString(R.string.board_comment_no), post.replyNo);
                                    jsonObject.put(homeFragment.getString(R.string.board_content), post.content);
                                } catch (JSONException e) {
                                    NhWithApp.showToast(homeFragment.getString(R.string.error_device_info));
                                    e.printStackTrace();
                                    break send;
                                }
                                // The address is built from the API base and the api_post_comment
                                // path resource.
                                String url = UrlBuilder.build(NhWithApp.apiBaseUrl,
                                        homeFragment.getString(R.string.api_post_comment));
                                // Method 1 is Volley's POST. The reply goes to ApiResponseHandler
                                // kind 2, which reports through sendCommentResult, and a failure
                                // goes to kind 3, which only shows a timeout toast. The retry
                                // policy and the request queue are shared ones from NhWithApp.
                                JsonObjectRequest jsonRequest = new JsonObjectRequest(1, url, jsonObject,
                                        new ApiResponseHandler(homeFragment, 2),
                                        new ApiResponseHandler(homeFragment, 3));
                                jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);
                                NhWithApp.requestQueue.add(jsonRequest);
                            }
                            // The builder is emptied on every path that created it, including one
                            // where building the body failed.
                            StringBuilder sb2 = sb;
                            sb2.delete(0, sb2.length());
                        }
                    }
                }
                break;
            }
            // Action 5 opens the post viewer. articleId and userId may be null, and the three
            // flags default to false when absent or unreadable.
            case 5: {
                Uri data = uri;
                HomeFragment homeFragment = fragment;

                String articleId = null;
                try {
                    articleId = data.getQueryParameter("articleId");
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
                String userId = null;
                try {
                    userId = data.getQueryParameter("userId");
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
                Boolean hiddenWriter = Boolean.FALSE;
                try {
                    hiddenWriter = data.getBooleanQueryParameter("hidden", false);
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
                Boolean hiddenReplyWriter = Boolean.FALSE;
                try {
                    hiddenReplyWriter = data.getBooleanQueryParameter("hiddenReplyWriter", false);
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
                Boolean canModify = Boolean.FALSE;
                try {
                    canModify = data.getBooleanQueryParameter("canModify", false);
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
                Context context = homeFragment.getActivity();
                if (context != null) {
                    Intent intent = new Intent(context, PostViewActivity.class);
                    intent.putExtra("articleId", articleId);
                    intent.putExtra("userId", userId);
                    intent.putExtra("hidden_writer", hiddenWriter);
                    intent.putExtra("hidden_reply_writer", hiddenReplyWriter);
                    intent.putExtra("canModify", canModify);
                    // The Uri host travels as hostType, so one handler serves every host that maps
                    // to this action.
                    intent.putExtra("hostType", data.getHost());
                    // The cast picks the String overload of putExtra, since a bare null would
                    // match several overloads; the groupId extra then exists with a null value.
                    intent.putExtra("groupId", (String) null);
                    try {
                        // Request code 2001 marks the viewer's return. A failed launch is caught
                        // and printed.
                        homeFragment.startActivityForResult(intent, 2001);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // Any other action: a non-empty url parameter wins and is opened in the fragment.
            // Otherwise a non-empty groupId opens the group screen for request code 8001, and with
            // neither nothing happens.
            default: {
                Uri data = uri;
                HomeFragment homeFragment = fragment;

                String url = data.getQueryParameter("url");
                String gid = data.getQueryParameter("groupId");
                if (url == null || url.equals("")) {
                    if (!(gid == null || gid.equals(""))) {
                        Context context = homeFragment.getActivity();
                        if (context != null) {
                            Intent intent = new Intent(context, GroupActivity.class);
                            intent.putExtra("groupId", gid);
                            try {
                                homeFragment.startActivityForResult(intent, 8001);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // The url is decoded once as UTF-8, so an escaped address such as a%2Fb
                    // becomes a/b. If decoding throws UnsupportedEncodingException, the raw value
                    // is kept.
                    String decodeUrl = url;
                    try {
                        decodeUrl = URLDecoder.decode(url, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String decodeUrl2 = decodeUrl;
                    boolean showToolBar = true;
                    // An @nv marker anywhere in the decoded address hides the toolbar, and every
                    // occurrence is removed before opening. For example, page@nv opens as page
                    // with showToolBar false, while page keeps the toolbar.
                    if (decodeUrl2.contains("@nv")) {
                        decodeUrl2 = decodeUrl2.replace("@nv", "");
                        showToolBar = false;
                    }
                    homeFragment.openUrl(decodeUrl2, showToolBar);
                }
                break;
            }
        }
    }
}

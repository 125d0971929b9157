/*
 * Handles the network replies for a post detail screen: each instance is bound to one
 * PostViewActivity and one integer type, and that type chooses which branch of onResponse and
 * onError runs. The article branch maps the JSON with Gson into a ResponseArticleContent and
 * stores the record on the activity. It then configures the screen's widgets and builds an HTML
 * page, the article body plus an escaped reply list, which it loads into one or two WebViews. The
 * other branches handle short status replies: they save a refreshed token, show the server
 * message, and continue by posting a DeferredAction or ActivityTask onto the activity's handler.
 * State passes between this class and the activity through activity fields such as boardContents,
 * poll, pollEvaluation, postItem and itemRemoved.
 */
package app.callbacks2;

import com.google.gson.Gson;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ArticleComment;
import com.brisabex.with.data.AttachFile;
import com.brisabex.with.data.BoardArticle;
import com.brisabex.with.data.BoardArticleContents;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.Poll;
import com.brisabex.with.data.PollEvaluation;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.data.ResponseArticleContent;
import com.brisabex.with.data.ResponseGroup;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.posts.FileWebViewActivity;
import com.brisabex.with.posts.PostViewActivity;
import com.brisabex.with.view.HeightResizeListView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import app.leave.LongClickBlocker;
import network.ErrorListener;
import network.ResponseListener;
import strings.HtmlBuilder;
import tasks.ActivityTask;
import text.HtmlText;
import app.ui.ItemClickListener;
import util.JsonMapperProvider;

/**
 * Implements three listener interfaces, so one object can serve as a request's success callback,
 * its error callback and the poll list's item click listener. Behaviour is fixed by the final type
 * field set at construction.
 */
public final class PostViewResponseHandler implements ResponseListener, ErrorListener, ItemClickListener {
    /**
     * Every view lookup and every state change goes through this activity, so the callbacks assume
     * its layout contains each referenced view id.
     */
    public final PostViewActivity activity;
    /**
     * In onResponse, types 1, 3, 5, 7, 9 and 13 have their own branches, and every other value,
     * including 0, falls into the default article-content branch. In onError, every value hides
     * the progress indicator.
     */
    public final int type;

    /**
     * Only stores the pair; nothing runs until the network layer invokes a callback.
     */
    public PostViewResponseHandler(final PostViewActivity activity, final int type) {
        this.type = type;
        this.activity = activity;
    }

    /**
     * Turns the JSONObject back into a string and maps it with the shared Gson from
     * JsonMapperProvider into the response class for the current type. Most branches store a
     * non-null token under the "token" setting on success, show any server message as a toast, and
     * post the next step to the activity's handler with a short delay instead of running it
     * inline.
     */
    @Override
    public void onResponse(final JSONObject jsonObject) {
        final Gson mapper;
        final PostViewActivity activity = this.activity;
        switch (type) {
            default:
                // Article load. This runs for type 0 and for any type without its own case.
                mapper = JsonMapperProvider.getMapper();

                ResponseArticleContent boardArticleContents = null;
                // Parse errors and OutOfMemoryError, which a very large article body can cause,
                // are caught, so the user only sees a toast. boardArticleContents then stays null,
                // and the next check just hides the progress indicator.
                try {
                    boardArticleContents = (ResponseArticleContent) mapper.fromJson(jsonObject.toString(), ResponseArticleContent.class);
                } catch (JsonParseException e) {
                    NhWithApp.showToast(activity.getString(R.string.data_error));
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    NhWithApp.showToast(activity.getString(R.string.out_of_memory));
                    e.printStackTrace();
                }

                if (boardArticleContents == null) {
                    activity.hideProgress();

                } else if (!((ResponseArticleContent) boardArticleContents).success) {
                    activity.hideProgress();
                    if (((ResponseArticleContent) boardArticleContents).message != null)
                        NhWithApp.showToast(((ResponseArticleContent) boardArticleContents).message);
                } else {
                    // The token is saved before the finishing check, so a refreshed token is kept
                    // even when the screen is already closing.
                    if (((ResponseArticleContent) boardArticleContents).token != null)
                        NhWithApp.instance.putStringSetting("token", ((ResponseArticleContent) boardArticleContents).token);

                    // Stops before touching any views once the activity is finishing, hiding
                    // progress so the indicator is not left spinning.
                    if (activity.isFinishing()) {
                        activity.hideProgress();
                        return;
                    }

                    // The activity is cleared before the new record is assigned. From here on,
                    // boardContents is the source for every view below and for later branches such
                    // as pin toggling and video id extraction.
                    activity.clearContents();
                    activity.boardContents = ((ResponseArticleContent) boardArticleContents).record;

                    String evalType = ((ResponseArticleContent) boardArticleContents).record.article.evalType;
                    // Poll data is read from the raw JSON a second time with a plain Gson, because
                    // the poll and its evaluation sit as separate objects under record.poll and
                    // record.article. A null content is replaced with an empty string first. A
                    // failure is only logged, so activity.poll and pollEvaluation keep their
                    // previous values.
                    if (evalType != null && "POLL".equals( evalType)) {
                        if (activity.boardContents.article.content == null) activity.boardContents.article.content = "";

                        try {
                            final JSONObject pollJson = jsonObject.getJSONObject("record").getJSONObject("poll");
                            final Gson mapper2 = new GsonBuilder().create();
                            activity.poll = (Poll) mapper2.fromJson(pollJson.toString(), Poll.class);

                            final JSONObject evalArticleJson = jsonObject.getJSONObject("record").getJSONObject("article");
                            final Gson mapper2b = new GsonBuilder().create();
                            activity.pollEvaluation = (PollEvaluation) mapper2b.fromJson(evalArticleJson.toString(), PollEvaluation.class);

                        } catch (JSONException | JsonParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // The writer picture is requested only while no bitmap is loaded yet, and
                    // never for hidden writers, so repeated reloads do not fetch it again.
                    if (activity.pictureBitmap == null && !activity.hiddenWriter) {
                        activity.loadPicture(activity.boardContents.article.userId);
                    }

                    // When sharing is not allowed, long presses on the content WebView go to a
                    // LongClickBlocker.
                    if (activity.boardContents != null && !(activity.boardContents.shareAllowed)) {
                        WebView webView = activity.findViewById(R.id.wv_contents);
                        webView.setOnLongClickListener(new LongClickBlocker(7));
                    }

                    if (activity.boardContents != null) {
                        // The share row and the save-image icon appear only for shareable
                        // articles. The activity itself handles click and touch events on the
                        // share icon.
                        if (activity.boardContents.shareAllowed) {
                            activity.findViewById(R.id.layout_sns).setVisibility(View.VISIBLE);
                            final View shareView = activity.findViewById(R.id.iv_sns);
                            shareView.setOnClickListener(activity);
                            shareView.setOnTouchListener(activity);

                            activity.findViewById(R.id.iv_save_image).setVisibility(View.VISIBLE);
                        } else activity.findViewById(R.id.iv_save_image).setVisibility(View.GONE);
                    }

                    // evalType chooses the footer. LIKE shows the count and an on or off icon
                    // depending on evaluated. VOTE shows a count with singular or plural wording.
                    // POLL shows the poll layout, hides the two option layouts and delegates to
                    // updatePoll. Any other value leaves all three untouched.
                    if (activity.boardContents.article.evalType != null) {
                        if (activity.boardContents.article.evalType.equals("LIKE")) {
                            final TextView likeCountView = activity.findViewById(R.id.tv_like_cnt);
                            likeCountView.setText(String.format(activity.getString(R.string.format_like_count), activity.boardContents.article.likeCnt));

                            final ImageView likeButton = activity.findViewById(R.id.iv_like);
                            if (activity.boardContents.article.evaluated) likeButton.setImageResource(R.drawable.ic_like_on);
                            else likeButton.setImageResource(R.drawable.ic_like_off);

                            activity.findViewById(R.id.layout_like).setVisibility(View.VISIBLE);

                        } else if (activity.boardContents.article.evalType.equals("VOTE")) {
                            final TextView voteCountView = activity.findViewById(R.id.tv_vote_cnt);
                            // The singular format is used below 2, so likeCnt 0 or 1 uses
                            // format_vote_count, while 3 uses format_vote_counts.
                            if (activity.boardContents.article.likeCnt < 2) voteCountView.setText(String.format(activity.getString(R.string.format_vote_count), activity.boardContents.article.likeCnt));
                            else voteCountView.setText(String.format(activity.getString(R.string.format_vote_counts), activity.boardContents.article.likeCnt));

                            final ImageView voteButton = activity.findViewById(R.id.iv_vote);
                            // An article the user has already evaluated shows a gray count with
                            // the off icon; otherwise the count is blue with the on icon.
                            if (activity.boardContents.article.evaluated) {
                                voteCountView.setTextColor(PostViewActivity.COLOR_GRAY);
                                voteButton.setImageResource(R.drawable.ic_vote_off);
                            } else {
                                voteCountView.setTextColor(PostViewActivity.COLOR_BLUE);
                                voteButton.setImageResource(R.drawable.ic_vote_on);
                            }

                        } else if (activity.boardContents.article.evalType.equals("POLL")) {
                            activity.findViewById(R.id.layout_opt_poll).setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.layout_opt_1).setVisibility(View.GONE);
                            activity.findViewById(R.id.layout_opt_2).setVisibility(View.GONE);

                            activity.updatePoll();
                        }
                    }

                    if (activity.boardContents != null && activity.boardContents.article != null) {
                        activity.updatePinButton();

                        // Articles with embedded video players do not offer sharing
                        boolean hidden = false;
                        // This can hide the share row even after shareAllowed made it visible, and
                        // only for non-null content. The first case is content holding the
                        // tag_nh_video resource text together with a videoViewer div. The second
                        // is content holding "iframe" and "switchsrc" plus either one specific
                        // stream path or "/cue/".
                        if (activity.boardContents.article.content != null && activity.boardContents.article.content.contains(activity.getString(R.string.tag_nh_video))) {
                            if (activity.boardContents.article.content.contains("<div id=\"videoViewer\""))
                                hidden = true;
                        }
                        if (!hidden && activity.boardContents.article.content != null) {
                            if (activity.boardContents.article.content.contains("iframe")) {
                                if (activity.boardContents.article.content.contains("switchsrc")) {
                                    if (activity.boardContents.article.content.contains("www.media-portal.example/stream/") || activity.boardContents.article.content.contains("/cue/"))
                                        hidden = true;
                                }
                            }
                        }
                        if (hidden) activity.findViewById(R.id.layout_sns).setVisibility(View.GONE);

                        // The board name is rendered as HTML, with the group name bold in
                        // brackets. Below API 24 the single-argument Html.fromHtml is used; from
                        // 24 on the HtmlText helper is used instead.
                        if (activity.boardContents.groupName != null && activity.boardContents.boardName != null) {
                            final String contentPath = "<b>[" + activity.boardContents.groupName + "]</b> " + activity.boardContents.boardName;
                            final TextView boardNameView = activity.findViewById(R.id.tv_board_name);
                            if (Build.VERSION.SDK_INT < 24) boardNameView.setText(Html.fromHtml(contentPath));
                            else boardNameView.setText(HtmlText.fromHtml(contentPath));
                        }

                        // With no postItem attached, the edit button appears only when the current
                        // user wrote the article. Otherwise the postItem's title, read count and
                        // reply count are refreshed (reply count 0 when replies is null), so
                        // whoever holds that item sees current values.
                        if (activity.postItem == null) {
                            if (NhWithApp.userId.equals(activity.boardContents.article.userId))
                                activity.findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
                        } else {
                            activity.postItem.title = activity.boardContents.article.title;
                            activity.postItem.readCnt = activity.boardContents.article.readCnt;
                            if (activity.boardContents.replies == null) activity.postItem.replyCnt = 0;
                            else activity.postItem.replyCnt = activity.boardContents.replies.size();
                        }

                        // Both blocks set layout_comment. The replyAllowed block runs second, so
                        // its outcome is what stays on screen. Test accounts never see the comment
                        // area.
                        if (activity.boardContents.shareAllowed) {
                            if (NhWithApp.isTestAccount) activity.findViewById(R.id.layout_comment).setVisibility(View.GONE);
                            else activity.findViewById(R.id.layout_comment).setVisibility(View.VISIBLE);
                        } else activity.findViewById(R.id.layout_comment).setVisibility(View.GONE);

                        if (activity.boardContents.replyAllowed) {
                            if (NhWithApp.isTestAccount) activity.findViewById(R.id.layout_comment).setVisibility(View.GONE);
                            else activity.findViewById(R.id.layout_comment).setVisibility(View.VISIBLE);
                        } else activity.findViewById(R.id.layout_comment).setVisibility(View.GONE);

                        final TextView writerNameView = activity.findViewById(R.id.tv_writer_name);
                        if (activity.hiddenWriter) writerNameView.setVisibility(View.GONE);
                        else {
                            // For userType "E", the writer is followed by the last space-separated
                            // word of orgName in brackets, so orgName "A B C" gives writer + "
                            // [C]". With no space, lastIndexOf returns -1 and substring(0) keeps
                            // the whole orgName.
                            if (NhWithApp.userType.equals("E")) {
                                if (activity.boardContents.article.orgName == null) writerNameView.setText(activity.boardContents.article.writer);
                                else {
                                    final int splitIndex = activity.boardContents.article.orgName.lastIndexOf(' ');
                                    writerNameView.setText(activity.boardContents.article.writer + " [" + activity.boardContents.article.orgName.substring(splitIndex + 1) + "]");
                                }
                            } else {
                                // For other user types, a writer containing a fixed label string
                                // is shown unchanged. Otherwise the last space and everything
                                // after it is dropped, so "X Y" becomes "X", and a name without a
                                // space stays whole.
                                if (activity.boardContents.article.writer.contains("위드 관리자")) {
                                    writerNameView.setText(activity.boardContents.article.writer);
                                } else {
                                    final int splitIndex = activity.boardContents.article.writer.lastIndexOf(' ');
                                    if (splitIndex == -1) writerNameView.setText(activity.boardContents.article.writer);
                                    else writerNameView.setText(activity.boardContents.article.writer.substring(0, splitIndex));
                                }
                            }
                        }

                        final TextView boardTitleView = activity.findViewById(R.id.tv_board_title);
                        // WLOG boards show ogTitle only when it is non-null, not blank and not
                        // equal to the fixed placeholder string, and only then make the view
                        // visible. Otherwise the view is left as it was. All other boards always
                        // show article.title.
                        if ("WLOG".equals(activity.boardType)) {
                            if (activity.boardContents.article.ogTitle != null && !activity.boardContents.article.ogTitle.trim().isEmpty() && !activity.boardContents.article.ogTitle.equals("제목없음")) {
                                boardTitleView.setText(activity.boardContents.article.ogTitle);
                                boardTitleView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            boardTitleView.setText(activity.boardContents.article.title);
                        }

                        // When the read count is hidden, the printed value is 0.
                        final Integer readCount = activity.boardContents.article.readCntHidden? 0: activity.boardContents.article.readCnt;
                        final String dateString;
                        // When the two timestamps compare equal with ==, one date line is shown;
                        // otherwise both the registration and change dates appear. %,d uses the
                        // default locale's grouping, so 12345 prints as 12,345 in an English
                        // locale.
                        if (activity.boardContents.article.regDttm == activity.boardContents.article.chgDttm) {
                            if ("ko".equals(NhWithApp.language))
                                dateString = String.format(Locale.getDefault(), "등록일 %s | 조회 %,d", NhWithApp.formatDateTime(activity.boardContents.article.chgDttm), readCount);
                            else dateString = String.format(Locale.getDefault(), "Enrollment Day %s | Views %,d", NhWithApp.formatDateTime(activity.boardContents.article.chgDttm), readCount);

                        } else {
                            if ("ko".equals(NhWithApp.language))
                                dateString = String.format(Locale.getDefault(), "등록일 %s | 수정일 %s\n조회 %,d", NhWithApp.formatDateTime(activity.boardContents.article.regDttm), NhWithApp.formatDateTime(activity.boardContents.article.chgDttm), readCount);
                            else dateString = String.format(Locale.getDefault(), "Enrollment Day %s\nChange Day %s | Views %,d", NhWithApp.formatDateTime(activity.boardContents.article.regDttm), NhWithApp.formatDateTime(activity.boardContents.article.chgDttm), readCount);
                        }
                        final TextView dateView = activity.findViewById(R.id.tv_date);
                        dateView.setText(dateString);

                        // The page is a full HTML document whose inline CSS limits images to the
                        // view width and lets long links wrap.
                        if (activity.boardContents.article.content != null) {
                            final StringBuilder stringBuilder = HtmlBuilder.newBuilder("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /><style>img{max-width:100%; height:auto !important;width:auto !important;};</style><style>a{word-wrap:break-word;}</style></head><body style='margin:10px;'><p style='word-spacing:2px;line-height:140%'>");
                            String content = "";
                            // Escaped angle brackets in stored content are turned back into
                            // markup, with or without the trailing semicolon, so
                            // "&lt;b&gt;x&lt;/b&gt;" becomes "<b>x</b>". The body is then inserted
                            // as HTML, not as text.
                            if (activity.boardContents.article.content.contains("&lt")) {
                                content = activity.boardContents.article.content.replace("&lt;", "<").replace("&lt", "<");
                                if (content.contains("&gt")) content = content.replace("&gt;", ">").replace("&gt", ">");
                            } else if (activity.boardContents.article.content.contains("&gt")) {
                                content = activity.boardContents.article.content.replace("&gt;", ">").replace("&gt", ">");
                            } else content = activity.boardContents.article.content;

                            // Each occurrence of the tag_nh_video resource text is rewritten to
                            // "iframe", so the WebView treats that element as an iframe.
                            if (content.contains(activity.getString(R.string.tag_nh_video)))
                                stringBuilder.append(content.replace(activity.getString(R.string.tag_nh_video), "iframe"));
                            else stringBuilder.append(content);

                            stringBuilder.append(" </p><br>");

                            final WebView contentView = activity.findViewById(R.id.wv_contents);

                            // The reply list is built as a separate fragment, only when replies
                            // exist: a header with the reply count, then each reply.
                            if (activity.boardContents.replies != null && !activity.boardContents.replies.isEmpty()) {
                                final int count = activity.boardContents.replies.size();
                                final StringBuilder stringBuilder2 = HtmlBuilder.newBuilder("<div width='100%' style='padding:10px; background-color:#ffffff;'>");
                                if ("ko".equals(NhWithApp.language))
                                    stringBuilder2.append(String.format(Locale.getDefault(), "<img src=\"ic_board_reply.png\" valign=\"middle\"/><font size=\"3\" color=\"#333333\"><strong> 댓글 </strong></font><font size=\"2.5\" color=\"#666666\">(%d)</font><hr size='1' color='#bfc7d3'>", count));
                                else stringBuilder2.append(String.format(Locale.getDefault(), "<img src=\"ic_board_reply.png\" valign=\"middle\"/><font size=\"3\" color=\"#333333\"><strong> Comment </strong></font><font size=\"2.5\" color=\"#666666\">(%d)</font><hr size='1' color='#bfc7d3'>", count));

                                int i = 0;
                                for (final ArticleComment reply : activity.boardContents.replies) {
                                    if (NhWithApp.userType.contains("E")) {
                                        if (activity.hiddenReplyWriter) {
                                            stringBuilder2.append(String.format(Locale.getDefault(), NhWithApp.formatDateTime(reply.regDttm)));
                                            stringBuilder2.append("\n");
                                        } else {
                                            final String replyUserId = escapeHtml(reply.userId);
                                            final String writer = escapeHtml(reply.writer);
                                            final String tempTimeStr = NhWithApp.formatDateTime(reply.regDttm);
                                            stringBuilder2.append("<font color='#333333' size='2'><strong>" + "<a href='contact://view?" + replyUserId + "'>" + writer + "</a>" + "</strong></font>&ensp;<font color='#555555' size='2'>" + tempTimeStr + "</font>" + "\n");
                                        }
                                    } else {
                                        stringBuilder2.append(String.format(Locale.getDefault(), "<font color='#333333' size='2'><strong>%s</strong></font>&ensp;<font color='#555555' size='2'>%s</font>\n", escapeHtml(reply.writer), NhWithApp.formatDateTime(reply.regDttm)));
                                    }
                                    // Replies by the current user gain edit and delete image links
                                    // with the reply number after "?". Every reply's content is
                                    // escaped, so it renders as text rather than markup.
                                    if (NhWithApp.userId.equals(reply.userId))
                                        stringBuilder2.append(String.format("<font size='3' color=\"#333333\">%s</font>\n<div align='right'><a href='board://edit?%d'><img src='ic_board_edit.png' valign='middle' /></a><a href='board://delete?%d'><img src='ic_board_delete.png' valign='middle'/></a></div>", escapeHtml(reply.content), reply.replyNo, reply.replyNo));
                                    else stringBuilder2.append("<font size='3' color=\"#333333\">" + escapeHtml(reply.content) + "</font>");
                                    // i counts the replies written so far, so a separator goes
                                    // between replies but not after the last; three replies give
                                    // two separators.
                                    i++;
                                    if (count != i) stringBuilder2.append("<hr size='0.5' color='#bfc7d3' cellpadding='3'>");
                                }
                                stringBuilder2.append("</div>");
                                final String replyString = stringBuilder2.toString();
                                stringBuilder2.delete(0, stringBuilder2.length());

                                if ("POLL".equals( activity.boardContents.article.evalType)) {
                                    stringBuilder.append("</body></html>");
                                    contentView.loadDataWithBaseURL(null, stringBuilder.toString(), "text/html; charset=utf-8", "UTF-8", null);

                                    final StringBuilder stringBuilder3 = new StringBuilder();
                                    stringBuilder3.append("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /><style>img{max-width:100%; height:auto !important;width:auto !important;};</style><style>a{word-wrap:break-word;}</style></head><body style='margin:10px;'>");
                                    stringBuilder3.append(replyString);
                                    stringBuilder3.append("</body></html>");

                                    final WebView pollReplyView = activity.findViewById(R.id.wv_poll_reply);
                                    pollReplyView.loadDataWithBaseURL("file:///android_asset/", stringBuilder3.toString(), "text/html", "UTF-8", null);
                                    stringBuilder3.delete(0, stringBuilder3.length());
                                } else {
                                    // Other articles append the replies to the same page and load
                                    // it with the asset base URL, so the reply icons resolve there
                                    // too.
                                    stringBuilder.append("<br>");
                                    stringBuilder.append(replyString);
                                    stringBuilder.append("</body></html>");
                                    contentView.loadDataWithBaseURL("file:///android_asset/", stringBuilder.toString(), "text/html", "UTF-8", null);
                                }

                            } else {
                                // With no replies, the page has no reply icons and loads with a
                                // null base URL.
                                stringBuilder.append("</body></html>");
                                contentView.loadDataWithBaseURL(null, stringBuilder.toString(), "text/html; charset=utf-8", "UTF-8", null);
                            }

                            stringBuilder.delete(0, stringBuilder.length());
                        }
                    }

                    // Group owners get the fix button on every board type except WLOG; the
                    // activity handles its clicks and touches.
                    if (activity.boardContents.isGroupOwner && !"WLOG".equals(activity.boardType)) {
                        final ImageView fixButton = activity.findViewById(R.id.btn_fix);
                        fixButton.setVisibility(View.VISIBLE);
                        fixButton.setOnClickListener(activity);
                        fixButton.setOnTouchListener(activity);
                    }

                    // Attachments are listed through an AttachFileAdapter in a
                    // HeightResizeListView, and the empty placeholder is hidden once a non-empty
                    // file list arrives.
                    if (activity.boardContents.files != null && !activity.boardContents.files.isEmpty()) {
                        final AttachFileAdapter attachFileAdapter = new AttachFileAdapter(activity, activity.boardContents.files);
                        final HeightResizeListView listView = activity.findViewById(R.id.list_attach_file);
                        listView.setAdapter(attachFileAdapter);
                        activity.findViewById(R.id.v_empty).setVisibility(View.GONE);
                        activity.findViewById(R.id.layout_files).setVisibility(View.VISIBLE);
                    }
                }
                break;

            // Pin toggle reply.
            case 1:
                mapper = JsonMapperProvider.getMapper();

                ResponseJson updatePinResponse = null;
                try {
                    // A parse failure hides progress, shows a fixed toast and leaves the branch
                    // without changing the pinned state.
                    updatePinResponse = (ResponseJson) mapper.fromJson(jsonObject.toString(), ResponseJson.class);
                } catch (JsonParseException e) {
                    activity.hideProgress();
                    NhWithApp.showToast("requestUpdateTopFix: response json error");
                    e.printStackTrace();
                    break;
                }
                if (!((ResponseJson) updatePinResponse).success) {
                    activity.hideProgress();
                    // On failure the server message is shown, or the fixed pin-failure string when
                    // there is none.
                    if (((ResponseJson) updatePinResponse).message == null)
                        NhWithApp.showAppToast(activity.getString(R.string.registering_board_fix_top_fail));
                    else NhWithApp.showToast(((ResponseJson) updatePinResponse).message);

                } else {
                    if (((ResponseJson) updatePinResponse).token != null)
                        NhWithApp.instance.putStringSetting("token", ((ResponseJson) updatePinResponse).token);

                    // On success the pinned flag is flipped locally instead of being reloaded,
                    // then the button is redrawn. A result of -1, Activity.RESULT_OK, is set for
                    // whoever started this activity.
                    activity.boardContents.article.pinned = !activity.boardContents.article.pinned;
                    activity.updatePinButton();
                    if (((ResponseJson) updatePinResponse).message != null)
                        NhWithApp.showToast(((ResponseJson) updatePinResponse).message);

                    activity.setResult(-1);
                    // Follow-up step 14 runs on the activity handler after 100 ms.
                    activity.handler.postDelayed(new DeferredAction(this, 14), 100L);
                }
                break;

            // Reply for the request whose success sets itemRemoved.
            case 3:
                mapper = JsonMapperProvider.getMapper();

                ResponseJson registryResponse2 = null;
                try {
                    registryResponse2 = (ResponseJson) mapper.fromJson(jsonObject.toString(), ResponseJson.class);
                } catch (JsonParseException e) {
                    activity.hideProgress();
                    NhWithApp.showToast("registry response json error");
                    e.printStackTrace();
                    break;
                }
                // For activities opened with hostType "openArticle", a null reply is reported back
                // as a failed open result carrying the data_error text.
                if (registryResponse2 == null) {
                    if (activity.hostType != null && activity.hostType.equals("openArticle")) PostViewActivity.sendArticleOpenResult(activity, false, activity.getString(R.string.data_error));
                    activity.hideProgress();

                } else {
                    if (((ResponseJson) registryResponse2).message != null)
                        NhWithApp.showToast(((ResponseJson) registryResponse2).message);

                    // For openArticle hosts the result is forwarded before anything else, and a
                    // failure ends the branch here after hiding progress.
                    if (activity.hostType != null && activity.hostType.equals("openArticle")) {
                        PostViewActivity.sendArticleOpenResult(activity, ((ResponseJson) registryResponse2).success, ((ResponseJson) registryResponse2).message);
                        if (!((ResponseJson) registryResponse2).success) {
                            activity.hideProgress(); break;
                        }
                    }

                    if (((ResponseJson) registryResponse2).success) {
                        if (((ResponseJson) registryResponse2).token != null)
                            NhWithApp.instance.putStringSetting("token", ((ResponseJson) registryResponse2).token);

                        // On success the activity is marked with itemRemoved and progress is
                        // hidden, then the article content is searched for a video id.
                        activity.itemRemoved = true;
                        activity.hideProgress();

                        String videoId = null;
                        if (activity.boardContents != null && activity.boardContents.article != null && activity.boardContents.article.content != null) {
                            // Finds the videoViewer div, then the first "vid=" after the end of
                            // that marker, skips five characters, and reads up to the next
                            // tag_value_end resource string. If any marker is missing, videoId
                            // stays null.
                            final int searchIndex = activity.boardContents.article.content.indexOf("<div id=\"videoViewer\"");
                            if (searchIndex != -1) {
                                final int keyPrefixIndex = activity.boardContents.article.content.indexOf("vid=", "<div id=\"videoViewer\"".length() + searchIndex);
                                if (keyPrefixIndex != -1) {
                                    // skip vid=" to reach the start of the value
                                    final int videoIdStart = keyPrefixIndex + 5;
                                    final int endTagIndex = activity.boardContents.article.content.indexOf(activity.getString(R.string.tag_value_end), videoIdStart);
                                    if (endTagIndex != -1) {
                                        try {
                                            videoId = activity.boardContents.article.content.substring(videoIdStart, endTagIndex);
                                        } catch (IndexOutOfBoundsException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        // Without a video id, DeferredAction 15 runs after 100 ms. With one, an
                        // ActivityTask carrying the id and code 5 runs after 10 ms.
                        if (videoId == null) activity.handler.postDelayed(new DeferredAction(this, 15), 100L);
                        else activity.handler.postDelayed(new ActivityTask(this, videoId, 5, false), 10L);
                    }
                }
                break;

            // Any server message is shown, progress is hidden and follow-up 16 is posted whether
            // or not the request succeeded; no token is stored in this branch.
            case 5:
                mapper = JsonMapperProvider.getMapper();

                ResponseJson responseJson = null;
                try {
                    responseJson = (ResponseJson) mapper.fromJson(jsonObject.toString(), ResponseJson.class);
                } catch (JsonParseException e) {
                    activity.hideProgress();
                    e.printStackTrace();
                    break;
                }

                if (((ResponseJson) responseJson).message != null)
                    NhWithApp.showToast(((ResponseJson) responseJson).message);

                activity.hideProgress();
                activity.handler.postDelayed(new DeferredAction(this, 16), 100L);
                break;

            // Comment submission reply. The message toast comes before the success check, so
            // failures show it too.
            case 7:
                mapper = JsonMapperProvider.getMapper();

                ResponseJson registryResponse = null;
                try {
                    registryResponse = (ResponseJson) mapper.fromJson(jsonObject.toString(), ResponseJson.class);
                } catch (JsonParseException e) {
                    activity.hideProgress();
                    NhWithApp.showToast("registry holiday response json error");
                    e.printStackTrace();
                    break;
                }

                if (((ResponseJson) registryResponse).message != null)
                    NhWithApp.showToast(((ResponseJson) registryResponse).message);

                if (!((ResponseJson) registryResponse).success) {
                    activity.hideProgress();
                } else {
                    if (((ResponseJson) registryResponse).token != null)
                        NhWithApp.instance.putStringSetting("token", ((ResponseJson) registryResponse).token);

                    // On success the comment text, the attached comment image and the emoticon are
                    // all cleared, so the input area is empty for the next comment.
                    final EditText commentInputView = activity.findViewById(R.id.et_comment);
                    commentInputView.setText("");
                    PostViewActivity.clearCommentImage(activity);
                    PostViewActivity.clearEmoticonImage(activity);

                    // Follow-up 18 runs after 10 ms, and RESULT_OK is set for the caller.
                    activity.handler.postDelayed(new DeferredAction(this, 18), 10L);
                    activity.setResult(-1);
                }
                break;


            // Same pattern as the previous branch, without clearing the input; success sets
            // RESULT_OK and posts follow-up 19 after 10 ms.
            case 9:
                mapper = JsonMapperProvider.getMapper();

                ResponseJson registryResponse3 = null;
                try {
                    registryResponse3 = (ResponseJson) mapper.fromJson(jsonObject.toString(), ResponseJson.class);
                } catch (JsonParseException e) {
                    activity.hideProgress();
                    NhWithApp.showToast("response json error");
                    e.printStackTrace();
                    break;
                }

                if (((ResponseJson) registryResponse3).message != null)
                    NhWithApp.showToast(((ResponseJson) registryResponse3).message);

                if (!((ResponseJson) registryResponse3).success) {
                    activity.hideProgress();
                } else {
                    if (((ResponseJson) registryResponse3).token != null)
                        NhWithApp.instance.putStringSetting("token", ((ResponseJson) registryResponse3).token);

                    activity.setResult(-1);
                    activity.handler.postDelayed(new DeferredAction(this, 19), 10L);
                }
                break;

            // Store lookup reply, mapped into a ResponseGroup.
            case 13:
                mapper = JsonMapperProvider.getMapper();

                ResponseGroup storeResponse = null;
                try {
                    storeResponse = (ResponseGroup) mapper.fromJson(jsonObject.toString(), ResponseGroup.class);
                } catch (JsonParseException e) {
                    NhWithApp.showToast(activity.getString(R.string.data_error));
                    e.printStackTrace();
                }

                // fromJson failing or yielding null both end here with the store_info_error toast.
                if (storeResponse == null) {
                    NhWithApp.showToast(activity.getString(R.string.store_info_error));
                    activity.hideProgress();

                } else {
                    if (((ResponseGroup) storeResponse).success) {
                        if (((ResponseGroup) storeResponse).token != null)
                            NhWithApp.instance.putStringSetting("token", ((ResponseGroup) storeResponse).token);

                        // The store opens only when useStore is true and storeUrl is non-null;
                        // either one missing shows store_info_none.
                        if (((ResponseGroup) storeResponse).record.useStore) {
                            if (((ResponseGroup) storeResponse).record.storeUrl == null)
                                NhWithApp.showToast(activity.getString(R.string.store_info_none));
                            else {
                                // The extras are keyed by resource strings. They carry the URL,
                                // post data built by buildGroupQuery from groupId, userId and
                                // groupName, and a title from format_store_name with groupName, or
                                // the banner_detail_view string when groupName is null.
                                final Intent intent = new Intent(activity, FileWebViewActivity.class);
                                intent.putExtra(activity.getString(R.string.recommend_url), ((ResponseGroup) storeResponse).record.storeUrl);
                                intent.putExtra(activity.getString(R.string.recommend_url_post_data), NhWithApp.instance.buildGroupQuery(null, ((ResponseGroup) storeResponse).record.groupId, ((ResponseGroup) storeResponse).record.userId, ((ResponseGroup) storeResponse).record.groupName));
                                intent.putExtra(activity.getString(R.string.key_user_name), String.format(activity.getString(R.string.format_store_name), ((ResponseGroup) storeResponse).record.groupName == null? activity.getString(R.string.banner_detail_view): ((ResponseGroup) storeResponse).record.groupName));
                                activity.startActivity(intent);
                            }
                        } else NhWithApp.showToast(activity.getString(R.string.store_info_none));

                    } else {
                        if (((ResponseGroup) storeResponse).message == null)
                            NhWithApp.showToast(activity.getString(R.string.store_info_error));
                        else NhWithApp.showToast(((ResponseGroup) storeResponse).message);
                    }
                    // Follow-up 22 is posted after 100 ms for every non-null reply, whether it
                    // succeeded or failed.
                    activity.handler.postDelayed(new DeferredAction(this, 22), 100L);
                }
                break;
        }
    }

    /**
     * Every type hides the progress indicator. All types except 6 then show the timeout toast.
     * Type 4 first reports a failed open result with an empty message when hostType is
     * "openArticle". Type 6 shows no toast and posts DeferredAction 17 after 100 ms instead.
     */
    @Override
    public void onError() {
        final PostViewActivity activity = this.activity;
        switch (type) {
            case 0:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            case 1:
            case 7:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            case 2:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            case 3:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            case 4:
                // Tells the opener that the article could not be opened before the indicator is
                // hidden.
                if (activity.hostType != null && activity.hostType.equals("openArticle")) PostViewActivity.sendArticleOpenResult(activity, false, "");
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            case 6:
                activity.hideProgress();
                activity.handler.postDelayed(new DeferredAction(this, 17), 100L);
                break;
            case 8:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;

            case 10:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;

            case 12:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;

            case 11:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;

            case 5:
            case 9:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            case 13:
            default:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
        }
    }

    /**
     * String.valueOf turns a null argument into the text "null", so a missing field renders
     * literally instead of throwing. Five characters are replaced with entities, so a's <b>
     * becomes a&#39;s &lt;b&gt;. The builder starts at the input length and grows as entities
     * lengthen the output.
     */
    private static String escapeHtml(final String text) {
        final String value = String.valueOf(text);
        final StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Only clicks on cb_poll react; other views are ignored. The clicked index travels in an
     * ActionRunnable with code 2, posted on the clicked view after 10 ms rather than handled
     * inline.
     */
    @Override
    public void onItemClick(final View view, int pollIndex) {
        if (view.getId() == R.id.cb_poll) {
            view.postDelayed(new ActionRunnable(this, pollIndex, 2), 10L);
        }
    }
}

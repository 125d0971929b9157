/*
 * Carries out one action against a URI, picked by an integer type, on the activity held as the web
 * view client's target. Every branch casts owner.target to FileWebViewActivity, so any other
 * target fails with a ClassCastException. Most query reads are wrapped so that an
 * UnsupportedOperationException, which Uri throws for non-hierarchical URIs, is printed and the
 * value keeps its default. Each branch then does one of three things: it starts another activity
 * (often for a result code), shows a confirm dialog, or queues a JSON request on the app's shared
 * queue. Those requests get two FileWebViewCallback listeners that differ only by an integer code.
 * The three final fields are the only state, so an instance can be run more than once. Because
 * branches show dialogs and change a view's text, run belongs on the UI thread.
 */
package app.callbacks2;

import com.google.gson.Gson;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.JscallPost;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.more.WebLinkActivity;
import com.brisabex.with.posts.FileWebViewActivity;
import com.brisabex.with.posts.PostViewActivity;
import com.brisabex.with.posts.PostWriteActivity;
import com.brisabex.with.posts.QRCodeReadActivity;
import com.brisabex.with.posts.VideoViewActivity;

import app.callbacks.ActionClickListener;
import app.home.DeleteReplyHolder;
import app.leave.DismissClickListener;
import app.leave.MultiModeWebViewClient;
import util.JsonMapperProvider;
import com.google.gson.JsonParseException;
import network.JsonRequest;
import util.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class UrlActionTask implements Runnable {

  /**
   * Selects the branch in run. Values 0 to 12 have their own cases, and any other value falls to
   * default, which opens a group page.
   */
  public final int actionType;
  /**
   * Only its target field is used, and it is always cast to FileWebViewActivity.
   */
  public final MultiModeWebViewClient owner;

  /**
   * Every parameter comes from here. Cases 7 and 9 hand the URI itself on, as the URI to open and
   * as the dial data.
   */
  public final Uri uri;

  /**
   * Only stores the values. A null URI is not checked here and would throw a NullPointerException
   * inside run.
   */
  public UrlActionTask(MultiModeWebViewClient host, Uri targetUri, int type) {
    actionType = type;
    owner = host;
    uri = targetUri;
  }
  
  @Override
  public final void run() {
    switch (actionType) {
      // Opens the video player with the "content" parameter as its URL. If that parameter is
      // missing, nothing happens.
      case 0: {
        FileWebViewActivity activity = (FileWebViewActivity)owner.target;

        String url = null;
        try {
          url = uri.getQueryParameter("content");
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        if (url == null) {
          break;
        }

        Intent intent = new Intent(activity, VideoViewActivity.class);
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_SINGLE_TOP
        intent.addFlags(805306368);
        // The extra key is a string resource, so the player must read it with the same resource.
        intent.putExtra(activity.getString(R.string.recommend_url), url);
        activity.startActivity(intent);
        break;
      }
      // Mode "d" asks before deleting an article. Any other mode collects the post fields and
      // opens the writer, and a missing mode does nothing.
      case 1: {
        FileWebViewActivity activity = (FileWebViewActivity)owner.target;

        String mode = null;
        try {
          mode = uri.getQueryParameter("mode");
        } catch (UnsupportedOperationException e1) {
          e1.printStackTrace();
        }

        if (mode == null) {
          break;
        }

        if ("d".equals(mode)) {
          String articleId = null;

          try {
            articleId = uri.getQueryParameter("articleId");
          } catch (UnsupportedOperationException e) {
            e.printStackTrace();
          }

          // Without an article id no dialog is shown. Instead a data error goes back through
          // sendArticleResult under "deleteInfo".
          if (articleId == null) {
            activity.sendArticleResult(activity.getString(R.string.data_error), "deleteInfo", null, false);
          } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.board_delete_title));
            builder.setMessage(activity.getString(R.string.board_item_delete));
            // The yes button hands the article id to ActionClickListener with code 7, and nothing
            // is deleted in this method itself.
            builder.setPositiveButton(activity.getString(R.string.dialog_yes), new ActionClickListener(activity, articleId, 7));
            builder.setNegativeButton(activity.getString(R.string.request_cancel), new DismissClickListener(21));
            builder.show();
          }
          break;
        }

        JscallPost jscallPost = new JscallPost();

        try {
          jscallPost.groupId = uri.getQueryParameter("groupId");
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        try {
          jscallPost.boardId = uri.getQueryParameter("boardId");
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        // At least one of groupId or boardId is required. When both are missing, the branch ends
        // before any other field is read.
        if (jscallPost.groupId == null && jscallPost.boardId == null) {
          break;
        }

        try {
          // getBooleanQueryParameter returns the default when the key is absent, false for "false"
          // or "0" in any letter case, and true for any other value. For example "boardVisible=0"
          // gives false and "boardVisible=yes" gives true.
          jscallPost.boardVisible = uri.getBooleanQueryParameter("boardVisible", false);
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        try {
          jscallPost.articleId = uri.getQueryParameter("articleId");
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        try {
          jscallPost.naviTitle = uri.getQueryParameter("naviTitle");
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        try {
          jscallPost.title = uri.getQueryParameter("title");
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        try {
          // This is the only flag here whose default is true, so a missing titleVisible still
          // shows the title.
          jscallPost.titleVisible = uri.getBooleanQueryParameter("titleVisible", true);
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        try {
          jscallPost.content = uri.getQueryParameter("content");
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        try {
          jscallPost.likeVisible = uri.getBooleanQueryParameter("likeVisible", false);
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        try {
          jscallPost.likeType = uri.getBooleanQueryParameter("likeType", false);
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        try {
          jscallPost.file = uri.getBooleanQueryParameter("file", false);
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        try {
          jscallPost.video = uri.getBooleanQueryParameter("video", false);
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        try {
          jscallPost.push = uri.getBooleanQueryParameter("push", false);
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        try {
          jscallPost.pushReply = uri.getBooleanQueryParameter("pushReply", false);
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        try {
          jscallPost.receiver = uri.getBooleanQueryParameter("receiver", false);
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        try {
          jscallPost.enddate = uri.getBooleanQueryParameter("enddate", false);
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        Intent intent = new Intent(activity, PostWriteActivity.class);

        // "c" becomes mode 11, and every other non-"d" value becomes 12. For example, mode=u gives
        // 12.
        if ("c".equals(mode)) {
          intent.putExtra(activity.getString(R.string.key_mode), 11);
        } else {
          intent.putExtra(activity.getString(R.string.key_mode), 12);
        }

        // The whole post travels as one JSON string under "writeArticle", so the writer must parse
        // it back into JscallPost.
        Gson jsonMapper = new Gson();
        String jsonString = jsonMapper.toJson(jscallPost);
        intent.putExtra("writeArticle", jsonString);

        try {
          // Request code 2000 identifies this result when it comes back to the activity. Launch
          // failures are only printed.
          activity.startActivityForResult(intent, 2000);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        }
        break;
      }
      // Sends an evaluation of an article. If articleId or evalType is missing, the branch reports
      // (false, false, 0) through sendEvaluateResult and makes no network call.
      case 2: {
        FileWebViewActivity activity = (FileWebViewActivity)owner.target;

        String articleId = null;

        try {
          articleId = uri.getQueryParameter("articleId");
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        if (articleId == null) {
          activity.sendEvaluateResult(false, false, Integer.valueOf(0));
          break;
        }

        String evalType = null;

        try {
          evalType = uri.getQueryParameter("evalType");
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        if (evalType == null) {
          activity.sendEvaluateResult(false, false, Integer.valueOf(0));
          break;
        }

        // Progress is shown before the body is built, so the JSONException branch below has to
        // hide it again.
        activity.showProgress();

        JSONObject json = new JSONObject();

        try {
          // Session identity (user id, device id and the stored token) goes with every request
          // these branches build.
          json.put("userId", NhWithApp.userId);
          json.put("deviceId", NhWithApp.deviceId);
          json.put("token", NhWithApp.instance.getStringSetting("token"));
          json.put("articleId", articleId);
          json.put("evalType", evalType);
        } catch (JSONException e) {
          activity.sendEvaluateResult(false, false, Integer.valueOf(0));
          activity.hideProgress();
          NhWithApp.showToast(activity.getString(R.string.error_device_info));
          e.printStackTrace();
          break;
        }

        // The POST built next gets two FileWebViewCallback listeners on this activity, with codes
        // 10 and 11.
        String url = UrlBuilder.build(NhWithApp.apiBaseUrl, activity.getString(R.string.api_post_evaluate));

        // method 1: POST
        JsonRequest request = new JsonRequest(1, url, json,
                new FileWebViewCallback(activity, 10), new FileWebViewCallback(activity, 11));
        request.setRetryPolicy(NhWithApp.retryPolicy);
        // Only this request carries a tag, "praise". The comment request in case 4 is queued
        // without one.
        request.setTag("praise");
        NhWithApp.requestQueue.add(request);

        break;
      }
      // Opens the QR reader for request code 9001. The navigation title is only added when it is
      // present.
      case 3: {
        FileWebViewActivity activity = (FileWebViewActivity)owner.target;

        String naviTitle = null;

        try {
          naviTitle = uri.getQueryParameter("naviTitle");
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        Intent intent = new Intent(activity, QRCodeReadActivity.class);

        if (naviTitle != null) {
          intent.putExtra("title", naviTitle);
        }

        try {
          activity.startActivityForResult(intent, 9001);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        }
        break;
      }
      // Handles a comment on an article. Mode "d" asks before deleting a reply, any other mode
      // posts a comment, and a missing mode does nothing.
      case 4: {
        FileWebViewActivity activity = (FileWebViewActivity)owner.target;

        String mode = null;

        try {
          mode = uri.getQueryParameter("mode");
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        if (mode == null) {
          break;
        }

        if ("d".equals(mode)) {
          String articleId = null;
          int replyNo = 0;

          try {
            articleId = uri.getQueryParameter("articleId");
            // Integer.parseInt throws NumberFormatException on null as well as on bad text. So a
            // missing or non-numeric replyNo stays 0 and leads to the data error below, for
            // example replyNo=abc.
            replyNo = Integer.parseInt(uri.getQueryParameter("replyNo"));
          } catch (UnsupportedOperationException e) {
            e.printStackTrace();
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }

          if (articleId == null || replyNo <= 0) {
            activity.sendArticleResult(activity.getString(R.string.data_error), "deleteInfo", null, false);
          } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.board_article_reply_delete_title));
            builder.setMessage(activity.getString(R.string.board_article_reply_item_delete));
            // The yes button passes the article id and reply number to DeleteReplyHolder with code
            // 1. Dismiss uses code 22, while the article dialog uses 21.
            builder.setPositiveButton(activity.getString(R.string.dialog_yes), new DeleteReplyHolder(activity, articleId, replyNo, 1));
            builder.setNegativeButton(activity.getString(R.string.request_cancel), new DismissClickListener(22));
            builder.show();
          }

          break;
        }

        JscallPost jscallPost = new JscallPost();

        try {
          jscallPost.articleId = uri.getQueryParameter("articleId");
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        try {
          // A missing or unparsable reply number leaves the field at whatever JscallPost starts it
          // with.
          jscallPost.replyNo = Integer.parseInt(uri.getQueryParameter("replyNo"));
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }

        try {
          jscallPost.content = uri.getQueryParameter("content");
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        // The post is written with a default Gson and read back with JsonMapperProvider's mapper.
        // If that parse fails, the result is null and the branch ends.
        Gson jscallPostMapper = new Gson();
        String postJson = jscallPostMapper.toJson(jscallPost);

        Gson postMapper = JsonMapperProvider.getMapper();
        JscallPost parsedJscallPost;
        try {
          parsedJscallPost = (JscallPost) postMapper.fromJson(postJson, JscallPost.class);
        } catch (JsonParseException e) {
          e.printStackTrace();
          parsedJscallPost = null;
        }

        if (parsedJscallPost == null) {
          break;
        }

        // Empty content stops here with a hint toast, before progress is shown, so nothing needs
        // hiding.
        if (parsedJscallPost.content == null) {
          NhWithApp.showAppToast(activity.getString(R.string.board_comment_hint));
          break;
        }

        activity.showProgress();

        StringBuilder stringBuilder = new StringBuilder();
        // Newlines become HTML line breaks, so "a\nb" is sent as "a<br>b".
        stringBuilder.append(parsedJscallPost.content.replace("\n", "<br>"));
        parsedJscallPost.content = stringBuilder.toString();

        // The edited post goes through the same serialize-and-parse step again, and this copy is
        // what gets sent.
        Gson postGuidMapper = new Gson();
        String guidJson = postGuidMapper.toJson(parsedJscallPost);

        Gson commentMapper = JsonMapperProvider.getMapper();
        JscallPost parsedCommentPost;
        try {
          parsedCommentPost = (JscallPost) commentMapper.fromJson(guidJson, JscallPost.class);
        } catch (JsonParseException e) {
          e.printStackTrace();
          parsedCommentPost = null;
        }

        if (parsedCommentPost == null) {
          // Each exit after the builder is filled clears it first.
          stringBuilder.delete(0, stringBuilder.length());
          break;
        }

        JSONObject json = new JSONObject();

        try {
          json.put("userId", NhWithApp.userId);
          json.put("deviceId", NhWithApp.deviceId);
          json.put("token", NhWithApp.instance.getStringSetting("token"));
          json.put("articleId", parsedCommentPost.articleId);
          // The keys for reply number and content come from string resources, unlike the literal
          // keys above.
          json.put(activity.getString(R.string.board_comment_no), parsedCommentPost.replyNo);
          json.put(activity.getString(R.string.board_content), parsedCommentPost.content);
        } catch (JSONException e) {
          activity.hideProgress();
          NhWithApp.showToast(activity.getString(R.string.error_device_info));
          e.printStackTrace();
          stringBuilder.delete(0, stringBuilder.length());
          break;
        }

        // The POST is given FileWebViewCallback codes 4 and 5 and, unlike case 2, no tag.
        String url = UrlBuilder.build(NhWithApp.apiBaseUrl, activity.getString(R.string.api_post_comment));

        // method 1: POST
        JsonRequest request = new JsonRequest(1, url, json,
                new FileWebViewCallback(activity, 4), new FileWebViewCallback(activity, 5));
        request.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(request);

        stringBuilder.delete(0, stringBuilder.length());

        break;
      }
      // Opens the post view for request code 2001. A missing articleId or userId is passed on as a
      // null extra.
      case 5: {
        FileWebViewActivity activity = (FileWebViewActivity)owner.target;

        String articleId = null;

        try {
          articleId = uri.getQueryParameter("articleId");
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        String userId = null;

        try {
          userId = uri.getQueryParameter("userId");
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        Boolean hiddenWriter = false;

        try {
          // This is read from the query key "hidden", but it is stored under the extra
          // "hidden_writer".
          hiddenWriter = uri.getBooleanQueryParameter("hidden", false);
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        Boolean hiddenReplyWriter = false;

        try {
          hiddenReplyWriter = uri.getBooleanQueryParameter("hiddenReplyWriter", false);
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        Boolean canModify = false;

        try {
          canModify = uri.getBooleanQueryParameter("canModify", false);
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        Intent intent = new Intent(activity, PostViewActivity.class);
        intent.putExtra("articleId", articleId);
        intent.putExtra("userId", userId);

        intent.putExtra("hidden_writer", hiddenWriter);
        intent.putExtra("hidden_reply_writer", hiddenReplyWriter);
        intent.putExtra("canModify", canModify);

        String hostType = uri.getHost();
        intent.putExtra("hostType", hostType);

        // The group id comes from the current activity, not from the URI.
        intent.putExtra("groupId", activity.groupId);

        try {
          activity.startActivityForResult(intent, 2001);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        }
        break;
      }
      // Opens a link or a group. The "url" parameter wins over "groupId", and if both are empty
      // nothing happens. These two reads are not wrapped, so a non-hierarchical URI throws out of
      // run.
      case 6: {
        FileWebViewActivity activity = (FileWebViewActivity)owner.target;

        String url = uri.getQueryParameter("url");
        String groupId = uri.getQueryParameter("groupId");

        if (url != null && !url.isEmpty()) {
          try {
            // The value is decoded again as UTF-8, which resolves percent escapes still present
            // after the query decoding. If decoding fails, the value is kept as it was.
            url = URLDecoder.decode(url, "UTF-8");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }

          boolean useHeader = true;

          if (url.contains("@nv")) {
            useHeader = false;
            url = url.replace("@nv", "");
          }

          // URLs ending in either PDF suffix resource skip this block and go to the PDF viewer
          // branch at the bottom.
          if (!url.endsWith(activity.getString(R.string.attach_file_pdf)) && !url.endsWith(activity.getString(R.string.attach_file_pdf_upcase))) {
            if (url.startsWith("opens")) {
              activity.openExternalUrl(url.replaceFirst("opens", "https"));
            } else if (url.startsWith("open")) {
              activity.openExternalUrl(url.replaceFirst("open", "http"));
            } else {
              Intent intent;
              // Any "@info" marker loads the page in FileWebViewActivity together with the user's
              // query data. Links without the marker open in WebLinkActivity.
              if (url.contains("@info")) {
                String postData = NhWithApp.instance.buildUserQuery(null);
                intent = new Intent(activity, FileWebViewActivity.class);

                if (url.endsWith("@info")) {
                  url = url.substring(0, url.length() - 5);
                  intent.putExtra(activity.getString(R.string.recommend_url), url);
                  intent.putExtra(activity.getString(R.string.recommend_url_post_data), postData);
                } else if (url.endsWith("@infog")) {
                  // Here the URL ends in "@infog", and 6 is that marker's length.
                  String jsonStr = JsonMapperProvider.trimEnd(url, 6, 0);
                  JsonMapperProvider.putJoinedExtra(jsonStr, "?", postData, intent, activity.getString(R.string.recommend_url));
                } else if (url.contains("@infog")) {
                  int index = url.indexOf("@infog");
                  String preUrl = url.substring(0, index);
                  String endUrl = url.substring(index + 6);
                  String encodedUrl = String.format(activity.getString(R.string.format_url_direct), preUrl, postData, endUrl);
                  intent.putExtra(activity.getString(R.string.recommend_url), encodedUrl);
                } else {
                  // Any other "@info" placement has every occurrence removed, and the user data is
                  // sent as post data.
                  String recommendUrl = url.replace("@info", "");
                  intent.putExtra(activity.getString(R.string.recommend_url), recommendUrl);
                  intent.putExtra(activity.getString(R.string.recommend_url_post_data), postData);
                }
              } else {
                intent = new Intent(activity, WebLinkActivity.class);
                intent.putExtra(activity.getString(R.string.recommend_url), url);
              }

              // Both web screens get the same title and the header flag chosen above.
              intent.putExtra(activity.getString(R.string.key_user_name), activity.getString(R.string.banner_detail_view));
              intent.putExtra(activity.getString(R.string.web_header_view), useHeader);

              try {
                activity.startActivity(intent);
              } catch (IllegalStateException e) {
                e.printStackTrace();
              } catch (ActivityNotFoundException e) {
                e.printStackTrace();
              }
            }
          } else {
            // The PDF branch posts the user data plus "&file=" and the URL-encoded link to the
            // fixed viewer URL held in a resource.
            String postData = NhWithApp.instance.buildUserQuery(null);

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(postData);
            stringBuilder.append("&file=");
            stringBuilder.append(NhWithApp.urlEncode(url));

            Intent intent = new Intent(activity, FileWebViewActivity.class);
            intent.putExtra(activity.getString(R.string.recommend_url), activity.getString(R.string.format_pdf_view_url));
            intent.putExtra(activity.getString(R.string.recommend_url_post_data), stringBuilder.toString());
            intent.putExtra(activity.getString(R.string.web_header_view), useHeader);

            try {
              activity.startActivity(intent);
            } catch (IllegalStateException e) {
              e.printStackTrace();
            } catch (ActivityNotFoundException e) {
              e.printStackTrace();
            }

            stringBuilder.delete(0, stringBuilder.length());
          }
        } else if (groupId != null && !groupId.isEmpty()) {
          // Reached only when url is missing or empty. The group screen opens for request code
          // 8001.
          Intent intent = new Intent(activity, GroupActivity.class);
          intent.putExtra("groupId", groupId);

          try {
            activity.startActivityForResult(intent, 8001);
          } catch (ActivityNotFoundException e) {
            e.printStackTrace();
          } catch (IllegalArgumentException e) {
            e.printStackTrace();
          }
        }
        break;
      }
      case 7: {
        // The URI itself is opened outside the app, with no parameters read.
        Uri marketUri = uri;
        FileWebViewActivity.openUriExternally((FileWebViewActivity)owner.target, marketUri);
        break;
      }
      // Builds a store address from the market prefix resource followed by the id parameter. For
      // example an id of "abc" is appended directly after the prefix. A missing id does nothing.
      case 8: {
        FileWebViewActivity activity = (FileWebViewActivity)owner.target;

        String id = null;

        try {
          id = uri.getQueryParameter(((FileWebViewActivity)owner.target).getString(R.string.param_id));
        } catch (UnsupportedOperationException e1) {
          e1.printStackTrace();
        }

        if (id == null) {
          break;
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(activity.getString(R.string.url_market_suffix));
        stringBuilder.append(id);

        Uri marketUri = Uri.parse(stringBuilder.toString());
        FileWebViewActivity.openUriExternally(activity, marketUri);
        break;
      }
      case 9: {
        FileWebViewActivity activity = (FileWebViewActivity)owner.target;

        // ACTION_DIAL only fills in the dialer using the URI as data. It does not place the call.
        Intent callIntent = new Intent("android.intent.action.DIAL");
        callIntent.setData(uri);

        try {
          activity.startActivity(callIntent);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
          break;
        }
        NhWithApp.instance.getClass();
        // The activity count and the pending-return flag change only after a successful launch. A
        // failed launch leaves both as they were.
        NhWithApp.incrementActivityCount();
        activity.pendingExternalReturn = true;
        break;
      }
      // Puts the "title" parameter into the activity's title view. A missing title, or an
      // exception while reading it, leaves the text unchanged.
      case 10: {
        try {
          FileWebViewActivity activity = (FileWebViewActivity)owner.target;

          String title = uri.getQueryParameter("title");

          if (title == null) {
            activity.getClass();
            break;
          }

          TextView textView = (TextView)activity.findViewById(R.id.tv_title);
          textView.setText(title);
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }
        break;
      }
      case 11: {
        String guid, title, content;

        // All three reads share one try block, so any failure ends the branch without posting.
        // Missing parameters are passed on as null.
        try {
          guid = uri.getQueryParameter("guid");
          title = uri.getQueryParameter("title");
          content = uri.getQueryParameter("content");
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
          break;
        }

        FileWebViewActivity activity = (FileWebViewActivity)owner.target;
        FileWebViewActivity.postArticle(activity, guid, title, content);
        break;
      }
      // Fetches the group given by the gid parameter with a GET request and no body. The
      // FileWebViewCallback codes are 2 and 3.
      case 12: {
        FileWebViewActivity activity = (FileWebViewActivity)owner.target;

        String groupId = null;

        try {
          groupId = uri.getQueryParameter(activity.getString(R.string.param_gid));
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }

        if (groupId == null) {
          break;
        }

        activity.showProgress();

        RequestParams params = new RequestParams();
        params.put("userId", NhWithApp.userId);
        params.put("deviceId", NhWithApp.deviceId);
        params.put("token", NhWithApp.instance.getStringSetting("token"));
        params.put("groupId", groupId);

        // The params object goes into String.format, so its string form is the query part that
        // ends up in the URL.
        String url = String.format(activity.getString(R.string.format_url_param),
                NhWithApp.apiBaseUrl, activity.getString(R.string.api_group), params);

        // method 0: GET
        JsonRequest request = new JsonRequest(0, url, null,
                new FileWebViewCallback(activity, 2), new FileWebViewCallback(activity, 3));
        request.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(request);

        break;
      }
      // Handles every type not listed above. It opens the group from the gid parameter with no
      // result code, and the launch is not wrapped in a try block.
      default: {
        FileWebViewActivity activity = (FileWebViewActivity)owner.target;

        String groupId = null;

        try {
          groupId = uri.getQueryParameter(activity.getString(R.string.param_gid));
        } catch (UnsupportedOperationException e1) {
          e1.printStackTrace();
        }

        if (groupId == null) {
          break;
        }
        
        Intent intent = new Intent(activity, GroupActivity.class);
        intent.putExtra("groupId", groupId);
        activity.startActivity(intent);
      }
    }
  }
}

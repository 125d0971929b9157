/*
 * Carries out the comment editor's actions by mode: 0 goes back, 1 submits, 2 opens the camera,
 * and any other value opens the media picker. Submission reads either the plain text box or, when
 * that box is hidden, the list of text and image entries. Newlines become br tags, and images
 * become inline base64 img tags or keep their stored markup. Empty content is refused with a hint
 * toast. Otherwise the content is POSTed as JSON with the user id, device id, token, article id
 * and reply number, and the reply goes to CommentEditHolder instances that act as both listeners.
 */
package app.callbacks2;

import util.UrlBuilder;
import com.android.volley.toolbox.JsonObjectRequest;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.WriteItem;
import com.brisabex.with.posts.CommentEditActivity;
import com.brisabex.with.view.HeightResizeListView;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommentSubmitRunnable implements Runnable {
    public final int mode;
    public final CommentEditActivity activity;

    public CommentSubmitRunnable(CommentEditActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                CommentEditActivity ac0 = activity;
                ac0.onBackPressed();
                break;
            case 1:
                CommentEditActivity ac1 = activity;
                StringBuilder content = new StringBuilder();
                EditText editBox = (EditText) ac1.findViewById(R.id.ed_comment);
                // The loader hides this box when the comment has images, so its visibility decides
                // which source is read.
                if (editBox.getVisibility() == View.VISIBLE) {
                    // Message field only
                    content.append(editBox.getText().toString().trim().replace("\n", "<br>"));
                } else {
                    // Multimedia post
                    NhWithApp ac = NhWithApp.instance;
                    int size = ac1.writeItems.size();
                    View v;
                    WriteItem item;
                    Bitmap bmp;
                    String data;
                    Uri gifUri;
                    String base64Image;
                    // Counts the image entries seen so far; shown 1-based in the failure toast.
                    int imageNo = 0;
                    HeightResizeListView list = (HeightResizeListView) ac1.findViewById(R.id.list_comment);
                    // Each text entry is read from the list row at the same index; if that row is
                    // not there, the entry adds no text.
                    for (int i = 0; i < size; i++) {
                        item = ac1.writeItems.get(i);
                        if (item.type == 0) {
                            // Text message
                            v = list.getChildAt(i);
                            if (v != null)
                                content.append(((EditText) v.findViewById(R.id.ed_message)).getText().toString().replace("\n", "<br>"));
                        } else if (item.type == 1) {
                            // Image and GIF file
                            bmp = item.bmp;
                            // Without a bitmap, the entry's stored markup is reused as it is; only
                            // when that is absent is a GIF URI read and encoded.
                            if (bmp == null) {
                                data = item.data;
                                if (data == null) {
                                    if (item.uriGif != null) {
                                        gifUri = item.uriGif;
                                        base64Image = ac.readUriAsBase64(gifUri);
                                        // A GIF that cannot be read is left out without any
                                        // message.
                                        if (base64Image != null) {
                                            content.append("<img src=\"data:image/gif;base64,");
                                            content.append(base64Image);
                                            content.append("\" style=\"border:0px solid black; height:auto; width:auto; max-width:100%\" vspace=\"0\" />");
                                        }
                                    }
                                } else
                                    content.append(data);
                            } else {
                                // A new bitmap is encoded at quality 100 and embedded under a JPEG
                                // data URI.
                                base64Image = NhWithApp.encodeBitmapToBase64(bmp, 100);
                                // One failed encoding stops the whole submit: the partial content
                                // is dropped and the toast names the image by position, so a
                                // failure on the third image shows 3.
                                if (base64Image == null) {
                                    ac1.hideOverlay();
                                    NhWithApp.showAppToast(String.format(ac1.getString(R.string.image_attach_fail), imageNo + 1));
                                    content.delete(0, content.length());
                                    return;
                                }
                                content.append("<img src=\"data:image/jpeg;base64,");
                                content.append(base64Image);
                                content.append("\" style=\"border:0px solid black; height:auto; width:auto; max-width:100%\" vspace=\"0\" />");
                            }
                            imageNo++;
                        }
                    }
                }

                String msgString = content.toString();
                // The plain text is trimmed, so a box holding only whitespace counts as empty
                // here.
                if (msgString.isEmpty()) {
                    ac1.hideOverlay();
                    NhWithApp.showAppToast(ac1.getString(R.string.board_comment_hint));
                } else {
                    // Service URL + Params
                    JSONObject body = new JSONObject();
                    try {
                        body.put("userId", NhWithApp.userId);
                        body.put("deviceId", NhWithApp.deviceId);
                        body.put("token", NhWithApp.instance.getStringSetting("token"));
                        body.put("articleId", ac1.comment.articleId);
                        // These two keys come from string resources rather than literals.
                        body.put(ac1.getString(R.string.board_comment_no), ac1.comment.replyNo);
                        body.put(ac1.getString(R.string.board_content), msgString);
                    } catch (JSONException e) {
                        ac1.hideOverlay();
                        NhWithApp.showToast(ac1.getString(R.string.error_device_info));
                        e.printStackTrace();
                        // Leaving the switch here means no request is sent.
                        break;
                    }

                    // POST 업로드용 요청 생성
                    String url = ac1.getString(R.string.api_post_comment);
                    url = UrlBuilder.build(NhWithApp.apiBaseUrl, url);
                    // Method 1 is a POST carrying the JSON body.
                    JsonObjectRequest request = new JsonObjectRequest(1, url, body,
                        new CommentEditHolder(ac1), new CommentEditHolder(ac1));
                    request.setRetryPolicy(NhWithApp.retryPolicy);
                    NhWithApp.requestQueue.add(request);
                }
                content.delete(0, msgString.length());
                break;
            case 2:
                activity.cameraUri = NhWithApp.instance.requestCamera(activity);
                break;
            default:
                // Request code 11 and false go to the picker, and the URI it returns is stored as
                // the activity's cameraUri.
                activity.cameraUri = NhWithApp.instance.pickMedia(activity, 11, false, null);
        }
    }
}

/*
 * Runs one attachment action against a PostViewActivity: showing the image viewer, downloading the
 * current attachment, or, for any other id, closing the emoticon panel. The download path builds a
 * URL from a RequestParams query string. It then either hands that URL to the file viewer for PDFs
 * or stores it in imageUrl and opens the image viewer.
 */
package app.callbacks2;

import android.view.View;

import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.posts.PostViewActivity;

/**
 * <pre>
 * 첨부파일 다운로드 처리기
 * </pre>
 */
public final class PostAttachRunnable implements Runnable {
    /**
     * 처리 유형
     */
    public final int actionId;
    /**
     * 부모 액티비티 참조
     */
    public final PostViewActivity activity;

    /**
     * 생성자
     * @param activity 부모 액티비티
     */
    public PostAttachRunnable(PostViewActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        PostViewActivity a = this.activity;
        switch (this.actionId) {
            case 1: // 첨부파일 이미지 보기
                a.showImageView();
                break;
            case 0: // 첨부파일 다운로드
                // Without an attachment or a file name, the progress is hidden and nothing opens.
                if (a.attachFile == null || a.attachFile.fileName == null) {
                    a.hideProgress();
                    break;
                }
                NhWithApp app = NhWithApp.instance;
                // HTTP 요청 URL 구성
                RequestParams params = new RequestParams();
                params.put("userId", NhWithApp.userId);
                params.put("deviceId", NhWithApp.deviceId);
                params.put("token", app.getStringSetting("token"));
                params.put("articleId", a.attachFile.articleId);
                params.put(a.getString(R.string.key_attach_file_name), NhWithApp.urlEncode(a.attachFile.fileName));
                // format_url_param receives the base URL, the file API path and the params' string
                // form; the file name was URL-encoded before being added.
                String url = String.format(a.getString(R.string.format_url_param), NhWithApp.apiBaseUrl, a.getString(R.string.api_post_file), params);
                // The PDF check is case-sensitive against two suffix strings. Other files set
                // imageUrl and reset pendingCount to 0 so viewing starts unrotated, and the rotate
                // control is hidden for GIFs (matched after lower-casing).
                if (a.attachFile.fileName.endsWith(a.getString(R.string.attach_file_pdf)) || a.attachFile.fileName.endsWith(a.getString(R.string.attach_file_pdf_upcase))) {
                    a.openFileViewer(url);
                    a.hideProgress();
                }
                else {
                    a.imageUrl = url;
                    a.pendingCount = 0;
                    View v = a.findViewById(R.id.tv_image_rotate);
                    if (a.attachFile.fileName.toLowerCase().endsWith(a.getString(R.string.file_ext_gif))) {
                        v.setVisibility(View.GONE);
                    }
                    else {
                        v.setVisibility(View.VISIBLE);
                    }
                    a.showImageView();
                }
                break;
            default: // 이모티콘 레이아웃 닫기
                a.findViewById(R.id.layout_emoticon).setVisibility(View.GONE);
        }
    }
}

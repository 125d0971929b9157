/*
 * Runs one IdeologySearchActivity action, picked by kind: fetch ideology groups, go back, open a
 * message screen addressed to the current results, reset the list and search again, or (the
 * default) fetch office addresses for the selected region. The two network branches build a GET
 * URL with String.format from the API base URL, an endpoint string and the RequestParams. They
 * queue a JsonRequest on the shared request queue with the app's retry policy and the
 * tag_more_ideology tag. Success and error both go to IdeologySearchResponseHandler instances with
 * different kinds.
 */
package app.handlers;

import android.content.Intent;

import network.JsonRequest;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.message.MessageWriteActivity;
import com.brisabex.with.more.IdeologySearchActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class IdeologySearchTask implements Runnable {
    public final int kind;
    public final IdeologySearchActivity activity;

    public IdeologySearchTask(IdeologySearchActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch(kind) {
            case 0:
                // 이데올로기 그룹 정보 요청
                final RequestParams icon_params = new RequestParams();
                icon_params.put("userId", NhWithApp.userId);
                icon_params.put("deviceId", NhWithApp.deviceId);
                icon_params.put("token", NhWithApp.instance
                        .getStringSetting("token"));
                final String icon_query_string = this.activity
                        .getString(R.string.format_url_param);
                final String icon_query_url = this.activity
                        .getString(R.string.api_ideology_groups);
                // The argument order (base URL, endpoint, params) must match the placeholders in
                // the format_url_param resource. The params are formatted through toString, which
                // joins their entries as key=value pairs.
                final String icon_join_url = String
                        .format(icon_query_string, NhWithApp.apiBaseUrl, icon_query_url, icon_params);
                // The first argument 0 is the request method, and no body is sent. Success goes to
                // handler kind 3 and errors to kind 4.
                final JsonRequest get_request = new JsonRequest(0,
                        icon_join_url, null, new IdeologySearchResponseHandler(
                        this.activity, 3), new IdeologySearchResponseHandler(
                        this.activity, 4));
                get_request.setRetryPolicy(NhWithApp.retryPolicy);
                get_request.setTag(this.activity
                        .getString(R.string.tag_more_ideology));
                NhWithApp.requestQueue.add(get_request);
                break;
            case 1:
                // 뒤로 가기
                this.activity.onBackPressed();
                break;
            case 2:
                // 검색된 회원을 수신자로 지정하여 메시지 작성 화면 열기
                if (this.activity.results.isEmpty()) {
                    // With no results, only a toast is shown and the message screen is not opened.
                    NhWithApp.showToast(this.activity.getString(R.string.no_search_member));
                    return;
                }
                // Clearing first makes fileCache hold exactly the current results, keyed by
                // userId; a duplicate userId keeps the last item.
                NhWithApp.fileCache.clear();
                for (final ContactItem item : this.activity.results) {
                    NhWithApp.fileCache.put(item.userId, item);
                }
                final Intent intent = new Intent(this.activity,
                                                 MessageWriteActivity.class);
                // Extras are keyed by string resources, so the receiving screen must read the same
                // resource keys.
                intent.putExtra(this.activity.getString(R.string.key_mode),
                        0);
                intent.putExtra(this.activity.getString(R.string.key_receiver_clear),
                        false);
                this.activity.startActivity(intent);
                break;
            case 3:
                /* 미리 보기 캐시와 목록 상태를 초기화하고 다시 요청 */
                if (NhWithApp.previewCache.size() > 0) {
                    NhWithApp.instance.clearPreviewCache();
                }
                // Offset, previous total and results are reset before requestUsers so the new
                // query starts from the first page. requestInProgress is cleared so the request is not
                // skipped.
                this.activity.listOffset = 0;
                this.activity.listPreTotal = 0;
                this.activity.results.clear();
                this.activity.requestInProgress = false;
                this.activity.requestUsers();
                break;
            default:
                // 선택된 시/도의 사무소 주소 요청
                String sido = this.activity.selectedSiDo;
                final RequestParams params = new RequestParams();
                try {
                    // Java guarantees UTF-8 support, so the catch is not expected to run; if it
                    // did, sido would be sent unencoded.
                    sido = URLEncoder.encode(sido, "UTF-8");
                } catch (final UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
                params.put(this.activity.getString(R.string.key_addr_1), sido);
                final String query_string = this.activity
                        .getString(R.string.format_url_param);
                final String data_query_url = this.activity
                        .getString(R.string.api_office_address_2);
                final String join_url = String
                        .format(query_string, NhWithApp.apiBaseUrl, data_query_url, params);
                // Sent with method 0, like the group request. Handler kind 5 takes the response
                // and kind 0 the error.
                final JsonRequest post_request = new JsonRequest(0,
                        join_url, null, new IdeologySearchResponseHandler(
                        this.activity, 5), new IdeologySearchResponseHandler(
                        this.activity, 0));
                post_request.setRetryPolicy(NhWithApp.retryPolicy);
                post_request.setTag(this.activity
                        .getString(R.string.tag_more_ideology));
                NhWithApp.requestQueue.add(post_request);
        }
    }
}

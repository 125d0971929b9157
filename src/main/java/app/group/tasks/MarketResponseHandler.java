/*
 * Handles server replies for the market board screen, and mode chooses what the reply is. Mode 1
 * parses a page of articles; every other mode parses group info, because the default label catches
 * all other values wherever it sits in the switch. Group replies replace the activity's group and
 * refresh the title. Article replies update the stored token, append records to postList, and
 * create the list adapter on the first load. Later loads are handed to MarketListTask, and a
 * second MarketListTask is always queued after 300 ms. Every error, whatever the mode, hides
 * loading and shows the timeout toast.
 */
package app.group.tasks;

import com.google.gson.Gson;
import android.app.Activity;
import android.content.Intent;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseArticles;
import com.brisabex.with.data.ResponseGroup;
import com.brisabex.with.group.GroupMarketActivity;
import com.brisabex.with.view.HeightResizeListView;

import app.db.WithDatabase;
import com.google.gson.JsonParseException;
import network.ErrorListener;
import network.ResponseListener;
import util.JsonMapperProvider;

import org.json.JSONObject;

/**
 * 게시판 목록 로드 요청 응답 처리용 리스너
 */
public final class MarketResponseHandler implements ResponseListener, ErrorListener {
    public final int mode;
    public final GroupMarketActivity activity;

    public MarketResponseHandler(GroupMarketActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        switch (mode) {
            default: {
                final int DEFAULT_STATE = GroupMarketActivity.DEFAULT_STATE;

                ResponseGroup result = null;
                // 응답 파싱
                Gson mapper = JsonMapperProvider.getMapper();
                try {
                    result = mapper.fromJson(response.toString(), ResponseGroup.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }

                // A reply that Gson could not parse leaves result null and shows the generic data
                // error.
                if (result == null) {
                    // 그룹 정보 갱신에 실패했습니다.
                    activity.hideLoading();
                    NhWithApp.showAppToast(activity.getString(R.string.data_error));
                    return;
                } else if (!result.success) {
                    // 종료 처리
                    activity.hideLoading();
                    // A failed reply shows the server message only when one was sent; otherwise
                    // loading is hidden without any message.
                    if (result.message != null) {
                        // 에러 발생시 메시지 표시 처리
                        NhWithApp.showToast(result.message);
                    }
                    return;
                }

                // The group is assigned before the null check, so a successful reply with no
                // record leaves the activity's group null.
                activity.group = result.record;

                if (activity.group == null) {
                    // 그룹 정보 갱신에 실패했습니다.
                    activity.hideLoading();
                    if (result.message == null) {
                        // 메시지 정보 없음
                        NhWithApp.showToast(activity.getString(R.string.group_info_error));
                    } else {
                        // 에러 발생시 메시지 표시 처리
                        NhWithApp.showToast(result.message);
                    }
                    return;
                }

                // 갱신된 그룹 데이터 타이틀 표시용 텍스트 변경
                activity.updateTitle();
                break;
            }

            case 1: {
                final int DEFAULT_STATE = GroupMarketActivity.DEFAULT_STATE;

                ResponseArticles result = null;
                // 응답 파싱
                Gson mapper = JsonMapperProvider.getMapper();
                try {
                    result = mapper.fromJson(response.toString(), ResponseArticles.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }

                if (result == null) {
                    // 시도 시작했음을 확인하고 에러 처리를 한다.
                    activity.hideLoading();
                    NhWithApp.showToast(activity.getString(R.string.data_error));
                    return;
                } else if (!result.success) {
                    // 시도 시작했음을 확인하고 에러 처리를 한다.
                    activity.hideLoading();
                    if (result.message != null) {
                        // 에러 발생시 메시지 표시 처리
                        NhWithApp.showToast(result.message);
                    }
                    return;
                }

                // 토큰 값 갱신
                if (result.token != null) {
                    // A token sent back by the server replaces the stored "token" setting before
                    // the records are handled.
                    NhWithApp.instance.putStringSetting("token", result.token);
                }

                if (result.records == null) {
                    // When the last article is newer than the last view time, the stored view time
                    // is updated. Only when that update reports true is a RESULT_OK carrying the
                    // groupId and key_post_new false set for the caller.
                    if (activity.group.lastArticleDttm > activity.group.viewDttm) {
                        if (WithDatabase.getInstance(activity).updateGroupViewTime(activity.group.groupId)) {
                            Intent intent = new Intent();
                            intent.putExtra(activity.getString(R.string.key_post_new), false);
                            intent.putExtra("groupId", activity.group.groupId);
                            // 변화 데이터 전송
                            activity.setResult(Activity.RESULT_OK, intent);
                        }
                    }

                    // 기존 어댑터 갱신
                    final HeightResizeListView list = (HeightResizeListView) activity.findViewById(R.id.list_market);
                    PostListAdapter adapter = (PostListAdapter) list.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        adapter.notifyDataSetInvalidated();
                    }
                    // 로딩 표시 해제
                    activity.hideLoading();
                } else {
                    // 기존 데이터 목록이 없으면 응답 데이터만 해제한다.
                    if (activity.postList == null) {
                        // Without a postList on the activity, the records are discarded and
                        // nothing is shown.
                        result.records.clear();
                    } else {
                        activity.totalCount = result.total;
                        int offset = result.records.size();

                        if (offset > 0) {
                            activity.postList.addAll(result.records);
                        }

                        // pageIndex grows by the number of records received, so it counts loaded
                        // items, not pages. For example, a first reply of 20 records builds the
                        // adapter and sets pageIndex to 20, and the next reply takes the
                        // MarketListTask branch.
                        if (activity.pageIndex == 0) {
                            PostListAdapter adapter = new PostListAdapter(activity, activity.postList);
                            if (activity.group.lastArticleDttm > activity.group.viewDttm) {
                                // lastVisitTime is taken from viewDttm before the stored view time
                                // is updated; if nothing is new, new marks are turned off.
                                adapter.lastVisitTime = activity.group.viewDttm;
                                if (WithDatabase.getInstance(activity).updateGroupViewTime(activity.group.groupId)) {
                                    Intent intent = new Intent();
                                    intent.putExtra(activity.getString(R.string.key_post_new), false);
                                    intent.putExtra("groupId", activity.group.groupId);
                                    // 변화 데이터 전송
                                    activity.setResult(Activity.RESULT_OK, intent);
                                }
                            } else {
                                adapter.showNewMarks = false;
                            }
                            final HeightResizeListView list = (HeightResizeListView) activity.findViewById(R.id.list_market);
                            list.setAdapter(adapter);
                            // The activity receives touch events from the list.
                            list.setOnTouchListener(activity);
                            adapter.notifyDataSetChanged();
                            adapter.notifyDataSetInvalidated();
                        } else {
                            // Later pages reuse the existing adapter through MarketListTask mode
                            // 0, posted on the activity's handler with no delay.
                            activity.handler.postDelayed(new MarketListTask(MarketResponseHandler.this, 0), 0L);
                        }

                        activity.pageIndex += offset;
                        // The offset and time-range values for the list are copied from this reply
                        // onto the activity.
                        activity.listOffset = result.offset;
                        activity.fromDttm = result.fromDttm;
                        activity.toDttm = result.toDttm;
                        activity.currentDttm = result.currDttm;

                        // MarketListTask mode 1 runs after both first and later pages, 300 ms
                        // later.
                        activity.handler.postDelayed(new MarketListTask(MarketResponseHandler.this, 1), 300L);

                        result.records.clear();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onError() {
        // Both error branches do the same work, so every mode hides loading and shows the timeout
        // message.
        switch (mode) {
            case 0:
                final int DEFAULT_STATE = GroupMarketActivity.DEFAULT_STATE;

                // 시도 시작했음을 확인하고 에러 처리를 한다.
                activity.hideLoading();
                // 타임아웃 에러는 별도 표시 처리를 한다.
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;

            default:
                final int DEFAULT_STATE1 = GroupMarketActivity.DEFAULT_STATE;

                // 시도 시작했음을 확인하고 에러 처리를 한다.
                activity.hideLoading();
                // 타임아웃 에러는 별도 표시 처리를 한다.
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
        }
    }
}

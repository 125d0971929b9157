/*
 * Runs one group-info action on the UI's behalf, picked by mode. Mode 0 refreshes the bound views
 * and then packs the activity's reload flag, optional push article and group (as a Gson JSON
 * string) into a RESULT_OK result Intent. Every other mode re-requests the group information
 * through GroupInfoActivity.requestGroupInfo.
 */
package app.group.tasks;

import com.google.gson.Gson;
import android.app.Activity;
import android.content.Intent;

import com.brisabex.with.R;
import com.brisabex.with.group.GroupInfoActivity;

/**
 * 그룹 정보 변경 액션 작업 객체
 */
public final class GroupInfoTask implements Runnable {
    public final int mode;
    public final GroupInfoActivity activity;

    public GroupInfoTask(GroupInfoActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final int DEFAULT_MODE = GroupInfoActivity.DEFAULT_MODE;

                // The views are bound first so the result below carries the current reloadMode
                // and groupItem values.
                activity.bindGroupInfo();

                // 결과 데이터 설정
                final Intent intent = new Intent();
                intent.putExtra(activity.getString(R.string.key_group_change), activity.reloadMode);
                // 푸쉬메시지를 보낸 경우
                if (activity.usePush) {
                    // The push article extra is added only when usePush is set, so whoever reads
                    // this result must treat that key as optional.
                    intent.putExtra(activity.getString(R.string.board_use_push_article), activity.pushArticle);
                }
                // 그룹 정보 변화 저장
                String json = new Gson().toJson(activity.groupItem);
                // Gson turns the whole groupItem into one JSON string extra; a null groupItem
                // becomes the text "null".
                intent.putExtra(activity.getString(R.string.key_item_group), json);

                activity.setResult(Activity.RESULT_OK, intent);
                break;
            }

            case 1: {
                // Modes 1, 2 and any unknown value all take this same refetch path.
                GroupInfoActivity.requestGroupInfo(activity);

                break;
            }

            case 2: {
                GroupInfoActivity.requestGroupInfo(activity);

                break;
            }

            default:
                GroupInfoActivity.requestGroupInfo(activity);
                break;
        }
    }
}

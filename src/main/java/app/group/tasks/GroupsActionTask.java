package app.group.tasks;

import android.content.Intent;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupCategory;
import com.brisabex.with.group.GroupSearchActivity;
import com.brisabex.with.group.GroupsActivity;
import com.brisabex.with.home.NewGroupActivity;

import network.JsonRequest;

/**
 * 그룹 목록 액션 처리 작업 객체
 */
public final class GroupsActionTask implements Runnable {
    public final int mode;
    public final GroupsActivity activity;

    /**
     * mode picks the action. Modes 0 to 2 reload groups, 5 and 6 step the category selection left
     * or right, and 10 and unknown modes reset and reload.
     */
    public GroupsActionTask(GroupsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // 그룹 목록 로드
                activity.loadGroups(activity.categoryId);
                break;
            }

            case 1: {
                // 그룹 목록 로드
                activity.loadGroups(activity.categoryId);
                break;
            }

            case 2: {
                // 그룹 목록 로드
                activity.loadGroups(activity.categoryId);
                break;
            }

            case 3: {
                final int DEFAULT_VALUE = GroupsActivity.DEFAULT_VALUE;

                // 기존 이미지 디스크 캐시 제거
                Glide.get(activity).clearDiskCache();
                break;
            }

            case 4: {
                // 카테고리 요청
                if (activity.group != null) {
                    // 요청 변수 설정
                    RequestParams params = new RequestParams();
                    params.put("userId", NhWithApp.userId);
                    params.put("deviceId", NhWithApp.deviceId);
                    params.put(activity.getString(R.string.key_group_function), activity.group.boardType);
                    params.put("token", NhWithApp.instance.getStringSetting("token"));

                    // 그룹 카테고리 요청
                    String url = String.format(activity.getString(R.string.format_url_param), NhWithApp.apiBaseUrl, activity.getString(R.string.api_home_group_categories), params);

                    // 그룹 카테고리 요청 처리
                    JsonRequest groupCategoriesRequest = new JsonRequest(0, url, null, new GroupsResponseHandler(activity, 2), new GroupsResponseHandler(activity, 3));
                    groupCategoriesRequest.setRetryPolicy(NhWithApp.retryPolicy);
                    groupCategoriesRequest.setTag("groups");

                    NhWithApp.requestQueue.add(groupCategoriesRequest);
                }
                break;
            }
            case 5: {
                GroupCategory preCategory = null;
                GroupCategory nextCategory = null;

                // 그룹 잘못된 정보 확인
                if (activity.categories == null || activity.selectedCategoryPosition == -1 || activity.selectedCategoryPosition == 0) break;

                // 선택 카테고리 설정
                try {
                    // 선택 카테고리 설정
                    activity.selectedCategoryPosition--;
                    nextCategory = activity.categories.get(activity.selectedCategoryPosition);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                // 선택 정보가 없으면 종료
                if (nextCategory == null) {
                    break;
                }

                // 로딩 표시
                activity.showLoading();

                // 상태 설정
                nextCategory.selected = true;

                // 선택 이미지 설정
                if (nextCategory.url != null && !nextCategory.url.isEmpty()) {
                    // 카테고리 목록 상단 이미지 변경
                    activity.showCategoryImage(nextCategory.url);
                }

                // 선택 카테고리 코드 설정
                activity.categoryId = nextCategory.category;

                // 그룹 정보 초기화
                activity.preTotalCount = 0;
                activity.listOffset = 0;
                activity.endReached = false;

                // 이전 그룹 데이터 초기화
                if (activity.groups != null && !activity.groups.isEmpty()) {
                    activity.groups.clear();
                    // 그룹 목록 표시 갱신
                    activity.refreshGroupAdapter();
                }

                // 그룹 목록 로드
                activity.loadGroups(activity.categoryId);

                // 이전 선택 정보 변경(조회 실패 시 현재 카테고리가 대상이 됨)
                preCategory = nextCategory;
                // The category that was left is at selectedIndex + 1. If it can't be read, the
                // fallback is the new category, which would then be unselected.
                try {
                    // 이전 선택 정보 설정
                    preCategory = activity.categories.get(activity.selectedCategoryPosition + 1);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                preCategory.selected = false;
                // 카테고리 목록 설정
                activity.refreshCategoryAdapter();

                // 카테고리 목록에서 선택한 아이템 위치 재설정
                activity.scrollToSelectedCategory();
                break;
            }

            case 6: {
                GroupCategory preCategory = null;
                GroupCategory nextCategory = null;

                // 그룹 잘못된 정보 확인
                if (activity.categories == null || activity.selectedCategoryPosition == -1 || activity.categories.size() - 1 == activity.selectedCategoryPosition)
                    break;

                // 선택 카테고리 설정
                try {
                    // 선택 카테고리 설정
                    activity.selectedCategoryPosition++;
                    nextCategory = activity.categories.get(activity.selectedCategoryPosition);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                // 선택 정보가 없으면 종료
                if (nextCategory == null) {
                    break;
                }

                // 로딩 표시
                activity.showLoading();

                // 상태 설정
                nextCategory.selected = true;

                // 선택 이미지 설정
                if (nextCategory.url != null && !nextCategory.url.isEmpty()) {
                    // 카테고리 목록 상단 이미지 변경
                    activity.showCategoryImage(nextCategory.url);
                }

                // 선택 카테고리 코드 설정
                activity.categoryId = nextCategory.category;

                // 그룹 정보 초기화
                activity.preTotalCount = 0;
                activity.listOffset = 0;
                activity.endReached = false;

                // 이전 그룹 데이터 초기화
                if (activity.groups != null && !activity.groups.isEmpty()) {
                    activity.groups.clear();
                    // 그룹 목록 표시 갱신
                    activity.refreshGroupAdapter();
                }

                // 그룹 목록 로드
                activity.loadGroups(activity.categoryId);

                // 이전 선택 정보 변경(조회 실패 시 현재 카테고리가 대상이 됨)
                preCategory = nextCategory;
                // The category that was left is at selectedIndex - 1, the mirror of the step
                // backwards.
                try {
                    // 이전 선택 정보 설정
                    preCategory = activity.categories.get(activity.selectedCategoryPosition - 1);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                preCategory.selected = false;
                // 카테고리 목록 설정
                activity.refreshCategoryAdapter();

                // 카테고리 목록에서 선택한 아이템 위치 재설정
                activity.scrollToSelectedCategory();
                break;
            }

            case 7: {
                // 이전 창으로 이동
                activity.onBackPressed();
                break;
            }

            case 8: {
                // 그룹 검색용 액티비티 설정
                if (activity.group != null) {
                    Intent intent = new Intent(activity, GroupSearchActivity.class);
                    intent.putExtra(activity.getString(R.string.key_group_name), activity.group.groupName);
                    intent.putExtra(activity.getString(R.string.key_group_category), '#' + activity.group.boardType);

                    // 그룹 검색 창 전환
                    activity.startActivity(intent);
                }
                break;
            }

            case 9: {
                // 게시판 목록용 게시물 작성 액티비티 처리용
                // 농장 게시판일 경우 처리
                if("WITHFARM".equals(activity.group.boardType)) {
                    activity.openFarmHouse();
                } else {
                    if (activity.categories == null || activity.selectedCategoryPosition == -1) break;

                    GroupCategory group = null;
                    try {
                        // 포스팅 글쓰기 카테고리 데이터 설정
                        group = activity.categories.get(activity.selectedCategoryPosition);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    if (group == null || group.category == null) break;

                    // 농장 게시판의 경우 글쓰기 화면 표시 없이 처리
                    if("WITHFARM".contains(group.category)) {
                        activity.openFarmHouse();
                        break;
                    }

                    Intent intent = new Intent(activity, NewGroupActivity.class);
                    intent.putExtra("boardType", "TEXT");
                    intent.putExtra(activity.getString(R.string.key_group_category), group.category);
                    intent.putExtra(activity.getString(R.string.key_group_category_name), group.categoryName);
                    intent.putExtra(activity.getString(R.string.key_group_use_store), false);
                    intent.putExtra(activity.getString(R.string.key_group_category_des), activity.group.groupName);
                    // The result arrives in the activity under request code 1025.
                    activity.startActivityForResult(intent, 1025);
                }
                break;
            }

            case 10: {
                // 액션 설정 처리
                GroupsActivity.resetAndLoad(activity);
                break;
            }

            default: {
                // 액션 설정 처리
                GroupsActivity.resetAndLoad(activity);
                break;
            }
        }
    }
}

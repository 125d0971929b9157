/*
 * Handles a tap on the groups screen, with mode choosing which list was tapped. Mode 0 treats
 * position as a direct index into the category list: it moves the selected flag and
 * selectedCategoryPosition, updates the header image, clears the loaded groups and their paging
 * values, and reloads groups for the new category. Any other mode treats position as a row in the
 * group list, where row 0 is the header, and opens the tapped group. A group with a directUrl goes
 * to a PDF viewer, a browser or a web view, depending on markers inside the URL. A group without
 * one goes to a board screen for a result.
 */
package app.group.tasks;

import com.google.gson.Gson;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupCategory;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.group.GroupTweetActivity;
import com.brisabex.with.group.GroupsActivity;
import com.brisabex.with.more.WebLinkActivity;
import com.brisabex.with.posts.FileWebViewActivity;

import util.JsonMapperProvider;

/**
 * 그룹 목록 클릭 이벤트 처리 작업 객체
 */
public final class GroupsClickTask implements Runnable {
    public final int mode;
    public final GroupsActivity activity;
    /**
     * Row index from the list view. Mode 0 uses it as-is as a category index; other modes subtract
     * one for the header row.
     */
    public final int position;

    public GroupsClickTask(GroupsActivity activity, int position, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        // Only mode 0 is a category tap; every other mode value falls through to the group-row
        // branch.
        switch (mode) {
            case 0: {
                final int DEFAULT_VALUE = GroupsActivity.DEFAULT_VALUE;

                GroupCategory selectedCategory = null;
                try {
                    // 선택 카테고리 설정
                    selectedCategory = activity.categories.get(position);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                // 선택 정보가 없으면 로딩 표시 해제
                if (selectedCategory == null) {
                    // A tapped position outside the category list ends here, after only the
                    // loading indicator is hidden.
                    activity.hideLoading();
                    break;
                }

                // 상태 설정
                selectedCategory.selected = true;

                // 선택 이미지 설정
                ImageView categoryImage = (ImageView) activity.headerView.findViewById(R.id.iv_category);
                // A category without an image URL hides the header image. Otherwise the image is
                // made visible again in case an earlier category hid it.
                if (selectedCategory.url == null || selectedCategory.url.isEmpty()) {
                    // 카테고리 목록 상단 이미지 숨김
                    categoryImage.setVisibility(View.GONE);
                } else {
                    if(categoryImage.getVisibility() == View.GONE) {
                        // 카테고리 목록 상단 이미지 표시
                        categoryImage.setVisibility(View.VISIBLE);
                    }
                    // 카테고리 목록 상단 이미지 변경
                    activity.showCategoryImage(selectedCategory.url);
                }

                // 선택 카테고리 코드 설정
                activity.categoryId = selectedCategory.category;

                // 이전 선택 정보 변경(조회 실패 시 현재 카테고리가 대상이 됨)
                GroupCategory preSelectedCategory = selectedCategory;
                try {
                    // The old selection is read before selectedCategoryPosition is overwritten
                    // below. If the stored index is out of range, for example -1, the lookup
                    // throws and preSelectedCategory stays set to the newly tapped category.
                    preSelectedCategory = activity.categories.get(activity.selectedCategoryPosition);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                preSelectedCategory.selected = false;
                // The new index is stored only after the old one has been used to clear the
                // previous selection.
                activity.selectedCategoryPosition = position;

                // 카테고리 목록 설정
                activity.refreshCategoryAdapter();

                // 그룹 정보 초기화
                activity.preTotalCount = 0;
                // Paging values from the previous category are cleared before loadGroups runs for
                // the new category.
                activity.listOffset = 0;
                activity.endReached = false;

                // 이전 그룹 데이터 초기화
                if (activity.groups != null && !activity.groups.isEmpty()) {
                    // The list adapter is refreshed only when there were groups to clear.
                    activity.groups.clear();
                    // 그룹 목록 표시 갱신
                    activity.refreshGroupAdapter();
                }

                // 그룹 목록 로드
                activity.loadGroups(activity.categoryId);
                break;
            }

            default: {
                final int DEFAULT_VALUE = GroupsActivity.DEFAULT_VALUE;

                // 순번 설정(헤더 뷰 자리 순번 제외)
                int itemPosition = position - 1;

                // 그룹 정보 설정
                GroupItem groupItem = null;
                try {
                    // itemPosition is position minus the header row, so tapping the header gives
                    // -1, which throws and is ignored here.
                    groupItem = activity.groups.get(itemPosition);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                if (groupItem == null) break;
                if (groupItem.directUrl != null) {
                    String directUrl;
                    boolean showHeader;
                    if (groupItem.directUrl.contains("@nv")) {
                        directUrl = groupItem.directUrl.replace("@nv", "");
                        showHeader = false;
                    } else {
                        directUrl = groupItem.directUrl;
                        showHeader = true;
                    }

                    // PDF links, in either letter case, never open the link directly. The viewer
                    // gets the fixed PDF viewer URL, and the post data holds the user query
                    // followed by "&file=" and the encoded link.
                    if (directUrl.endsWith(activity.getString(R.string.attach_file_pdf)) || directUrl.endsWith(activity.getString(R.string.attach_file_pdf_upcase))) {
                        // URL 문자열 치환용 변환기 생성
                        StringBuilder url = new StringBuilder();
                        // 사용자 정보 설정
                        url.append(NhWithApp.instance.buildUserQuery(null));
                        // 첨부파일 주소 설정
                        url.append("&file=");
                        url.append(NhWithApp.urlEncode(directUrl));

                        // 상세 정보 보기 액티비티 표시 설정
                        Intent intent = new Intent(activity, FileWebViewActivity.class);
                        intent.putExtra(activity.getString(R.string.recommend_url), activity.getString(R.string.format_pdf_view_url));
                        intent.putExtra(activity.getString(R.string.recommend_url_post_data), url.toString());
                        // 상세 정보 보기 액티비티용 헤더 표시 여부
                        intent.putExtra(activity.getString(R.string.web_header_view), showHeader);

                        // 외부 액티비티 전환 처리
                        try {
                            activity.startActivity(intent);
                        } catch (IllegalStateException | ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        // 사용한 변환기 초기화
                        url.delete(0, url.length());
                    } else if (directUrl.startsWith("opens")) {
                        String url = (directUrl.replaceFirst("opens", "https"));
                        activity.openUrl(url);
                    } else if (directUrl.startsWith("open")) {
                        String url = (directUrl.replaceFirst("open", "http"));
                        activity.openUrl(url);
                    } else {
                        Intent intent;

                        // Links marked with "@info" open in the file web view with the user query
                        // attached; unmarked links open in WebLinkActivity with the URL unchanged.
                        if (directUrl.contains("@info")) {
                            String postData = NhWithApp.instance.buildUserQuery(null);

                            intent = new Intent(activity, FileWebViewActivity.class);
                            if (directUrl.endsWith("@info")) {
                                intent.putExtra(activity.getString(R.string.recommend_url), directUrl.substring(0, directUrl.length() - 5));
                                intent.putExtra(activity.getString(R.string.recommend_url_post_data), postData);
                            } else if (directUrl.endsWith("@infog")) {
                                // A link ending in "@infog" does not end in "@info", so it reaches
                                // this branch. Here the user query is joined onto the trimmed URL
                                // with "?".
                                JsonMapperProvider.putJoinedExtra(JsonMapperProvider.trimEnd(directUrl, 6, 0), "?", postData, intent, activity.getString(R.string.recommend_url));
                            } else if (directUrl.contains("@infog")) {
                                int sepPoint = directUrl.indexOf("@infog");
                                String url = String.format(activity.getString(R.string.format_url_direct), directUrl.substring(0, sepPoint), postData, directUrl.substring(sepPoint + 6));
                                intent.putExtra(activity.getString(R.string.recommend_url), url);
                            } else {
                                // Any other "@info" position removes every "@info" and sends the
                                // user query as post data.
                                intent.putExtra(activity.getString(R.string.recommend_url), directUrl.replace("@info", ""));
                                intent.putExtra(activity.getString(R.string.recommend_url_post_data), postData);
                            }
                        } else {
                            intent = new Intent(activity, WebLinkActivity.class);
                            intent.putExtra(activity.getString(R.string.recommend_url), directUrl);
                        }
                        intent.putExtra(activity.getString(R.string.key_user_name), activity.getString(R.string.banner_detail_view));
                        intent.putExtra(activity.getString(R.string.web_header_view), showHeader);

                        try {
                            // A failed launch is only logged, so the tap leaves the groups screen
                            // as it was.
                            activity.startActivity(intent);
                        } catch (IllegalStateException | ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // "WLOG" groups open the tweet-style board; every other board type opens
                    // GroupActivity. In both cases the group travels as a Gson JSON string, and
                    // 1002 is the result code.
                    Intent intent;
                    // 기본 액티비티 표시 처리 설정
                    if (groupItem.boardType.equals("WLOG")) {
                        // 트윗형 게시판
                        intent = new Intent(activity, GroupTweetActivity.class);
                    } else {
                        // 게시판, 일반채팅방
                        intent = new Intent(activity, GroupActivity.class);
                    }
                    intent.putExtra(activity.getString(R.string.key_group), new Gson().toJson(groupItem));
                    activity.startActivityForResult(intent, 1002); /// 그룹 목록 중 그룹 선택
                }
                break;
            }
        }
    }
}

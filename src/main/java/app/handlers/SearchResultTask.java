/*
 * Posted from an IdeologySearchResponseHandler to act on its activity's UI. Kind 0 scrolls the
 * search list, and any other kind ends the loading state.
 */
package app.handlers;

import com.brisabex.with.R;
import com.brisabex.with.view.HeightResizeListView;

public final class SearchResultTask implements Runnable {
    public final int kind;
    public final IdeologySearchResponseHandler owner;

    public SearchResultTask(IdeologySearchResponseHandler owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        int idx;
        switch(kind) {
            case 0:
                // 검색 목록을 한 항목 아래로 이동
                final HeightResizeListView listSearch = owner.activity
                                                             .findViewById(R.id.list_search);
                idx = listSearch.getFirstVisiblePosition();
                // Selecting the first visible position plus one scrolls by one row: with row 4 at
                // the top, row 5 becomes the first shown.
                listSearch.setSelection((idx + 1));
                break;
            default:
                // 로딩 표시를 숨기고 로딩 상태 해제
                owner.activity.hideOverlay();
                // Clearing requestInProgress lets the next requestUsers call send a new request.
                owner.activity.requestInProgress = false;
        }
    }
}

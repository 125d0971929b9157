/*
 * Carries out one HomeFragment action per mode on whatever thread runs it, reading and changing
 * the fragment's public fields directly. Mode 0 opens NewArticlesActivity and marks every group as
 * viewed now, both in tb_group and in the in-memory groups. Mode 1 shows the group tab, and mode 2
 * requests the latest articles and switches to the article tab. Modes 3 to 7 forward to
 * handleMenuClick, and any other mode rotates the home banner. While more than one banner exists,
 * the banner mode reposts fragment.refreshRunnable on HomeFragment.handler every 5 seconds.
 */
package app.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.Banner;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.home.NewArticlesActivity;
import com.brisabex.with.view.HeightResizeListView;

import app.db.WithDatabase;
import network.JsonRequest;
import util.UrlBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public final class HomeTask implements Runnable {

    public final HomeFragment fragment;
    public final int mode;

    public HomeTask(HomeFragment _fragment, int type) {
        mode = type;
        fragment = _fragment;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:

                // getActivity() is null once the fragment is detached; nothing is started then.
                FragmentActivity activity = fragment.getActivity();
                if (activity == null) return;
                // Launch failures are only logged and do not stop the viewed-time update below.
                try {
                    fragment.startActivity(new Intent(activity, NewArticlesActivity.class));
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
                if (fragment.groupAdapter == null)
                    return;
                // The activity is fetched again, so the database update is skipped if the fragment
                // has lost it in the meantime.
                activity = fragment.getActivity();
                if (activity == null) {
                    return;
                }
                // 모든 그룹의 조회 시각을 현재 시각으로 갱신
                long currentTime = System.currentTimeMillis();

                SQLiteDatabase dBase = WithDatabase.getInstance(activity).getWritableDatabase();
                // There is no WHERE clause, so every tb_group row gets the same time, stored as
                // the decimal string of the millisecond value.
                String querie = "UPDATE tb_group SET viewDttm = '" + String.valueOf(currentTime) + "' ";
                // Each transaction step has its own catch, so endTransaction is reached even when
                // execSQL or setTransactionSuccessful throws. A caught SQLException does not stop
                // setTransactionSuccessful from being called.
                dBase.beginTransaction();
                try {
                    dBase.execSQL(querie);
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
                try {
                    dBase.setTransactionSuccessful();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
                try {
                    dBase.endTransaction();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
                try {
                    // The in-memory copy is updated to match. Box entries update each child in
                    // listGroup (skipped if it is null) and leave their own viewDttm unchanged;
                    // other entries update themselves.
                    for (GroupItem grp : fragment.groups) {
                        if (grp.isBox) {
                            if (grp.listGroup == null)
                                continue;
                            int count = grp.listGroup.size();
                            for (int j = 0; j < count; j++) {
                                grp.listGroup.get(j).viewDttm = currentTime;
                            }
                            continue;
                        }
                        grp.viewDttm = currentTime;
                    }
                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
                fragment.groupAdapter.notifyDataSetChanged();
                fragment.groupAdapter.notifyDataSetInvalidated();

                break;
            case 1:
                fragment.showGroupTab(fragment.getView());
                break;
            case 2:
                // The request is sent only while the fragment is added, attached and resumed; the
                // tab switch below happens either way.
                if (fragment.isAdded() && !fragment.isDetached() && fragment.isResumed()) {
                    String url;
                    JSONObject requestJson = new JSONObject();
                    // 요청 본문을 만들지 못하면 요청을 보내지 않음
                    try {
                        requestJson.put("userId", NhWithApp.userId);
                        requestJson.put("deviceId", NhWithApp.deviceId);
                        requestJson.put("token", NhWithApp.instance.getStringSetting("token"));
                        // Empty groupId and boardId, pinned false, limit 8 and offset 0 ask for a
                        // first page of eight articles with no group or board given.
                        requestJson.put("groupId", "");
                        requestJson.put("boardId", "");
                        requestJson.put(fragment.getString(R.string.board_pinned), false);
                        requestJson.put(fragment.getString(R.string.key_board_list_limit), 8);
                        requestJson.put(fragment.getString(R.string.key_board_list_offset), 0);

                        url = UrlBuilder.build(NhWithApp.apiBaseUrl, fragment.getString(R.string.api_post_articles));
                        // This request passes 1 and a JSON body, where the invitation lookup
                        // passes 0 and no body. FragmentResponseListener modes 9 and 10 take the
                        // result and the error, in the same argument order as
                        // GroupInviteRunnable's request.
                        JsonRequest jsReq = new JsonRequest(1, url, requestJson, new FragmentResponseListener(fragment, 9), new FragmentResponseListener(fragment, 10));
                        jsReq.setRetryPolicy(NhWithApp.retryPolicy);
                        // The request is tagged with the tag_home string so the queue can find it
                        // by that tag.
                        jsReq.setTag(fragment.getString(R.string.tag_home));
                        NhWithApp.requestQueue.add(jsReq);
                    } catch (JSONException ex) {
                        NhWithApp.showToast(fragment.getString(R.string.error_device_info));
                        ex.printStackTrace();
                    }
                }

                // tabState 1 marks the article tab. The switch is skipped if that tab is already
                // showing or the fragment has no view.
                if (fragment.tabState != 1) {
                    View view = fragment.getView();
                    if (view != null) {

                        // Typeface style 0 is normal and 1 is bold, so the article tab label
                        // becomes bold. The group tab's underline becomes transparent (0), and the
                        // article tab's underline gets the fixed color value.
                        fragment.tabState = 1;
                        ((TextView) view.findViewById(R.id.tv_my_group)).setTypeface(null, 0);
                        ((TextView) view.findViewById(R.id.tv_last_article)).setTypeface(null, 1);
                        view.findViewById(R.id.v_line_tap_group).setBackgroundColor(0);
                        view.findViewById(R.id.v_line_tap_article).setBackgroundColor(-1441174049);
                        // Visibility 8 is GONE and 0 is VISIBLE: the group grid is hidden and the
                        // article list is shown.
                        fragment.groupGrid.setVisibility(8);
                        ((HeightResizeListView) view.findViewById(R.id.list_last_article)).setVisibility(0);
                    }
                }
                break;
            // Modes 3 to 7 map to menu index mode minus 3; for example, mode 5 calls
            // handleMenuClick(2).
            case 3:
                fragment.handleMenuClick(0);
                break;
            case 4:
                fragment.handleMenuClick(1);
                break;
            case 5:
                fragment.handleMenuClick(2);
                break;
            case 6:
                fragment.handleMenuClick(3);
                break;
            case 7:
                fragment.handleMenuClick(4);
                break;
            // Banner rotation starts here. contactList is moved into savedItems and then cleared,
            // so each item is added only once. autoScrollCount counts all of savedItems, including
            // items added on earlier runs.
            default:
                fragment.savedItems.addAll(NhWithApp.contactList);
                NhWithApp.contactList.clear();
                fragment.autoScrollCount = fragment.savedItems.size();
                if (fragment.autoScrollCount > 0) {
                    String bannerUrl;
                    // At most 10 banners take part, matching the label views indexed 0 to 9. For
                    // example, 12 items give 10 and 3 items give 3.
                    if (fragment.autoScrollCount > 10) {
                        fragment.autoScrollCount = 10;
                    }
                    // The banner at bannerIndex is read from savedItems regardless of the capped
                    // count, and its image path is joined to the API base URL.
                    bannerUrl = UrlBuilder.build(NhWithApp.apiBaseUrl, ((Banner) fragment.savedItems.get(fragment.bannerIndex)).image);
                    // With two or more banners, the label at bannerIndex is selected, labels 0 to
                    // count−1 are shown and the rest are hidden. For example, a count of 3 shows
                    // labels 0, 1 and 2 and hides 3 to 9.
                    if (fragment.autoScrollCount != 1) {
                        fragment.imageLabels[fragment.bannerIndex].setSelected(true);

                        for (int i = 0; i < fragment.autoScrollCount; i++) {
                            fragment.imageLabels[i].setVisibility(View.VISIBLE);
                        }
                        if (fragment.autoScrollCount < 10) {
                            for (int k = fragment.autoScrollCount; k < 10; k++) {
                                fragment.imageLabels[k].setVisibility(View.GONE);
                            }
                        }
                        // advImages[0] and [1] alternate. The new URL is loaded into the hidden
                        // one, which slides in from the left while the visible one slides out to
                        // the right.
                        if (fragment.advImages[0].getVisibility() == View.VISIBLE) {
                            fragment.loadBannerImage(1, bannerUrl);
                            fragment.advImages[0].startAnimation(fragment.slideOutRight);
                            fragment.advImages[0].setVisibility(View.GONE);
                            fragment.advImages[1].startAnimation(fragment.slideInLeft);
                            fragment.advImages[1].setVisibility(View.VISIBLE);
                        } else {
                            fragment.loadBannerImage(0, bannerUrl);
                            
                            fragment.advImages[1].startAnimation(fragment.slideOutRight);
                            fragment.advImages[1].setVisibility(View.GONE);
                            fragment.advImages[0].startAnimation(fragment.slideInLeft);
                            fragment.advImages[0].setVisibility(View.VISIBLE);
                        }

                        // refreshRunnable is posted again after 5000 ms to keep the rotation
                        // going. The return skips the single-banner and empty paths.
                        HomeFragment.handler.postDelayed(fragment.refreshRunnable, 5000);
                        return;
                    }
                    // With exactly one banner, pending rotation is cancelled, the banner goes into
                    // advImages[0] and all labels are hidden.
                    HomeFragment.handler.removeCallbacks(fragment.refreshRunnable);
                    fragment.loadBannerImage(0, bannerUrl);
                    for (int k = 0; k < 10; k++) {
                        fragment.imageLabels[k].setVisibility(View.GONE);
                    }
                    return;
                }
                // With no banners, all labels are hidden and advImages[0] falls back to the
                // bundled main_banner01 drawable.
                for (int k = 0; k < 10; k++) {
                    fragment.imageLabels[k].setVisibility(View.GONE);
                }
                fragment.advImages[0].setImageResource(R.drawable.main_banner01);
                break;
        }
    }
}

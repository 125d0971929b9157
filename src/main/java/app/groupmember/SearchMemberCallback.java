/*
 * Handles the server's reply to a paged member search on the company-choice screen. The reply is
 * parsed with Gson into ResponseContacts; a parse failure, an unsuccessful reply or a reply
 * without records ends in a toast and hidden loading. Records are appended to the activity's
 * searchResults. The offset-0 page also rebuilds the search adapter, marks contacts already chosen
 * and, in mode 1, builds the selected-member grid, while later pages only refresh the adapter and
 * move the list by one row. Each appended page advances listOffset and schedules a
 * SearchScrollRunnable that clears hasMore and hides loading.
 */
package app.groupmember;

import com.google.gson.Gson;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import util.JsonMapperProvider;
import com.google.gson.JsonParseException;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.ResponseContacts;
import com.brisabex.with.member.ChoiceOtherCompanyActivity;
import com.brisabex.with.view.HeightResizeListView;

import network.ErrorListener;
import network.ResponseListener;

import java.util.Locale;

import org.json.JSONObject;

public final class SearchMemberCallback implements ResponseListener, ErrorListener {
  public final ChoiceOtherCompanyActivity activity;

  public SearchMemberCallback(ChoiceOtherCompanyActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResponse(JSONObject response) {
    Gson mapper = JsonMapperProvider.getMapper();
    ResponseContacts res = null;
    try {
      // A parse failure leaves res null, which falls into the data-error branch below.
      res = (ResponseContacts) mapper.fromJson(response.toString(), ResponseContacts.class);
    } catch (JsonParseException e) {
      NhWithApp.showToast("requestSearchMember: users response json error");
      e.printStackTrace();
    }
    if (res == null) {
      activity.hideLoading();
      NhWithApp.showToast(activity.getString(R.string.data_error));
    } else {
      if (!res.success) {
        activity.hideLoading();
        // A failed reply without a message is treated as an empty result and hides the footer;
        // with a message, the server's text is shown instead.
        if (res.message == null) {
          NhWithApp.showAppToast(activity.getString(R.string.no_search_member));
          activity.findViewById(R.id.layout_footer).setVisibility(View.GONE);
        } else {
          NhWithApp.showToast(res.message);
        }
      } else {
        // A token in the reply replaces the stored "token" setting.
        if (res.token != null) {
          NhWithApp.instance.putStringSetting("token", res.token);
        }
        if (res.records == null) {
          activity.hideLoading();
          if (res.message == null) {
            NhWithApp.showAppToast(activity.getString(R.string.no_search_member));
            activity.findViewById(R.id.layout_footer).setVisibility(View.GONE);
          } else {
            NhWithApp.showToast(res.message);
          }
        } else {
          // With no searchResults list, the records are discarded, the footer is hidden and
          // listOffset does not advance.
          if (activity.searchResults == null) {
            res.records.clear();
            activity.findViewById(R.id.layout_footer).setVisibility(View.GONE);
          } else {

            // listPreTotal keeps the server's total, while requestCount is only this page's size;
            // e.g. a total of 57 with 20 records advances listOffset by 20.
            activity.listPreTotal = res.total;
            int requestCount = res.records.size();
            TextView searchTotal = activity.findViewById(R.id.tv_search);
            searchTotal.setText(String.format(activity.getString(R.string.search_result_counts), res.total));

            if (requestCount > 0) {
              for (ContactItem o : res.records) {
                // A thumbnail is decoded into previewCache only when thumbnailCache has no entry
                // for that user.
                if (!NhWithApp.thumbnailCache.containsKey(o.userId)) {
                  if (o.thumbnail != null) {
                    Bitmap b = NhWithApp.decodeBase64Bitmap(o.thumbnail);
                    if (b != null) {
                      NhWithApp.previewCache.put(o.userId, b);
                    }
                  }
                }
                o.isRemote = true;
                // the decoded thumbnail is kept in the cache, not on the item
                o.thumbnail = null;
                activity.searchResults.add(o);
              }
              activity.findViewById(R.id.layout_footer).setVisibility(View.VISIBLE);
            } else {
              NhWithApp.showToast(activity.getString(R.string.no_search_member));
              activity.findViewById(R.id.layout_footer).setVisibility(View.GONE);
            }
            // Offset 0 means the first page, which gets a fresh adapter; later pages reuse the
            // existing one.
            if (activity.listOffset == 0) {
              if (requestCount > 0) {
                activity.findViewById(R.id.v_search_line).setVisibility(View.VISIBLE);
              }
              // Contacts already chosen are matched to results by user id so that their rows start
              // checked; the inner break stops at the first match.
              if (activity.selectedContacts != null) {
                for (ContactItem o : activity.selectedContacts) {
                  for (ContactItem o1 : activity.searchResults) {
                    if (o.userId.equals(o1.userId)) {
                      o1.selected = true;
                      break;
                    }
                  }
                }
              }
              activity.searchAdapter = new MemberListAdapter(activity, activity.searchResults);
              activity.searchAdapter.showInstalledState = activity.displayUninstall;
              activity.searchAdapter.showDepart = true;
              // In mode 0 the list is shown without choice, while mode 1 also builds the
              // selected-member grid below.
              if (activity.mode == 0) {
                activity.searchAdapter.choiceMode = false;
              }
              HeightResizeListView searchListView = activity.findViewById(R.id.list_search);
              searchListView.setAdapter(activity.searchAdapter);
              activity.searchAdapter.notifyDataSetChanged();
              activity.searchAdapter.notifyDataSetInvalidated();
              if (activity.mode == 1) {
                GridView gridView = activity.findViewById(R.id.grid_member);
                gridView.setNumColumns(activity.selectedContacts.size());
                int count = activity.selectedContacts.size();
                gridView.setNumColumns(count);
                // When the activity has a user id, that id is passed to the grid adapter.
                if (activity.hasUserId) {
                  activity.gridAdapter = new MemberGridAdapter(activity, activity.selectedContacts, activity.userId);
                } else {
                  activity.gridAdapter = new MemberGridAdapter(activity, activity.selectedContacts);
                }
                gridView.setAdapter(activity.gridAdapter);
                ChoiceOtherCompanyActivity.resizeGrid(gridView);
                activity.gridAdapter.notifyDataSetChanged();
                activity.gridAdapter.notifyDataSetInvalidated();
                activity.choiceCountView.setText(String.format(Locale.getDefault(), "%s %,d",
                                                               activity.getString(R.string.selected_member), count));
                if (count == 0) {
                  if (gridView.getVisibility() == View.VISIBLE) {
                    gridView.setVisibility(View.GONE);
                  }
                } else {
                  if (gridView.getVisibility() == View.GONE) {
                    gridView.setVisibility(View.VISIBLE);
                  }
                }
              }
            } else {
              activity.searchAdapter.notifyDataSetChanged();
              // On later pages, the list moves down one row 20 ms after the refresh.
              activity.handler.postDelayed(new SearchScrollRunnable(this, 0), 20L);
            }
            // The offset grows by the page size, so it counts every record received so far.
            activity.listOffset += requestCount;
            activity.handler.postDelayed(new SearchScrollRunnable(this, 1), 200L);
            // The records list is emptied once copied; the items themselves stay in searchResults.
            res.records.clear();
          }
        }
      }
    }
  }

  @Override
  public void onError() {
    // Any call to onError shows the timeout message and hides loading.
    activity.hideLoading();
    NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
  }
}

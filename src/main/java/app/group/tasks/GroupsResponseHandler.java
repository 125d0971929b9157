/*
 * Parses JSON responses for the groups screen into the activity's state, with kind choosing the
 * response type: 0 is group info, 2 is the category list and any other value is a page of groups.
 * Each branch parses with the shared Gson mapper. Unparseable JSON, a false success flag or
 * missing records hide the overlay, mostly with a toast. A category result selects the first
 * category and posts TaskRunnable kind 10, which calls loadGroups, so category loading leads into
 * the group-page branch. Group pages are appended to activity.groups, advance listOffset and post
 * GroupsListTask steps that scroll the list and later hide the overlay.
 */
package app.group.tasks;

import com.google.gson.Gson;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupCategory;
import com.brisabex.with.data.ResponseGroup;
import com.brisabex.with.data.ResponseGroupCategory;
import com.brisabex.with.data.ResponseGroupList;
import com.brisabex.with.group.GroupsActivity;
import com.brisabex.with.view.HeightResizeListView;

import network.ErrorListener;
import network.ResponseListener;
import com.google.gson.JsonParseException;
import util.JsonMapperProvider;

import org.json.JSONObject;

public final class GroupsResponseHandler implements ResponseListener, ErrorListener {
    /**
     * Picks the onResponse branch. onError gives the same overlay-and-timeout-toast result for
     * every value.
     */
    public final int kind;
    public final GroupsActivity activity;

	public GroupsResponseHandler(GroupsActivity activity, int type) {
		this.kind = type;
		this.activity = activity;
	}

	@Override
	public void onResponse(JSONObject response) {
		switch (this.kind) {
			case 0:
				// 그룹 정보
                ResponseGroup result = null;
                Gson mapper = JsonMapperProvider.getMapper();
                try {
                    // A JsonParseException leaves result null, so the null check below handles it
                    // as a data error.
                    result = mapper.fromJson(response.toString(), ResponseGroup.class);
                } catch (JsonParseException parseException) {
                    parseException.printStackTrace();
                }

                if (result == null) {
                    this.activity.hideOverlay();
                    NhWithApp.showAppToast(this.activity.getString(R.string.data_error));

                } else {
                    if (result.success) {
                    	// A success flag with no record still counts as a failure: the overlay is
                    	// hidden and the server message is shown, or group_info_error if there is
                    	// none.
                    	activity.group = result.record;
                    	if (activity.group == null) {
                            this.activity.hideOverlay();
		                    if (result.message == null) {
					            NhWithApp.showToast(activity.getString(R.string.group_info_error));
				            } else {
					            NhWithApp.showToast(result.message);
				            }

			            } else {
		                    // Order tabs are set up before categories. The overlay stays visible
		                    // on this path.
		                    activity.setupOrderTabs();
		                    activity.setupCategory();
                        }

                    } else {
                        this.activity.hideOverlay();
                        if (result.message != null) {
                            NhWithApp.showToast(result.message);
                        }
                    }
                }
				break;

			default:
				// 그룹 리스트
				ResponseGroupList groupListResult = null;
				Gson groupListMapper = JsonMapperProvider.getMapper();
				try {
					groupListResult = groupListMapper.fromJson(response.toString(), ResponseGroupList.class);
				} catch (JsonParseException parseException) {
					// A parse failure shows this raw text first, and then the data_error toast
					// from the null check below.
					NhWithApp.showToast("requestGroups: groups response json error");
					parseException.printStackTrace();
				}

				if(groupListResult == null) {
					this.activity.hideOverlay();
					NhWithApp.showToast(this.activity.getString(R.string.data_error));

				} else {
					if (groupListResult.success) {
						if (groupListResult.token != null) {
							// The refreshed token replaces the stored "token" setting, which
							// TaskRunnable reads back when it builds later requests.
							NhWithApp.instance.putStringSetting("token", groupListResult.token);
						}

						if (groupListResult.records == null) {
							this.activity.hideOverlay();

						} else {
							// If the activity has no backing list, the page is discarded without
							// being added.
							if (activity.groups == null) {
								groupListResult.records.clear();

							} else {
								// preTotalCount is overwritten with each page's server total. It
								// is not accumulated.
								activity.preTotalCount = groupListResult.total;
								int recordCount = groupListResult.records.size();
								if (recordCount > 0) {
									activity.groups.addAll(groupListResult.records);
								}

								// Offset 0 means this is the first page, so a new adapter is
								// attached. isLoading acts as a once-only guard so the header view
								// is added a single time. Later pages keep the existing adapter
								// and only post the one-row scroll 10 ms later.
								if (activity.listOffset == 0) {
									final HeightResizeListView groupList = activity.findViewById(R.id.list_group);
									final BaseAdapter adapter = new GroupListAdapter(activity, activity.groups);
									if (!activity.isLoading) {
										groupList.addHeaderView(activity.headerView);
										activity.isLoading = true;
									}
									groupList.setAdapter(adapter);
									adapter.notifyDataSetChanged();
									adapter.notifyDataSetInvalidated();
								} else {
									activity.overlay.postDelayed(new GroupsListTask(this, 0), 10);
								}

								// The next request starts after the rows already received. For
								// example, offset 20 plus a 15-row page gives 35.
								activity.listOffset = activity.listOffset + recordCount;
								// 200 ms later GroupsListTask kind 1 hides the overlay and resets
								// endReached. This step is posted for first pages and later pages
								// alike.
								activity.overlay.postDelayed(new GroupsListTask(this, 1), 200);
								if (groupListResult.records != null) {
									// The response list is emptied once its items have been
									// appended.
									groupListResult.records.clear();
								}
							}
						}

					} else {
						this.activity.hideOverlay();
						if (groupListResult.message != null) {
							NhWithApp.showToast(groupListResult.message);
						}
					}
				}
				break;

            // This case label comes after default, but the switch still sends kind 2 here. Default
            // only receives values other than 0 and 2.
            case 2:
                // 그룹 카테고리 리스트
                ResponseGroupCategory groupCategoryResult = null;
                Gson categoryMapper = JsonMapperProvider.getMapper();
                try {
                    groupCategoryResult = categoryMapper.fromJson(response.toString(), ResponseGroupCategory.class);
                } catch (JsonParseException parseException) {
                    NhWithApp.showToast("requestGroupCategory: groups response json error");
                    parseException.printStackTrace();
                }

                if(groupCategoryResult == null) {
                    this.activity.hideOverlay();
                    NhWithApp.showToast(this.activity.getString(R.string.data_error));

                } else {
                    if (groupCategoryResult.success) {
                        if(groupCategoryResult.token != null) {
                            NhWithApp.instance.putStringSetting("token", groupCategoryResult.token);
                        }

                        // Categories are replaced as a whole rather than merged. Null records are
                        // counted as zero, which leads to the none_group_category toast.
                        activity.categories.clear();
                        int itemCount = groupCategoryResult.records != null ? groupCategoryResult.records.size() : 0;
                        if (itemCount > 0) {
                            activity.categories.addAll(groupCategoryResult.records);
                            // The first category becomes the selected one by default. Its id is
                            // used by the loadGroups call that TaskRunnable kind 10 makes 10 ms
                            // later.
                            activity.selectedCategoryPosition = 0;
                            GroupCategory selected = activity.categories.get(0);
                            selected.selected = true;
                            activity.categoryId = selected.category;

                            activity.showCategoryImage(selected.url);
                            activity.overlay.postDelayed(new TaskRunnable(this, 10), 10);

                            // The category grid is only built when there are at least two
                            // categories. With one category, only its image is shown.
                            if (itemCount > 1 && activity.categories != null) {
                                final GridView gridView = activity.findViewById(R.id.grid_category);
                                // Setting one column per category lays every category out in a
                                // single row.
                                gridView.setNumColumns(activity.categories.size());
                                final GroupCategoryAdapter adapter = new GroupCategoryAdapter();
                                adapter.categories = activity.categories;
                                adapter.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                gridView.setAdapter(adapter);

                                Adapter listAdapter = gridView.getAdapter();
                                if (listAdapter != null) {
                                    // The first cell is measured with no constraints, and the grid
                                    // is sized to that width times the item count. For example,
                                    // 120 px cells times 5 categories gives 600 px.
                                    View listItem = listAdapter.getView(0, null, gridView);
                                    listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                                    ViewGroup.LayoutParams params = gridView.getLayoutParams();
                                    params.width = listItem.getMeasuredWidth() * listAdapter.getCount();
                                    gridView.setLayoutParams(params);
                                }

                                adapter.notifyDataSetChanged();
                                adapter.notifyDataSetInvalidated();
                            }

                        } else {
                            this.activity.hideOverlay();
                            NhWithApp.showToast(this.activity.getString(R.string.none_group_category));
                        }

                    } else {
                        this.activity.hideOverlay();
                        if (groupCategoryResult.message != null) {
                            NhWithApp.showToast(groupCategoryResult.message);
                        }
                    }
                }
				break;
		}
	}

	@Override
	public void onError() {
		switch (this.kind) {
			case 1:
				this.activity.hideOverlay();
				NhWithApp.showToast(this.activity.getString(R.string.http_timeout_error));
				break;

			case 3:
				this.activity.hideOverlay();
				NhWithApp.showToast(this.activity.getString(R.string.http_timeout_error));
				break;

			default:
				this.activity.hideOverlay();
				NhWithApp.showToast(this.activity.getString(R.string.http_timeout_error));
				break;
		}
	}
}

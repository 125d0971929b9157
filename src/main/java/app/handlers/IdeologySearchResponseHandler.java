/*
 * Handles three kinds of reply for IdeologySearchActivity, chosen by mode. Mode 1 is a paged
 * member search, mode 3 loads the choices for the group, region and job-title spinners, and any
 * other mode loads the district list for sp_gu. Each branch parses with the shared Gson mapper,
 * saves a returned token, writes results into activity fields and posts a follow-up runnable on
 * activity.handler; failures hide progress and toast. Member pages accumulate in activity.results
 * and activity.listOffset, and listOffset 0 is what marks a first page.
 */
package app.handlers;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.contact.ContactAdapter;
import util.JsonMapperProvider;
import app.message.UiActionRunnable;
import network.ErrorListener;
import network.ResponseListener;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.IdeologyGroup;
import com.brisabex.with.data.JobTitleLevel;
import com.brisabex.with.data.ResponseContacts;
import com.brisabex.with.data.ResponseGroupIdeology;
import com.brisabex.with.data.ResponseStringList;
import com.brisabex.with.more.IdeologySearchActivity;
import com.brisabex.with.view.HeightResizeListView;

import java.util.ArrayList;

import org.json.JSONObject;

public final class IdeologySearchResponseHandler implements ErrorListener,
		ResponseListener {
	/**
	 * Chooses the onResponse branch; onError shows the same timeout toast for every value.
	 */
	public final int mode;
	public final IdeologySearchActivity activity;

	public IdeologySearchResponseHandler(IdeologySearchActivity activity,
			int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public void onResponse(JSONObject mapped) {
		Gson mapper;
		switch (mode) {
		case 1:
			mapper = JsonMapperProvider.getMapper();
			ResponseContacts object = null;
			try {
				object = mapper.fromJson(mapped.toString(), ResponseContacts.class);
			} catch (JsonSyntaxException e) {
				// A parse error here returns at once with a fixed diagnostic toast, unlike the
				// other branches, which fall through to data_error.
				activity.hideProgress();
				NhWithApp
						.showToast("requestIdeologyMembers: users response json error");
				e.printStackTrace();
				return;
			}

			if (!object.success) {
				activity.hideProgress();
				final String message = object.message;
				// A failed search without a server message shows no_search_member instead.
				if (message == null) {
					NhWithApp.showAppToast(activity
							.getString(R.string.no_search_member));
				} else {
					NhWithApp.showToast(message);
				}
			} else {
				String tokenStr = object.token;
				// A returned token is saved under the "token" setting; a null token leaves the
				// stored one untouched.
				if (tokenStr != null)
					NhWithApp.instance.putStringSetting("token", tokenStr);

				// listPreTotal holds the server's total across all pages, not the size of this
				// page.
				activity.listPreTotal = object.total;
				// records is read without a null check, so a successful reply is expected to carry
				// a list, possibly empty.
				final int count = object.records.size();
				if (count > 0) {
					activity.results.addAll(object.records);

					// Each thumbnail is decoded from Base64 into previewCache under userId, then
					// the string is dropped and isRemote set even when decoding returned null, so
					// rows no longer hold the encoded image.
					for (final ContactItem item : object.records) {
						if (item.thumbnail != null) {
							Bitmap bitmap = NhWithApp
									.decodeBase64Bitmap(item.thumbnail);
							if (bitmap != null)
								NhWithApp.previewCache.put(item.userId, bitmap);

							item.isRemote = true;
							item.thumbnail = null;
						}
					}
				}
				// listOffset 0 means this is the first page, which creates the adapter and count
				// label; later pages only append to members and scroll.
				if (activity.listOffset == 0) {
					if (activity.results.size() > 0) {
						activity.findViewById(R.id.v_search_line).setVisibility(
								View.VISIBLE);
					}
					TextView tv_count = (TextView) activity
							.findViewById(R.id.tv_search_count);
					// Totals below 2 use the singular format: 1 gives format_total_count, while 5
					// gives format_total_counts.
					if (object.total < 2) {
						tv_count.setText(String.format(
								activity.getString(R.string.format_total_count),
								object.total));
					} else {
						tv_count.setText(String
								.format(activity
										.getString(R.string.format_total_counts),
										object.total));
					}
					tv_count.setVisibility(View.VISIBLE);
					// 검색결과 셋팅
					activity.contactAdapter = new ContactAdapter(activity, activity.results);
					activity.contactAdapter.showJobTitle = true;
					final HeightResizeListView listView = (HeightResizeListView) activity
							.findViewById(R.id.list_search);
					listView.setAdapter(activity.contactAdapter);
					activity.contactAdapter.notifyDataSetChanged();
					activity.contactAdapter.notifyDataSetInvalidated();
					// Scrolling to 0 puts a new search at the top of the list.
					listView.setSelection(0);
				} else {
					// Later pages reuse the adapter already bound to results, so notifying is
					// enough; SearchResultTask mode 0 follows 20 ms later.
					activity.contactAdapter.notifyDataSetChanged();
					activity.handler.postDelayed(
							new SearchResultTask(this, 0),
							20L);
				}

				// listOffset grows by this page's size, for example 20 then 40 after two pages of
				// 20.
				activity.listOffset += count;
				// Posted after every page, first or not, 200 ms later.
				activity.handler.postDelayed(
						new SearchResultTask(this, 1), 200L);
				// addAll already placed these items in results, so emptying records does not
				// remove them from the shown list.
				object.records.clear();
			}
			break;
		case 3:
			mapper = JsonMapperProvider.getMapper();
			ResponseGroupIdeology object2 = null;
			try {
				object2 = mapper.fromJson(mapped.toString(),
						ResponseGroupIdeology.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			// A null object2 means parsing failed and gives the data_error toast; success false
			// shows only a server message, if there is one.
			if (object2 != null) {
				if (object2.success) {
					final String tokenStr = object2.token;
					if (tokenStr != null)
						NhWithApp.instance.putStringSetting("token", tokenStr);

					// record is dereferenced without a check, so a successful reply must include
					// it.
					activity.groups = object2.record.ideologyGroups;
					final ArrayList<String> list = new ArrayList<String>();
					if (activity.groups != null) {
						for (final IdeologyGroup ideologyGroup : activity.groups) {
							list.add(ideologyGroup.groupName);
						}
					}
					// The "all" label is inserted at index 0 after the names, so spinner position
					// 0 means no group filter and position n maps to groups index n-1.
					list.add(0, activity.getString(R.string.key_all_gi_su));
					final ArrayAdapter<String> spinAdapter = new ArrayAdapter<String>(
							activity, R.layout.spinner_dropdown_item, list);
					spinAdapter
							.setDropDownViewResource(R.layout.spinner_item);
					((Spinner) activity.findViewById(R.id.sp_group_name))
							.setAdapter(spinAdapter);

					activity.siDoList = object2.record.officeAddr1;
					// If officeAddr1 is null, an empty list is used so the spinner still gets the
					// "all" entry.
					if (activity.siDoList == null) {
						activity.siDoList = new ArrayList<String>();
					}
					if (activity.siDoList != null) {
						// Here the "all" entry goes into siDoList itself, so, unlike groups,
						// sp_si_do positions match siDoList indexes directly.
						activity.siDoList.add(0,
								activity.getString(R.string.key_all_si_do));
					}
					final ArrayAdapter<String> spinAdapter2 = new ArrayAdapter<String>(
							activity, R.layout.spinner_dropdown_item, activity.siDoList);
					spinAdapter2
							.setDropDownViewResource(R.layout.spinner_item);
					((Spinner) activity.findViewById(R.id.sp_si_do))
							.setAdapter(spinAdapter2);

					// Like groups, gradeList keeps no "all" entry, so spinner position n maps to
					// gradeList index n-1.
					activity.gradeList = object2.record.jobTitleLevel;
					final ArrayList<String> list2 = new ArrayList<String>();
					if (activity.gradeList != null) {
						for (final JobTitleLevel jobTitleLevel : activity.gradeList) {
							list2.add(jobTitleLevel.jobTitle);
						}
					}
					list2.add(0, activity.getString(R.string.key_all_job_title));
					final ArrayAdapter<String> spinAdapter3 = new ArrayAdapter<String>(
							activity, R.layout.spinner_dropdown_item, list2);
					spinAdapter3
							.setDropDownViewResource(R.layout.spinner_item);
					((Spinner) activity.findViewById(R.id.sp_grade))
							.setAdapter(spinAdapter3);

					// UiActionRunnable mode 6 runs 100 ms after all three spinners have their
					// adapters.
					activity.handler.postDelayed(new UiActionRunnable(this, 6), 100L);
				} else {
					activity.hideProgress();
					final String message = object2.message;
					if (message != null) {
						NhWithApp.showToast(message);
					}
				}
			} else {
				activity.hideProgress();
				NhWithApp.showAppToast(activity.getString(R.string.data_error));
			}
			break;
		default:
			mapper = JsonMapperProvider.getMapper();
			ResponseStringList object3 = null;
			try {
				object3 = mapper.fromJson(mapped.toString(), ResponseStringList.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			if (object3 == null) {
				activity.hideProgress();
				NhWithApp.showAppToast(activity.getString(R.string.data_error));
			} else {
				if (!object3.success) {
					activity.hideProgress();

					final String message2 = object3.message;
					if (message2 != null) {
						NhWithApp.showToast(message2);
					}
				} else {
					// A missing records list becomes an empty list, so the spinner still gets the
					// "all" entry.
					final ArrayList<String> list3 = object3.records != null ? object3.records
							: new ArrayList<String>();
					final ArrayAdapter<String> spinAdapter4;
					// The previous guList is emptied before it is replaced, so anything still
					// holding the old list sees it empty.
					if (activity.guList != null) {
						activity.guList.clear();
					}
					activity.guList = list3;

					if (list3 != null) {
						// guList and the spinner share this list, so index 0 is the "all" label
						// and guList positions match sp_gu positions.
						list3.add(0, activity.getString(R.string.key_all_gu));
					}
					spinAdapter4 = new ArrayAdapter<String>(activity,
							R.layout.spinner_dropdown_item, list3);
					spinAdapter4
							.setDropDownViewResource(R.layout.spinner_item);
					((Spinner) activity.findViewById(R.id.sp_gu))
							.setAdapter(spinAdapter4);

					// UiActionRunnable mode 7 follows 200 ms after the district spinner is filled.
					activity.handler.postDelayed(new UiActionRunnable(this, 7), 200L);
				}
			}
			break;
		}
	}

	@Override
	public void onError() {
		// Every branch hides progress and shows the timeout toast.
		switch (mode) {
		default:
			activity.hideProgress();
			NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
			break;
		case 0:
			activity.hideProgress();
			NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
			break;
		case 2:
			activity.hideProgress();
			NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
			break;
		}
	}
}

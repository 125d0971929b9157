/*
 * Handles a server response in one of several ways, chosen by the integer kind fixed at
 * construction, with primary and secondary holding the objects that branch casts and uses.
 * onResponse turns the JSON into a response object with the shared Gson mapper. On failure it
 * hides progress and shows a toast. On success it stores any returned token in settings, then
 * either toggles a member's type, deletes a group and adjusts its box, pages area-search results
 * into a list, or posts a follow-up task on a view. toString gives kind 7 a "<primary>: secondary"
 * form.
 */
package app.util;

import com.google.gson.Gson;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.ResponseContacts;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.group.GroupInfoActivity;
import com.brisabex.with.member.GroupMemberActivity;
import com.brisabex.with.more.AreaSearchActivity;
import com.brisabex.with.schedule.ScheduleViewActivity;
import com.brisabex.with.view.HeightResizeListView;



import app.callbacks.DelayedTask;

import org.json.JSONObject;

import app.home.HomeFragment;

import app.groupmember.MemberListAdapter;

import app.callbacks2.ActivityDispatchRunnable;

import util.JsonMapperProvider;
import app.contact.ContactAdapter;
import app.db.WithDatabase;
import com.google.gson.JsonParseException;
import network.ResponseListener;
import app.handlers.DelayedListTask;

/**
 * Branches pass this same instance on to delayed tasks together with a number.
 */
public final class ScheduleViewRef implements ResponseListener {

	@Override
	public String toString()
	{
		// Only kind 7 has its own text, and both fields must then be Strings or the casts throw.
		// For example, primary "a" and secondary "b" give "<a>: b".
		switch (kind) {
			case 7:
				final StringBuilder sb = new StringBuilder();
				sb.append("<").append((String) primary).append(">: ")
				.append((String) secondary);
				return sb.toString();
			default:
				return super.toString();
		}
	}

	/**
	 * Picks the onResponse branch; it is final, so one instance serves one purpose.
	 */
	public final int kind;

	/**
	 * The value order is secondary then primary, the reverse of the other constructor, and the
	 * boolean is never read.
	 */
	public ScheduleViewRef(Object secondaryValue, Object primaryValue, int type, boolean unused)
	{
		kind = type;
		primary = primaryValue;
		secondary = secondaryValue;
	}

	/**
	 * Their runtime types depend on kind: kind 13 takes a ContactItem and a GroupMemberActivity,
	 * 10 a group id String and a GroupInfoActivity, 14 an area name String and an
	 * AreaSearchActivity, and other kinds a View and a ScheduleViewActivity.
	 */
	public Object primary, secondary;

	/**
	 * The value order is primary, kind, secondary.
	 */
	public ScheduleViewRef(Object stateHolderA, int category, Object stateHolderB)
	{
		kind = category;
		primary = stateHolderA;
		secondary = stateHolderB;
	}

	@Override
	public void onResponse(JSONObject org)
	{
		switch (kind) {
			case 13:
			{
				final ContactItem cItem = (ContactItem) primary;
				final GroupMemberActivity activity = (GroupMemberActivity) secondary;
				final Gson objectMapper = JsonMapperProvider.getMapper();
				// The catch here does not return, so a parse error shows its own toast and then
				// also the data_error toast from the null check.
				ResponseJson response3 = null;
				try {
					response3 = (ResponseJson) objectMapper.fromJson(org.toString(), ResponseJson.class);
				} catch (JsonParseException e) {
					NhWithApp.showToast("requestMemberConversion: response json error");
					e.printStackTrace();
				}
				if (response3 == null) {
					activity.hideProgress();
					NhWithApp.showToast(activity.getString(R.string.data_error));
					return;
				}
				if (!response3.success) {
					activity.hideProgress();
					if (response3.message == null) {
						final String txt = activity.getString(R.string.registering_group_leader_error);
						NhWithApp.showAppToast(txt);
					} else {
						NhWithApp.showToast(response3.message);
					}
					return;
				}

				// Every success path replaces the stored token only when the server sends one.
				if (response3.token != null) {
					NhWithApp.instance.putStringSetting("token", response3.token);
				}
				// "M" becomes "S"; any other value, null included, becomes "M".
				if ("M".equals(cItem.memberType)) {
					cItem.memberType = "S";
				} else {
					cItem.memberType = "M";
				}

				// Refresh list
				final ListView listView = activity.findViewById(R.id.list_member);
				// The list's adapter is assumed to be a MemberListAdapter; because the same
				// ContactItem object is changed in place, notifying the adapter is enough to
				// redraw it.
				final MemberListAdapter adapter = (MemberListAdapter) listView.getAdapter();
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
				activity.setResult(activity.RESULT_OK);
				activity.hideProgress();
				if (response3.message != null) {
					NhWithApp.showToast(response3.message);
				}
				return;
			}
			case 10:
			{
				final String groupId = (String) primary;
				final GroupInfoActivity activity = (GroupInfoActivity) secondary;
				final Gson objectMapper = JsonMapperProvider.getMapper();
				// Unlike kind 13, a parse error returns at once, so there is no null check.
				ResponseJson response3 = null;
				try {
					response3 = (ResponseJson) objectMapper.fromJson(org.toString(), ResponseJson.class);
				} catch (JsonParseException e) {
					activity.hideProgress();
					NhWithApp.showToast("requestGroupExit: response json error");
					e.printStackTrace();
					return;
				}
				// The server message is shown before success is checked, so it appears whether the
				// exit succeeded or not.
				if (response3.message != null) {
					NhWithApp.showAppToast(response3.message);
				}
				if (!response3.success) {
					activity.hideProgress();
					return;
				}
				if (response3.token != null) {
					NhWithApp.instance.putStringSetting("token", response3.token);
				}

				// delete group
				WithDatabase.getInstance(activity).deleteGroup(groupId);
				// A group with no box only lowers the home box counter, and only when isBoxIn is
				// set.
				if (activity.groupItem.boxId == null) {
					if (activity.groupItem.isBoxIn) {
						HomeFragment.boxCount--;
					}
				} else {
					WithDatabase dbHelper = WithDatabase.getInstance(activity);
					GroupItem groupItem = null;
					// The box row is found by matching the group's boxId against the groupId
					// column.
					String sql = "SELECT * FROM tb_group_box WHERE groupId = ?";
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					Cursor cursor = null;
					// A failed query leaves cursor null, so the box count is left as it was.
					try {
						cursor = db.rawQuery(sql, new String[] { activity.groupItem.boxId });
					} catch (SQLiteException e) {
						e.printStackTrace();
					}
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							final int groupIdIdx = cursor.getColumnIndex("groupId");
							final int groupNameIdx = cursor.getColumnIndex("groupName");
							final int memberCountIdx = cursor.getColumnIndex("memberCount");
							final int moveOrderIdx = cursor.getColumnIndex("moveOrder");
							groupItem = new GroupItem();
							groupItem.groupId = cursor.getString(groupIdIdx);
							groupItem.groupName = cursor.getString(groupNameIdx);
							groupItem.memberCount = cursor.getInt(memberCountIdx);
							groupItem.nMoveOrder = cursor.getInt(moveOrderIdx);
							groupItem.template = "";
							groupItem.isBox = true;
						}
						cursor.close();
					}
					if (groupItem != null) {
						// A box with memberCount 3 is updated to 2, and one with 0 is deleted. One
						// with 1 is updated to 0 and kept.
						if (groupItem.memberCount > 0) {
							dbHelper.updateGroupBoxCount(groupItem.memberCount - 1, groupItem.groupId);
						} else {
							dbHelper.deleteGroupBox(groupItem.groupId);
						}
					}
				}
				// Code 26 runs 100 ms later on the name view's thread.
				activity.nameView.postDelayed(new DelayedTask(this, 26), 100);
				return;
			}
			case 14:
			{
				final String areaName = (String) primary;
				final AreaSearchActivity activity = (AreaSearchActivity) secondary;
				final Gson objectMapper = JsonMapperProvider.getMapper();
				ResponseContacts response3 = null;
				try {
					response3 = (ResponseContacts) objectMapper.fromJson(org.toString(), ResponseContacts.class);
				} catch (JsonParseException e) {
					activity.hideProgress();
					NhWithApp.showToast("requestMembers: users response json error");
					e.printStackTrace();
					return;
				}
				if (!response3.success) {
					activity.hideProgress();
					String txt;
					if (response3.message == null) {
						txt = activity.getString(R.string.no_search_member);
						NhWithApp.showAppToast(txt);
					} else {
						NhWithApp.showToast(response3.message);
					}
					return;
				}

				if (response3.token != null) {
					NhWithApp.instance.putStringSetting("token", response3.token);
				}

				// With no list to fill, the page is dropped and listOffset stays unchanged.
				if (activity.memberList == null) {
					response3.records.clear();
					activity.hideProgress();
					return;
				}

				activity.listPreTotal = response3.total;
				int recordCount = 0;
				// The same objects are added to memberList before they are flagged, so the flags
				// and cleared thumbnails apply to the list entries too.
				if ((recordCount = response3.records.size()) > 0) {
					activity.memberList.addAll(response3.records);
					for (ContactItem contactItem : response3.records) {
						contactItem.isRemote = true;
						if (contactItem.thumbnail != null) {
							// Each userId is decoded at most once. The Base64 thumbnail text is
							// then set to null whether or not decoding worked.
							if (!NhWithApp.previewCache.containsKey(contactItem.userId)) {
								Bitmap thumbBitmap = NhWithApp.instance.decodeBase64Bitmap(contactItem.thumbnail);
								if (thumbBitmap != null) {
									NhWithApp.previewCache.put(contactItem.userId, thumbBitmap);
								}
							}
							contactItem.thumbnail = null;
						}
					}
				}

				// Offset 0 means the first page, which sets up the count, the area path and a new
				// adapter. Later pages only post code 0 after 20 ms.
				if (activity.listOffset == 0) {
					if (recordCount > 0) {
						activity.findViewById(R.id.v_search_line).setVisibility(View.VISIBLE);
					}
					TextView tex = (TextView) activity.findViewById(R.id.tv_search_count);
					// A total of 0 or 1 uses format_total_count, and 2 or more uses
					// format_total_counts. For example, 5 gives format_total_counts filled with 5.
					if (response3.total < 2) {
						final String txt = String.format(activity.getString(R.string.format_total_count), response3.total);
						tex.setText(txt);
					} else {
						final String txt = String.format(activity.getString(R.string.format_total_counts), response3.total);
						tex.setText(txt);
					}
					TextView areaView = (TextView) activity.findViewById(R.id.tv_area);
					JsonMapperProvider.setJoinedText(activity.areaName, " > ", areaName, areaView);
					activity.findViewById(R.id.list_area).setVisibility(View.GONE);
					activity.findViewById(R.id.layout_members).setVisibility(View.VISIBLE);
					HeightResizeListView listView = (HeightResizeListView) activity.findViewById(R.id.list_members);
					listView.setVisibility(View.VISIBLE);
					activity.memberAdapter = new ContactAdapter(activity, activity.memberList);
					listView.setAdapter(activity.memberAdapter);
					activity.memberAdapter.notifyDataSetChanged();
					activity.memberAdapter.notifyDataSetInvalidated();
					listView.setSelection(0);
				} else {
					activity.handler.postDelayed(new DelayedListTask(this, 0), 20);
				}
				// For example, offset 0 with 20 records becomes 20, so later responses take the
				// else branch.
				activity.listOffset += recordCount;
				// Code 1 is posted after 200 ms on every successful page, first or not.
				activity.handler.postDelayed(new DelayedListTask(this, 1), 200);
				// Clearing the records leaves memberList's own references in place.
				response3.records.clear();
				return;
			}
			default:
			{
				// Every kind except 13, 10 and 14 lands here, so secondary must be a
				// ScheduleViewActivity and primary a View.
				final ScheduleViewActivity activity = (ScheduleViewActivity) secondary;

				final Gson objectMapper = JsonMapperProvider.getMapper();
				ResponseJson response3 = null;
				try {
					response3 = (ResponseJson) objectMapper.fromJson(org.toString(), ResponseJson.class);
				} catch (JsonParseException e) {
					activity.hideProgress();
					NhWithApp.showToast("requestDeleteSchedule: response json error");
					e.printStackTrace();
					return;
				}
				if (!response3.success) {
					activity.hideProgress();
					if (response3.message == null) {
						String txt = activity.getString(R.string.schedule_delete_error);
						NhWithApp.showAppToast(txt);
					} else {
						NhWithApp.showToast(response3.message);
					}
					return;
				}

				if (response3.token != null) {
					NhWithApp.instance.putStringSetting("token", response3.token);
				}
				// On this branch the server message is shown only after success.
				if (response3.message != null) {
					NhWithApp.showToast(response3.message);
				}

				// Progress is hidden first, then code 15 is posted 100 ms later on the View held
				// in primary.
				activity.hideProgress();
				((View) this.primary).postDelayed(new ActivityDispatchRunnable(this, 15), 100);
				return;
			}
		}
	}

}

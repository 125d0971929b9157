package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Looper;
import android.util.Log;
import android.view.Choreographer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.impl.WorkDatabase_Impl;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.measurement.v_2;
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

import app.recycler.CallbackEntry;
import app.recycler.ItemHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import app.callbacks.DelayedTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.home.HomeFragment;

import app.groupmember.MemberListAdapter;

import app.callbacks2.ActivityDispatchRunnable;

import app.animation.ItemInfo;
import app.checks.Preconditions;
import app.common.JsonMapperProvider;
import app.common.StatusFailure;
import app.contact.ContactAdapter;
import app.db.WithDatabase;
import app.helpers.HtmlBuilder;
import app.installation.InstallationData;
import app.json.JsonMapper;
import app.json.JsonParseException;
import app.logging.TagSource;
import app.net.ResponseListener;
import app.platform.InstallationContext;
import app.profile.ProfileRefHolder;
import app.handlers.DelayedListTask;
import app.tasks.TaskCompletion;
import app.work.WorkDao;

/**
 * Holds two untyped slots whose meaning depends on kind. Each method casts primary and secondary
 * to the types its kind uses, so calling a method meant for another kind fails with a
 * ClassCastException.
 */
public final class ScheduleViewRef implements v_2, ResponseListener, WorkDao {

	/**
	 * 5: holder callback store, 12: choreographer and looper, other: two synchronized weak maps.
	 */
	public ScheduleViewRef(int type)
	{
		kind = type;
		switch (type) {
			case 5:
				primary = new androidx.collection.k_2(0);
				secondary = new androidx.collection.h();
				return;
			case 12:
				primary = Choreographer.getInstance();
				// Looper.myLooper() returns null on a thread without a Looper, so secondary is
				// null when this is built off such a thread.
				secondary = Looper.myLooper();
				return;
			default:
				primary = Collections.synchronizedMap(new WeakHashMap<>());
				secondary = Collections.synchronizedMap(new WeakHashMap<>());
				return;
		}
	}

	/**
	 * An existing entry is reused, so a pre info stored earlier stays beside the new post info.
	 * Bit 8 marks the post info as present for takeCallback.
	 */
	public void putCallback(ItemHolder callPlace, ItemInfo callback)
	{
		final androidx.collection.k_2 callbacks = (androidx.collection.k_2) primary;
		CallbackEntry entry = (CallbackEntry) callbacks.get(callPlace);
		if (entry == null) {
			entry = CallbackEntry.obtain();
			callbacks.put(callPlace, entry);
		}
		entry.postCallback = callback;
		entry.flags |= 8;
	}

	@Override
	public String toString()
	{
		switch (kind) {
			case 7:
				final StringBuilder sb = new StringBuilder();
				// Kind 7 renders as "<tag>: message". For example, tag "Sync" and message "done"
				// give "<Sync>: done".
				sb.append("<").append((String) primary).append(">: ")
				.append((String) secondary);
				return sb.toString();
			default:
				return super.toString();
		}
	}

	/**
	 * The backend map is built on the first call and cached in secondary. Later calls reuse it,
	 * including an empty map when no metadata was found. Returns null when the name is unknown or
	 * the class cannot be built.
	 */
	public CctBackendFactory findBackendFactory(String name)
	{
		if (secondary == null) {
			Context applicationContext = (Context) primary;
			BaseBundle metadata;
			try {
				PackageManager pkgManager = applicationContext.getPackageManager();
				if (pkgManager == null) {
					Log.w("BackendRegistry", "Context has no PackageManager.");
					metadata = null;
				} else {
					ComponentName component = new ComponentName(applicationContext, TransportBackendDiscovery.class);
					ServiceInfo service = pkgManager.getServiceInfo(component, 128);
					if (service != null) {
						metadata = service.metaData;
					} else {
						Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.");
						metadata = null;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.w("BackendRegistry", "Application info not found.");
				metadata = null;
			}

			Map set;
			if (metadata == null) {
				Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.");
				set = Collections.EMPTY_MAP;
			} else {
				final Map<String, String> backends = new HashMap<>();
				for (String key : metadata.keySet()) {
					Object value = metadata.get(key);
					// Only string values under keys starting with "backend:" count. The rest of
					// the key is the class name, and the value is a comma list of backend names.
					// For example, "backend:a.B" = "cct, x" maps both "cct" and "x" to "a.B". A
					// name listed under two keys keeps whichever key is visited last.
					if (value instanceof String && key.startsWith("backend:")) {
						for (String backendName : ((String) value).split(",", -1 /* do not ignore tailing empties */)) {
							// Names are trimmed and empty ones are skipped, so "a,,b " yields "a"
							// and "b".
							backendName = backendName.trim();
							if (!backendName.isEmpty()) {
								String path = key.substring("backend:".length());
								backends.put(backendName, path);
							}
						}
					}
				}
				set = backends;
			}
			secondary = set;
		}
		String className = (String) ((Map) secondary).get(name);
		if (className == null) {
			return null;
		}

		try {
			// asSubclass throws ClassCastException for a class that is not a CctBackendFactory.
			// That exception is not among the ones caught below.
			Class<? extends CctBackendFactory> clazz = Class.forName(className).asSubclass(CctBackendFactory.class);
			return clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException e) {
			Log.w("BackendRegistry", "Class " + className + " is not found.", e);
		} catch (IllegalAccessException e) {
			Log.w("BackendRegistry", "Could not instantiate " + className + ".", e);
		} catch (InstantiationException e) {
			Log.w("BackendRegistry", "Could not instantiate " + className + ".", e);
		} catch (NoSuchMethodException e) {
			Log.w("BackendRegistry", "Could not instantiate " + className, e);
		} catch (InvocationTargetException e) {
			Log.w("BackendRegistry", "Could not instantiate " + className, e);
		}
		return null;
	}

	public final int kind;

	/**
	 * The first argument goes to secondary and the second to primary.
	 */
	public ScheduleViewRef(Object secondaryValue, Object primaryValue, int type, boolean unused)
	{
		kind = type;
		primary = primaryValue;
		secondary = secondaryValue;
	}

	public Object primary, secondary;

	public ScheduleViewRef(Object stateHolderA, int category, Object stateHolderB)
	{
		kind = category;
		primary = stateHolderA;
		secondary = stateHolderB;
	}

	public ScheduleViewRef(InstallationContext component)
	{
		// Primary starts null and is filled lazily by getInstallationFile.
		kind = 9;
		secondary = component;
	}

	public ScheduleViewRef(WorkDatabase_Impl db)
	{
		kind = 0;
		primary = db;
		secondary = new AttachFileAdapter(db, 3);
	}

	public ScheduleViewRef(TagSource component, String component2)
	{
		kind = 7;
		primary = component.getTag();
		secondary = component2;
	}

	public ScheduleViewRef(TagSource component, String format, Object[] args)
	{
		kind = 7;
		primary = component.getTag();
		// The message is formatted once, here, not on each toString.
		secondary = String.format(format, args);
	}

	/**
	 * 8: keeps the context; other: keeps its resources and their package name.
	 */
	public ScheduleViewRef(Context context, int type)
	{
		// Kind 8 leaves secondary null so findBackendFactory builds its map on first use. Other
		// kinds take the package name from a known string resource, so getStringByName searches
		// the package that owns these resources.
		kind = type;
		switch (type) {
			case 8:
				secondary = null;
				primary = context;
				return;
			default:
			{
				Preconditions.checkNotNull(context);
				Resources resources = context.getResources();
				primary = resources;
				secondary = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue);
				return;
			}
		}
	}

	@Override
	public void onResponse(JSONObject org)
	{
		// Every kind hides progress and returns before changing anything when parsing fails or
		// success is false. A token in a successful response replaces the stored "token" setting.
		switch (kind) {
			case 13:
			{
				final ContactItem cItem = (ContactItem) primary;
				final GroupMemberActivity activity = (GroupMemberActivity) secondary;
				final JsonMapper objectMapper = JsonMapperProvider.getMapper();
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

				if (response3.token != null) {
					NhWithApp.instance.putStringSetting("token", response3.token);
				}
				// "M" becomes "S". Any other value, null included, becomes "M".
				if ("M".equals(cItem.memberType)) {
					cItem.memberType = "S";
				} else {
					cItem.memberType = "M";
				}

				// Refresh list
				final ListView listView = activity.findViewById(R.id.list_member);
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
				final JsonMapper objectMapper = JsonMapperProvider.getMapper();
				ResponseJson response3 = null;
				try {
					response3 = (ResponseJson) objectMapper.fromJson(org.toString(), ResponseJson.class);
				} catch (JsonParseException e) {
					activity.hideProgress();
					NhWithApp.showToast("requestGroupExit: response json error");
					e.printStackTrace();
					return;
				}
				// The message is shown before the success check, so it appears on failure as well.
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
				if (activity.groupItem.boxId == null) {
					if (activity.groupItem.isBoxIn) {
						HomeFragment.boxCount--;
					}
				} else {
					WithDatabase dbHelper = WithDatabase.getInstance(activity);
					GroupItem groupItem = null;
					String sql = "SELECT * FROM tb_group_box WHERE groupId = ?";
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					Cursor cursor = null;
					try {
						// The box row is looked up by this group's boxId, matched against the box
						// table's groupId column.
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
						// The box count drops by one. A box already at zero or below is deleted
						// instead, so a count of 1 becomes 0 and is not deleted.
						if (groupItem.memberCount > 0) {
							dbHelper.updateGroupBoxCount(groupItem.memberCount - 1, groupItem.groupId);
						} else {
							dbHelper.deleteGroupBox(groupItem.groupId);
						}
					}
				}
				activity.nameView.postDelayed(new DelayedTask(this, 26), 100);
				return;
			}
			case 14:
			{
				final String areaName = (String) primary;
				final AreaSearchActivity activity = (AreaSearchActivity) secondary;
				final JsonMapper objectMapper = JsonMapperProvider.getMapper();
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

				// With no list to append to, the received records are dropped.
				if (activity.memberList == null) {
					response3.records.clear();
					activity.hideProgress();
					return;
				}

				activity.listPreTotal = response3.total;
				int recordCount = 0;
				if ((recordCount = response3.records.size()) > 0) {
					activity.memberList.addAll(response3.records);
					for (ContactItem contactItem : response3.records) {
						contactItem.isRemote = true;
						if (contactItem.thumbnail != null) {
							// Each userId is decoded at most once. The base64 text is cleared from
							// the item even when decoding fails.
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

				// An offset of 0 marks the first page, which builds the views and a new adapter.
				// Later pages only post a refresh after 20 ms.
				if (activity.listOffset == 0) {
					if (recordCount > 0) {
						activity.findViewById(R.id.v_search_line).setVisibility(View.VISIBLE);
					}
					TextView tex = (TextView) activity.findViewById(R.id.tv_search_count);
					// A total of 0 or 1 uses the singular format, and 2 or more the plural.
					if (response3.total < 2) {
						final String txt = String.format(activity.getString(R.string.format_total_count), response3.total);
						tex.setText(txt);
					} else {
						final String txt = String.format(activity.getString(R.string.format_total_counts), response3.total);
						tex.setText(txt);
					}
					TextView areaView = (TextView) activity.findViewById(R.id.tv_area);
					JsonMapperProvider.setPathText(activity.areaName, " > ", areaName, areaView);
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
				// The offset grows by the records received, not by total. For example, 0 plus 20
				// records makes the next page start at 20.
				activity.listOffset += recordCount;
				activity.handler.postDelayed(new DelayedListTask(this, 1), 200);
				response3.records.clear();
				return;
			}
			default:
			{
				// For this kind primary is a View, used below to post the follow-up.
				final ScheduleViewActivity activity = (ScheduleViewActivity) secondary;

				final JsonMapper objectMapper = JsonMapperProvider.getMapper();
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
				if (response3.message != null) {
					NhWithApp.showToast(response3.message);
				}

				activity.hideProgress();
				((View) this.primary).postDelayed(new ActivityDispatchRunnable(this, 15), 100);
				return;
			}
		}
	}

	public File getInstallationFile()
	{
		// The path is computed once under the lock: files dir plus
		// "PersistedInstallation.<appId>.json".
		if (primary == null) {
			synchronized (this) {
				if (primary == null) {
					InstallationContext installationContext = (InstallationContext) secondary;
					installationContext.prepare();
					primary = new File(installationContext.appContext.getFilesDir(), "PersistedInstallation." + ((InstallationContext) secondary).getAppId() + ".json");
				}
			}
		}
		return (File) primary;
	}

	public String getStringByName(String name)
	{
		final Resources resources = (Resources) primary;
		final int id = resources.getIdentifier(name, "string", (String) secondary);
		// Zero means no string resource by that name in the package.
		if (id == 0) {
			return null;
		}
		return resources.getString(id);
	}

	public void writeInstallation(InstallationData installationData)
	{
		try {
			JSONObject json = new JSONObject();
			json.put("Fid", installationData.fid);
			json.put("Status", HtmlBuilder.statusToString(installationData.status));
			json.put("AuthToken", installationData.authToken);
			json.put("RefreshToken", installationData.refreshToken);
			json.put("TokenCreationEpochInSecs", installationData.tokenCreationEpochInSecs);
			json.put("ExpiresInSecs", installationData.expiresInSecs);
			json.put("FisError", installationData.fisError);
			((InstallationContext) secondary).prepare();
			// The JSON goes to a temp file in the same directory and is then renamed over the
			// target, so the target never holds a partial write. JSON and IO errors are swallowed,
			// leaving the previous file in place.
			File tempFile = File.createTempFile("PersistedInstallation", "tmp",
					((InstallationContext) this.secondary).appContext.getFilesDir());
			FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
			fileOutputStream.write(json.toString().getBytes("UTF-8"));
			fileOutputStream.close();
			if (!tempFile.renameTo(getInstallationFile())) {
				throw new IOException("unable to rename the tmpfile to PersistedInstallation");
			}
		} catch (JSONException | IOException unused) {
		}
	}

	/**
	 * Takes the pre (4) or post (8) info of the holder and frees its entry once neither is left.
	 */
	public ItemInfo takeCallback(ItemHolder holder, int flag)
	{
		final androidx.collection.k_2 callbacks = (androidx.collection.k_2) primary;
		// Returns null when the holder has no entry or the requested bit is not set.
		int index = callbacks.indexOfKey(holder);
		if (index >= 0) {
			CallbackEntry entry = (CallbackEntry) callbacks.valueAt(index);
			if (entry != null) {
				int flags = entry.flags;
				if ((flags & flag) != 0) {
					int remaining = entry.flags = flags & ~flag;
					ItemInfo info;
					if (flag == 4) {
						info = entry.preCallback;
					} else {
						if (flag != 8) {
							throw new IllegalArgumentException("Must provide flag PRE or POST");
						}
						info = entry.postCallback;
					}
					// 0xc is 4|8. The entry is freed once neither pre nor post info remains,
					// whatever other bits are still set.
					if ((remaining & 0xc) == 0) {
						callbacks.removeAt(index);
						entry.flags = 0;
						entry.preCallback = null;
						entry.postCallback = null;
						CallbackEntry.POOL.release(entry);
					}
					return info;
				}
			}
		}
		return null;
	}

	public InstallationData readInstallation()
	{
		JSONObject json;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[16384];
		// A missing or unreadable file gives an empty object, so every field below falls back to
		// its default.
		try (FileInputStream fileInputStream = new FileInputStream(getInstallationFile())) {
			while (true) {
				int read = fileInputStream.read(buffer, 0, buffer.length);
				if (read >= 0) {
					byteArrayOutputStream.write(buffer, 0, read);
				} else {
					json = new JSONObject(byteArrayOutputStream.toString());
					break;
				}
			}
		} catch (IOException | JSONException unused) {
			json = new JSONObject();
		}

		String fid = json.optString("Fid", null);
		// optInt returns 0 if the key is missing or not a number
		int status = json.optInt("Status", 0);
		String authToken = json.optString("AuthToken", null);
		String refreshToken = json.optString("RefreshToken", null);
		long creationTime = json.optLong("TokenCreationEpochInSecs", 0);
		long expiresIn = json.optLong("ExpiresInSecs", 0);
		String fisError = json.optString("FisError", null);
		// A Status outside the range of the array throws ArrayIndexOutOfBoundsException.
		int registrationStatus = HtmlBuilder.statusValues(5)[status];
		if (registrationStatus == 0) {
			throw new NullPointerException("Null registrationStatus");
		}
		String missing;
		if (registrationStatus == 0) {
			missing = " registrationStatus";
		} else {
			missing = "";
		}
		if (!missing.isEmpty()) {
			throw new IllegalStateException("Missing required properties:".concat(missing));
		}
		return new InstallationData(fid, registrationStatus, authToken, refreshToken, expiresIn, creationTime, fisError);
	}

	public void removeCallback(ItemHolder holder)
	{
		androidx.collection.k_2 itemHolderCallbacks = (androidx.collection.k_2) primary;
		androidx.collection.h placeholderList = (androidx.collection.h) secondary;
		int len = placeholderList.h();
		// The scan runs from the end and marks only the first match found, the last occurrence.
		for (int i = len - 1; i >= 0; i--) {
			if (holder == placeholderList.i(i)) {
				if (placeholderList.q_3[i] != androidx.collection.i_2.a) {
					placeholderList.q_3[i] = androidx.collection.i_2.a;
					placeholderList.b = true;
				}
				break;
			}
		}
		// The entry goes back to the pool with its fields reset.
		CallbackEntry entry = (CallbackEntry) itemHolderCallbacks.remove(holder);
		if (entry != null) {
			entry.flags = 0;
			entry.preCallback = null;
			entry.postCallback = null;
			CallbackEntry.POOL.release(entry);
		}
	}

	@Override
	public ProfileRefHolder b(com.google.android.gms.internal.measurement.o_2 request)
	{
		ProfileRefHolder profileRef = (ProfileRefHolder) primary;
		// The request is stored under the name held in secondary, and the same holder is returned.
		profileRef.putProfile((String) secondary, request);
		return profileRef;
	}

	public void notifyListeners(boolean success, Status status)
	{
		final HashMap failureListenerMapCopy;
		// Each map is copied under its own lock, and the copies are iterated. Listeners may then
		// change the maps during dispatch without a ConcurrentModificationException.
		synchronized ((Map) primary) {
			failureListenerMapCopy = new HashMap((Map) primary);
		}
		final HashMap successListenerMapCopy;
		synchronized ((Map) secondary) {
			successListenerMapCopy = new HashMap((Map) secondary);
		}

		for (Map.Entry entry : (Set<Map.Entry>) failureListenerMapCopy.entrySet()) {
			if (success || (Boolean) entry.getValue()) {
				// a matching entry of the first map is treated as a type error
				throw new ClassCastException();
			}
		}
		for (Map.Entry entry : (Set<Map.Entry>) successListenerMapCopy.entrySet()) {
			// Success entries fire when success is true or their own value is true.
			if (!success && !(Boolean) entry.getValue()) {
				continue;
			}
			((TaskCompletion) entry.getKey()).trySetError(new StatusFailure(status));
		}
	}

	public void disableCallback(ItemHolder holder)
	{
		final androidx.collection.k_2 callbacks = (androidx.collection.k_2) primary;
		CallbackEntry entry = (CallbackEntry) callbacks.get(holder);
		if (entry == null) {
			return;
		}
		// Only bit 1 is cleared. The entry stays stored, since takeCallback frees it based on bits
		// 4 and 8 alone.
		entry.flags &= ~1;
	}
}

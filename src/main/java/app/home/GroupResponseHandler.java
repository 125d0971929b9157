/*
 * Receives Volley responses for NewGroupActivity, with kind selecting how a success is read: 0
 * fills the category spinner, 2 handles a changed group, and any other kind handles a newly
 * created group. Success bodies are parsed with the shared Gson mapper, and a returned token
 * replaces the stored "token" setting. Group results are cached through
 * NewGroupActivity.cacheGroupsAndImages and the bitmap cacheMap. The screen is then closed by
 * posting ActionRunner kind 6 or 7 on the activity's handler. Errors take the same path for every
 * kind.
 */
package app.home;

import com.google.gson.JsonSyntaxException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.graphics.Bitmap;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupCategory;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.Groups;
import com.brisabex.with.data.ImageItem;
import com.brisabex.with.data.ResponseGroupCategory;
import com.brisabex.with.data.ResponseGroups;
import com.brisabex.with.home.NewGroupActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import app.task2.DispatchTask;
import app.db.WithDatabase;
import util.JsonMapperProvider;
/** Handles the category, change and create responses of NewGroupActivity, chosen by {@code kind}. */
public final class GroupResponseHandler implements Response.Listener<JSONObject>, Response.ErrorListener {
    /**
     * 0 selects the category path, 2 the change path, and any other value the create path in
     * onResponse; onErrorResponse ignores it.
     */
    public final int kind;
    public final NewGroupActivity activity;

    public GroupResponseHandler(NewGroupActivity newGroupActivity, int kind) {
        this.kind = kind;
        this.activity = newGroupActivity;
    }

    /**
     * Each kind, whatever the VolleyError, hides the overlay and shows the HTTP timeout toast.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        switch (this.kind) {
            case 1:
                NewGroupActivity newGroupActivity = this.activity;
                int defaultZero = NewGroupActivity.defaultZero;
                newGroupActivity.hideOverlay();
                NhWithApp.showToast(newGroupActivity.getString(R.string.http_timeout_error));
                return;
            case 3:
                NewGroupActivity newGroupActivity2 = this.activity;
                int defaultZero2 = NewGroupActivity.defaultZero;
                newGroupActivity2.hideOverlay();
                NhWithApp.showToast(newGroupActivity2.getString(R.string.http_timeout_error));
                return;
            default:
                NewGroupActivity newGroupActivity3 = this.activity;
                int defaultZero3 = NewGroupActivity.defaultZero;
                newGroupActivity3.hideOverlay();
                NhWithApp.showToast(newGroupActivity3.getString(R.string.http_timeout_error));
                return;
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        int kind = this.kind;
        NewGroupActivity newGroupActivity = this.activity;
        switch (kind) {
            case 0:
                ResponseGroupCategory responseGroupCategory;
                try {
                    // A JsonSyntaxException is reported by toast and leaves the result null, which
                    // the next check turns into an overlay hide.
                    responseGroupCategory = (ResponseGroupCategory) JsonMapperProvider.getMapper().fromJson(jsonObject.toString(), ResponseGroupCategory.class);
                } catch (JsonSyntaxException e) {
                    NhWithApp.showToast("requestGroupCategory: groups response json error");
                    e.printStackTrace();
                    responseGroupCategory = null;
                }
                if (responseGroupCategory == null) {
                    int defaultZero = NewGroupActivity.defaultZero;
                    newGroupActivity.hideOverlay();
                    return;
                }
                // A reported failure hides the overlay and shows the server message only when one
                // is present.
                if (!responseGroupCategory.success) {
                    int defaultZero2 = NewGroupActivity.defaultZero;
                    newGroupActivity.hideOverlay();
                    String failMessage = responseGroupCategory.message;
                    if (failMessage != null) {
                        NhWithApp.showToast(failMessage);
                        return;
                    }
                    return;
                }
                // Any returned token replaces the stored one for later requests.
                String categoryToken = responseGroupCategory.token;
                if (categoryToken != null) {
                    NhWithApp.instance.putStringSetting("token", categoryToken);
                }
                ArrayList<GroupCategory> arrayList = responseGroupCategory.records;
                // The records are assigned before the null check, so a null record leaves the
                // activity's categoryList null.
                newGroupActivity.categoryList = arrayList;
                if (arrayList == null) {
                    newGroupActivity.hideOverlay();
                    String recordsMessage = responseGroupCategory.message;
                    if (recordsMessage != null) {
                        NhWithApp.showToast(recordsMessage);
                        return;
                    }
                    return;
                }
                // An empty category list shows the none-category toast and stops before the
                // spinner is built.
                if (arrayList.size() <= 0) {
                    NhWithApp.showToast(newGroupActivity.getString(R.string.none_group_category));
                    newGroupActivity.hideOverlay();
                    return;
                }
                // Removes the first category whose code contains "WITHFARM". The break right after
                // remove is needed, because advancing this iterator after list.remove would throw
                // ConcurrentModificationException; later matches stay in the list.
                Iterator<GroupCategory> it = newGroupActivity.categoryList.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    GroupCategory next = it.next();
                    String nextCategory = next.category;
                    if (nextCategory != null && nextCategory.contains("WITHFARM")) {
                        newGroupActivity.categoryList.remove(next);
                        break;
                    }
                }
                // A "NONE" placeholder with the choose-category label goes first, shifting every
                // real category up by one position.
                GroupCategory groupCategory = new GroupCategory();
                groupCategory.category = "NONE";
                groupCategory.categoryName = newGroupActivity.getString(R.string.group_category_choice);
                newGroupActivity.categoryList.add(0, groupCategory);
                newGroupActivity.categoryNames = new ArrayList<>();
                // Spinner selection defaults to 0, the placeholder, and the last category whose
                // code equals categoryCode wins. Records A and B with categoryCode "B" become
                // [NONE, A, B], giving selection 2.
                newGroupActivity.counter = 0;
                int size = newGroupActivity.categoryList.size();
                for (int index = 0; index < size; index++) {
                    GroupCategory groupCategory2 = (GroupCategory) newGroupActivity.categoryList.get(index);
                    newGroupActivity.categoryNames.add(groupCategory2.categoryName);
                    String code = groupCategory2.category;
                    if (code != null && code.equals(newGroupActivity.categoryCode)) {
                        newGroupActivity.counter = index;
                    }
                }
                ArrayList arrayList2 = newGroupActivity.categoryNames;
                int selection = newGroupActivity.counter;
                // The spinner shows the collected category names and starts on the computed index.
                ArrayAdapter arrayAdapter = new ArrayAdapter(newGroupActivity, R.layout.spinner_dropdown_item, arrayList2);
                arrayAdapter.setDropDownViewResource(R.layout.spinner_item);
                Spinner spinner = (Spinner) newGroupActivity.findViewById(R.id.sp_category);
                spinner.setAdapter(arrayAdapter);
                spinner.setSelection(selection);
                // Only HOME and USER member types sync the open checkbox: a non-empty categoryCode
                // checks it and shows the category layout, and a null or empty one leaves it
                // unchecked.
                if ("HOME".equals(newGroupActivity.memberType) || "USER".equals(newGroupActivity.memberType)) {
                    CheckBox checkBox = (CheckBox) newGroupActivity.findViewById(R.id.cb_open_open);
                    String categoryCode = newGroupActivity.categoryCode;
                    if (categoryCode == null || categoryCode.isEmpty()) {
                        checkBox.setChecked(false);
                    } else {
                        newGroupActivity.findViewById(R.id.layout_category).setVisibility(0);
                        checkBox.setChecked(true);
                    }
                    newGroupActivity.updateOpenStatus();
                }
                // The overlay is hidden only after the spinner and checkbox are in place.
                newGroupActivity.hideOverlay();
                return;
            case 2:
                ResponseGroups responseGroups;
                try {
                    // Change path: a parse error hides the overlay, toasts and stops.
                    responseGroups = (ResponseGroups) JsonMapperProvider.getMapper().fromJson(jsonObject.toString(), ResponseGroups.class);
                } catch (JsonSyntaxException e) {
                    int defaultZero3 = NewGroupActivity.defaultZero;
                    newGroupActivity.hideOverlay();
                    NhWithApp.showToast("requestGroupChange: response json error");
                    e.printStackTrace();
                    return;
                }
                // A failure shows the server message, or the changing-group error text when there
                // is none.
                if (!responseGroups.success) {
                    int defaultZero3 = NewGroupActivity.defaultZero;
                    newGroupActivity.hideOverlay();
                    String changeFailMessage = responseGroups.message;
                    if (changeFailMessage == null) {
                        NhWithApp.showToast(newGroupActivity.getString(R.string.changing_group_item_error));
                        return;
                    } else {
                        NhWithApp.showToast(changeFailMessage);
                        return;
                    }
                }
                String changeToken = responseGroups.token;
                if (changeToken != null) {
                    NhWithApp.instance.putStringSetting("token", changeToken);
                }
                // The full response is cached before its lists are trimmed below.
                NewGroupActivity.cacheGroupsAndImages(newGroupActivity, responseGroups);
                Groups groups = responseGroups.record;
                if (groups != null) {
                    if (groups.images != null) {
                        // When images came back, the group's photo is reloaded from the database
                        // and replaces any cached bitmap for this groupId, recycling the old one
                        // first.
                        Bitmap photoGroup = WithDatabase.getInstance(newGroupActivity).getPhotoGroup(newGroupActivity.groupId);
                        if (photoGroup != null) {
                            if (NhWithApp.cacheMap.containsKey(newGroupActivity.groupId)) {
                                Bitmap bitmap = (Bitmap) NhWithApp.cacheMap.get(newGroupActivity.groupId);
                                if (bitmap != null) {
                                    bitmap.recycle();
                                }
                            }
                            NhWithApp.cacheMap.put(newGroupActivity.groupId, photoGroup);
                        }
                        // Both lists are cleared after caching.
                        responseGroups.record.images.clear();
                    }
                    ArrayList<GroupItem> arrayList3 = responseGroups.record.groups;
                    if (arrayList3 != null) {
                        arrayList3.clear();
                    }
                }
                String changeMessage = responseGroups.message;
                if (changeMessage != null) {
                    NhWithApp.showToast(changeMessage);
                }
                // After 100 ms, ActionRunner kind 6 hides the overlay, sets RESULT_OK and goes
                // back.
                newGroupActivity.handler.postDelayed(new ActionRunner(this, 6), 100L);
                return;
            default:
                ResponseGroups responseGroups2;
                try {
                    // Create path: parsed and checked for failure the same way as the change path,
                    // with its own error texts.
                    responseGroups2 = (ResponseGroups) JsonMapperProvider.getMapper().fromJson(jsonObject.toString(), ResponseGroups.class);
                } catch (JsonSyntaxException e) {
                    int defaultZero4 = NewGroupActivity.defaultZero;
                    newGroupActivity.hideOverlay();
                    NhWithApp.showToast("requestCreateGroup: response json error");
                    e.printStackTrace();
                    return;
                }
                if (!responseGroups2.success) {
                    int defaultZero4 = NewGroupActivity.defaultZero;
                    newGroupActivity.hideOverlay();
                    String createFailMessage = responseGroups2.message;
                    if (createFailMessage == null) {
                        NhWithApp.showToast(newGroupActivity.getString(R.string.registering_group_item_error));
                        return;
                    } else {
                        NhWithApp.showToast(createFailMessage);
                        return;
                    }
                }
                String createToken = responseGroups2.token;
                if (createToken != null) {
                    NhWithApp.instance.putStringSetting("token", createToken);
                }
                String createMessage = responseGroups2.message;
                if (createMessage != null) {
                    NhWithApp.showToast(createMessage);
                }
                // The new group and its images are cached before the first group is read below.
                NewGroupActivity.cacheGroupsAndImages(newGroupActivity, responseGroups2);
                Groups groups2 = responseGroups2.record;
                // A record with a null or empty group list dispatches nothing.
                if (groups2 != null && groups2.groups != null && !groups2.groups.isEmpty()) {
                    // Only the first returned group is treated as the created one.
                    GroupItem groupItem = responseGroups2.record.groups.get(0);
                    String createdGroupId = groupItem.groupId;
                    // Its photo is cached only if its id is not cached yet, so an existing entry
                    // is kept rather than replaced.
                    if (!NhWithApp.cacheMap.containsKey(createdGroupId)) {
                        Bitmap photoGroup2 = WithDatabase.getInstance(newGroupActivity).getPhotoGroup(createdGroupId);
                        if (photoGroup2 != null) {
                            NhWithApp.cacheMap.put(createdGroupId, photoGroup2);
                        }
                    }
                    // DispatchTask kind 12 gets this GroupItem after 10 ms, before ActionRunner
                    // kind 7 at 100 ms on the same handler. It holds its own reference to the
                    // item, so clearing the list below does not remove it.
                    newGroupActivity.handler.postDelayed(new DispatchTask(this, 12, groupItem), 10L);
                }
                // Both lists are emptied once the cache and dispatch have what they need.
                Groups groups3 = responseGroups2.record;
                if (groups3 != null) {
                    ArrayList<ImageItem> arrayList4 = groups3.images;
                    if (arrayList4 != null) {
                        arrayList4.clear();
                    }
                    ArrayList<GroupItem> arrayList5 = responseGroups2.record.groups;
                    if (arrayList5 != null) {
                        arrayList5.clear();
                    }
                }
                // After 100 ms, ActionRunner kind 7 hides the overlay, sets RESULT_OK and goes
                // back.
                newGroupActivity.handler.postDelayed(new ActionRunner(this, 7), 100L);
                return;
        }
    }
}

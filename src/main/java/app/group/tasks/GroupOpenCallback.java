/*
 * Receives the network outcome of requests made by GroupOpenSettingActivity, and the kind given at
 * construction picks the handling. Kind 1 parses a category list with Gson, stores a returned
 * token, rebuilds the activity's categories and categoryNames, and binds them to its spinner with
 * the current category preselected. Any other kind parses a plain ResponseJson; on success it sets
 * RESULT_OK and posts a TaskRunnable on the open button, and on failure it shows the server's
 * message. The handled outcomes hide the activity's progress, and onError shows a timeout toast.
 */
package app.group.tasks;

import android.widget.ArrayAdapter;

import util.JsonMapperProvider;
import network.ErrorListener;
import network.ResponseListener;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupCategory;
import com.brisabex.with.data.ResponseGroupCategory;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.group.GroupOpenSettingActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public final class GroupOpenCallback implements ErrorListener, ResponseListener {
    /**
     * A value of 1 selects the category-list parsing in onResponse, and any other value selects
     * the open-change parsing. onError treats 0 and all other values alike.
     */
    public final int kind;
    public final GroupOpenSettingActivity activity;

    public GroupOpenCallback(GroupOpenSettingActivity groupOpenSettingActivity, int i) {
        this.kind = i;
        this.activity = groupOpenSettingActivity;
    }

    @Override
    public void onResponse(JSONObject jSONObject) {
        switch (this.kind) {
            case 1:
                ResponseGroupCategory responseGroupCategory = null;
                Gson gson = JsonMapperProvider.getMapper();
                try {
                    // A JsonSyntaxException leaves responseGroupCategory null, so after the toast
                    // the next branch only hides the progress.
                    responseGroupCategory = (ResponseGroupCategory) gson.fromJson(jSONObject.toString(), ResponseGroupCategory.class);
                } catch (JsonSyntaxException e) {
                    NhWithApp.showToast("requestGroupCategory: groups response json error");
                    e.printStackTrace();
                }
                GroupOpenSettingActivity groupOpenSettingActivity = this.activity;
                if (responseGroupCategory == null) {
                    int i = GroupOpenSettingActivity.DEFAULT_VALUE;
                    groupOpenSettingActivity.hideProgress();
                    return;
                } else if (!responseGroupCategory.success) {
                    int i2 = GroupOpenSettingActivity.DEFAULT_VALUE;
                    groupOpenSettingActivity.hideProgress();
                    String str = responseGroupCategory.message;
                    if (str != null) {
                        NhWithApp.showToast(str);
                        return;
                    }
                    return;
                } else {
                    String str2 = responseGroupCategory.token;
                    if (str2 != null) {
                        // A token in the reply overwrites the stored "token" setting before the
                        // records are used.
                        NhWithApp.instance.putStringSetting("token", str2);
                    }
                    groupOpenSettingActivity.categories = responseGroupCategory.records;
                    ArrayList arrayList = groupOpenSettingActivity.categories;
                    // With no records, the progress is hidden and any server message is toasted;
                    // the spinner keeps its old adapter.
                    if (arrayList == null) {
                        groupOpenSettingActivity.hideProgress();
                        String str3 = responseGroupCategory.message;
                        if (str3 != null) {
                            NhWithApp.showToast(str3);
                            return;
                        }
                        return;
                    } else if (arrayList.size() > 0) {
                        // Drop the first WITHFARM category from the choices
                        ArrayList arrayList2 = groupOpenSettingActivity.categories;
                        // Only the first category whose code contains WITHFARM is dropped, and
                        // later matches stay. Example: [A, WITHFARM_X, B] becomes [A, B].
                        int size = arrayList2.size();
                        int i3 = 0;
                        while (true) {
                            if (i3 >= size) {
                                break;
                            }
                            GroupCategory groupCategory = (GroupCategory) arrayList2.get(i3);
                            String str4 = groupCategory.category;
                            if (str4 != null && str4.contains("WITHFARM")) {
                                groupOpenSettingActivity.categories.remove(groupCategory);
                                break;
                            }
                            i3++;
                        }
                        // A "NONE" entry labelled with group_category_choice is put at index 0, so
                        // every real category moves one position down. Continuing the example:
                        // [NONE, A, B].
                        GroupCategory groupCategory2 = new GroupCategory();
                        groupCategory2.category = "NONE";
                        groupCategory2.categoryName = groupOpenSettingActivity.getString(R.string.group_category_choice);
                        groupOpenSettingActivity.categories.add(0, groupCategory2);
                        groupOpenSettingActivity.categoryNames = new ArrayList();
                        // pendingCount ends as the index of the entry equal to the activity's
                        // groupCategory. If several entries match, the last one wins, and if none
                        // matches it stays 0, the placeholder. With groupCategory "B" in the
                        // example it becomes 2.
                        groupOpenSettingActivity.pendingCount = 0;
                        int size2 = groupOpenSettingActivity.categories.size();
                        for (int i4 = 0; i4 < size2; i4++) {
                            GroupCategory groupCategory3 = (GroupCategory) groupOpenSettingActivity.categories.get(i4);
                            groupOpenSettingActivity.categoryNames.add(groupCategory3.categoryName);
                            String str5 = groupCategory3.category;
                            if (str5 != null && str5.equals(groupOpenSettingActivity.groupCategory)) {
                                groupOpenSettingActivity.pendingCount = i4;
                            }
                        }
                        ArrayList arrayList3 = groupOpenSettingActivity.categoryNames;
                        int i5 = groupOpenSettingActivity.pendingCount;
                        // spinner_dropdown_item serves as the closed-spinner layout and
                        // spinner_item as the dropdown layout.
                        ArrayAdapter arrayAdapter = new ArrayAdapter(groupOpenSettingActivity, R.layout.spinner_dropdown_item, arrayList3);
                        arrayAdapter.setDropDownViewResource(R.layout.spinner_item);
                        groupOpenSettingActivity.categorySpinner.setAdapter(arrayAdapter);
                        groupOpenSettingActivity.categorySpinner.setSelection(i5);
                        // Index 0 means the placeholder is selected, so the choice hint is shown;
                        // nothing here hides it again.
                        if (i5 == 0) {
                            groupOpenSettingActivity.categoryChoiceText.setVisibility(0);
                        }
                    } else {
                        // An empty records list only toasts none_group_category; categories stays
                        // the empty list and the spinner is not rebound.
                        NhWithApp.showToast(groupOpenSettingActivity.getString(R.string.none_group_category));
                    }
                    groupOpenSettingActivity.hideProgress();
                    return;
                }
            default:
                Gson responseGson = JsonMapperProvider.getMapper();
                try {
                    ResponseJson responseJson = (ResponseJson) responseGson.fromJson(jSONObject.toString(), ResponseJson.class);
                    GroupOpenSettingActivity groupOpenSettingActivity2 = this.activity;
                    if (responseJson.success) {
                        String str6 = responseJson.token;
                        if (str6 != null) {
                            NhWithApp.instance.putStringSetting("token", str6);
                        }
                        String str7 = responseJson.message;
                        if (str7 != null) {
                            NhWithApp.showToast(str7);
                        }
                        // -1 is Activity.RESULT_OK for the activity that started this screen. The
                        // TaskRunnable runs about 100 ms later on the button's message queue.
                        groupOpenSettingActivity2.setResult(-1);
                        groupOpenSettingActivity2.openButton.postDelayed(new TaskRunnable(this, 1), 100L);
                        groupOpenSettingActivity2.hideProgress();
                        return;
                    }
                    groupOpenSettingActivity2.hideProgress();
                    String str8 = responseJson.message;
                    if (str8 == null) {
                        // With no server message, the fixed registering_group_open_error text is
                        // shown through showAppToast instead of showToast.
                        NhWithApp.showAppToast(groupOpenSettingActivity2.getString(R.string.registering_group_open_error));
                        return;
                    } else {
                        NhWithApp.showToast(str8);
                        return;
                    }
                } catch (JsonSyntaxException e) {
                    this.activity.hideProgress();
                    NhWithApp.showToast("requestGroupOpenChange: response json error");
                    e.printStackTrace();
                    return;
                }
        }
    }

    @Override
    public void onError() {
        // Both branches do the same thing: whatever the cause of the error, the progress is hidden
        // and the http_timeout_error text is toasted.
        switch (this.kind) {
            case 0:
                GroupOpenSettingActivity groupOpenSettingActivity = this.activity;
                int i = GroupOpenSettingActivity.DEFAULT_VALUE;
                groupOpenSettingActivity.hideProgress();
                NhWithApp.showToast(groupOpenSettingActivity.getString(R.string.http_timeout_error));
                return;
            default:
                GroupOpenSettingActivity groupOpenSettingActivity2 = this.activity;
                int i2 = GroupOpenSettingActivity.DEFAULT_VALUE;
                groupOpenSettingActivity2.hideProgress();
                NhWithApp.showToast(groupOpenSettingActivity2.getString(R.string.http_timeout_error));
                return;
        }
    }
}

/*
 * Receives the JSON responses to GroupInfoActivity's group and member requests and reports their
 * failures. Mode 0 parses a groups response, and every other mode parses a members response. On
 * success both paths save a returned token and write the records to WithDatabase. They then store
 * the table's last-change time as a setting, remove rows missing from the response, and refresh
 * the screen from the database. onError hides progress and shows the timeout message whatever the
 * mode.
 */
package app.group.tasks;

import com.google.gson.Gson;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.ImageItem;
import com.brisabex.with.data.MemberItem;
import com.brisabex.with.data.ResponseGroups;
import com.brisabex.with.data.ResponseMembers;
import com.brisabex.with.group.GroupInfoActivity;

import app.callbacks.DelayedTask;
import app.db.WithDatabase;
import util.JsonMapperProvider;
import com.google.gson.JsonParseException;
import network.ErrorListener;
import network.ResponseListener;

import java.util.ArrayList;

import org.json.JSONObject;

public final class GroupInfoResponseHandler implements ResponseListener, ErrorListener {

    public final int mode;
    public final GroupInfoActivity activity;

    public GroupInfoResponseHandler(GroupInfoActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {

        switch (mode) {

            case 0: // requestGroups
                Gson mapper = JsonMapperProvider.getMapper();
                ResponseGroups responseGroups = null;

                // A parse error hides progress, shows a toast and breaks out of the switch, so
                // nothing is saved.
                try {
                    responseGroups = (ResponseGroups)mapper.fromJson(response.toString(), ResponseGroups.class);
                } catch (JsonParseException ex) {
                    activity.hideProgress();
                    NhWithApp.showToast("requestGroups: groups response json error");
                    ex.printStackTrace();

                    break;
                }

                // Unlike the members path, this path shows the server message only when the
                // request failed.
                if (!responseGroups.success) {
                    activity.hideProgress();

                    if (responseGroups.message != null)
                        NhWithApp.showToast(responseGroups.message);
                } else {
                    // A returned token replaces the stored one under the "token" setting before
                    // any records are handled.
                    if (responseGroups.token != null)
                        NhWithApp.instance.putStringSetting(
                                "token", responseGroups.token);

                    // A success without a record only hides progress; the activity's group is not
                    // reapplied.
                    if (responseGroups.record == null) {
                        activity.hideProgress();
                    } else {
                        // A missing or empty groups list leaves the stored groups untouched; only
                        // a non-empty list is saved.
                        if (responseGroups.record.groups != null && !responseGroups.record.groups.isEmpty()) {
                            ArrayList<GroupItem> groups = responseGroups.record.groups;

                            WithDatabase db = WithDatabase.getInstance(activity);
                            db.saveGroups(groups);

                            // The last-change time is read after saveGroups and stored before
                            // deleteInactiveGroups runs with the same list.
                            long groupChange = db.getGroupLastChange();
                            NhWithApp.instance.putLongSetting(groupChange,
                                    activity.getString(R.string.key_group_chg_dttm));

                            db.deleteInactiveGroups(groups);
                            // Once stored, the list is cleared and the reference dropped, so the
                            // response no longer holds the records.
                            responseGroups.record.groups.clear();
                            responseGroups.record.groups = null;
                        }

                        // Image records follow the same save, timestamp and prune steps under
                        // their own setting key.
                        if (responseGroups.record.images != null && !responseGroups.record.images.isEmpty()) {
                            ArrayList<ImageItem> images = responseGroups.record.images;

                            WithDatabase db = WithDatabase.getInstance(activity);
                            db.savePhotoGroups(images);

                            long groupChange = db.getPhotoGroupLastChange();
                            NhWithApp.instance.putLongSetting(groupChange,
                                    activity.getString(R.string.key_group_image_chg_dttm));

                            db.deleteUnusedPhotoGroups(images);
                            responseGroups.record.images.clear();
                            responseGroups.record.images = null;
                        }

                        // With reloadMode 3 the refresh goes to DelayedTask code 23 after 50 ms
                        // and progress stays visible here. Otherwise the group is reapplied from
                        // the database and progress is hidden at once.
                        if (activity.reloadMode == 3) {
                            activity.nameView.postDelayed(new DelayedTask(this, 23), 50L);
                        } else {
                            GroupInfoActivity.applyGroupFromDb(activity, activity.groupItem.groupId);
                            activity.hideProgress();
                        }

                        responseGroups.record = null;
                    }
                }

                break;

            default: // requestMembers
                mapper = JsonMapperProvider.getMapper();
                ResponseMembers responseMembers = null;

                try {
                    responseMembers = (ResponseMembers)mapper.fromJson(response.toString(), ResponseMembers.class);
                } catch (JsonParseException ex) {
                    activity.hideProgress();
                    NhWithApp.showToast("requestMembers: users response json error");
                    ex.printStackTrace();

                    break;
                }

                // The server message is toasted before success is checked, so it shows on both
                // success and failure.
                if (responseMembers.message != null)
                    NhWithApp.showToast(responseMembers.message);

                if (!responseMembers.success) {
                    activity.hideProgress();
                } else {
                    if (responseMembers.token != null)
                        NhWithApp.instance.putStringSetting(
                                "token", responseMembers.token);

                    // A non-null but empty records list is not saved, yet it is still cleared and
                    // the group reapplied below.
                    if (responseMembers.records != null) {
                        if (!responseMembers.records.isEmpty()) {
                            ArrayList<MemberItem> members = responseMembers.records;

                            WithDatabase db = WithDatabase.getInstance(activity);
                            db.saveMembers(members);

                            long memberChange = db.getMemberLastChange();
                            NhWithApp.instance.putLongSetting(memberChange,
                                    activity.getString(R.string.key_member_chg_dttm));

                            db.deleteInactiveMembers(members);
                        }

                        responseMembers.records.clear();
                        responseMembers.records = null;
                    }

                    // Runs for every successful members response, even one with no records.
                    GroupInfoActivity.applyGroupFromDb(activity, activity.groupItem.groupId);
                    activity.hideProgress();
                }

                break;
        }
    }

    @Override
    public void onError() {
        // Every mode takes the same path: hide progress and show the timeout string.
        switch (mode) {

            case 1:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));

                break;

            case 3:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));

                break;

            case 4:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));

                break;

            case 5:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));

                break;

            case 6:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));

                break;

            default:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));

                break;
        }
    }

}

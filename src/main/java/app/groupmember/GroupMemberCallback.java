/*
 * Handles the server replies and list clicks for the group-member screen, with the mode chosen at
 * construction deciding which reply shape is expected. Mode 0 parses a group-creation reply,
 * stores the returned token, groups and group images in WithDatabase, caches the new group's photo
 * and then posts follow-up tasks back through the activity's handler. Other modes parse a plain
 * success reply for a member change. Every outcome that ends the request, whether success, server
 * failure, parse failure or timeout, hides the activity's progress indicator.
 */
package app.groupmember;

import com.google.gson.Gson;
import android.graphics.Bitmap;
import android.view.View;

import com.google.gson.JsonParseException;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.ImageItem;
import com.brisabex.with.data.ResponseGroups;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.member.GroupNewMembersActivity;

import java.util.ArrayList;

import org.json.JSONObject;

import util.JsonMapperProvider;
import app.db.WithDatabase;
import app.home.ActionRunner;
import app.task2.DispatchTask;
import network.ErrorListener;
import network.ResponseListener;
import app.ui.ItemClickListener;

public final class GroupMemberCallback implements ResponseListener, ErrorListener,
        ItemClickListener {

    public final int mode;
    public final GroupNewMembersActivity activity;

    public GroupMemberCallback(GroupNewMembersActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject response) {
        // Mode 0 expects a ResponseGroups body. Every other mode expects a ResponseJson body.
        switch (mode) {
            case 0:
                final Gson mapper = JsonMapperProvider.getMapper();
                ResponseGroups responseGroups;
                try {
                    responseGroups = (ResponseGroups) mapper.fromJson(response.toString(), ResponseGroups.class);
                } catch (JsonParseException e) {
                    activity.hideProgress();
                    NhWithApp.showToast("requestCreateGroup: response json error");
                    e.printStackTrace();
                    return;
                }
                // On a server failure, the server's message is shown when present, otherwise a
                // local error string is shown.
                if (!responseGroups.success) {
                    activity.hideProgress();
                    if (responseGroups.message == null) {
                        NhWithApp.showAppToast(activity.getString(R.string.registering_group_item_error));
                    } else {
                        NhWithApp.showToast(responseGroups.message);
                    }
                } else {
                    // A returned token replaces the stored one so that later requests send it.
                    if (responseGroups.token != null) {
                        NhWithApp.instance.putStringSetting("token", responseGroups.token);
                    }
                    if (responseGroups.record != null) {
                        final WithDatabase db = WithDatabase.getInstance(activity);
                        final NhWithApp app = NhWithApp.instance;

                        ArrayList<GroupItem> groups = responseGroups.record.groups;
                        // Groups are saved, then the latest change time is stored under
                        // key_group_chg_dttm, then inactive groups are removed using the received
                        // list. The three steps run only when the list is non-empty.
                        if (groups.size() > 0) {
                            db.saveGroups(groups);
                            app.putLongSetting(db.getGroupLastChange(), activity.getString(R.string.key_group_chg_dttm));
                            db.deleteInactiveGroups(groups);
                        }

                        ArrayList<ImageItem> images = responseGroups.record.images;
                        if (images.size() > 0) {
                            db.savePhotoGroups(images);
                            app.putLongSetting(db.getPhotoGroupLastChange(), activity.getString(R.string.key_group_image_chg_dttm));
                            db.deleteUnusedPhotoGroups(images);
                            // After saving, the received image list is cleared and the field is
                            // nulled, so the bitmaps or data it held are released with the
                            // response.
                            images = responseGroups.record.images;
                            if (images != null) {
                                images.clear();
                                responseGroups.record.images = null;
                            }
                        }

                        if (responseGroups.message != null) NhWithApp.showToast(responseGroups.message);
                        if (groups.size() > 0) {
                            // The first returned group is treated as the newly created one. Its
                            // photo is read from the database into cacheMap only when it is not
                            // already cached and the database has one.
                            final GroupItem createdGroup = groups.get(0);
                            final String groupId = createdGroup.groupId;
                            if (!NhWithApp.cacheMap.containsKey(groupId)) {
                                final Bitmap bitmap = WithDatabase.getInstance(activity).getPhotoGroup(groupId);
                                if (bitmap != null) {
                                    NhWithApp.cacheMap.put(groupId, bitmap);
                                }
                            }
                            // Task 17 for the created group runs 20 ms later, before task 18,
                            // which runs 100 ms later. Task 18 is posted even when the reply has
                            // no record.
                            activity.handler.postDelayed(new DispatchTask(this, 17, createdGroup), 20L);
                        }
                    }
                    activity.handler.postDelayed(new ActionRunner(this, 18), 100L);
                    activity.hideProgress();
                }
                break;
            default:
                final Gson mapper2 = JsonMapperProvider.getMapper();
                ResponseJson responseJson;
                try {
                    responseJson = (ResponseJson) mapper2.fromJson(response.toString(), ResponseJson.class);
                } catch (JsonParseException e) {
                    activity.hideProgress();
                    NhWithApp.showToast("requestGroupMemberChange: response json error");
                    e.printStackTrace();
                    return;
                }
                if(!responseJson.success){
                    activity.hideProgress();
                    if (responseJson.message == null) {
                        NhWithApp.showAppToast(activity.getString(R.string.registering_group_members_error));
                    } else {
                        NhWithApp.showToast(responseJson.message);
                    }
                } else {
                    if (responseJson.token != null) {
                        NhWithApp.instance.putStringSetting("token", responseJson.token);
                    }
                    if(responseJson.message != null) NhWithApp.showToast(responseJson.message);
                    // After a successful member change, task 19 is posted through the member list
                    // view 100 ms later.
                    activity.memberListView.postDelayed(new ActionRunner(this, 19), 100L);
                    activity.hideProgress();
                }
                break;
        }
    }

    @Override
    public final void onError() {
        // Both branches hide progress and show the same timeout message, so the mode does not
        // change the outcome.
        switch (mode) {
            case 1:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            default:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
        }
    }

    @Override
    public final void onItemClick(final View view, final int position) {
        // Only taps on the remove icon act. Task 20 is posted with the row position 20 ms later,
        // and other views in the row are ignored.
        if (view.getId() == R.id.iv_remove) {
            view.postDelayed(new androidx.emoji2.text.DeferredTapTask(this, position, 20), 20L);
        }
    }
}

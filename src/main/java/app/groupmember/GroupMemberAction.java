/*
 * Runs one of several screen actions for the group-member screen, picked by the action code given
 * at construction, so a single Runnable type can be posted for back navigation, submitting a new
 * group, confirming a member change, opening pickers or restoring the member list. Submitting
 * builds a JSON request from the activity's fields and hands it to the shared request queue with
 * two GroupMemberCallback instances. Opening the in-house picker parks the current members in the
 * app-wide caches, and the restore action reads them back from bitmapCache after the picker
 * returns. All state lives on the activity and on NhWithApp statics, so the action only reads and
 * mutates those.
 */
package app.groupmember;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;

import app.leave.DialogClickListener;
import app.leave.DismissClickListener;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.member.ChoiceMyGroupActivity;
import com.brisabex.with.member.ChoiceOtherCompanyActivity;
import com.brisabex.with.member.GroupNewMembersActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import network.JsonRequest;
import util.UrlBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the two final fields, so each action code needs its own instance.
 */
public final class GroupMemberAction implements Runnable {

    public final int action;
    public final GroupNewMembersActivity activity;

    public GroupMemberAction(GroupNewMembersActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Codes 0 to 4 have fixed meanings. Any other code falls to the default branch, which
        // merges externally selected contacts and refreshes the list and count without touching
        // bitmapCache.
        switch (action) {
            case 0:
                activity.onBackPressed();
                break;
            case 1:
                String imageString = null;
                int size;
                // Mode 0 creates a new group from the current selection. Any other mode edits an
                // existing group and only asks for confirmation here.
                if (activity.mode == 0) {
                    if (activity.memberList.size() == 0) {
                        NhWithApp.showAppToast(activity.getString(R.string.unselected_member));
                    } else {
                        activity.showProgress();
                        // An empty groupImage means no custom image was picked, so no encoding is
                        // attempted and a template number is sent instead.
                        if (activity.groupImage.length() != 0) {
                            imageString = getImageString(NhWithApp.instance, Uri.parse(activity.groupImage));
                            // A null result means the image could not be decoded or compressed.
                            // Progress is hidden before the toast so the screen is not left
                            // blocked.
                            if (imageString == null) {
                                activity.hideProgress();
                                NhWithApp.showAppToast(activity.getString(R.string.attach_image_error));
                                break;
                            }
                        }

                        final JSONObject jsonObject = new JSONObject();
                        final JSONArray jsonArray = new JSONArray();
                        // Members without a userId are skipped, so the sent id array can be
                        // shorter than memberList.
                        for (final ContactItem m : activity.memberList) {
                            if (m.userId != null) {
                                jsonArray.put(m.userId);
                            }
                        }
                        try {
                            jsonObject.put("userId", NhWithApp.userId);
                            jsonObject.put("deviceId", NhWithApp.deviceId);
                            jsonObject.put("token", NhWithApp.instance.getStringSetting("token"));
                            jsonObject.put("groupId", NhWithApp.urlEncode(activity.groupId));
                            jsonObject.put(activity.getString(R.string.key_group_name), activity.groupName);
                            // A null board type is sent as "TEXT" so the request always carries
                            // the field.
                            if (activity.boardType == null) {
                                jsonObject.put("boardType", "TEXT");
                            } else {
                                jsonObject.put("boardType", activity.boardType);
                            }
                            jsonObject.put(activity.getString(R.string.key_group_des), activity.groupDescription);
                            if (activity.groupImage.length() == 0) {
                                // A groupTemp of -1 is turned into template 0 before sending and
                                // is written back to the activity, so a later submit also sends 0.
                                if (activity.groupTemp == -1) activity.groupTemp = 0;
                                jsonObject.put(activity.getString(R.string.key_group_temp), String.valueOf(activity.groupTemp));
                            } else {
                                jsonObject.put(activity.getString(R.string.key_group_image), imageString);
                            }
                            jsonObject.put(activity.getString(R.string.key_group_user_ids), jsonArray);
                        } catch (JSONException e) {
                            activity.hideProgress();
                            NhWithApp.showToast(activity.getString(R.string.error_device_info));
                            e.printStackTrace();
                            return;
                        }
                        // Two callbacks are passed, with mode 0 and mode 1. GroupMemberCallback
                        // handles a parsed group response in mode 0 and a timeout toast in mode 1.
                        final JsonRequest jsonRequest = new JsonRequest(1, UrlBuilder.build(NhWithApp.apiBaseUrl, activity.getString(R.string.api_group)), jsonObject,
                                new GroupMemberCallback(activity, 0), new GroupMemberCallback(activity, 1));
                        jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);
                        NhWithApp.requestQueue.add(jsonRequest);

                        // reset json array
                        while(jsonArray.length() != 0){
                            jsonArray.remove(0);
                        }
                    }
                } else {  // changing the members of an existing group
                    size = activity.memberList.size();
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    alertDialog.setTitle(activity.getString(R.string.group_member_change));
                    // Picks the singular or plural format by count. For example, 1 member uses
                    // format_group_member_count_change and 3 members use
                    // format_group_member_counts_change, each with the count filled in.
                    if (size < 2) {
                        alertDialog.setMessage(String.format(activity.getString(R.string.format_group_member_count_change), size));
                    } else {
                        alertDialog.setMessage(String.format(activity.getString(R.string.format_group_member_counts_change), size));
                    }
                    // Choosing yes hands off to DialogClickListener with code 2, and choosing no
                    // only dismisses the dialog.
                    alertDialog.setPositiveButton(activity.getString(R.string.dialog_yes), new DialogClickListener(activity, 2));
                    alertDialog.setNegativeButton(activity.getString(R.string.dialog_no), new DismissClickListener(14));
                    alertDialog.show();
                }
                break;
            case 2:
                size = activity.memberList.size();
                if (size > 0) {
                    // When other-company members are allowed, remote contacts are parked in
                    // fileCache and local ones in bitmapCache, both keyed by userId. Otherwise
                    // every member goes to bitmapCache, so a duplicate userId keeps only the last
                    // item.
                    if (activity.otherMemberEnabled) {
                        for (int i = 0; i < size; i++) {
                            final ContactItem contactItem = activity.memberList.get(i);
                            if (contactItem.isRemote) {
                                NhWithApp.fileCache.put(contactItem.userId, contactItem);
                            } else {
                                NhWithApp.bitmapCache.put(contactItem.userId, contactItem);
                            }
                        }
                    } else {
                        for (int i = 0; i < size; i++) {
                            final ContactItem contactItem = activity.memberList.get(i);
                            NhWithApp.bitmapCache.put(contactItem.userId, contactItem);
                        }
                    }
                }
                final Intent intent = new Intent(activity, ChoiceMyGroupActivity.class);
                // With no groupId the picker opens in mode 0 with groupId "0". Otherwise it opens
                // in mode 1 with the real id. The result comes back under request code 1010.
                if (activity.groupId == null) {
                    intent.putExtra(activity.getString(R.string.key_mode), 0);
                    intent.putExtra("groupId", "0");
                } else {
                    intent.putExtra(activity.getString(R.string.key_mode), 1);
                    intent.putExtra("groupId", activity.groupId);
                }
                activity.startActivityForResult(intent, 1010);
                break;
            case 3:
                startChoiceOtherCompany();
                break;
            case 4:
                // Rebuilds memberList from the items parked in bitmapCache, in the cache's key
                // order.
                final Iterator iterator = NhWithApp.bitmapCache.keySet().iterator();
                activity.memberList.clear();
                while (iterator.hasNext()) {
                    final ContactItem item = (ContactItem) NhWithApp.bitmapCache.get(iterator.next());
                    // keep the member at its former position when it still fits in the list
                    if (item.index < activity.memberList.size()) {
                        activity.memberList.add(item.index, item);
                        continue;
                    }
                    activity.memberList.add(item);
                }
                // The cache is cleared after the restore, so the parked items are used once.
                // Remote members held in fileCache are merged separately, and only when
                // other-company members are enabled.
                NhWithApp.bitmapCache.clear();
                if (activity.otherMemberEnabled) {
                    GroupNewMembersActivity.mergeExternalSelectedContacts(activity);
                }
                activity.refreshMemberList();
                activity.updateMemberCountText();
                break;
            default:
                GroupNewMembersActivity.mergeExternalSelectedContacts(activity);
                activity.refreshMemberList();
                activity.updateMemberCountText();
                break;
        }
    }

    /**
     * Opens the other-company picker in mode 1. Its result comes back under request code 1011.
     */
    private void startChoiceOtherCompany() {
        final Intent intent = new Intent(activity, ChoiceOtherCompanyActivity.class);
        intent.putExtra(activity.getString(R.string.key_mode), 1);
        activity.startActivityForResult(intent, 1011);
    }

    // Returns the image at the given uri as a base64 encoded JPEG, or null when it can't be read
    private static String getImageString(Context context, Uri uri) {
        Bitmap bitmap;
        // Below API 23 the uri path is decoded as a file path. From API 23 the bitmap is loaded
        // through the content resolver, and an IOException there yields null.
        if (Build.VERSION.SDK_INT < 23) {
            String path = uri.getPath();
            try {
                bitmap = BitmapFactory.decodeFile(path);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            } catch (IOException e) {
                return null;
            }
        }
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            // If decoding produced a null bitmap, compress throws NullPointerException, which is
            // caught to close the stream and return null.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        } catch (NullPointerException e) {
            e.printStackTrace();
            try {
                stream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            return null;
        }
        // The full-quality JPEG bytes are encoded with Base64.DEFAULT, which wraps the output with
        // line breaks.
        final String imageString = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Recycles the bitmap once it has been encoded, since only the string is returned.
        bitmap.recycle();
        return imageString;
    }
}

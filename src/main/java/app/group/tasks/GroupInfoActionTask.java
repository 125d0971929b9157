/*
 * Turns a numeric action code into one step on the group info screen: going back, opening an
 * editor, member, notice board, settings or message screen with the group's data packed as extras,
 * or showing a confirm or choice dialog. Each run reads activity.groupItem when it runs, not when
 * the task is built, so it sees whatever group the activity holds at that moment. Dialog buttons
 * pass the user's answer on to GroupInfoClickListener or DismissClickListener with fixed codes.
 * Screens started for a result report back to the activity's onActivityResult under the request
 * code given here, and some codes are shared by more than one action.
 */
package app.group.tasks;

import android.app.AlertDialog;
import android.content.Intent;

import app.leave.DismissClickListener;

import com.brisabex.with.R;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.group.GroupInfoActivity;
import com.brisabex.with.group.GroupOpenSettingActivity;
import com.brisabex.with.group.GroupSettingActivity;
import com.brisabex.with.group.NewNoticeBoardActivity;
import com.brisabex.with.home.NewGroupActivity;
import com.brisabex.with.member.GroupMemberActivity;
import com.brisabex.with.member.GroupNewMembersActivity;
import com.brisabex.with.message.MessageWriteActivity;

public final class GroupInfoActionTask implements Runnable {

    /**
     * Selects the branch in run; codes 0 to 16 each have their own case, and any other value falls
     * through to the default member-list branch.
     */
    public final int action;
    public final GroupInfoActivity activity;

    public GroupInfoActionTask(GroupInfoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * Shows dialogs as well as starting activities, and Android requires dialogs to be shown on
     * the main thread, so the task must run there.
     */
    @Override
    public final void run() {
        switch (action) {
            case 2:
                if (activity.groupItem != null) {
                    Intent intent;
                    // Opens the group editor prefilled from groupItem; optional fields are left
                    // out of the intent when null, so the receiver sees them as missing extras
                    // rather than as null values.
                    intent = new Intent(activity, NewGroupActivity.class);
                    intent.putExtra("groupId", activity.groupItem.groupId);
                    intent.putExtra(activity.getString(R.string.key_group_name), activity.groupItem.groupName);

                    if (activity.groupItem.description != null) {
                        intent.putExtra(activity.getString(R.string.key_group_des), activity.groupItem.description);
                    }
                    if (activity.groupItem.boardType != null) {
                        intent.putExtra("boardType", activity.groupItem.boardType);
                    }
                    // An absent or empty template is sent as -1; otherwise the text must parse as
                    // an int, e.g. "3" is sent as 3, and a non-numeric value throws
                    // NumberFormatException out of run.
                    if (activity.groupItem.template == null || activity.groupItem.template.equals("")) {
                        intent.putExtra(activity.getString(R.string.key_group_temp), -1);
                    } else {
                        intent.putExtra(activity.getString(R.string.key_group_temp), Integer.parseInt(activity.groupItem.template));
                    }

                    // Category is put only when it is non-empty, whereas action 13 passes it even
                    // when null.
                    if (activity.groupItem.category != null && activity.groupItem.category.length() > 0) {
                        intent.putExtra(activity.getString(R.string.key_group_category), activity.groupItem.category);
                    }

                    intent.putExtra(activity.getString(R.string.key_group_use_store), activity.groupItem.useStore);
                    intent.putExtra("memberType", activity.groupItem.memberType);
                    // The editor's result comes back under request code 1015.
                    activity.startActivityForResult(intent, 1015);
                }
                break;

            case 1:
                //그룹 메시지 보내기
                if (activity.groupItem != null) {
                    Intent intent = new Intent(activity, MessageWriteActivity.class);
                    // Mode 0 with a groupId addresses the message to the group; action 16 uses the
                    // same mode with a userId instead.
                    intent.putExtra(activity.getString(R.string.key_mode), 0);
                    intent.putExtra("groupId", activity.groupItem.groupId);
                    intent.putExtra(activity.getString(R.string.key_group_name), activity.groupItem.groupName);
                    activity.startActivity(intent);
                }
                break;

            case 0:
                // Code 0 acts like the back button, so it closes or navigates exactly as the
                // activity's own back handling does.
                activity.onBackPressed();
                break;

            case 3: {
                // Actions 3 to 11 read groupItem without a null check, so they rely on the group
                // having been loaded before they run.
                Intent intent = new Intent(activity, GroupMemberActivity.class);
                intent.putExtra("groupId", activity.groupItem.groupId);
                // Mode 1 and the member count go to the member list, and its result comes back
                // under 1014.
                intent.putExtra(activity.getString(R.string.key_mode), 1);
                intent.putExtra(activity.getString(R.string.key_group_member_count), activity.groupItem.memberCount);
                activity.startActivityForResult(intent, 1014);
                break;
            }

            case 4: {
                Intent intent = new Intent(activity, GroupNewMembersActivity.class);
                intent.putExtra("groupId", activity.groupItem.groupId);
                intent.putExtra(activity.getString(R.string.key_mode), 1);
                // Request code 1013 is also used by action 14, so onActivityResult gets the same
                // code from both screens.
                activity.startActivityForResult(intent, 1013);
                break;
            }

            case 5: {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.group_delete));
                builder.setMessage(activity.getString(R.string.group_delete_confirm));
                // Each confirm dialog pairs a GroupInfoClickListener code with a
                // DismissClickListener code: 2 with 6 here, 1 with 5 for action 6, 3 with 4 for
                // action 7.
                builder.setPositiveButton(activity.getString(R.string.dialog_yes), new GroupInfoClickListener(activity, 2));
                builder.setNegativeButton(activity.getString(R.string.dialog_no), new DismissClickListener(6));
                builder.show();
                break;
            }

            case 6: {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.group_leave_pin));
                builder.setMessage(activity.getString(R.string.group_leave_pin_confirm));
                builder.setPositiveButton(activity.getString(R.string.dialog_yes), new GroupInfoClickListener(activity, 1));
                builder.setNegativeButton(activity.getString(R.string.dialog_no), new DismissClickListener(5));
                builder.show();
                break;
            }

            case 7: {
                // The group name is filled into the format resource first, so the confirm text
                // names the group being left.
                String message = String.format(activity.getString(R.string.format_group_withdrawal), activity.groupItem.groupName);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.group_leave));
                builder.setMessage(message);
                builder.setPositiveButton(activity.getString(R.string.dialog_yes), new GroupInfoClickListener(activity, 3));
                builder.setNegativeButton(activity.getString(R.string.dialog_no), new DismissClickListener(4));
                builder.show();
                break;
            }

            case 8: {
                // Actions 8, 9 and 10 open the same notice board screen with the same extras and
                // request code 1017, differing only in mode 0, 1 or 2, so the request code alone
                // does not show which of them returned.
                Intent intent = new Intent(activity, NewNoticeBoardActivity.class);
                intent.putExtra("groupId", activity.groupItem.groupId);
                intent.putExtra(activity.getString(R.string.key_group_name), activity.groupItem.groupName);
                intent.putExtra(activity.getString(R.string.key_mode), 0);
                activity.startActivityForResult(intent, 1017);
                break;
            }

            case 9: {
                Intent intent = new Intent(activity, NewNoticeBoardActivity.class);
                intent.putExtra("groupId", activity.groupItem.groupId);
                intent.putExtra(activity.getString(R.string.key_group_name), activity.groupItem.groupName);
                intent.putExtra(activity.getString(R.string.key_mode), 1);
                activity.startActivityForResult(intent, 1017);
                break;
            }

            case 10: {
                Intent intent = new Intent(activity, NewNoticeBoardActivity.class);
                intent.putExtra("groupId", activity.groupItem.groupId);
                intent.putExtra(activity.getString(R.string.key_group_name), activity.groupItem.groupName);
                intent.putExtra(activity.getString(R.string.key_mode), 2);
                activity.startActivityForResult(intent, 1017);
                break;
            }

            case 11: {
                // The option labels come from a string array resource; a tap passes its index to
                // GroupInfoClickListener code 0, and the empty-labelled negative button has no
                // listener, so it only closes the dialog.
                CharSequence[] textArray = activity.getResources().getTextArray(R.array.group_invite_option);
                new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.group_invite_choice)).setCancelable(true)
                        .setItems(textArray, new GroupInfoClickListener(activity, 0)).setNegativeButton("", null).show();
                break;
            }

            case 12:
                if (activity.groupItem != null) {
                    String groupType;
                    groupType = activity.groupItem.memberType;
                    // Subscribers are shown for every HOME group, but for a USER group only when
                    // subscriberCount is non-zero; for example, a USER group with 0 subscribers or
                    // any other memberType does nothing.
                    if ("HOME".equals(groupType) || ("USER".equals(groupType) && activity.groupItem.subscriberCount != 0)) {
                        //구독자 보기
                        Intent intent = new Intent(activity, GroupMemberActivity.class);
                        intent.putExtra("groupId", activity.groupItem.groupId);
                        intent.putExtra(activity.getString(R.string.key_group_member_count), activity.groupItem.subscriberCount);
                        intent.putExtra(activity.getString(R.string.key_group_subscriber), true);

                        // Started without a request code, so no result comes back; the count sent
                        // is subscriberCount, not memberCount.
                        activity.startActivity(intent);
                    }
                }
                break;

            case 13:
                if (activity.groupItem != null) {
                    String groupType;
                    groupType = activity.groupItem.memberType;
                    // Open settings need a HOME or USER group whose boardType is not WLOG; a null
                    // boardType passes, because "WLOG".equals(null) is false.
                    if (("HOME".equals(groupType) || "USER".equals(groupType)) && !"WLOG".equals(activity.groupItem.boardType)) {
                        //공개 설정
                        Intent intent = new Intent(activity, GroupOpenSettingActivity.class);
                        intent.putExtra("groupId", activity.groupItem.groupId);
                        intent.putExtra(activity.getString(R.string.key_group_member_type), activity.groupItem.memberType);
                        intent.putExtra(activity.getString(R.string.key_group_category), activity.groupItem.category);
                        // Category is put here even when null, and the result comes back under
                        // 1026.
                        activity.startActivityForResult(intent, 1026);
                    }
                }
                break;

            case 14:
                if (activity.groupItem != null) {
                    String groupType = activity.groupItem.memberType;
                    // A null memberType counts the same as HOME, so a group with no type also gets
                    // this screen; every other type does nothing.
                    if (groupType == null || groupType.equals("HOME")) {
                        Intent intent = new Intent(activity, GroupMemberActivity.class);
                        intent.putExtra("groupId", activity.groupItem.groupId);
                        intent.putExtra(activity.getString(R.string.key_group_member_count), activity.groupItem.memberCount);
                        intent.putExtra(activity.getString(R.string.key_group_member_conversion), true);
                        activity.startActivityForResult(intent, 1013);
                    }
                }
                break;

            case 15:
                if (activity.groupItem != null) {
                    Intent intent = new Intent(activity, GroupSettingActivity.class);
                    intent.putExtra("groupId", activity.groupItem.groupId);
                    // Sends the activity's current pushArticle value under a key taken from a
                    // string resource, and the result comes back under 1027.
                    intent.putExtra(activity.getString(R.string.board_use_push_article), activity.pushArticle);
                    activity.startActivityForResult(intent, 1027);
                }
                break;

            case 16:
                if (activity.groupItem != null) {
                    Intent intent = new Intent(activity, MessageWriteActivity.class);
                    intent.putExtra(activity.getString(R.string.key_mode), 0);
                    // Uses the same message mode as action 1, but addresses groupItem.userId, with
                    // the activity's ownerName as the shown name, instead of the whole group.
                    intent.putExtra("userId", activity.groupItem.userId);
                    intent.putExtra(activity.getString(R.string.key_user_name), activity.ownerName);
                    activity.startActivity(intent);
                }
                break;

            default: {
                // Any code outside 0 to 16 lands here; the plain member list opens unless
                // memberType is exactly ORG, and a null type still opens it.
                GroupItem item = activity.groupItem;
                if (item != null) {
                    String groupType = item.memberType;
                    if (groupType == null || !groupType.equals("ORG")) {
                        Intent intent = new Intent(activity, GroupMemberActivity.class);
                        intent.putExtra("groupId", activity.groupItem.groupId);
                        intent.putExtra(activity.getString(R.string.key_group_member_count), activity.groupItem.memberCount);

                        // Started without a result, unlike action 3, which opens the same activity
                        // for result 1014 with mode 1.
                        activity.startActivity(intent);
                    }
                }
                break;
            }
        }
    }
}

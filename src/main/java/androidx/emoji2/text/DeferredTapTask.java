/*
 * Runs one job chosen by kind, posted a few milliseconds after a tap or a result: it opens the
 * detail screen of a tapped row (contact, post, group, message or menu entry), removes an
 * attachment from a message editor, or passes a picture on to cropping. The static helpers are
 * shared by these jobs. start wraps screen launches and swallows launch failures, postIntent and
 * openContact send items as Gson JSON extras, groupScreen maps a board type to a screen class, and
 * openLink and openMoreMenu turn "open"/"opens" links into http/https. Most row jobs check arg
 * against the list as it is when the task runs, since the list can shrink after the post.
 */
package androidx.emoji2.text;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import app.callbacks.ShareCallback;
import app.contact.ContactFragment;
import app.groupmember.GroupMemberCallback;
import app.handlers.MoreFragment;
import app.home.DelayedItemClickListener;
import app.home.HomeFragment;
import app.message.MessageListFragment;
import app.message.MessageWriteCallback;
import app.ui.DownloadActivity;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ShareActivity;
import com.brisabex.with.contact.ContactDetailActivity;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.MessageItem;
import com.brisabex.with.data.MoreRemoteMenu;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.data.WriteItem;
import com.brisabex.with.etask.ETaskItemViewActivity;
import com.brisabex.with.etask.ETaskSearchActivity;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.group.GroupMarketActivity;
import com.brisabex.with.group.GroupSearchActivity;
import com.brisabex.with.group.GroupTweetActivity;
import com.brisabex.with.group.GroupsActivity;
import com.brisabex.with.group.NewNoticeBoardActivity;
import com.brisabex.with.group.PostSearchActivity;
import com.brisabex.with.group.PraiseActivity;
import com.brisabex.with.home.GroupBoxActivity;
import com.brisabex.with.home.NewArticlesActivity;
import com.brisabex.with.home.NewGroupActivity;
import com.brisabex.with.member.ChoiceOtherCompanyActivity;
import com.brisabex.with.member.GroupNewMembersActivity;
import com.brisabex.with.message.MessageViewActivity;
import com.brisabex.with.more.AreaSearchActivity;
import com.brisabex.with.more.IdeologySearchActivity;
import com.brisabex.with.more.OrgChartActivity;
import com.brisabex.with.more.ProfileActivity;
import com.brisabex.with.more.QRCodeActivity;
import com.brisabex.with.more.SettingsActivity;
import com.brisabex.with.posts.PostViewActivity;
import com.brisabex.with.view.HeightResizeListView;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Work posted a few milliseconds after a tap or a result, so the touch finishes before the screen
 * changes. target is the object that posted it, arg the row position, view id, request code or
 * value it passed, and kind picks the job.
 */
public final class DeferredTapTask implements Runnable {
    /**
     * Values with no case of their own fall through to the default job.
     */
    public final int kind;
    public final Object target;
    /**
     * Its meaning depends on kind: a row or image index, a tab id, a progress maximum, a scroll
     * offset or a request code.
     */
    public final int arg;

    public DeferredTapTask(Object target, int arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        // Each case casts target to the one type its job expects, so a kind paired with a
        // different target type throws ClassCastException.
        switch (kind) {
            case 3:
                // The download size is known: it becomes the progress maximum.
                ((DownloadActivity) target).progressBar.setMax(arg);
                return;
            case 5:
                // Bottom tab tapped: show its screen and release the tab touch lock.
                ((NhWithActivity) target).selectMenu(arg);
                // The lock is released only after selectMenu has switched screens.
                NhWithApp.touchLocked = false;
                NhWithApp.touchedViewId = 0;
                return;
            case 6: {
                ShareActivity activity = ((ShareCallback) target).activity;
                // removeWriteItem returns null for an index outside the list, and then neither
                // counter changes.
                WriteItem removed = removeWriteItem(activity, activity.messageItems, arg);
                if (removed != null && removed.type == WriteItem.WRITE_TYPE_IMAGE) {
                    activity.attachedImageCount--;
                    // The GIF flag clears only when the removed image carried a GIF uri.
                    if (removed.uriGif != null) activity.hasGifAttached = false;
                }
                return;
            }
            case 7: {
                ContactFragment fragment = (ContactFragment) target;
                // The row is taken from the list as shown, which holds the search results while a
                // search is typed.
                View view = fragment.getView();
                // The view is null once the fragment has no layout, and the job then does nothing.
                ListView list = view == null ? null : (ListView) view.findViewById(R.id.list_contact);
                if (list == null || list.getAdapter() == null || arg >= list.getAdapter().getCount()) return;
                // 5000 is the request code used by every contact detail launch in this class.
                openContact(fragment.getActivity(), (ContactItem) list.getItemAtPosition(arg), 5000);
                return;
            }
            case 8: {
                ETaskSearchActivity activity = (ETaskSearchActivity) target;
                if (activity.searchResults == null || arg >= activity.searchResults.size()) return;
                PostItem item = (PostItem) activity.searchResults.get(arg);
                Intent intent = new Intent(activity, ETaskItemViewActivity.class);
                intent.putExtra("articleId", item.articleId);
                // The title extra carries the activity's userName under a resource-string key;
                // this launch bypasses start, so nothing comes back as a result.
                intent.putExtra(activity.getString(R.string.board_item_title), activity.userName);
                activity.startActivity(intent);
                return;
            }
            case 9: {
                GroupMarketActivity activity = (GroupMarketActivity) target;
                if (activity.postList == null || arg >= activity.postList.size()) return;
                // The chosen post is kept on the activity before the post screen opens.
                activity.selectedPost = (PostItem) activity.postList.get(arg);
                Intent intent = postIntent(activity, activity.selectedPost);
                // The group ids are added only when the market screen has a group.
                if (activity.group != null) {
                    intent.putExtra("groupId", activity.group.groupId);
                    intent.putExtra(activity.getString(R.string.key_group_user_id), activity.group.userId);
                }
                start(activity, intent, 2001);
                return;
            }
            case 10: {
                GroupSearchActivity activity = (GroupSearchActivity) target;
                if (activity.searchResults == null || arg >= activity.searchResults.size()) return;
                GroupItem group = (GroupItem) activity.searchResults.get(arg);
                // A found group may not be stored yet, so it travels whole.
                Intent intent = new Intent(activity, groupScreen(group));
                // The whole group is sent as JSON under key_group.
                intent.putExtra(activity.getString(R.string.key_group), new Gson().toJson(group));
                start(activity, intent, 1002);
                return;
            }
            case 11:
                // The category strip scrolls to the selected cell.
                ((HorizontalScrollView) target).smoothScrollTo(arg, 0);
                return;
            case 12:
                NewNoticeBoardActivity.fillBoardForm((NewNoticeBoardActivity) target, arg);
                return;
            case 13: {
                PostSearchActivity activity = (PostSearchActivity) target;
                if (activity.posts == null || arg >= activity.posts.size()) return;
                activity.selectedPost = (PostItem) activity.posts.get(arg);
                Intent intent = postIntent(activity, activity.selectedPost);
                intent.putExtra("groupId", activity.groupId);
                intent.putExtra(activity.getString(R.string.key_group_user_id), activity.groupUserId);
                start(activity, intent, 2001);
                return;
            }
            case 14: {
                // A tweet or praise image tapped: the screen opens its viewer on post row size at
                // image arg.
                app.group.tasks.PostImageAdapter adapter = (app.group.tasks.PostImageAdapter) target;
                ((app.group.tasks.PairCallback) adapter.clickListener).onRangeChanged(adapter.size, arg);
                return;
            }
            case 15: {
                GroupBoxActivity activity = (GroupBoxActivity) target;
                if (activity.boxes == null || arg >= activity.boxes.size()) return;
                // The position is stored before either branch, so a link tap records it too.
                activity.selectedPosition = arg;
                GroupItem group = (GroupItem) activity.boxes.get(arg);
                if (group.directUrl != null && group.directUrl.startsWith("open")) {
                    activity.openUrl(group.directUrl.startsWith("opens")
                            ? group.directUrl.replaceFirst("opens", "https") : group.directUrl.replaceFirst("open", "http"));
                    return;
                }
                Intent intent = new Intent(activity, groupScreen(group));
                intent.putExtra("groupId", group.groupId);
                // Group screens opened from a box report back with request code 1016.
                start(activity, intent, 1016);
                return;
            }
            case 16: {
                // A tap on the home group grid opens the group, or the box of groups.
                HomeFragment fragment = ((DelayedItemClickListener) target).owner;
                Activity activity = fragment.getActivity();
                if (activity == null || fragment.groups == null || arg >= fragment.groups.size()) return;
                GroupItem group = fragment.groups.get(arg);
                // currentBox is set for every tile, the special tiles included.
                fragment.currentBox = group;
                Intent intent;
                int requestCode = 1016;
                if ("GROUP_NEW".equals(group.groupId)) {
                    // The "new group" tile, like the header's add button.
                    intent = new Intent(activity, NewGroupActivity.class);
                    intent.putExtra(activity.getString(R.string.key_group_temp), 114);
                    // The new-group screen answers with 1000 instead of 1016.
                    requestCode = 1000;
                } else if ("WITH_INVITATION".equals(group.groupId)) {
                    // The invitation tile shares the user's referral code, as group invitations do.
                    intent = new Intent(Intent.ACTION_SEND);
                    // The message carries the user's referral code, read from the "shortUserId"
                    // setting.
                    intent.putExtra(Intent.EXTRA_TEXT, "신규 사용자는 사용자 인증시 추천인 코드 "
                            + NhWithApp.instance.getStringSetting("shortUserId") + " 를 입력해 주세요.");
                    intent.setType(activity.getString(R.string.text_type));
                    // With -1, start uses plain startActivity, so the chooser returns no result.
                    start(activity, Intent.createChooser(intent, activity.getString(R.string.group_invite)), -1);
                    NhWithApp.incrementActivityCount();
                    // The counter and the return flag change only on this invitation path.
                    fragment.pendingExternalReturn = true;
                    return;
                } else if (group.isBox) {
                    intent = new Intent(activity, GroupBoxActivity.class);
                    intent.putExtra("GROUP_BOX", group.groupId);
                    intent.putExtra("groupName", group.groupName);
                    // memberCount is 0 when the box has no listGroup.
                    intent.putExtra("memberCount", group.listGroup == null ? 0 : group.listGroup.size());
                } else if (group.directUrl != null && !group.directUrl.isEmpty()) {
                    openLink(fragment, group.directUrl);
                    return;
                } else {
                    intent = new Intent(activity, groupScreen(group));
                    intent.putExtra("groupId", group.groupId);
                }
                start(activity, intent, requestCode);
                return;
            }
            case 17: {
                // A tap on the latest-articles list opens the post or its link.
                HomeFragment fragment = ((DelayedItemClickListener) target).owner;
                Activity activity = fragment.getActivity();
                if (activity == null || fragment.lastArticles == null || arg >= fragment.lastArticles.size()) return;
                PostItem item = fragment.lastArticles.get(arg);
                // Any non-null directUrl, even an empty one, goes to openLink instead of the post
                // screen.
                if (item.directUrl != null) {
                    openLink(fragment, item.directUrl);
                    return;
                }
                // The item is marked read before the post screen opens.
                item.read = true;
                start(activity, postIntent(activity, item), 2001);
                return;
            }
            case 18: {
                NewArticlesActivity activity = (NewArticlesActivity) target;
                if (activity.articles == null || arg >= activity.articles.size()) return;
                activity.selectedPost = (PostItem) activity.articles.get(arg);
                // The index is kept with the selected post.
                activity.lastPosition = arg;
                if (activity.selectedPost.directUrl != null) {
                    // Unlike the box screen, this passes directUrl to openUrl without rewriting an
                    // open/opens prefix.
                    activity.openUrl(activity.selectedPost.directUrl);
                    return;
                }
                start(activity, postIntent(activity, activity.selectedPost), 2001);
                return;
            }
            case 19: {
                // The camera shot (request 1018) goes on to cropping.
                NewGroupActivity activity = (NewGroupActivity) target;
                // The crop reads the uri saved on the activity; arg is the request code.
                NewGroupActivity.crop(activity, activity.pictureUri, arg);
                return;
            }
            case 20: {
                GroupNewMembersActivity activity = ((GroupMemberCallback) target).activity;
                if (activity.memberList == null || arg >= activity.memberList.size()) return;
                // The member is removed by index, and then both the list and the count text are
                // refreshed.
                activity.memberList.remove(arg);
                activity.refreshMemberList();
                activity.updateMemberCountText();
                return;
            }
            case 21: {
                MessageListFragment fragment = (MessageListFragment) target;
                Activity activity = fragment.getActivity();
                View root = fragment.getView();
                if (activity == null || root == null) return;
                ListView list = root.findViewById(R.id.list_message);
                // The bound is the ListView's own count, because the item is read from the list as
                // shown.
                if (arg >= list.getCount()) return;
                MessageItem item = (MessageItem) list.getItemAtPosition(arg);
                if (fragment.editMode) {
                    // In edit mode a tap marks or unmarks the message for deletion.
                    item.bDel = !item.bDel;
                    fragment.notifyAdapter();
                    return;
                }
                item.isRead = true;
                // The read mark is shown in the list before the viewer opens.
                fragment.notifyAdapter();
                Intent intent = new Intent(activity, MessageViewActivity.class);
                intent.putExtra(activity.getString(R.string.key_item_message), new Gson().toJson(item));
                // The message goes as JSON, and its viewer reports back with 3000.
                start(activity, intent, 3000);
                return;
            }
            case 22: {
                com.brisabex.with.message.MessageWriteActivity activity = ((MessageWriteCallback) target).activity;
                WriteItem removed = removeWriteItem(activity, activity.writeItems, arg);
                // Only the image count changes here; this editor keeps no GIF flag.
                if (removed != null && removed.type == WriteItem.WRITE_TYPE_IMAGE) activity.imageCount--;
                return;
            }
            case 24: {
                AreaSearchActivity activity = (AreaSearchActivity) target;
                if (activity.memberList == null || arg >= activity.memberList.size()) return;
                openContact(activity, (ContactItem) activity.memberList.get(arg), 5000);
                return;
            }
            case 25: {
                IdeologySearchActivity activity = (IdeologySearchActivity) target;
                if (activity.results == null || arg >= activity.results.size()) return;
                openContact(activity, (ContactItem) activity.results.get(arg), 5000);
                return;
            }
            case 26:
                openMoreMenu((MoreFragment) target, arg);
                return;
            default: {
                // kind 28: the profile camera shot (request 1018) goes on to cropping.
                ProfileActivity activity = (ProfileActivity) target;
                // The image handler gets the activity's photoUri, with arg as the request code.
                ProfileActivity.processPickedImage(activity, activity.photoUri, arg);
                return;
            }
        }
    }

    /** Runs one entry of the more tab's menu grid, chosen by its id, else by its action link. */
    public static void openMoreMenu(MoreFragment fragment, int position) {
        Activity activity = fragment.getActivity();
        // A row past the end of the menu list, or a detached fragment, does nothing.
        if (activity == null || fragment.menuItems == null || position >= fragment.menuItems.size()) return;
        MoreRemoteMenu menu = (MoreRemoteMenu) fragment.menuItems.get(position);
        // A null id becomes "", because a switch on a null String throws NullPointerException.
        String id = menu.id == null ? "" : menu.id;
        Intent intent = null;
        // -1 gives a plain launch; only the settings entry asks for a result, with 6001.
        int requestCode = -1;
        switch (id) {
            case MoreRemoteMenu.ID_SEARCH_ORG:
                intent = new Intent(activity, OrgChartActivity.class);
                break;
            case MoreRemoteMenu.ID_SEARCH_NAME:
                intent = new Intent(activity, ChoiceOtherCompanyActivity.class);
                intent.putExtra(activity.getString(R.string.key_user_name), menu.name);
                break;
            case MoreRemoteMenu.ID_SEARCH_ADDRESS:
                intent = new Intent(activity, AreaSearchActivity.class);
                break;
            case MoreRemoteMenu.ID_SEARCH_IDEOLOGY:
                intent = new Intent(activity, IdeologySearchActivity.class);
                break;
            case MoreRemoteMenu.ID_E_MANUAL:
            case MoreRemoteMenu.ID_CS_MANUAL:
            case MoreRemoteMenu.ID_MARKETING_MANUAL:
                // The three manual entries are handled by the fragment and launch nothing here.
                fragment.openTaskMenu(menu, menu.id);
                return;
            case MoreRemoteMenu.ID_QRCODE:
                intent = new Intent(activity, QRCodeActivity.class);
                intent.putExtra(activity.getString(R.string.board_item_title), menu.name);
                break;
            case MoreRemoteMenu.ID_CONFIG:
                intent = new Intent(activity, SettingsActivity.class);
                requestCode = 6001;
                break;
            default:
                String link = menu.action;
                // An entry with no id match and no action shows a toast.
                if (link == null) {
                    NhWithApp.showToast(activity.getString(R.string.preparing_service));
                } else if (link.endsWith(activity.getString(R.string.attach_file_pdf))
                        || link.endsWith(activity.getString(R.string.attach_file_pdf_upcase))) {
                    // The "@nv" marker is removed from the link, and its presence turns the second
                    // argument false: "doc.pdf" gives openPdf("doc.pdf", true).
                    fragment.openPdf(link.replace("@nv", ""), !link.contains("@nv"));
                } else if (link.startsWith("opens")) {
                    // "opens" links become https and "open" links become http, as in the box
                    // screen.
                    fragment.openExternal(link.replaceFirst("opens", "https"));
                } else if (link.startsWith("open")) {
                    fragment.openExternal(link.replaceFirst("open", "http"));
                } else {
                    // Any other link opens in the in-app web page, titled with the entry's name.
                    fragment.openWebPage(link, menu.name);
                }
                return;
        }
        // Every break above has set intent, so it is non-null here.
        start(activity, intent, requestCode);
    }

    /** The screen of a group's board type. */
    public static Class groupScreen(GroupItem group) {
        // A null board type becomes "" and opens the plain GroupActivity.
        String type = group.boardType == null ? "" : group.boardType;
        switch (type) {
            case GroupItem.BOARD_TYPE_WLOG:
                return GroupTweetActivity.class;
            case GroupItem.BOARD_TYPE_MARKET:
                return GroupMarketActivity.class;
            case GroupItem.BOARD_TYPE_WLOGEVENT:
                return PraiseActivity.class;
            case GroupItem.BOARD_TYPE_HOME:
            // Home and NACF boards share the groups list screen.
            case GroupItem.BOARD_TYPE_NACF:
                return GroupsActivity.class;
            default:
                return GroupActivity.class;
        }
    }

    /** Opens a group or article link from the home screen the way HomeFragment opens links. */
    public static void openLink(HomeFragment fragment, String link) {
        boolean header = !link.contains("@nv");
        String url = link.replace("@nv", "");
        // The PDF test runs on the link after the marker is removed.
        if (url.endsWith(fragment.getString(R.string.attach_file_pdf))
                || url.endsWith(fragment.getString(R.string.attach_file_pdf_upcase))) {
            fragment.openPdfFile(url, header);
        } else if (url.startsWith("opens")) {
            fragment.openExternalUrl(url.replaceFirst("opens", "https"));
        } else if (url.startsWith("open")) {
            fragment.openExternalUrl(url.replaceFirst("open", "http"));
        } else {
            fragment.openUrl(url, header);
        }
    }

    public static Intent postIntent(Activity activity, PostItem item) {
        Intent intent = new Intent(activity, PostViewActivity.class);
        // The post goes as JSON under key_item_post; the callers pick the request code.
        intent.putExtra(activity.getString(R.string.key_item_post), new Gson().toJson(item));
        return intent;
    }

    public static void openContact(Activity activity, ContactItem contact, int requestCode) {
        // Without an activity or a contact nothing opens and the thumbnail is kept.
        if (activity == null || contact == null) return;
        Intent intent = new Intent(activity, ContactDetailActivity.class);
        intent.putExtra(activity.getString(R.string.key_item_contact), new Gson().toJson(contact));
        start(activity, intent, requestCode);
        // The thumbnail is dropped only after it went into the intent.
        contact.thumbnail = null;
    }

    /** Starts the screen, for a result when requestCode is not negative. */
    public static void start(Activity activity, Intent intent, int requestCode) {
        // Both launch errors are printed and swallowed, so a failed launch leaves the current
        // screen as it was, with no message.
        try {
            // A negative code such as -1 gives a plain launch; 0 or more expects a result.
            if (requestCode < 0) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes row position of a message editor (list_message) and returns the removed item. The
     * typed text of the visible rows is saved first; the text rows around the removed one are
     * joined, and when no image or video is left the screen goes back to the single editor.
     */
    public static WriteItem removeWriteItem(Activity activity, ArrayList items, int position) {
        // A null list or an index outside it changes nothing and returns null.
        if (items == null || position < 0 || position >= items.size()) return null;
        HeightResizeListView listView = activity.findViewById(R.id.list_message);
        // getChildAt counts the rows on screen, so item i is paired with the i-th visible child;
        // rows with no child keep their stored text.
        for (int i = 0; i < items.size(); i++) {
            WriteItem item = (WriteItem) items.get(i);
            View row = listView.getChildAt(i);
            if (item.type == WriteItem.WRITE_TYPE_TEXT && row != null) {
                item.data = ((EditText) row.findViewById(R.id.ed_message)).getText().toString();
            }
        }
        WriteItem removed = (WriteItem) items.remove(position);
        // The removed image's bitmap is recycled so its pixel memory is released now.
        if (removed.bmp != null) {
            removed.bmp.recycle();
            removed.bmp = null;
        }
        // The neighbours are joined only when the removed row had rows on both sides: with [text
        // "a", image, text "b"], removing index 1 leaves [text "a\nb"].
        if (position > 0 && position < items.size()) {
            WriteItem before = (WriteItem) items.get(position - 1);
            WriteItem after = (WriteItem) items.get(position);
            if (before.type == WriteItem.WRITE_TYPE_TEXT && after.type == WriteItem.WRITE_TYPE_TEXT) {
                // A null text joins as empty, so "a" and null give "a\n".
                before.data = (before.data == null ? "" : before.data) + "\n" + (after.data == null ? "" : after.data);
                items.remove(position);
            }
        }
        // Any row that is not text counts as media.
        boolean hasMedia = false;
        for (Object o : items) {
            if (((WriteItem) o).type != WriteItem.WRITE_TYPE_TEXT) hasMedia = true;
        }
        if (!hasMedia) {
            StringBuilder text = new StringBuilder();
            // The non-empty texts are joined by newlines, so rows "a", "" and "b" give "a\nb".
            for (Object o : items) {
                String data = ((WriteItem) o).data;
                if (data != null && !data.isEmpty()) {
                    if (text.length() > 0) text.append("\n");
                    text.append(data);
                }
            }
            while (items.size() > 1) items.remove(1);
            if (items.isEmpty()) items.add(new WriteItem());
            ((WriteItem) items.get(0)).data = "";
            EditText editor = activity.findViewById(R.id.ed_message);
            editor.setText(text.toString());
            editor.setVisibility(View.VISIBLE);
            // The row list is hidden and only the single editor stays visible.
            activity.findViewById(R.id.v_list_message).setVisibility(View.GONE);
        }
        BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
        if (adapter != null) {
            // The adapter is told of both the change and the invalidation, so every row is
            // redrawn.
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
        }
        return removed;
    }
}

/*
 * Filters lists as the user types in a search box, with the screen chosen by kind. Kind 0 is
 * ShareActivity's group spinner, 1 is ContactFragment, 2 is ChoiceMyGroupActivity, 3 is
 * GroupMemberActivity, 4 is MessageListFragment, and any other value is ScheduleMembersActivity.
 * Only onTextChanged does work, casting target to that screen's type, so a mismatched target
 * throws ClassCastException. A non-empty query shows the reset icon, rebuilds a result list from
 * the screen's full list and installs a new adapter over it. An empty query restores the full
 * view.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import app.codec.CodecUtils;
import app.contact.ContactAdapter;
import app.contact.ContactFragment;
import app.groupmember.MemberListAdapter;
import app.message.MessageListAdapter;
import app.message.MessageListFragment;
import app.ui.StyledArrayAdapter;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ShareActivity;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.MessageItem;
import com.brisabex.with.member.ChoiceMyGroupActivity;
import com.brisabex.with.member.GroupMemberActivity;
import com.brisabex.with.schedule.ScheduleMembersActivity;

import java.util.ArrayList;

public final class SearchTextWatcher implements TextWatcher {
    public final int kind;
    public final Object target;

    public SearchTextWatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private final void ignoreEditableA(Editable editable) {
    }

    private final void ignoreEditableB(Editable editable) {
    }

    private final void ignoreEditableC(Editable editable) {
    }

    private final void ignoreEditableD(Editable editable) {
    }

    private final void ignoreEditableE(Editable editable) {
    }

    private final void ignoreEditableF(Editable editable) {
    }

    private final void ignoreChangeG(int start, int before, int count, CharSequence text) {
    }

    private final void ignoreChangeH(int start, int before, int count, CharSequence text) {
    }

    private final void ignoreChangeI(int start, int before, int count, CharSequence text) {
    }

    private final void ignoreChangeJ(int start, int before, int count, CharSequence text) {
    }

    private final void ignoreChangeK(int start, int before, int count, CharSequence text) {
    }

    private final void ignoreChangeL(int start, int before, int count, CharSequence text) {
    }

    /**
     * Does nothing for any kind; filtering happens only in onTextChanged.
     */
    public final void afterTextChanged(Editable editable) {
        switch (this.kind) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                return;
            case 4:
                return;
            case 5:
                return;
            default:
                return;
        }
    }

    /**
     * Also a no-op for every kind.
     */
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        switch (this.kind) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                return;
            case 4:
                return;
            case 5:
                return;
            default:
                return;
        }
    }

    /**
     * Matching works the same way throughout. Each candidate string is passed with the query to
     * CodecUtils.jamoDecode and kept when the returned string contains the query. The check is
     * case-sensitive on the raw query everywhere except kind 1 for user type E.
     */
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (this.kind) {
            case 0: {
                ShareActivity activity = (ShareActivity) this.target;
                String search = charSequence.toString();

                // The restore runs only when the reset icon is not already GONE, so an empty event
                // that arrives with the icon already hidden changes nothing.
                if (search.equals("")) {
                    int DEFAULT_INDEX = ShareActivity.DEFAULT_INDEX;
                    View v = activity.findViewById(R.id.iv_search_reset);
                    if (v.getVisibility() != View.GONE) {
                        v.setVisibility(View.GONE);

                        // The spinner is rebuilt over boardList, the unfiltered source, and the
                        // filtered groupNames list is emptied.
                        activity.groupNames.clear();

                        ArrayAdapter<String> groupNameAdapter = new StyledArrayAdapter(activity,
                                android.R.layout.simple_spinner_item, activity.boardList);

                        groupNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        Spinner spinner = (Spinner) activity.findViewById(R.id.sp_group);
                        spinner.setAdapter(groupNameAdapter);
                    }
                } else {
                    activity.findViewById(R.id.iv_search_reset).setVisibility(View.VISIBLE);

                    if (activity.groupNames == null) {
                        activity.groupNames = new ArrayList<>();
                    }

                    // The list is cleared and refilled on every keystroke, so each result reflects
                    // only the current query, never an earlier one.
                    activity.groupNames.clear();

                    for (String groupName : activity.boardList) {
                        String decoded = CodecUtils.jamoDecode(groupName, search);
                        if (decoded.contains(search)) {
                            activity.groupNames.add(groupName);
                        }
                    }
                    // The group_choice prompt is inserted at index 0 after filtering, so it is
                    // never filtered out and each match shifts down by one. Two matching boards
                    // give a three-entry spinner with the prompt first.
                    activity.groupNames.add(0, activity.getString(R.string.group_choice));

                    ArrayAdapter<String> groupNameAdapter = new StyledArrayAdapter(activity,
                            android.R.layout.simple_spinner_item, activity.groupNames);

                    groupNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    Spinner spinner = (Spinner) activity.findViewById(R.id.sp_group);
                    spinner.setAdapter(groupNameAdapter);
                }
                return;
            }
            case 1: {
                ContactFragment contactFragment = (ContactFragment) this.target;
                // Kind 1 returns before touching any view when the fragment is detached or not
                // added.
                if (contactFragment.isDetached() || !contactFragment.isAdded()) {
                    return;
                }
                String search2 = charSequence.toString();
                String keyword;

                if (search2.equals("")) {
                    View fragmentView = contactFragment.getView();
                    if (fragmentView != null) {
                        View iv_search_reset = fragmentView.findViewById(R.id.iv_search_reset);
                        if (iv_search_reset.getVisibility() != View.GONE) {

                            iv_search_reset.setVisibility(View.GONE);
                            // spareList is emptied and showContacts redraws the fragment's own
                            // full list.
                            contactFragment.spareList.clear();

                            contactFragment.showContacts();
                        }
                    }
                } else {
                    View fragmentView = contactFragment.getView();
                    if (fragmentView != null) {
                        View iv_search_reset = fragmentView.findViewById(R.id.iv_search_reset);
                        iv_search_reset.setVisibility(View.VISIBLE);

                        if (contactFragment.spareList == null) {
                            contactFragment.spareList = new ArrayList<>();
                        }

                        contactFragment.spareList.clear();

                        // When contacts is null, spareList stays empty and no adapter is
                        // installed, so the screen keeps the list it showed before.
                        if (contactFragment.contacts != null) {
                            if (NhWithApp.userType.equals("E")) {
                                // Matches name, job title and role, ignoring case and spaces
                                for (ContactItem contact : (ArrayList<ContactItem>) contactFragment.contacts) {
                                    String decoded = CodecUtils.jamoDecode(contact.name + " "
                                            + contact.jobTitle + " " + contact.privateRole, search2);
                                    // For example, the query "ab c" becomes the keyword "ABC". The
                                    // decoded text gets the same upper-casing and space removal
                                    // before the contains check.
                                    keyword = search2.toUpperCase().replace(" ", "");
                                    if (decoded.toUpperCase().replace(" ", "").contains(keyword)) {
                                        contactFragment.spareList.add(contact);
                                    }
                                }
                            } else {
                                // Other user types match on the name alone, with no case folding.
                                for (ContactItem contact : (ArrayList<ContactItem>) contactFragment.contacts) {
                                    String decoded = CodecUtils.jamoDecode(contact.name, search2);
                                    if (decoded.contains(search2)) {
                                        contactFragment.spareList.add(contact);
                                    }
                                }
                            }

                            // The adapter is installed only when both the host activity and the
                            // view exist. Otherwise spareList holds the matches but nothing new is
                            // shown.
                            FragmentActivity hostActivity = contactFragment.getActivity();
                            if (hostActivity != null) {
                                View fragmentView2 = contactFragment.getView();
                                if (fragmentView2 != null) {
                                    ListView list_contact = (ListView) fragmentView2.findViewById(R.id.list_contact);
                                    ContactAdapter adapter = new ContactAdapter(hostActivity, contactFragment.spareList);
                                    list_contact.setAdapter(adapter);

                                    adapter.notifyDataSetChanged();
                                    adapter.notifyDataSetInvalidated();
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 2: {
                // bufferList holds the unfiltered contacts while a search is active and is null
                // otherwise. Filtering always reads bufferList, so deleting characters can bring
                // back items the previous result had dropped.
                ChoiceMyGroupActivity gactivity = (ChoiceMyGroupActivity) this.target;
                Object contactItem3;

                String buffer = charSequence.toString();
                if (buffer.equals("")) {
                    if (gactivity.searchResetView.getVisibility() != View.GONE) {
                        gactivity.searchResetView.setVisibility(View.GONE);
                        // Restoring prefers bufferList and then sets it to null, so the next
                        // search captures the adapter's list afresh. If no search had started, the
                        // original contacts are shown.
                        if (gactivity.bufferList == null) {
                            gactivity.showContacts(gactivity.contacts);
                        } else {
                            gactivity.showContacts(gactivity.bufferList);
                            gactivity.bufferList = null;
                        }

                    }
                } else {
                    gactivity.searchResetView.setVisibility(View.VISIBLE);
                    // Keep the unfiltered list on the first search, drop the previous results afterwards
                    if (gactivity.bufferList == null) {
                        gactivity.bufferList = gactivity.contactAdapter.items;
                    } else if (gactivity.contactAdapter.items != null && !gactivity.contactAdapter.items.isEmpty()) {
                        gactivity.contactAdapter.items.clear();
                    }

                    ArrayList currentList = new ArrayList();
                    // User type E matches on name plus job title; other types match on name only.
                    // Results go into a fresh list handed to showContacts.
                    if (NhWithApp.userType.equals("E")) {
                        for (Object entry : gactivity.bufferList) {
                            contactItem3 = entry;
                            String decoded = CodecUtils.jamoDecode(((ContactItem) contactItem3).name + " "
                                    + ((ContactItem) contactItem3).jobTitle, buffer);
                            if (decoded.contains(buffer)) {
                                currentList.add(contactItem3);
                            }
                        }
                    } else {
                        for (Object entry : gactivity.bufferList) {
                            contactItem3 = entry;
                            String decoded = CodecUtils.jamoDecode(((ContactItem) contactItem3).name, buffer);
                            if (decoded.contains(buffer)) {
                                currentList.add(contactItem3);
                            }
                        }
                    }
                    gactivity.showContacts(currentList);
                }
                return;
            }
            case 3: {
                // Kind 3 fills extraMemberList from memberList. The subscriber flag decides both
                // how the full view is restored and which adapter shows the matches.
                GroupMemberActivity gactivity2 = (GroupMemberActivity) this.target;
                Object contactItem4;

                String buffer2 = charSequence.toString();
                if (buffer2.equals("")) {
                    int DEFAULT_INT = GroupMemberActivity.DEFAULT_INT;
                    View v = gactivity2.findViewById(R.id.iv_search_reset);
                    if (v.getVisibility() != View.GONE) {
                        v.setVisibility(View.GONE);

                        gactivity2.extraMemberList.clear();

                        // Restoring calls updatePinnedMemberView for subscribers and
                        // updateMemberView otherwise, mirroring the adapter choice in the search
                        // branch.
                        if (gactivity2.subscriber) {
                            gactivity2.updatePinnedMemberView();
                        } else {
                            gactivity2.updateMemberView();
                        }
                    }
                } else {
                    gactivity2.findViewById(R.id.iv_search_reset).setVisibility(View.VISIBLE);

                    if (gactivity2.extraMemberList == null) {
                        gactivity2.extraMemberList = new ArrayList<>();
                    }

                    gactivity2.extraMemberList.clear();

                    if (NhWithApp.userType.equals("E")) {
                        for (Object entry : gactivity2.memberList) {
                            contactItem4 = entry;
                            String decoded = CodecUtils.jamoDecode(((ContactItem) contactItem4).name + " "
                                    + ((ContactItem) contactItem4).jobTitle, buffer2);
                            if (decoded.contains(buffer2)) {
                                gactivity2.extraMemberList.add((ContactItem) contactItem4);
                            }
                        }
                    } else {
                        for (Object entry : gactivity2.memberList) {
                            contactItem4 = entry;
                            String decoded = CodecUtils.jamoDecode(((ContactItem) contactItem4).name, buffer2);
                            if (decoded.contains(buffer2)) {
                                gactivity2.extraMemberList.add((ContactItem) contactItem4);
                            }
                        }
                    }

                    ListView lv = (ListView) gactivity2.findViewById(R.id.list_member);
                    // Subscribers get a MemberListAdapter, with the activity set as the list's
                    // touch listener. Others get a ContactAdapter that also replaces
                    // memberAdapter, so later uses of memberAdapter see the filtered list.
                    if (gactivity2.subscriber) {
                        MemberListAdapter adapter = new MemberListAdapter(gactivity2, gactivity2.extraMemberList, 0);
                        lv.setAdapter(adapter);
                        lv.setOnTouchListener(gactivity2);

                        adapter.notifyDataSetChanged();
                        adapter.notifyDataSetInvalidated();
                    } else {
                        ContactAdapter adapter = new ContactAdapter(gactivity2, gactivity2.extraMemberList);
                        lv.setAdapter(gactivity2.memberAdapter = adapter);

                        gactivity2.memberAdapter.notifyDataSetChanged();
                        gactivity2.memberAdapter.notifyDataSetInvalidated();
                    }
                }
                return;
            }
            case 4: {
                MessageListFragment mlfActivity = (MessageListFragment) this.target;
                String search = charSequence.toString();

                // An empty query goes to resetSearch on every empty event, without the reset-icon
                // check that the other kinds use.
                if (search.equals("")) {
                    mlfActivity.resetSearch();
                } else {
                    View fragmentView = mlfActivity.getView();
                    if (fragmentView != null) {
                        fragmentView.findViewById(R.id.iv_search_reset).setVisibility(View.VISIBLE);
                    }

                    if (mlfActivity.searchResults == null) {
                        mlfActivity.searchResults = new ArrayList<>();
                    }
                    mlfActivity.searchResults.clear();

                    // If receiveList is null, searchResults stays empty and the displayed list is
                    // not replaced, although the reset icon is already showing.
                    if (mlfActivity.receiveList != null) {
                        // Tab 0 matches on sender and title, and any other tab on receiver and
                        // title; both read receiveList.
                        if (mlfActivity.tabIndex == 0) {
                            for (MessageItem message : (ArrayList<MessageItem>) mlfActivity.receiveList) {
                                String decoded = CodecUtils.jamoDecode(message.sender + " " + message.title, search);
                                if (decoded.contains(search)) {
                                    mlfActivity.searchResults.add(message);
                                }
                            }
                        } else {
                            for (MessageItem message : (ArrayList<MessageItem>) mlfActivity.receiveList) {
                                String decoded = CodecUtils.jamoDecode(message.receiver + " " + message.title, search);
                                if (decoded.contains(search)) {
                                    mlfActivity.searchResults.add(message);
                                }
                            }
                        }

                        View fragmentView2 = mlfActivity.getView();
                        FragmentActivity hostActivity = mlfActivity.getActivity();
                        if (hostActivity != null && fragmentView2 != null) {
                            View delLayout = fragmentView2.findViewById(R.id.layout_message_del);

                            MessageListAdapter adapter = new MessageListAdapter(hostActivity, mlfActivity.searchResults);

                            // The new adapter keeps edit mode: while editMode is on, results are
                            // removable and the delete bar stays visible. This matches what
                            // MenuActionRunnable sets when it toggles edit mode.
                            if (mlfActivity.editMode) {
                                adapter.removable = true;
                                delLayout.setVisibility(View.VISIBLE);
                            } else {
                                delLayout.setVisibility(View.GONE);
                            }

                            ListView lv = (ListView) fragmentView2.findViewById(R.id.list_message);
                            lv.setAdapter(adapter);

                            adapter.notifyDataSetChanged();
                            adapter.notifyDataSetInvalidated();
                        }
                    }
                }
                return;
            }
            default: {
                // Any other kind treats target as ScheduleMembersActivity and filters memberList
                // into filteredMembers.
                ScheduleMembersActivity smact = (ScheduleMembersActivity) this.target;
                String search = charSequence.toString();
                Object contactItem;

                if (search.equals("")) {
                    View v = smact.findViewById(R.id.iv_search_reset);
                    if (v.getVisibility() != View.GONE) {
                        v.setVisibility(View.GONE);

                        // Restoring empties filteredMembers and lets bindMemberList rebuild the
                        // full list.
                        smact.filteredMembers.clear();
                        smact.bindMemberList();
                    }
                } else {
                    smact.findViewById(R.id.iv_search_reset).setVisibility(View.VISIBLE);

                    if (smact.filteredMembers == null) {
                        smact.filteredMembers = new ArrayList<>();
                    }
                    smact.filteredMembers.clear();

                    if (NhWithApp.userType.equals("E")) {
                        for (Object entry : smact.memberList) {
                            contactItem = entry;
                            String decoded = CodecUtils.jamoDecode(((ContactItem) contactItem).name + " "
                                    + ((ContactItem) contactItem).jobTitle, search);
                            if (decoded.contains(search)) {
                                smact.filteredMembers.add(contactItem);
                            }
                        }
                    } else {
                        for (Object entry : smact.memberList) {
                            contactItem = entry;
                            if (CodecUtils.jamoDecode(((ContactItem) contactItem).name, search).contains(search)) {
                                smact.filteredMembers.add(contactItem);
                            }
                        }
                    }
                    // A new ContactAdapter over filteredMembers replaces memberAdapter on each
                    // non-empty keystroke, so memberAdapter refers to the filtered list while a
                    // query is present.
                    smact.memberAdapter = new ContactAdapter(smact, smact.filteredMembers);
                    ((ListView) smact.findViewById(R.id.list_member)).setAdapter(smact.memberAdapter);

                    smact.memberAdapter.notifyDataSetChanged();
                    smact.memberAdapter.notifyDataSetInvalidated();
                }
                return;
            }
        }
    }
}

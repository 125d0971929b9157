/*
 * Shows contacts read from the local database and lets the user narrow them by a chosen membership
 * group and by five cascading spinners over the level1 to level5 columns. The chosen group sets
 * useGroupQuery. From then on the spinner loaders and queryContacts either join tb_contact with
 * tb_member on that group's id or read tb_contact alone. loadTopLevels rebuilds the spinners in a
 * fixed chain through loadDepartments, loadTeams, loadLevel4 and loadLevel5, and each step reads
 * the selections above it before filling the next spinner. Many steps run later through
 * ContactUiRunnable, ContactSyncTask and GroupListResponseCallback objects that are handed this
 * fragment. Tasks are cancelled in onDestroyView, and the held lists are emptied in onDetach.
 */
package app.contact;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.emoji2.text.DeferredTapTask;
import androidx.fragment.app.FragmentActivity;

import app.adapter2.ArticleListAdapter;
import app.callbacks.EditorActionHandler;
import app.callbacks.SearchTextWatcher;
import app.db.WithDatabase;
import network.JsonRequest;
import util.JsonMapperProvider;
import app.ui.BaseFragment;
import util.UrlBuilder;

import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupIdentity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One instance handles taps on both list views, selections on all five spinners, touches and
 * button clicks, telling the sources apart by view id. Its fields are public and are read and
 * written by the static helpers below and by the runnables and tasks that receive the fragment.
 */
public class ContactFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, View.OnTouchListener {
    /**
     * List shown by showContacts. Each reload first empties the old list object and only then
     * replaces the reference, so anything still holding the old list sees no entries.
     */
    public ArrayList contacts;
    public ArrayList spareList;
    /**
     * Entries for the five level spinners. After each loader runs, index 0 holds
     * WithDatabase.allLabel, which means no filter on that level.
     */
    public ArrayList level1List = null;
    public ArrayList level2List = null;
    public ArrayList level3List = null;
    public ArrayList level4List = null;
    public ArrayList level5List = null;
    /**
     * Groups shown in list_group, with a synthetic all-contacts entry of id "0" at index 0.
     * onItemClick uses a tapped row's position directly as an index into this list.
     */
    public ArrayList groups = null;
    /**
     * Last position seen for each spinner. onItemSelected posts a reload only when a new position
     * differs from the stored one, so the initial -1 makes the first callback post unless a loader
     * has already stored a position.
     */
    public int groupPosition = -1;
    public int departPosition = -1;
    public int teamPosition = -1;
    public int level4Position = -1;
    public int level5Position = -1;
    /**
     * Restarted by onRequestFailed and cancelled in onDestroyView, so at most one task is
     * referenced through this field at a time.
     */
    public ContactSyncTask contactTask = null;
    /**
     * Reset to false by closeGroupList and by selectGroup when it is passed null.
     */
    public boolean groupChanging = false;
    /**
     * When non-null, receives the title text "name count". onDetach sets it to null.
     */
    public NhWithActivity hostActivity = null;
    /**
     * Group whose contacts are shown. A groupId of "0" stands for every contact, and loadContacts
     * and selectGroup clear useGroupQuery for it.
     */
    public GroupIdentity selectedGroup = null;
    /**
     * When true, the spinner loaders and queryContacts join tb_member on selectedGroup.groupId, so
     * selectedGroup must be non-null while this is set.
     */
    public boolean useGroupQuery = false;
    /**
     * Both tasks are cancelled and cleared in onDestroyView.
     */
    public ContactSyncTask groupTask = null;
    public ContactSyncTask resetTask = null;
    /**
     * Used only to hide progress when this fragment is not attached or is stopped.
     */
    public NhWithActivity fallbackActivity = null;
    /**
     * When true, requestContacts sends 0 for all three change stamps instead of the stored ones.
     */
    public boolean forceFullSync = false;

    /**
     * Cancels any running contactTask with interruption, drops it, then starts a new
     * ContactSyncTask with code 2 and keeps it in contactTask so onDestroyView can cancel it.
     */
    public static void onRequestFailed(ContactFragment fragment) {
        AsyncTask task = fragment.contactTask;
        if (task != null) {
            task.cancel(true);
            fragment.contactTask = null;
        }
        (fragment.contactTask = new ContactSyncTask(fragment, 2)).execute(new Void[0]);
    }

    /**
     * Fills groups from the database, puts the all-contacts entry first, and picks the saved group
     * id, or "0" when nothing is saved. If the fragment is not attached, it only hides the
     * fallback progress.
     */
    public static void loadGroups(ContactFragment fragment) {
        // isDetached alone is not enough, because getString and getActivity need an attached
        // fragment, so both checks guard the database and resource calls.
        if (fragment.isAdded() && !fragment.isDetached()) {
            fragment.groups = WithDatabase.getInstance(fragment.getActivity()).getGroups();
            // Entry that stands for all contacts
            GroupIdentity identity = new GroupIdentity();
            identity.groupName = fragment.getString(R.string.contact_all);
            // Default id "0" matches the synthetic entry, so with no saved setting the all entry
            // is selected by the loop below.
            String groupId = "0";
            identity.groupId = "0";
            // Inserted at index 0 so that row 0 of list_group is the all entry and row positions
            // line up with this list in onItemClick.
            fragment.groups.add(0, identity);
            String savedGroupId = NhWithApp.instance.getStringSetting("groupId");
            // An empty saved value keeps the default "0".
            if (!savedGroupId.isEmpty()) {
                groupId = savedGroupId;
            }
            ArrayList groups = fragment.groups;
            int size = groups.size();
            fragment.selectedGroup = null;
            // Linear scan in which the first matching id wins. For example, saved "12" with groups
            // [all "0", A "5", B "12"] selects B. If an id appears twice, the earlier entry is
            // used.
            for (int i = 0; i < size; i++) {
                GroupIdentity group = (GroupIdentity) groups.get(i);
                if (group.groupId.equals(groupId)) {
                    fragment.selectedGroup = group;
                    break;
                }
            }
            // Covers a saved id whose group was deleted; the contacts loaded for it are loaded again
            // for the all entry.
            if (fragment.selectedGroup == null) {
                // Falls back to the all entry. loadContacts then sees groupId "0", reads every
                // contact and sets useGroupQuery to false.
                fragment.selectedGroup = identity;
                loadContacts(fragment);
            }
            return;
        }
        // Reached when the fragment is not attached or is detached. The groups field is left as it
        // was.
        NhWithActivity activity = fragment.fallbackActivity;
        if (activity != null) {
            activity.hideProgress();
        }
    }

    /**
     * Replaces contacts for the current selectedGroup and sets useGroupQuery to match. If there is
     * no activity, contacts stays null after the old list is emptied.
     */
    public static void loadContacts(ContactFragment fragment) {
        ArrayList contacts = fragment.contacts;
        if (contacts != null) {
            // The old list is emptied, not just dropped, before the new one is read.
            contacts.clear();
            fragment.contacts = null;
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        GroupIdentity identity = fragment.selectedGroup;
        // A null selectedGroup and groupId "0" both take the all-contacts path below, which turns
        // useGroupQuery off for the spinner loaders.
        if (identity != null && !identity.groupId.equals("0")) {
            WithDatabase database = WithDatabase.getInstance(activity);
            String groupId = fragment.selectedGroup.groupId;
            // The shared NhWithApp.contactSortType decides the order the database returns.
            // onCreateView sets it before any posted work runs.
            fragment.contacts = database.getGroupContacts(NhWithApp.contactSortType, groupId);
            // Returns early so the all-contacts assignment below is skipped for a real group.
            fragment.useGroupQuery = true;
            return;
        }
        fragment.contacts = WithDatabase.getInstance(activity).getContacts(NhWithApp.contactSortType);
        fragment.useGroupQuery = false;
    }

    /**
     * Resets the search box, writes the title, then rebuilds the spinner chain and the list. It
     * does nothing without a view.
     */
    public static void updateContactList(ContactFragment fragment) {
        View view = fragment.getView();
        if (view == null) {
            return;
        }
        EditText searchText = (EditText) view.findViewById(R.id.edit_search);
        String empty = "";
        // Setting text on the EditText notifies the SearchTextWatcher attached in onCreateView.
        searchText.setText("");
        view.findViewById(R.id.iv_search_reset).setVisibility(View.GONE);
        // The title is written only when there is a host activity and a loaded list, because the
        // count comes from contacts.size().
        if (fragment.hostActivity != null && fragment.contacts != null) {
            // Title shows the group name and the contact count
            String title;
            if (fragment.selectedGroup == null) {
                // With no group, the title is the contact_all string followed by the count.
                title = String.format(Locale.getDefault(), "%s %d", fragment.getString(R.string.contact_all),
                        Integer.valueOf(fragment.contacts.size()));
            } else {
                Locale locale = Locale.getDefault();
                String groupName = fragment.selectedGroup.groupName;
                // A group named "Sales" with 12 contacts gives "Sales 12". A null name becomes "",
                // giving " 12".
                title = String.format(locale, "%s %d", groupName != null ? groupName : empty,
                        Integer.valueOf(fragment.contacts.size()));
            }
            fragment.hostActivity.setTitleText(title);
        }
        // The spinners are rebuilt before the list is shown. loadTopLevels returns at once unless
        // userType is "E".
        fragment.loadTopLevels();
        fragment.showContacts();
    }

    public static void updateGroupList(ContactFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            View view = fragment.getView();
            if (view != null) {
                // A fresh ArticleListAdapter with mode 1 wraps the current groups list each call.
                // It is bound only when both the activity and the view exist.
                BaseAdapter adapter = new ArticleListAdapter(activity, fragment.groups, 1);
                ((ListView) view.findViewById(R.id.list_group)).setAdapter(adapter);
                // Both notifications are sent right after binding, so the list view redraws from
                // the new adapter.
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Empties the search box only when its trimmed text is non-empty. A box that is already empty
     * gets no setText, so the text watcher is not triggered. Whitespace-only text is left as it
     * is.
     */
    public final void clearSearch() {
        View view = getView();
        if (view != null) {
            EditText text = (EditText) view.findViewById(R.id.edit_search);
            if (!text.getText().toString().trim().isEmpty()) {
                text.setText("");
            }
        }
    }

    /**
     * Same effect as clearSearch.
     */
    public final void clearSearchText() {
        clearSearch();
    }

    /**
     * Rebuilds contacts from the current values of the five spinners and then shows them. It picks
     * one of four SQL builders depending on useGroupQuery and on whether level4 and level5 are
     * both allLabel. Each value other than allLabel adds an equality test on its level column.
     */
    public final void queryContacts() {
        View view = getView();
        if (view == null) {
            return;
        }
        // A spinner with nothing selected counts as allLabel, which puts no condition on that
        // level.
        Object selectedGroupItem = ((Spinner) view.findViewById(R.id.sp_group)).getSelectedItem();
        String group;
        if (selectedGroupItem == null) {
            group = WithDatabase.allLabel;
        } else {
            group = selectedGroupItem.toString();
        }
        Object selectedDepartItem = ((Spinner) view.findViewById(R.id.sp_depart)).getSelectedItem();
        String depart;
        if (selectedDepartItem == null) {
            depart = WithDatabase.allLabel;
        } else {
            depart = selectedDepartItem.toString();
        }
        Object selectedTeamItem = ((Spinner) view.findViewById(R.id.sp_team)).getSelectedItem();
        String team;
        if (selectedTeamItem == null) {
            team = WithDatabase.allLabel;
        } else {
            team = selectedTeamItem.toString();
        }
        Object selectedLevel4Item = ((Spinner) view.findViewById(R.id.sp_level_4)).getSelectedItem();
        String level4;
        if (selectedLevel4Item == null) {
            level4 = WithDatabase.allLabel;
        } else {
            level4 = selectedLevel4Item.toString();
        }
        Object selectedLevel5Item = ((Spinner) view.findViewById(R.id.sp_level_5)).getSelectedItem();
        String level5;
        if (selectedLevel5Item == null) {
            level5 = WithDatabase.allLabel;
        } else {
            level5 = selectedLevel5Item.toString();
        }
        // Escape quotes for the SQL literals below
        group = group.replace("'", "''");
        // After escaping, each value is compared to allLabel. The branches below therefore work on
        // the escaped text.
        depart = depart.replace("'", "''");
        team = team.replace("'", "''");
        level4 = level4.replace("'", "''");
        level5 = level5.replace("'", "''");
        // The old list is emptied before the query. If there is no activity, contacts ends up null
        // and nothing is shown.
        ArrayList contacts = this.contacts;
        if (contacts != null) {
            contacts.clear();
            this.contacts = null;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Group mode: every query below joins tb_contact to tb_member on userId and keeps only
        // rows whose member groupId is the selected group.
        if (useGroupQuery) {
            // With a null selectedGroup, nothing is assigned here, so contacts stays null when
            // showContacts runs.
            if (selectedGroup != null) {
                // When both lower levels are allLabel, only level1 to level3 can add conditions,
                // so this shorter tree of eight cases is used.
                if (WithDatabase.allLabel.equals(level4) && WithDatabase.allLabel.equals(level5)) {
                    WithDatabase database = WithDatabase.getInstance(activity);
                    // The group id is escaped the same way as the spinner values, because it is
                    // also placed inside a quoted SQL literal.
                    String groupId = selectedGroup.groupId.replace("'", "''");
                    int sortType = NhWithApp.contactSortType;
                    // Stays empty if the query throws or returns no rows, so contacts becomes an
                    // empty list rather than null.
                    ArrayList list = new ArrayList<>();
                    SQLiteDatabase readableDatabase = database.getReadableDatabase();
                    String query;
                    // Each branch keeps the conditions for the levels that are not allLabel, in
                    // level order, and ends with "AND " so the join condition can follow. With all
                    // three set to allLabel, only "WHERE " remains.
                    if (group.equals(WithDatabase.allLabel)) {
                        if (depart.equals(WithDatabase.allLabel)) {
                            if (team.equals(WithDatabase.allLabel)) {
                                query = "SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE ";
                            } else {
                                // With only a team set, for example team "Ops", the prefix is
                                // "...WHERE c.level3 = 'Ops' AND ".
                                query = JsonMapperProvider.concat3("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level3 = '",
                                        team, "' AND ");
                            }
                        } else if (team.equals(WithDatabase.allLabel)) {
                            query = JsonMapperProvider.concat3("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level2 = '",
                                    depart, "' AND ");
                        } else {
                            query = JsonMapperProvider.concat5("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level2 = '",
                                    depart, "' AND c.level3 = '", team, "' AND ");
                        }
                    } else if (depart.equals(WithDatabase.allLabel)) {
                        if (team.equals(WithDatabase.allLabel)) {
                            query = JsonMapperProvider.concat3("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level1 = '",
                                    group, "' AND ");
                        } else {
                            query = JsonMapperProvider.concat5("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level1 = '",
                                    group, "' AND c.level3 = '", team, "' AND ");
                        }
                    } else if (team.equals(WithDatabase.allLabel)) {
                        query = JsonMapperProvider.concat5("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level1 = '",
                                group, "' AND c.level2 = '", depart, "' AND ");
                    } else {
                        // All three levels are set, so the prefix tests c.level1, c.level2 and
                        // c.level3 together before the trailing "AND ".
                        query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level1 = '",
                                group, "' AND c.level2 = '", depart, "' AND c.level3 = '"), team, "' AND ");
                    }
                    // Sort type 0 orders by displayOrder and then name, and any other value orders
                    // by name and then displayOrder. For example, depart "Sales", group id "7" and
                    // type 0 give "...WHERE c.level2 = 'Sales' AND  c.userId = m.userId AND
                    // m.groupId = '7' ORDER BY c.displayOrder, c.name ASC".
                    String sql = sortType == 0
                            ? query + " c.userId = m.userId AND m.groupId = '" + groupId
                            + "' ORDER BY c.displayOrder, c.name ASC"
                            : query + " c.userId = m.userId AND m.groupId = '" + groupId
                            + "' ORDER BY c.name, c.displayOrder ASC";
                    // The labeled block lets the catch skip the cursor handling while still
                    // falling through to the assignment of the list.
                    runQuery: {
                        Cursor cursor;
                        try {
                            // The SQL carries its values inline, so no selection arguments are
                            // passed.
                            cursor = readableDatabase.rawQuery(sql, null);
                        } catch (SQLiteException e) {
                            e.printStackTrace();
                            break runQuery;
                        }
                        // moveToFirst is false for an empty result. readContacts is only called
                        // with the cursor on its first row.
                        if (cursor.moveToFirst()) {
                            WithDatabase.readContacts(cursor, list);
                        }
                        // The cursor exists here only when rawQuery returned, so it is closed on
                        // every path that opened one.
                        cursor.close();
                    }
                    this.contacts = list;
                } else {
                    // Five-level tree, reached when level4 or level5 has a real value. The join
                    // and ORDER BY tail match the shorter tree above.
                    WithDatabase database = WithDatabase.getInstance(activity);
                    String groupId = selectedGroup.groupId.replace("'", "''");
                    int sortType = NhWithApp.contactSortType;
                    ArrayList list = new ArrayList<>();
                    SQLiteDatabase readableDatabase = database.getReadableDatabase();
                    String query;
                    // The nesting tests group, depart, team, level4 and level5 in that order, and
                    // each leaf lists its conditions in the same order.
                    if (group.equals(WithDatabase.allLabel)) {
                        if (depart.equals(WithDatabase.allLabel)) {
                            if (team.equals(WithDatabase.allLabel)) {
                                if (level4.equals(WithDatabase.allLabel)) {
                                    if (level5.equals(WithDatabase.allLabel)) {
                                        query = "SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE ";
                                    } else {
                                        query = JsonMapperProvider.concat3("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level5 = '",
                                                level5, "' AND ");
                                    }
                                } else if (level5.equals(WithDatabase.allLabel)) {
                                    // With only level4 set, for example "Ops", the prefix is
                                    // "...WHERE c.level4 = 'Ops' AND ".
                                    query = JsonMapperProvider.concat3("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level4 = '",
                                            level4, "' AND ");
                                } else {
                                    query = JsonMapperProvider.concat5("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level4 = '",
                                            level4, "' AND c.level5 = '", level5, "' AND ");
                                }
                            } else if (level4.equals(WithDatabase.allLabel)) {
                                if (level5.equals(WithDatabase.allLabel)) {
                                    query = JsonMapperProvider.concat3("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level3 = '",
                                            team, "' AND ");
                                } else {
                                    query = JsonMapperProvider.concat5("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level3 = '",
                                            team, "' AND c.level5 = '", level5, "' AND ");
                                }
                            } else if (level5.equals(WithDatabase.allLabel)) {
                                query = JsonMapperProvider.concat5("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level3 = '",
                                        team, "' AND c.level4 = '", level4, "' AND ");
                            } else {
                                query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level3 = '",
                                        team, "' AND c.level4 = '", level4, "' AND c.level5 = '"), level5, "' AND ");
                            }
                        } else if (team.equals(WithDatabase.allLabel)) {
                            if (level4.equals(WithDatabase.allLabel)) {
                                if (level5.equals(WithDatabase.allLabel)) {
                                    query = JsonMapperProvider.concat3("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level2 = '",
                                            depart, "' AND ");
                                } else {
                                    query = JsonMapperProvider.concat5("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level2 = '",
                                            depart, "' AND c.level5 = '", level5, "' AND ");
                                }
                            } else if (level5.equals(WithDatabase.allLabel)) {
                                query = JsonMapperProvider.concat5("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level2 = '",
                                        depart, "' AND c.level4 = '", level4, "' AND ");
                            } else {
                                query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level2 = '",
                                        depart, "' AND c.level4 = '", level4, "' AND c.level5 = '"), level5, "' AND ");
                            }
                        } else if (level4.equals(WithDatabase.allLabel)) {
                            if (level5.equals(WithDatabase.allLabel)) {
                                query = JsonMapperProvider.concat5("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level2 = '",
                                        depart, "' AND c.level3 = '", team, "' AND ");
                            } else {
                                query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level2 = '",
                                        depart, "' AND c.level3 = '", team, "' AND c.level5 = '"), level5, "' AND ");
                            }
                        } else if (level5.equals(WithDatabase.allLabel)) {
                            query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level2 = '",
                                    depart, "' AND c.level3 = '", team, "' AND c.level4 = '"), level4, "' AND ");
                        } else {
                            // depart, team, level4 and level5 are set and group is allLabel, so
                            // four conditions precede the trailing "AND ".
                            query = UrlBuilder.appendAllAndJoin(JsonMapperProvider.builder("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level2 = '",
                                    depart, "' AND c.level3 = '", team, "' AND c.level4 = '"), level4,
                                    "' AND c.level5 = '", level5, "' AND ");
                        }
                    } else if (depart.equals(WithDatabase.allLabel)) {
                        if (team.equals(WithDatabase.allLabel)) {
                            if (level4.equals(WithDatabase.allLabel)) {
                                if (level5.equals(WithDatabase.allLabel)) {
                                    query = JsonMapperProvider.concat3("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level1 = '",
                                            group, "' AND ");
                                } else {
                                    query = JsonMapperProvider.concat5("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level1 = '",
                                            group, "' AND c.level5 = '", level5, "' AND ");
                                }
                            } else if (level5.equals(WithDatabase.allLabel)) {
                                query = JsonMapperProvider.concat5("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level1 = '",
                                        group, "' AND c.level4 = '", level4, "' AND ");
                            } else {
                                query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level1 = '",
                                        group, "' AND c.level4 = '", level4, "' AND c.level5 = '"), level5, "' AND ");
                            }
                        } else if (level4.equals(WithDatabase.allLabel)) {
                            if (level5.equals(WithDatabase.allLabel)) {
                                query = JsonMapperProvider.concat5("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level1 = '",
                                        group, "' AND c.level3 = '", team, "' AND ");
                            } else {
                                query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level1 = '",
                                        group, "' AND c.level3 = '", team, "' AND c.level5 = '"), level5, "' AND ");
                            }
                        } else if (level5.equals(WithDatabase.allLabel)) {
                            query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level1 = '",
                                    group, "' AND c.level3 = '", team, "' AND c.level4 = '"), level4, "' AND ");
                        } else {
                            query = UrlBuilder.appendAllAndJoin(JsonMapperProvider.builder("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level1 = '",
                                    group, "' AND c.level3 = '", team, "' AND c.level4 = '"), level4,
                                    "' AND c.level5 = '", level5, "' AND ");
                        }
                    } else if (team.equals(WithDatabase.allLabel)) {
                        if (level4.equals(WithDatabase.allLabel)) {
                            if (level5.equals(WithDatabase.allLabel)) {
                                query = JsonMapperProvider.concat5("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level1 = '",
                                        group, "' AND c.level2 = '", depart, "' AND ");
                            } else {
                                query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level1 = '",
                                        group, "' AND c.level2 = '", depart, "' AND c.level5 = '"), level5, "' AND ");
                            }
                        } else if (level5.equals(WithDatabase.allLabel)) {
                            query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level1 = '",
                                    group, "' AND c.level2 = '", depart, "' AND c.level4 = '"), level4, "' AND ");
                        } else {
                            query = UrlBuilder.appendAllAndJoin(JsonMapperProvider.builder("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level1 = '",
                                    group, "' AND c.level2 = '", depart, "' AND c.level4 = '"), level4,
                                    "' AND c.level5 = '", level5, "' AND ");
                        }
                    } else if (level4.equals(WithDatabase.allLabel)) {
                        if (level5.equals(WithDatabase.allLabel)) {
                            query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level1 = '",
                                    group, "' AND c.level2 = '", depart, "' AND c.level3 = '"), team, "' AND ");
                        } else {
                            query = UrlBuilder.appendAllAndJoin(JsonMapperProvider.builder("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level1 = '",
                                    group, "' AND c.level2 = '", depart, "' AND c.level3 = '"), team,
                                    "' AND c.level5 = '", level5, "' AND ");
                        }
                    } else if (level5.equals(WithDatabase.allLabel)) {
                        query = UrlBuilder.appendAllAndJoin(JsonMapperProvider.builder("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level1 = '", group,
                                "' AND c.level2 = '", depart, "' AND c.level3 = '"), team, "' AND c.level4 = '", level4,
                                "' AND ");
                    } else {
                        // Every level has a value, so the prefix tests all five columns, level1
                        // through level5.
                        query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE c.level1 = '", group,
                                "' AND c.level2 = '", depart, "' AND c.level3 = '").append(team)
                                .append("' AND c.level4 = '").append(level4).append("' AND c.level5 = '"), level5,
                                "' AND ");
                    }
                    // Same tail as the three-level tree: the member join, the group id test and
                    // the sort order chosen by sortType.
                    String sql = sortType == 0
                            ? query + " c.userId = m.userId AND m.groupId = '" + groupId
                            + "' ORDER BY c.displayOrder, c.name ASC"
                            : query + " c.userId = m.userId AND m.groupId = '" + groupId
                            + "' ORDER BY c.name, c.displayOrder ASC";
                    // On a failed query the stack trace is printed and the empty list is kept.
                    runQuery: {
                        Cursor cursor;
                        try {
                            cursor = readableDatabase.rawQuery(sql, null);
                        } catch (SQLiteException e) {
                            e.printStackTrace();
                            break runQuery;
                        }
                        if (cursor.moveToFirst()) {
                            WithDatabase.readContacts(cursor, list);
                        }
                        cursor.close();
                    }
                    // Replaces contacts even when the query failed, so the list view shows no rows
                    // rather than stale ones.
                    this.contacts = list;
                }
            }
        } else if (WithDatabase.allLabel.equals(level4) && WithDatabase.allLabel.equals(level5)) {
            WithDatabase database = WithDatabase.getInstance(activity);
            int sortType = NhWithApp.contactSortType;
            ArrayList list = new ArrayList<>();
            // Unlike group mode, the fragments here end with a closing quote rather than "AND ",
            // because no join condition follows.
            SQLiteDatabase readableDatabase = database.getReadableDatabase();
            String query;
            if (group.equals(WithDatabase.allLabel)) {
                if (depart.equals(WithDatabase.allLabel)) {
                    if (team.equals(WithDatabase.allLabel)) {
                        // All three levels are allLabel, so every contact row is read before
                        // ordering.
                        query = "SELECT * FROM tb_contact";
                    } else {
                        query = JsonMapperProvider.concat3("SELECT * FROM tb_contact WHERE level3 = '", team, "'");
                    }
                } else if (team.equals(WithDatabase.allLabel)) {
                    query = JsonMapperProvider.concat3("SELECT * FROM tb_contact WHERE level2 = '", depart, "'");
                } else {
                    // For example, depart "Sales" and team "Ops" give "SELECT * FROM tb_contact
                    // WHERE level2 = 'Sales' AND level3 = 'Ops' ".
                    query = JsonMapperProvider.concat5("SELECT * FROM tb_contact WHERE level2 = '", depart, "' AND level3 = '", team, "' ");
                }
            } else if (depart.equals(WithDatabase.allLabel)) {
                if (team.equals(WithDatabase.allLabel)) {
                    query = JsonMapperProvider.concat3("SELECT * FROM tb_contact WHERE level1 = '", group, "' ");
                } else {
                    query = JsonMapperProvider.concat5("SELECT * FROM tb_contact WHERE level1 = '", group, "' AND level3 = '", team, "'");
                }
            } else if (team.equals(WithDatabase.allLabel)) {
                query = JsonMapperProvider.concat5("SELECT * FROM tb_contact WHERE level1 = '", group, "' AND level2 = '", depart, "'");
            } else {
                query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT * FROM tb_contact WHERE level1 = '", group, "' AND level2 = '", depart,
                        "' AND level3 = '"), team, "'");
            }
            // The ORDER BY is appended directly. For example, depart "Sales" with sort type 1
            // gives "SELECT * FROM tb_contact WHERE level2 = 'Sales' ORDER BY name, displayOrder
            // ASC".
            String sql = sortType == 0 ? query.concat(" ORDER BY displayOrder, name ASC")
                    : query.concat(" ORDER BY name, displayOrder ASC");
            // Query errors are printed and leave the list empty.
            runQuery: {
                Cursor cursor;
                try {
                    cursor = readableDatabase.rawQuery(sql, null);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    break runQuery;
                }
                if (cursor.moveToFirst()) {
                    WithDatabase.readContacts(cursor, list);
                }
                cursor.close();
            }
            // contacts is always non-null after this branch.
            this.contacts = list;
        } else {
            // Plain mode in which level4 or level5 has a value. The branches follow the same
            // group, depart, team, level4, level5 order as in group mode.
            WithDatabase database = WithDatabase.getInstance(activity);
            int sortType = NhWithApp.contactSortType;
            ArrayList list = new ArrayList<>();
            SQLiteDatabase readableDatabase = database.getReadableDatabase();
            String query;
            if (group.equals(WithDatabase.allLabel)) {
                if (depart.equals(WithDatabase.allLabel)) {
                    if (team.equals(WithDatabase.allLabel)) {
                        if (level4.equals(WithDatabase.allLabel)) {
                            if (level5.equals(WithDatabase.allLabel)) {
                                query = "SELECT * FROM tb_contact";
                            } else {
                                // With only level5 set, the query filters on that single column.
                                query = JsonMapperProvider.concat3("SELECT * FROM tb_contact WHERE level5 = '", level5, "'");
                            }
                        } else if (level5.equals(WithDatabase.allLabel)) {
                            query = JsonMapperProvider.concat3("SELECT * FROM tb_contact WHERE level4 = '", level4, "'");
                        } else {
                            query = JsonMapperProvider.concat5("SELECT * FROM tb_contact WHERE level4 = '", level4, "' AND level5 = '", level5,
                                    "'");
                        }
                    } else if (level4.equals(WithDatabase.allLabel)) {
                        if (level5.equals(WithDatabase.allLabel)) {
                            query = JsonMapperProvider.concat3("SELECT * FROM tb_contact WHERE level3 = '", team, "'");
                        } else {
                            query = JsonMapperProvider.concat5("SELECT * FROM tb_contact WHERE level3 = '", team, "' AND level5 = '", level5,
                                    "'");
                        }
                    } else if (level5.equals(WithDatabase.allLabel)) {
                        query = JsonMapperProvider.concat5("SELECT * FROM tb_contact WHERE level3 = '", team, "' AND level4 = '", level4, "'");
                    } else {
                        query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT * FROM tb_contact WHERE level3 = '", team, "' AND level4 = '", level4,
                                "' AND level5 = '"), level5, "'");
                    }
                } else if (team.equals(WithDatabase.allLabel)) {
                    if (level4.equals(WithDatabase.allLabel)) {
                        if (level5.equals(WithDatabase.allLabel)) {
                            query = JsonMapperProvider.concat3("SELECT * FROM tb_contact WHERE level2 = '", depart, "'");
                        } else {
                            query = JsonMapperProvider.concat5("SELECT * FROM tb_contact WHERE level2 = '", depart, "' AND level5 = '", level5,
                                    "'");
                        }
                    } else if (level5.equals(WithDatabase.allLabel)) {
                        query = JsonMapperProvider.concat5("SELECT * FROM tb_contact WHERE level2 = '", depart, "' AND level4 = '", level4, "'");
                    } else {
                        query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT * FROM tb_contact WHERE level2 = '", depart, "' AND level4 = '", level4,
                                "' AND level5 = '"), level5, "'");
                    }
                } else if (level4.equals(WithDatabase.allLabel)) {
                    if (level5.equals(WithDatabase.allLabel)) {
                        query = JsonMapperProvider.concat5("SELECT * FROM tb_contact WHERE level2 = '", depart, "' AND level3 = '", team, "'");
                    } else {
                        query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT * FROM tb_contact WHERE level2 = '", depart, "' AND level3 = '", team,
                                "' AND level5 = '"), level5, "'");
                    }
                } else if (level5.equals(WithDatabase.allLabel)) {
                    query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT * FROM tb_contact WHERE level2 = '", depart, "' AND level3 = '", team,
                            "' AND level4 = '"), level4, "'");
                } else {
                    // group is allLabel, so only the level2 to level5 conditions are joined with
                    // AND.
                    query = UrlBuilder.appendAllAndJoin(JsonMapperProvider.builder("SELECT * FROM tb_contact WHERE level2 = '", depart, "' AND level3 = '", team,
                            "' AND level4 = '"), level4, "' AND level5 = '", level5, "'");
                }
            } else if (depart.equals(WithDatabase.allLabel)) {
                if (team.equals(WithDatabase.allLabel)) {
                    if (level4.equals(WithDatabase.allLabel)) {
                        if (level5.equals(WithDatabase.allLabel)) {
                            query = JsonMapperProvider.concat3("SELECT * FROM tb_contact WHERE level1 = '", group, "' ");
                        } else {
                            query = JsonMapperProvider.concat5("SELECT * FROM tb_contact WHERE level1 = '", group, "' AND level5 = '", level5,
                                    "'");
                        }
                    } else if (level5.equals(WithDatabase.allLabel)) {
                        query = JsonMapperProvider.concat5("SELECT * FROM tb_contact WHERE level1 = '", group, "' AND level4 = '", level4, "'");
                    } else {
                        query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT * FROM tb_contact WHERE level1 = '", group, "' AND level4 = '", level4,
                                "' AND level5 = '"), level5, "'");
                    }
                } else if (level4.equals(WithDatabase.allLabel)) {
                    if (level5.equals(WithDatabase.allLabel)) {
                        query = JsonMapperProvider.concat5("SELECT * FROM tb_contact WHERE level1 = '", group, "' AND level3 = '", team, "'");
                    } else {
                        query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT * FROM tb_contact WHERE level1 = '", group, "' AND level3 = '", team,
                                "' AND level5 = '"), level5, "'");
                    }
                } else if (level5.equals(WithDatabase.allLabel)) {
                    query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT * FROM tb_contact WHERE level1 = '", group, "' AND level3 = '", team,
                            "' AND level4 = '"), level4, "'");
                } else {
                    query = UrlBuilder.appendAllAndJoin(JsonMapperProvider.builder("SELECT * FROM tb_contact WHERE level1 = '", group, "' AND level3 = '", team,
                            "' AND level4 = '"), level4, "' AND level5 = '", level5, "'");
                }
            } else if (team.equals(WithDatabase.allLabel)) {
                if (level4.equals(WithDatabase.allLabel)) {
                    if (level5.equals(WithDatabase.allLabel)) {
                        query = JsonMapperProvider.concat5("SELECT * FROM tb_contact WHERE level1 = '", group, "' AND level2 = '", depart, "'");
                    } else {
                        query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT * FROM tb_contact WHERE level1 = '", group, "' AND level2 = '", depart,
                                "' AND level5 = '"), level5, "'");
                    }
                } else if (level5.equals(WithDatabase.allLabel)) {
                    query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT * FROM tb_contact WHERE level1 = '", group, "' AND level2 = '", depart,
                            "' AND level4 = '"), level4, "'");
                } else {
                    query = UrlBuilder.appendAllAndJoin(JsonMapperProvider.builder("SELECT * FROM tb_contact WHERE level1 = '", group, "' AND level2 = '", depart,
                            "' AND level4 = '"), level4, "' AND level5 = '", level5, "'");
                }
            } else if (level4.equals(WithDatabase.allLabel)) {
                if (level5.equals(WithDatabase.allLabel)) {
                    query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT * FROM tb_contact WHERE level1 = '", group, "' AND level2 = '", depart,
                            "' AND level3 = '"), team, "'");
                } else {
                    query = UrlBuilder.appendAllAndJoin(JsonMapperProvider.builder("SELECT * FROM tb_contact WHERE level1 = '", group, "' AND level2 = '", depart,
                            "' AND level3 = '"), team, "' AND level5 = '", level5, "'");
                }
            } else if (level5.equals(WithDatabase.allLabel)) {
                query = UrlBuilder.appendAllAndJoin(JsonMapperProvider.builder("SELECT * FROM tb_contact WHERE level1 = '", group, "' AND level2 = '", depart,
                        "' AND level3 = '"), team, "' AND level4 = '", level4, "'");
            } else {
                // All five levels are set, so five equality tests are combined.
                query = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT * FROM tb_contact WHERE level1 = '", group, "' AND level2 = '", depart,
                        "' AND level3 = '").append(team).append("' AND level4 = '").append(level4)
                        .append("' AND level5 = '"), level5, "'");
            }
            // Same ordering rule as the other branches, keyed on NhWithApp.contactSortType.
            String sql = sortType == 0 ? query.concat(" ORDER BY displayOrder, name ASC")
                    : query.concat(" ORDER BY name, displayOrder ASC");
            // A failure leaves list empty and is only printed.
            runQuery: {
                Cursor cursor;
                try {
                    cursor = readableDatabase.rawQuery(sql, null);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    break runQuery;
                }
                if (cursor.moveToFirst()) {
                    WithDatabase.readContacts(cursor, list);
                }
                cursor.close();
            }
            this.contacts = list;
        }
        // Reached only with an activity. It binds whatever contacts now holds, which is null in
        // group mode with no selectedGroup.
        showContacts();
    }

    /**
     * Binds a new ContactAdapter over the current contacts each call. It needs both the activity
     * and the view and otherwise does nothing.
     */
    public final void showContacts() {
        FragmentActivity activity = getActivity();
        View view = getView();
        if (activity != null && view != null) {
            BaseAdapter adapter = new ContactAdapter(activity, contacts);
            ((ListView) view.findViewById(R.id.list_contact)).setAdapter(adapter);
            // Both notifications follow the new binding, so the list redraws from the fresh
            // adapter.
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Fills sp_depart with the distinct level2 values under the current sp_group choice, then
     * continues the chain with loadTeams. It reads sp_group's selected item, so that spinner must
     * already have an adapter with entries, as loadTopLevels gives it.
     */
    public final void loadDepartments(View view) {
        FragmentActivity activity = getActivity();
        if (activity == null || view == null) {
            return;
        }
        Spinner groupSpinner = (Spinner) view.findViewById(R.id.sp_group);
        String group = groupSpinner.getSelectedItem().toString();
        // The old list object is emptied before a new one is built.
        ArrayList level2List = this.level2List;
        if (level2List != null) {
            level2List.clear();
            this.level2List = null;
        }
        if (useGroupQuery) {
            WithDatabase database = WithDatabase.getInstance(activity);
            // selectedGroup must be set whenever useGroupQuery is true. loadContacts and
            // selectGroup set the two together.
            String groupId = selectedGroup.groupId.replace("'", "''");
            group = group.replace("'", "''");
            ArrayList list = new ArrayList<>();
            SQLiteDatabase readableDatabase = database.getReadableDatabase();
            // For allLabel only the group membership filters the rows. Otherwise c.level1 must
            // also equal the chosen group. Results are distinct and ordered by levelOrder and then
            // name.
            String sql = group.equals(WithDatabase.allLabel)
                    ? JsonMapperProvider.concat3("SELECT DISTINCT c.level2 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                    groupId, "' AND c.userId = m.userId ORDER BY c.levelOrder, c.level2 ASC")
                    : JsonMapperProvider.concat5("SELECT DISTINCT c.level2 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                    groupId, "' AND c.level1 = '", group,
                    "' AND c.userId = m.userId ORDER BY c.levelOrder, c.level2 ASC");
            runQuery: {
                Cursor cursor;
                try {
                    cursor = readableDatabase.rawQuery(sql, null);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    break runQuery;
                }
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("level2");
                    do {
                        String value = cursor.getString(columnIndex);
                        // Empty column values are skipped, so the spinner never gets a blank row.
                        if (!value.isEmpty()) {
                            list.add(value);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            this.level2List = list;
        } else {
            // Plain mode asks the database helper for level2 values under the raw spinner text.
            this.level2List = WithDatabase.getInstance(activity).getLevel2Items(group);
        }
        // allLabel is inserted first, so a freshly set adapter puts the unfiltered entry at
        // position 0.
        this.level2List.add(0, WithDatabase.allLabel);
        // Both layout resources are passed as written: spinner_dropdown_item is the item layout
        // and spinner_item is the dropdown view.
        ArrayAdapter adapter = new ArrayAdapter<>(activity, R.layout.spinner_dropdown_item, this.level2List);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        ((Spinner) view.findViewById(R.id.sp_depart)).setAdapter(adapter);
        // Storing the group position means a later selection callback at that same position posts
        // no further reload.
        groupPosition = groupSpinner.getSelectedItemPosition();
        // Continues the chain: loadTeams reads sp_group and sp_depart, which now have adapters.
        loadTeams(view);
    }

    /**
     * The reset and voice icons each post a ContactUiRunnable, with codes 3 and 4, after 10 ms.
     * Any other id is ignored.
     */
    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_search_reset) {
            view.postDelayed(new ContactUiRunnable(this, 3), 10L);
            return;
        }
        if (id == R.id.iv_search_voice) {
            view.postDelayed(new ContactUiRunnable(this, 4), 10L);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Inflated without attaching. The fragment manager adds the view to the container.
        View view = inflater.inflate(R.layout.fragment_contact, group, false);
        // A posted runnable runs on the main thread only after onCreateView returns, so it sees
        // contactSortType as set at the end of this method.
        view.postDelayed(new ContactUiRunnable(this, 2), 10L);
        View voiceButton = view.findViewById(R.id.iv_search_voice);
        // The voice button is shown for every user type.
        voiceButton.setVisibility(View.VISIBLE);
        voiceButton.setOnClickListener(this);
        view.findViewById(R.id.iv_search_reset).setOnClickListener(this);
        EditText text = (EditText) view.findViewById(R.id.edit_search);
        // Search input is capped at 10 characters.
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        text.addTextChangedListener(new SearchTextWatcher(this, 1));
        text.setSingleLine(true);
        // 6 is the platform's IME_ACTION_DONE, so the keyboard shows a done action that
        // EditorActionHandler then handles.
        text.setImeOptions(6);
        text.setOnEditorActionListener(new EditorActionHandler(text, 2));
        // Only user type "E" gets the five filter spinners wired up. Other types hide layout_group
        // and never reach loadTopLevels' work, because it returns early for them.
        if (NhWithApp.userType.equals("E")) {
            Spinner groupSpinner = (Spinner) view.findViewById(R.id.sp_group);
            groupSpinner.setOnItemSelectedListener(this);
            groupSpinner.setOnTouchListener(this);
            Spinner departSpinner = (Spinner) view.findViewById(R.id.sp_depart);
            departSpinner.setOnItemSelectedListener(this);
            departSpinner.setOnTouchListener(this);
            Spinner teamSpinner = (Spinner) view.findViewById(R.id.sp_team);
            teamSpinner.setOnItemSelectedListener(this);
            teamSpinner.setOnTouchListener(this);
            Spinner level4Spinner = (Spinner) view.findViewById(R.id.sp_level_4);
            level4Spinner.setOnItemSelectedListener(this);
            level4Spinner.setOnTouchListener(this);
            Spinner level5Spinner = (Spinner) view.findViewById(R.id.sp_level_5);
            level5Spinner.setOnItemSelectedListener(this);
            level5Spinner.setOnTouchListener(this);
            String companyName = NhWithApp.level1;
            // The special hint is chosen only when the stored level1 value equals that fixed name.
            // A null value keeps the layout's hint.
            if (companyName != null && companyName.equals("Example Systems")) {
                text.setHint(getString(R.string.contact_search_hit_nhis));
            }
        } else {
            text.setHint(getString(R.string.contact_search_hit_general));
            // For other user types the whole filter area is hidden and a separator line is shown
            // in its place.
            view.findViewById(R.id.layout_group).setVisibility(View.GONE);
            view.findViewById(R.id.v_line_1).setVisibility(View.VISIBLE);
        }
        ((ListView) view.findViewById(R.id.list_contact)).setOnItemClickListener(this);
        // The group overlay and its list take touches here, so onTouch can consume them or forward
        // them.
        View groupsLayout = view.findViewById(R.id.layout_groups);
        groupsLayout.setOnTouchListener(this);
        ListView groupList = (ListView) view.findViewById(R.id.list_group);
        groupList.setOnItemClickListener(this);
        groupList.setOnTouchListener(this);
        // The group runnable is posted on the overlay with a 20 ms delay, and the earlier one uses
        // 10 ms.
        groupsLayout.postDelayed(new ContactUiRunnable(this, 1), 20L);
        if (NhWithApp.userType.equals("E")) {
            // "E" users keep the sort order saved in settings. Everyone else is fixed to 1, which
            // orders by name and then displayOrder.
            NhWithApp.contactSortType = NhWithApp.instance.getIntSetting(getString(R.string.key_contact_sort_type));
            return view;
        }
        NhWithApp.contactSortType = 1;
        return view;
    }

    @Override
    public final void onDestroyView() {
        // super runs first, then the three task references are cancelled with interruption and
        // dropped so no further reference to them remains here.
        super.onDestroyView();
        AsyncTask task = resetTask;
        if (task != null) {
            task.cancel(true);
            resetTask = null;
        }
        AsyncTask task1 = contactTask;
        if (task1 != null) {
            task1.cancel(true);
            contactTask = null;
        }
        // Empties the search box while getView can still return the view being destroyed.
        clearSearch();
        AsyncTask task2 = groupTask;
        if (task2 != null) {
            task2.cancel(true);
            groupTask = null;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // The thumbnail cache is cleared along with the lists below when the fragment leaves its
        // activity.
        NhWithApp.clearThumbnailCache();
        // Each held list is emptied before it is dropped, so other holders of the same list object
        // see no entries.
        ArrayList level1List = this.level1List;
        if (level1List != null) {
            level1List.clear();
            this.level1List = null;
        }
        ArrayList level2List = this.level2List;
        if (level2List != null) {
            level2List.clear();
            this.level2List = null;
        }
        ArrayList level3List = this.level3List;
        if (level3List != null) {
            level3List.clear();
            this.level3List = null;
        }
        ArrayList level4List = this.level4List;
        if (level4List != null) {
            level4List.clear();
            this.level4List = null;
        }
        ArrayList level5List = this.level5List;
        if (level5List != null) {
            level5List.clear();
            this.level5List = null;
        }
        ArrayList contacts = this.contacts;
        if (contacts != null) {
            contacts.clear();
            this.contacts = null;
        }
        ArrayList spareList = this.spareList;
        if (spareList != null) {
            spareList.clear();
            this.spareList = null;
        }
        ArrayList groups = this.groups;
        if (groups != null) {
            groups.clear();
            this.groups = null;
        }
        // Drops the title target and the group selection. Later calls that need them check for
        // null or expect them to be set again.
        hostActivity = null;
        selectedGroup = null;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The contact list and the group list both report here and are told apart by parent id.
        int parentId = parent.getId();
        if (parentId == R.id.list_contact) {
            // A contact tap is handed to a DeferredTapTask with the tapped position and code 7,
            // run 10 ms later.
            view.postDelayed(new DeferredTapTask(this, position, 7), 10L);
            return;
        }
        if (parentId == R.id.list_group) {
            GroupIdentity identity;
            try {
                // A position outside groups is caught and printed, and the tap is then ignored.
                identity = (GroupIdentity) groups.get(position);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                identity = null;
            }
            if (identity != null) {
                // The tapped group is stored before posting, so the ContactUiRunnable with code 0
                // reads it from selectedGroup. selectGroup also relies on this field rather than
                // on its argument for the spinner rebuild and the title.
                selectedGroup = identity;
                view.postDelayed(new ContactUiRunnable(this, 0), 10L);
                String serverUrl = NhWithApp.apiBaseUrl;
            }
        }
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Each spinner has its own stored position and posts its own runnable code, 5 to 9, in
        // level order.
        int parentId = parent.getId();
        if (parentId == R.id.sp_group) {
            // For example, after loadTopLevels sets groupPosition to 0, a callback at position 0
            // posts nothing, while position 2 posts code 5 and stores 2.
            if (groupPosition != position) {
                view.postDelayed(new ContactUiRunnable(this, 5), 10L);
                groupPosition = position;
            }
        } else if (parentId == R.id.sp_depart) {
            if (departPosition != position) {
                view.postDelayed(new ContactUiRunnable(this, 6), 10L);
                departPosition = position;
            }
        } else if (parentId == R.id.sp_team) {
            if (teamPosition != position) {
                view.postDelayed(new ContactUiRunnable(this, 7), 10L);
                teamPosition = position;
            }
        } else if (parentId == R.id.sp_level_4) {
            if (level4Position != position) {
                view.postDelayed(new ContactUiRunnable(this, 8), 10L);
                level4Position = position;
            }
        } else if (parentId == R.id.sp_level_5 && level5Position != position) {
            view.postDelayed(new ContactUiRunnable(this, 9), 10L);
            level5Position = position;
        }
        // The title is refreshed on every selection callback, even when no reload was posted. Its
        // count is the size of contacts before the posted runnable runs 10 ms later.
        View rootView = getView();
        if (rootView != null) {
            rootView.findViewById(R.id.iv_search_reset).setVisibility(View.GONE);
            if (hostActivity != null && contacts != null) {
                String title;
                if (selectedGroup == null) {
                    title = String.format(Locale.getDefault(), "%s %d", getString(R.string.contact_all),
                            Integer.valueOf(contacts.size()));
                } else {
                    Locale locale = Locale.getDefault();
                    String groupName = selectedGroup.groupName;
                    // A null group name becomes "", so the title reads " 12" for 12 contacts.
                    title = String.format(locale, "%s %d", groupName == null ? "" : groupName, Integer.valueOf(contacts.size()));
                }
                hostActivity.setTitleText(title);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {}

    @Override
    public final void onStop() {
        // Hides the fallback progress after super.onStop, then cancels queued requests carrying
        // the contact tag that requestContacts sets.
        super.onStop();
        NhWithActivity activity = fallbackActivity;
        if (activity != null) {
            activity.hideProgress();
        }
        NhWithApp.requestQueue.cancelAll(getString(R.string.tag_contact));
    }

    /**
     * Decides per view whether a touch is consumed here, passed on to the spinner, or forwarded to
     * the activity's onTouchEvent.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (getActivity() != null) {
            int id = view.getId();
            // Returning true consumes every touch on the group overlay.
            if (id == R.id.layout_groups) {
                String serverUrl = NhWithApp.apiBaseUrl;
                return true;
            }
            // Any view that is not one of the five spinners falls through to the activity
            // forwarding below.
            if (id != R.id.sp_group && id != R.id.sp_depart && id != R.id.sp_team && id != R.id.sp_level_4
                    && id != R.id.sp_level_5) {
                if (id == R.id.list_group) {
                    String serverUrl = NhWithApp.apiBaseUrl;
                }
            } else {
                String serverUrl = NhWithApp.apiBaseUrl;
                // Hide the keyboard when a spinner is pressed
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View rootView = getView();
                    // Without a view there is no search box to hide the keyboard from. The spinner
                    // still gets the event.
                    if (rootView == null) {
                        return false;
                    }
                    EditText text = (EditText) rootView.findViewById(R.id.edit_search);
                    NhWithApp.instance.hideKeyboard(text);
                    return false;
                }
            }
            // The activity's own touch handling decides whether the event is consumed.
            return getActivity().onTouchEvent(event);
        }
        return false;
    }

    /**
     * Rebuilds sp_group from the level1 values, then lets loadDepartments continue the chain down
     * to level5. It runs only for user type "E" with an activity.
     */
    public final void loadTopLevels() {
        FragmentActivity activity = getActivity();
        if (activity == null || !NhWithApp.userType.equals("E")) {
            return;
        }
        // Positions are set to 0 so selection callbacks at position 0 from the new adapters post
        // no reload. level4Position and level5Position are left for loadLevel5 and onItemSelected.
        groupPosition = 0;
        departPosition = 0;
        teamPosition = 0;
        ArrayList level1List = this.level1List;
        if (level1List != null) {
            level1List.clear();
            this.level1List = null;
        }
        if (useGroupQuery) {
            WithDatabase database = WithDatabase.getInstance(activity);
            // Requires selectedGroup, because useGroupQuery is only set to true together with a
            // non-null group.
            String groupId = selectedGroup.groupId.replace("'", "''");
            ArrayList list = new ArrayList<>();
            SQLiteDatabase readableDatabase = database.getReadableDatabase();
            // Distinct level1 values among the group's members, ordered by levelOrder and then
            // name.
            String sql = JsonMapperProvider.concat3("SELECT DISTINCT c.level1 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                    groupId, "' AND c.userId = m.userId ORDER BY c.levelOrder, c.level1 ASC");
            runQuery: {
                Cursor cursor;
                try {
                    cursor = readableDatabase.rawQuery(sql, null);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    break runQuery;
                }
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("level1");
                    do {
                        String value = cursor.getString(columnIndex);
                        // Blank level1 values are left out of the spinner.
                        if (!value.isEmpty()) {
                            list.add(value);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            this.level1List = list;
        } else {
            // Plain mode lists level1 values from all contacts.
            this.level1List = WithDatabase.getInstance(activity).getLevel1Items();
        }
        // The allLabel entry goes first, so the new adapter's default selection means no level1
        // filter.
        this.level1List.add(0, WithDatabase.allLabel);
        ArrayAdapter adapter = new ArrayAdapter<>(activity, R.layout.spinner_dropdown_item, this.level1List);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        View view = getView();
        // Without a view the spinner is left alone, and loadDepartments then returns on the null
        // view.
        if (view != null) {
            ((Spinner) view.findViewById(R.id.sp_group)).setAdapter(adapter);
        }
        loadDepartments(view);
    }

    /**
     * Fills sp_level_4 from the distinct level4 values that match the selected group, department
     * and team. It stores the team position and continues with loadLevel5.
     */
    public final void loadLevel4(View view) {
        FragmentActivity activity = getActivity();
        if (activity == null || view == null) {
            return;
        }
        Spinner groupSpinner = (Spinner) view.findViewById(R.id.sp_group);
        Spinner departSpinner = (Spinner) view.findViewById(R.id.sp_depart);
        Spinner teamSpinner = (Spinner) view.findViewById(R.id.sp_team);
        // All three parent spinners must already have a selected item, which the earlier chain
        // steps provide.
        String group = groupSpinner.getSelectedItem().toString();
        String depart = departSpinner.getSelectedItem().toString();
        String team = teamSpinner.getSelectedItem().toString();
        ArrayList level4List = this.level4List;
        if (level4List != null) {
            level4List.clear();
            this.level4List = null;
        }
        if (useGroupQuery) {
            WithDatabase database = WithDatabase.getInstance(activity);
            String groupId = selectedGroup.groupId.replace("'", "''");
            // Spinner values and the group id are escaped before being placed in quoted literals.
            group = group.replace("'", "''");
            depart = depart.replace("'", "''");
            team = team.replace("'", "''");
            ArrayList list = new ArrayList<>();
            SQLiteDatabase readableDatabase = database.getReadableDatabase();
            String sql;
            // Same pattern as queryContacts: each parent that is not allLabel adds an equality
            // test after the groupId test.
            if (group.equals(WithDatabase.allLabel)) {
                if (depart.equals(WithDatabase.allLabel)) {
                    if (team.equals(WithDatabase.allLabel)) {
                        sql = JsonMapperProvider.concat3("SELECT DISTINCT c.level4 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                                groupId, "' ");
                    } else {
                        sql = JsonMapperProvider.concat5("SELECT DISTINCT c.level4 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                                groupId, "' AND c.level3 = '", team, "' ");
                    }
                } else if (team.equals(WithDatabase.allLabel)) {
                    sql = JsonMapperProvider.concat5("SELECT DISTINCT c.level4 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                            groupId, "' AND c.level2 = '", depart, "'");
                } else {
                    sql = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT DISTINCT c.level4 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                            groupId, "' AND c.level2 = '", depart, "' AND c.level3 = '"), team, "'");
                }
            } else if (depart.equals(WithDatabase.allLabel)) {
                if (team.equals(WithDatabase.allLabel)) {
                    sql = JsonMapperProvider.concat5("SELECT DISTINCT c.level4 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                            groupId, "' AND c.level1 = '", group, "'");
                } else {
                    sql = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT DISTINCT c.level4 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                            groupId, "' AND c.level1 = '", group, "' AND c.level3 = '"), team, "'");
                }
            } else if (team.equals(WithDatabase.allLabel)) {
                sql = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT DISTINCT c.level4 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                        groupId, "' AND c.level1 = '", group, "' AND c.level2 = '"), depart, "'");
            } else {
                sql = UrlBuilder.appendAllAndJoin(JsonMapperProvider.builder("SELECT DISTINCT c.level4 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                        groupId, "' AND c.level1 = '", group, "' AND c.level2 = '"), depart, "' AND c.level3 = '", team, "'");
            }
            // The join and the ordering come last. For example, depart "Sales" and group id "7"
            // give "...WHERE m.groupId = '7' AND c.level2 = 'Sales' AND c.userId = m.userId ORDER
            // BY c.levelOrder, c.level4 ASC".
            sql = sql.concat(" AND c.userId = m.userId ORDER BY c.levelOrder, c.level4 ASC");
            runQuery: {
                Cursor cursor;
                try {
                    cursor = readableDatabase.rawQuery(sql, null);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    break runQuery;
                }
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("level4");
                    do {
                        String value = cursor.getString(columnIndex);
                        // Blank level4 values are skipped.
                        if (!value.isEmpty()) {
                            list.add(value);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            this.level4List = list;
        } else {
            // Plain mode hands the raw spinner texts to the database helper.
            this.level4List = WithDatabase.getInstance(activity).getLevel4Items(group, depart, team);
        }
        // allLabel first, as in the other loaders.
        this.level4List.add(0, WithDatabase.allLabel);
        ArrayAdapter adapter = new ArrayAdapter<>(activity, R.layout.spinner_dropdown_item, this.level4List);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        ((Spinner) view.findViewById(R.id.sp_level_4)).setAdapter(adapter);
        // The team position is stored here, after sp_level_4 is rebuilt, so a matching team
        // selection callback posts nothing.
        teamPosition = teamSpinner.getSelectedItemPosition();
        // The view was checked above. loadLevel5 does not check it again.
        loadLevel5(view);
    }

    /**
     * Last step of the chain. It fills sp_level_5 from the distinct level5 values that match the
     * four spinners above and stores the level4 position. It expects a non-null view, which
     * loadLevel4 passes after its own check.
     */
    public final void loadLevel5(View view) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Spinner groupSpinner = (Spinner) view.findViewById(R.id.sp_group);
        Spinner departSpinner = (Spinner) view.findViewById(R.id.sp_depart);
        Spinner teamSpinner = (Spinner) view.findViewById(R.id.sp_team);
        Spinner level4Spinner = (Spinner) view.findViewById(R.id.sp_level_4);
        String group = groupSpinner.getSelectedItem().toString();
        String depart = departSpinner.getSelectedItem().toString();
        String team = teamSpinner.getSelectedItem().toString();
        // The level4 spinner was just given an adapter by loadLevel4, so its selection is the
        // allLabel entry unless it has since been changed.
        String level4 = level4Spinner.getSelectedItem().toString();
        ArrayList level5List = this.level5List;
        if (level5List != null) {
            level5List.clear();
            this.level5List = null;
        }
        if (useGroupQuery) {
            WithDatabase database = WithDatabase.getInstance(activity);
            String groupId = selectedGroup.groupId.replace("'", "''");
            group = group.replace("'", "''");
            depart = depart.replace("'", "''");
            team = team.replace("'", "''");
            level4 = level4.replace("'", "''");
            ArrayList list = new ArrayList<>();
            SQLiteDatabase readableDatabase = database.getReadableDatabase();
            String sql;
            // Four parents give sixteen cases. Each adds only the conditions whose value is not
            // allLabel, after the group id test.
            if (group.equals(WithDatabase.allLabel)) {
                if (depart.equals(WithDatabase.allLabel)) {
                    if (team.equals(WithDatabase.allLabel)) {
                        if (level4.equals(WithDatabase.allLabel)) {
                            // No parent filter: every distinct level5 value among the group's
                            // members.
                            sql = JsonMapperProvider.concat3("SELECT DISTINCT c.level5 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                                    groupId, "' ");
                        } else {
                            sql = JsonMapperProvider.concat5("SELECT DISTINCT c.level5 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                                    groupId, "' AND c.level4 = '", level4, "' ");
                        }
                    } else if (level4.equals(WithDatabase.allLabel)) {
                        sql = JsonMapperProvider.concat5("SELECT DISTINCT c.level5 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                                groupId, "' AND c.level3 = '", team, "' ");
                    } else {
                        sql = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT DISTINCT c.level5 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                                groupId, "' AND c.level3 = '", team, "' AND c.level4 = '"), level4, "'");
                    }
                } else if (team.equals(WithDatabase.allLabel)) {
                    if (level4.equals(WithDatabase.allLabel)) {
                        sql = JsonMapperProvider.concat5("SELECT DISTINCT c.level5 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                                groupId, "' AND c.level2 = '", depart, "'");
                    } else {
                        sql = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT DISTINCT c.level5 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                                groupId, "' AND c.level2 = '", depart, "' AND c.level4 = '"), level4, "'");
                    }
                } else if (level4.equals(WithDatabase.allLabel)) {
                    sql = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT DISTINCT c.level5 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                            groupId, "' AND c.level2 = '", depart, "' AND c.level3 = '"), team, "'");
                } else {
                    sql = UrlBuilder.appendAllAndJoin(JsonMapperProvider.builder("SELECT DISTINCT c.level5 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                            groupId, "' AND c.level2 = '", depart, "' AND c.level3 = '"), team, "' AND c.level4 = '", level4, "'");
                }
            } else if (depart.equals(WithDatabase.allLabel)) {
                if (team.equals(WithDatabase.allLabel)) {
                    if (level4.equals(WithDatabase.allLabel)) {
                        sql = JsonMapperProvider.concat5("SELECT DISTINCT c.level5 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                                groupId, "' AND c.level1 = '", group, "'");
                    } else {
                        sql = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT DISTINCT c.level5 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                                groupId, "' AND c.level1 = '", group, "' AND c.level4 = '"), level4, "'");
                    }
                } else if (level4.equals(WithDatabase.allLabel)) {
                    sql = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT DISTINCT c.level5 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                            groupId, "' AND c.level1 = '", group, "' AND c.level3 = '"), team, "'");
                } else {
                    sql = UrlBuilder.appendAllAndJoin(JsonMapperProvider.builder("SELECT DISTINCT c.level5 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                            groupId, "' AND c.level1 = '", group, "' AND c.level3 = '"), team, "' AND c.level4 = '", level4, "'");
                }
            } else if (team.equals(WithDatabase.allLabel)) {
                if (level4.equals(WithDatabase.allLabel)) {
                    sql = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT DISTINCT c.level5 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                            groupId, "' AND c.level1 = '", group, "' AND c.level2 = '"), depart, "'");
                } else {
                    sql = UrlBuilder.appendAllAndJoin(JsonMapperProvider.builder("SELECT DISTINCT c.level5 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                            groupId, "' AND c.level1 = '", group, "' AND c.level2 = '"), depart, "' AND c.level4 = '", level4, "'");
                }
            } else if (level4.equals(WithDatabase.allLabel)) {
                sql = UrlBuilder.appendAllAndJoin(JsonMapperProvider.builder("SELECT DISTINCT c.level5 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                        groupId, "' AND c.level1 = '", group, "' AND c.level2 = '"), depart, "' AND c.level3 = '", team, "'");
            } else {
                // All four parents are set, so four equality tests follow the group id test.
                sql = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT DISTINCT c.level5 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                        groupId, "' AND c.level1 = '", group, "' AND c.level2 = '").append(depart).append("' AND c.level3 = '")
                        .append(team).append("' AND c.level4 = '"), level4, "'");
            }
            // The join condition and the level order are appended, as in loadLevel4.
            sql = sql.concat(" AND c.userId = m.userId ORDER BY c.levelOrder, c.level5 ASC");
            runQuery: {
                Cursor cursor;
                try {
                    cursor = readableDatabase.rawQuery(sql, null);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    break runQuery;
                }
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("level5");
                    do {
                        String value = cursor.getString(columnIndex);
                        // Blank level5 values are skipped.
                        if (!value.isEmpty()) {
                            list.add(value);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            this.level5List = list;
        } else {
            // Plain mode passes all four raw values to the database helper.
            this.level5List = WithDatabase.getInstance(activity).getLevel5Items(group, depart, team, level4);
        }
        this.level5List.add(0, WithDatabase.allLabel);
        ArrayAdapter adapter = new ArrayAdapter<>(activity, R.layout.spinner_dropdown_item, this.level5List);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        ((Spinner) view.findViewById(R.id.sp_level_5)).setAdapter(adapter);
        // Only level4Position is written here. The level5 position is tracked by onItemSelected
        // alone.
        level4Position = level4Spinner.getSelectedItemPosition();
    }

    /**
     * Fills sp_team from the distinct level3 values under the current group and department, stores
     * the department position and continues with loadLevel4.
     */
    public final void loadTeams(View view) {
        FragmentActivity activity = getActivity();
        if (activity == null || view == null) {
            return;
        }
        Spinner groupSpinner = (Spinner) view.findViewById(R.id.sp_group);
        Spinner departSpinner = (Spinner) view.findViewById(R.id.sp_depart);
        // An empty group spinner skips the queries, so the team spinner gets only the allLabel
        // entry added below.
        if (groupSpinner.getCount() == 0) {
            this.level3List = new ArrayList<>();
        } else {
            String group = groupSpinner.getSelectedItem().toString();
            String depart = departSpinner.getSelectedItem().toString();
            ArrayList level3List = this.level3List;
            if (level3List != null) {
                level3List.clear();
                this.level3List = null;
            }
            if (useGroupQuery) {
                WithDatabase database = WithDatabase.getInstance(activity);
                String groupId = selectedGroup.groupId.replace("'", "''");
                group = group.replace("'", "''");
                depart = depart.replace("'", "''");
                ArrayList list = new ArrayList<>();
                SQLiteDatabase readableDatabase = database.getReadableDatabase();
                String sql;
                // Three cases on group and depart, each adding its equality tests after the group
                // id test.
                if (group.equals(WithDatabase.allLabel)) {
                    if (depart.equals(WithDatabase.allLabel)) {
                        sql = JsonMapperProvider.concat3("SELECT DISTINCT c.level3 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                                groupId, "' ");
                    } else {
                        // Example: depart "Sales" with group id "7" gives "...WHERE m.groupId =
                        // '7'  AND c.level2 = 'Sales' AND c.userId = m.userId ORDER BY
                        // c.levelOrder, c.level3 ASC".
                        sql = JsonMapperProvider.concat5("SELECT DISTINCT c.level3 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                                groupId, "'  AND c.level2 = '", depart, "'");
                    }
                } else if (depart.equals(WithDatabase.allLabel)) {
                    sql = JsonMapperProvider.concat5("SELECT DISTINCT c.level3 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                            groupId, "' AND c.level1 = '", group, "'");
                } else {
                    sql = UrlBuilder.appendAndJoin(JsonMapperProvider.builder("SELECT DISTINCT c.level3 FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '",
                            groupId, "' AND c.level1 = '", group, "' AND c.level2 = '"), depart, "'");
                }
                sql = sql.concat(" AND c.userId = m.userId ORDER BY c.levelOrder, c.level3 ASC");
                runQuery: {
                    Cursor cursor;
                    try {
                        cursor = readableDatabase.rawQuery(sql, null);
                    } catch (SQLiteException e) {
                        e.printStackTrace();
                        break runQuery;
                    }
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex("level3");
                        do {
                            String value = cursor.getString(columnIndex);
                            // Blank level3 values are skipped.
                            if (!value.isEmpty()) {
                                list.add(value);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                this.level3List = list;
            } else {
                // Plain mode asks the database helper with the raw group and department text.
                this.level3List = WithDatabase.getInstance(activity).getLevel3Items(group, depart);
            }
        }
        // level3List is non-null on every path here, so the allLabel insert always has a list to
        // go into.
        this.level3List.add(0, WithDatabase.allLabel);
        ArrayAdapter adapter = new ArrayAdapter<>(activity, R.layout.spinner_dropdown_item, this.level3List);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        ((Spinner) view.findViewById(R.id.sp_team)).setAdapter(adapter);
        // Stores the department position, so a department selection callback at that position
        // posts no reload.
        departPosition = departSpinner.getSelectedItemPosition();
        loadLevel4(view);
    }

    /**
     * Hides the group overlay and writes the title. It does nothing, not even resetting
     * groupChanging, when there is no selected group or no view.
     */
    public final void closeGroupList() {
        if (selectedGroup == null) {
            return;
        }
        View view = getView();
        if (view == null) {
            return;
        }
        view.findViewById(R.id.layout_groups).setVisibility(View.GONE);
        NhWithActivity activity = hostActivity;
        if (activity != null) {
            if (contacts == null) {
                // Before contacts are loaded only the name is shown. Afterwards it is "name
                // count", for example "Sales 12".
                activity.setTitleText(selectedGroup.groupName);
            } else {
                activity.setTitleText(String.format(Locale.getDefault(), "%s %d", selectedGroup.groupName, Integer.valueOf(contacts.size())));
            }
        }
        // Cleared only after the overlay is hidden and the title is written.
        groupChanging = false;
    }

    /**
     * Shows the selected group's name and contact count in the title, as a spinner change does.
     */
    public final void showSelectedGroupTitle() {
        // The title needs both a target and a count, so it is left unchanged when either is
        // missing.
        if (hostActivity == null || contacts == null) {
            return;
        }
        // No group falls back to the contact_all string, and a null group name prints as "" before
        // the count.
        String groupName = selectedGroup == null ? getString(R.string.contact_all) : selectedGroup.groupName;
        hostActivity.setTitleText(String.format(Locale.getDefault(), "%s %d", groupName == null ? "" : groupName,
                Integer.valueOf(contacts.size())));
    }

    /**
     * Loads the contacts for the given group, saves its id for loadGroups to restore, then
     * refreshes the list, the spinners, the search box and the title. loadTopLevels and
     * closeGroupList read the selectedGroup field rather than the argument.
     */
    public final void selectGroup(GroupIdentity identity) {
        if (identity == null) {
            // A null group only ends the group-change state. A missing activity returns without
            // resetting it.
            groupChanging = false;
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The search box is emptied before the list changes and again after the spinners are
        // rebuilt.
        clearSearch();
        ArrayList contacts = this.contacts;
        if (contacts != null) {
            contacts.clear();
            this.contacts = null;
        }
        // Id "0" is the synthetic all entry. It reads every contact and turns useGroupQuery off,
        // and any other id reads that group's members and turns it on.
        if (identity.groupId.equals("0")) {
            this.contacts = WithDatabase.getInstance(activity).getContacts(NhWithApp.contactSortType);
            useGroupQuery = false;
            // The saved "groupId" setting is what loadGroups matches against on the next load.
            NhWithApp.instance.putStringSetting("groupId", "0");
        } else {
            WithDatabase database = WithDatabase.getInstance(activity);
            String groupId = identity.groupId;
            this.contacts = database.getGroupContacts(NhWithApp.contactSortType, groupId);
            useGroupQuery = true;
            NhWithApp.instance.putStringSetting("groupId", identity.groupId);
        }
        // The list is shown first. loadTopLevels then rebuilds the spinners using the
        // useGroupQuery value set just above.
        showContacts();
        loadTopLevels();
        clearSearch();
        // closeGroupList hides the overlay and writes the title from the refreshed contacts count.
        closeGroupList();
    }

    /**
     * Builds the contacts sync request from the user id, device id, stored token and three change
     * stamps, tags it and adds it to the shared request queue. When the fragment is not attached,
     * it only hides the fallback progress.
     */
    public final void requestContacts() {
        if (isAdded() && !isDetached()) {
            NhWithApp app = NhWithApp.instance;
            RequestParams params = new RequestParams();
            params.put("userId", NhWithApp.userId);
            params.put("deviceId", NhWithApp.deviceId);
            params.put("token", app.getStringSetting("token"));
            // A full refresh asks for every change since the beginning
            if (forceFullSync) {
                // Sending 0 for all three stamps asks for changes from the start, whatever was
                // stored before.
                params.put(getString(R.string.key_chg_dttm), 0);
                params.put(getString(R.string.key_image_chg_dttm), 0);
                params.put(getString(R.string.key_group_chg_dttm), 0);
            } else {
                // Each parameter takes its value from its own stored setting: the key_chg_dttm
                // parameter comes from key_user_chg_dttm, the image parameter from
                // key_user_image_chg_dttm and the group parameter from key_group_chg_dttm. Each
                // value is sent as a decimal string.
                params.put(getString(R.string.key_chg_dttm),
                        String.valueOf(app.getLongSetting(getString(R.string.key_user_chg_dttm))));
                params.put(getString(R.string.key_image_chg_dttm),
                        String.valueOf(app.getLongSetting(getString(R.string.key_user_image_chg_dttm))));
                params.put(getString(R.string.key_group_chg_dttm),
                        String.valueOf(app.getLongSetting(getString(R.string.key_group_chg_dttm))));
            }
            String format = getString(R.string.format_url_param);
            String api = getString(R.string.api_contacts);
            // The format string receives the base URL, the API path and the params object. In the
            // async-http library, RequestParams renders its pairs as a query string through
            // toString.
            String url = String.format(format, NhWithApp.apiBaseUrl, api, params);
            // Two GroupListResponseCallback instances, with codes 0 and 1, are bound to this
            // fragment and passed as the request's two callbacks.
            JsonRequest request = new JsonRequest(0, url, null, new GroupListResponseCallback(this, 0), new GroupListResponseCallback(this, 1));
            request.setRetryPolicy(NhWithApp.retryPolicy);
            // onStop cancels requests by this same tag, so a stopped fragment leaves none of its
            // requests queued.
            request.setTag(getString(R.string.tag_contact));
            NhWithApp.requestQueue.add(request);
            return;
        }
        // Without an attached fragment no request is built, and any progress shown by the fallback
        // activity is hidden.
        NhWithActivity activity = fallbackActivity;
        if (activity != null) {
            activity.hideProgress();
        }
    }
}

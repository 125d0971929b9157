/*
 * Shows an organisation's contacts as a list that can be narrowed by five cascading spinners
 * (level1 to level5) and a search box, and keeps the chosen people in a one-row grid above it.
 * onCreate reads the intent extras, wires every view to this activity as its click, touch or item
 * listener, and starts loading either at once through GroupChoiceTask or after a delayed
 * ChoiceRunnable, depending on how old the last change time is. The spinner lists are rebuilt in
 * cascades: the loadXxxSpinner methods derive names from the in-memory contacts list, and the
 * reloadXxx methods query WithDatabase. Spinner changes, button clicks and touches are deferred
 * through GroupRunnable or ChoiceRunnable posted with short delays. Several public fields, such as
 * the contact lists, positions and the touch lock, are shared state between this class and those
 * helper objects.
 */
package com.brisabex.with.member;

import app.work.constraints.WindowInsetsHelper;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.GroupIdentity;

import app.ui.FontScaleActivity;

import app.db.WithDatabase;

import app.callbacks.EditorActionHandler;
import app.callbacks.GlideRequests;
import app.callbacks.SearchTextWatcher;

import app.groupmember.ChoiceRunnable;
import app.groupmember.GroupChoiceTask;
import app.groupmember.GroupRunnable;
import app.groupmember.ItemClickListener;
import app.groupmember.MemberGridAdapter;
import app.groupmember.MemberListAdapter;

import compat.ColorCompat;

import app.base.NoticeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Listens to all five spinners through onItemSelected, and acts as the click and touch listener
 * for the buttons, lists and overlays set up in onCreate.
 */
public class ChoiceMyGroupActivity extends FontScaleActivity
		implements AdapterView.OnItemSelectedListener {

	public ImageView searchResetView = null;
	
	public Spinner groupSpinner = null, departSpinner = null, teamSpinner = null;			// multi group
	public Spinner level4Spinner = null, level5Spinner = null;
	public ImageView menuGroupsView = null;
	public View groupsLayout = null;
	public ListView groupListView = null;
	public TextView countText = null;
	
	public MemberListAdapter contactAdapter = null;
	public MemberGridAdapter memberAdapter = null;
	/**
	 * contacts is the full set that every filter and spinner builder reads, and it is not copied;
	 * selectedMembers backs the member grid with the newest selection at index 0; bufferList is
	 * only ever cleared in onDestroy.
	 */
	public ArrayList<ContactItem> contacts = null, selectedMembers = null, bufferList = null;						// data
	public ArrayList groupNames = null, departNames = null, teamNames = null;					// layer names
	public ArrayList level4Names = null, level5Names = null;
	/**
	 * Created once in onCreate and reused, so filterContacts clears and refills the same list that
	 * the current MemberListAdapter was given.
	 */
	public ArrayList filteredContacts = null;

	/**
	 * Falls back to "0" whenever the intent has no groupId extra.
	 */
	public String groupId = "0";
	/**
	 * The last spinner position that has already been handled. They start at -1, before any
	 * adapter is set, and onItemSelected only reacts when a callback reports a different position.
	 */
	public int groupPosition = -1, departPosition = -1, teamPosition = -1;
	public int level4Position = -1, level5Position = -1;
	public String userId = null;						// initial selected user
	/**
	 * When true, the member grid stays visible even after the last selected member is removed.
	 */
	public boolean userIdGiven = false;
	/**
	 * Copied into showInstalledState of every MemberListAdapter that showContacts creates.
	 */
	public boolean displayUninstall = false;
	
	/**
	 * Cancelled and dropped in onDestroy so a running load is not left holding this activity.
	 */
	public GroupChoiceTask loadTask = null;
	/**
	 * Read by onBackPressed, which closes the groups panel instead of leaving the screen while
	 * this is true.
	 */
	public boolean groupsVisible = false;

	public ArrayList<GroupIdentity> pendingSelection = null;
	
	public GroupIdentity groupIdentity = null;

	/**
	 * Holds the member passed in through the userId extra; loadBitmaps walks it to fill
	 * bitmapCache.
	 */
	public ArrayList initialItems = null;				// initial members in the grid
	/**
	 * Keyed by userId, with values taken from the application's preview or thumbnail cache. A
	 * missing entry is stored as a null value.
	 */
	public HashMap bitmapCache = null;					// bitmap cache of contacts
	
	public WithDatabase dbHelper = null;

	public TextView titleView = null;
	public static final int NO_ID = 0;
	/**
	 * Touch lock shared by the buttons and the lists in onTouch: while touchBusy is set, only the
	 * view whose id is in touchedId can release it.
	 */
	public boolean touchBusy = false;
	public int touchedId = 0;
	
	/**
	 * Reads the launch extras first, because the member given by userId must be in initialItems
	 * before anything is loaded. It then inflates the layout, attaches listeners, creates the
	 * working lists and finally starts the data load.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// One WithDatabase instance, obtained through getInstance, is used for the contact lookup
		// below; the spinner methods fetch it again themselves.
		dbHelper = WithDatabase.getInstance(this);
		
		initialItems = new ArrayList();
		bitmapCache = new HashMap();
		
		// get initial settings
		Intent intent = getIntent();
		// With no intent, groupId keeps its "0" default, userIdGiven stays false and no initial
		// member is added.
		if (intent != null) {
			intent.getIntExtra(getString(R.string.key_mode), 0);
			// group id
			groupId = intent.getStringExtra("groupId");
			if (groupId == null)
				groupId = "0";
			// initial selected member
			userId = intent.getStringExtra("userId");
			// A member passed by id goes into initialItems unless an item with the same userId is
			// already there, and userIdGiven is set either way.
			if (userId != null) {
				boolean exist = false;
				for (int i=0; i<initialItems.size(); i++) {
					ContactItem item = (ContactItem)initialItems.get(i);
					boolean iMe = userId.equals(item.userId);												// me
					if (iMe)
						exist = true;
				}
				
				if (exist == false) {
					ContactItem contact = dbHelper.getContact(userId);
					if (contact == null) {
						NhWithApp with = NhWithApp.instance;
						contact = new ContactItem();
						contact.userId = NhWithApp.userId;
						contact.name = with.getStringSetting("name");
						contact.level1 = with.getStringSetting("level1");
						contact.level2 = with.getStringSetting("level2");
						contact.level3 = with.getStringSetting("level3");
						contact.level4 = with.getStringSetting("level4");
						contact.level5 = with.getStringSetting("level5");
					}
					initialItems.add(contact);
				}
				
				userIdGiven = true;
			}
			
			displayUninstall = intent.getBooleanExtra(getString(R.string.key_display_uninstall), false);
		}
		
		setContentView(R.layout.activity_choice_my_group);

		// FLAG_SECURE tells Android to keep the window out of screenshots and off displays it does
		// not consider secure.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		Window window = getWindow();
		// From API 35 the window is laid out edge to edge, so a view painted in the status bar
		// colour and sized to the status bar height is pinned to the top of the decor view. Older
		// versions set the window's status bar colour directly.
		if (Build.VERSION.SDK_INT >= 35) {
			WindowInsetsHelper.disableDecorFitsSystemWindows(window);
			// If the platform dimension cannot be found, getIdentifier returns 0 and the painted
			// strip gets a height of 0.
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen","android");
			int statusHeight = resourceId > 0
					? getResources().getDimensionPixelSize(resourceId)
					: 0;
			View statusBar = new View(this);
			statusBar.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
			android.widget.FrameLayout.LayoutParams statusParams =
					new android.widget.FrameLayout.LayoutParams(
							android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
							statusHeight
					);
			statusParams.gravity = Gravity.TOP;
			((android.widget.FrameLayout)window.getDecorView()).addView(statusBar, statusParams);
		} else {
			window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
		}

		overlay = findViewById(R.id.layout_loading_view);
		// The loading overlay is routed to onTouch, which consumes every touch on it so that taps
		// do not reach the views underneath while it shows.
		overlay.setOnTouchListener(this);
		ImageView loadingView = (ImageView)findViewById(R.id.iv_loading);
		// Glide throws IllegalArgumentException when a load is started for a destroyed activity;
		// catching it keeps onCreate going without the animated placeholder.
		try {
			((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(new DrawableImageViewTarget(loadingView));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		// Each button gets both listeners; onTouch runs first on ACTION_DOWN and can block the
		// click by consuming the touch while another view holds the touch lock.
		View buttonView = findViewById(R.id.btn_exit);
		buttonView.setOnTouchListener(this);
		buttonView.setOnClickListener(this);
		
		buttonView = (TextView) findViewById(R.id.tv_next);
		buttonView.setOnClickListener(this);
		buttonView.setOnTouchListener(this);
		buttonView = (TextView) findViewById(R.id.tv_all_choice);
		buttonView.setOnClickListener(this);
		buttonView.setOnTouchListener(this);
		buttonView = (TextView) findViewById(R.id.tv_choice_release);
		buttonView.setOnClickListener(this);
		buttonView.setOnTouchListener(this);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setSingleLine(true);
		titleView.setOnClickListener(this);
		titleView.setOnTouchListener(this);
		searchResetView = (ImageView)findViewById(R.id.iv_search_reset);
		searchResetView.setOnClickListener(this);
		
		EditText editView = (EditText) findViewById(R.id.edit_search);
		// Typing is handed to SearchTextWatcher, and the Done key, enabled by IME_ACTION_DONE, is
		// handed to EditorActionHandler. Both get this activity or the edit view plus an integer
		// code.
		editView.addTextChangedListener(new SearchTextWatcher(this, 2));
		editView.setSingleLine(true);
		editView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editView.setOnEditorActionListener(new EditorActionHandler(editView, 3));
		// Only users of type "E" see the level spinners; the group layout is hidden for everyone
		// else, and loadSpinners and loadGroupSpinner return early for them.
		if (NhWithApp.userType.equals("E") == false) {
			editView.setHint(getString(R.string.contact_search_hit_general));
			findViewById(R.id.layout_group).setVisibility(View.GONE);
		}
		
		// The grid, the group list and the contact list share ItemClickListener and are told apart
		// by the integer passed with this activity.
		GridView gridView = (GridView)findViewById(R.id.grid_member);		// selected members
		gridView.setOnItemClickListener(new ItemClickListener(this, 0));
		gridView.setOnTouchListener(this);
		ListView listView = (ListView)findViewById(R.id.list_contact);		// list
		listView.setOnTouchListener(this);
		listView.setOnItemClickListener(new ItemClickListener(this, 2));
		
		groupSpinner = (Spinner) findViewById(R.id.sp_group);				// multi layers
		groupSpinner.setOnItemSelectedListener(this);
		groupSpinner.setOnTouchListener(this);
		departSpinner = (Spinner) findViewById(R.id.sp_depart);
		departSpinner.setOnItemSelectedListener(this);
		departSpinner.setOnTouchListener(this);
		teamSpinner = (Spinner) findViewById(R.id.sp_team);
		teamSpinner.setOnItemSelectedListener(this);
		teamSpinner.setOnTouchListener(this);
		
		level4Spinner = (Spinner) findViewById(R.id.sp_level_4);			// multi layers
		level4Spinner.setOnItemSelectedListener(this);
		level4Spinner.setOnTouchListener(this);
		level5Spinner = (Spinner) findViewById(R.id.sp_level_5);
		level5Spinner.setOnItemSelectedListener(this);
		level5Spinner.setOnTouchListener(this);
		
		menuGroupsView = (ImageView) findViewById(R.id.iv_menu_groups);			// "groups" button
		menuGroupsView.setOnClickListener(this);
		menuGroupsView.setOnTouchListener(this);
		groupsLayout = (View) findViewById(R.id.layout_groups);
		groupsLayout.setOnTouchListener(this);
		groupListView = (ListView)findViewById(R.id.list_group);
		groupListView.setOnTouchListener(this);
		groupListView.setOnItemClickListener(new ItemClickListener(this, 1));
		
		countText = (TextView) findViewById(R.id.tv_choice_count);
		
    	// These lists must exist before any load completes, because updateSelection,
    	// filterContacts and the loading helpers add to them without null checks.
    	selectedMembers = new ArrayList();
    	filteredContacts = new ArrayList();
    	pendingSelection = new ArrayList();

		// reload when the last change time is older than one day
		long lastUpdateTime = NhWithApp.instance.getLongSettingValue(getString(R.string.key_chg_dttm));
		long now = System.currentTimeMillis();
		// 86,400,000 ms is 24 × 60 × 60 × 1000. For example, a last change 25 hours ago gives
		// 90,000,000 ms, which is larger, so ChoiceRunnable is posted after 20 ms. Anything newer
		// runs GroupChoiceTask at once and keeps it in loadTask.
		if ((now - lastUpdateTime) > 86400000L) {
			titleView.postDelayed(new ChoiceRunnable(this, 5), 20);
		} else {
	    	loadTask = new GroupChoiceTask(this, 0);
			loadTask.execute();
		}

		// The member grid starts hidden when the application's thumbnail cache has no entries.
		if (NhWithApp.thumbnailCache.isEmpty())
			gridView.setVisibility(View.GONE);
	}
	
	/**
	 * Tears down after super.onDestroy, so loadTask is cancelled and the lists are released only
	 * after the framework has handled the destroy.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();

		// cancel task if running
		if (loadTask != null) {
			// cancel(true) also asks for the worker thread to be interrupted if the task has
			// already started.
			loadTask.cancel(true);
			loadTask = null;
		}
		
		// Only clear() is guarded by each if; the assignment to null on the same line runs every
		// time, so each field ends up null whatever its previous state.
		if (contacts != null)
			contacts.clear(); contacts = null;
		if (selectedMembers != null)
			selectedMembers.clear(); selectedMembers = null;

		if (groupNames != null)
			groupNames.clear(); groupNames = null;
		if (departNames != null)
			departNames.clear(); departNames = null;
		if (teamNames != null)
			teamNames.clear(); teamNames = null;
		
		if (bufferList != null)
			bufferList.clear(); bufferList = null;
		if (filteredContacts != null)
			filteredContacts.clear(); filteredContacts = null;
		
		// The adapters are dropped but still reachable from their views until the views themselves
		// go away.
		contactAdapter = null;
		memberAdapter = null;

		if (pendingSelection != null)
			pendingSelection.clear(); pendingSelection = null;
	}
	
	// button listener
	
	@Override
	public void onClick(View view) {
		
		// Every branch posts a ChoiceRunnable on the clicked view instead of acting inline, so the
		// handler returns at once and the work runs on a later pass of the main thread.
		int viewId = view.getId();
		if (viewId == R.id.btn_exit) {
			// The search keyboard is hidden before leaving, and the 100 ms delay gives it time to
			// close before the ChoiceRunnable runs.
			EditText editView = (EditText) findViewById(R.id.edit_search);
			NhWithApp.instance.hideKeyboard(editView);

			view.postDelayed(new ChoiceRunnable(this, 6), 100);
		} else if (viewId == R.id.tv_next) {
			view.postDelayed(new ChoiceRunnable(this, 7), 10);
		} else if (viewId == R.id.tv_all_choice) {							// all choice
			// The overlay is shown first and the work is posted 300 ms later, so the overlay gets
			// drawn before select-all starts.
			showOverlay();
			view.postDelayed(new ChoiceRunnable(this, 8), 300);
		} else if (viewId == R.id.tv_choice_release) {						// release
			view.postDelayed(new ChoiceRunnable(this, 0), 10);
		} else if (viewId == R.id.iv_search_reset) {
			EditText editView = (EditText) findViewById(R.id.edit_search);
			NhWithApp.instance.hideKeyboard(editView);
			view.postDelayed(new ChoiceRunnable(this, 1), 10);
		} else if (viewId == R.id.iv_menu_groups || viewId == R.id.tv_title) {										// open groups menu
			view.postDelayed(new ChoiceRunnable(this, 2), 10);
		}
	}
	
	/**
	 * Static so the helper listeners can call it with the activity. It updates selectedMembers
	 * from contact.selected, then resizes the grid, refreshes both adapters and rewrites the count
	 * label.
	 */
	public static void updateSelection(ChoiceMyGroupActivity activity, ContactItem contact) {

		if (contact.selected) {
			// A newly selected contact goes to the front, so the grid shows the latest choice
			// first.
			activity.selectedMembers.add(0, contact);
		} else {
			activity.selectedMembers.remove(contact);
			int memebersCount = activity.selectedMembers.size();
			// After removing the object itself, the list is scanned from the end and every
			// remaining entry with the same userId is removed too. This catches a different
			// ContactItem instance that stands for the same person.
			for (int i=memebersCount-1; i>=0; i--) {
				ContactItem member = (ContactItem)activity.selectedMembers.get(i);
				boolean same = member.userId.equals(contact.userId);
				if (same)
					activity.selectedMembers.remove(member);
			}
		}

		int memeberCount = activity.selectedMembers.size();
		GridView gridView = (GridView) activity.findViewById(R.id.grid_member);
		// One column per member keeps the grid to a single row, and sizeGridColumns then widens
		// the grid to fit them.
		gridView.setNumColumns(memeberCount);
		sizeGridColumns(gridView);
		activity.memberAdapter.notifyDataSetChanged();
		activity.memberAdapter.notifyDataSetInvalidated();
		
		// The %,d pattern groups digits for the default locale; for example, 1234 selected members
		// reads as "1,234" in an English locale.
		activity.countText.setText(String.format(Locale.getDefault(), "%s %,d",
				activity.getString(R.string.selected_member), memeberCount));
		
		// visibility
		if (memeberCount == 0) {
			// An empty selection hides the grid unless a member was passed in through the intent.
			GridView memberGrid = (GridView)activity.findViewById(R.id.grid_member); 
			if (activity.userIdGiven)
				memberGrid.setVisibility(View.VISIBLE);
			else
				memberGrid.setVisibility(View.GONE);
		} else
			((GridView)activity.findViewById(R.id.grid_member)).setVisibility(View.VISIBLE);
		
		// The contact list is refreshed too, because its rows show each contact's selected flag.
		activity.contactAdapter.notifyDataSetChanged();
		activity.contactAdapter.notifyDataSetInvalidated();
	}
	
	/**
	 * Setting the text to empty fires the SearchTextWatcher attached in onCreate, just as typing
	 * would.
	 */
	public final void clearSearch() {
		EditText editText = (EditText)findViewById(R.id.edit_search);
		editText.setText("");
	}
	
	/**
	 * Database-backed setup of all five spinners. level1 to level3 are listed with the "all" label
	 * as their parent filters, and reloadLevel4 then cascades into level5 using each spinner's
	 * current choice.
	 */
	public final void loadSpinners() {
		if (NhWithApp.userType.equals("E") == false)
			return;
		
		WithDatabase withDb = WithDatabase.getInstance(this);
		
		String all = getString(R.string.contact_all);

		// The localized "all" entry is inserted at index 0 of each list, and that is the item a
		// spinner selects after setAdapter.
		groupNames = withDb.listLevel1Names();
		groupNames.add(0, all);
		NoticeAdapter layer1Adapter = new NoticeAdapter(this, R.layout.spinner_dropdown_item, groupNames, 2);		
		layer1Adapter.setDropDownViewResource(R.layout.spinner_item);
		groupSpinner.setAdapter(layer1Adapter);
		
		// Passing the "all" label as the filter lets WithDatabase list departments across every
		// group.
		departNames = withDb.listLevel2Names(all);
		departNames.add(0, all);
		NoticeAdapter layer2Adapter = new NoticeAdapter(this, R.layout.spinner_dropdown_item, departNames, 2);		
		layer2Adapter.setDropDownViewResource(R.layout.spinner_item);
		departSpinner.setAdapter(layer2Adapter);
		
		teamNames = withDb.listLevel3Names(all, all);
		teamNames.add(0, all);
		NoticeAdapter layer3Adapter = new NoticeAdapter(this, R.layout.spinner_dropdown_item, teamNames, 2);		
		layer3Adapter.setDropDownViewResource(R.layout.spinner_item);
		teamSpinner.setAdapter(layer3Adapter);

		// Runs after the three adapters are set, so it reads their position 0 entries, which are
		// the "all" labels.
		reloadLevel4();
	}

	/**
	 * Keeps each contact whose level fields equal every spinner value that is not the "all" label;
	 * a spinner left on "all" does not filter. The 32 branches cover every combination of the five
	 * spinners. For example, group "all", depart "Sales", team "all", level4 "all", level5 "Lead"
	 * keeps only contacts with level2 "Sales" and level5 "Lead".
	 */
	public final void filterContacts() {

		String groupName = groupSpinner.getSelectedItem().toString();
		String departName = departSpinner.getSelectedItem().toString();
		String team = teamSpinner.getSelectedItem().toString();
		String level4 = level4Spinner.getSelectedItem().toString();
		String level5 = level5Spinner.getSelectedItem().toString();
		
		// All five spinners need an adapter and a selection before this runs, because
		// getSelectedItem() is dereferenced without a check.
		if (filteredContacts.isEmpty() == false)
			filteredContacts.clear();

		// Spinner entries are compared against WithDatabase.allLabel, while the lists insert
		// getString(R.string.contact_all); the two strings must match or "all" would be treated as
		// a real name and match nothing.
		String all = WithDatabase.allLabel;
		// The spinner value is the receiver of equals, so a contact with a null level field is
		// simply skipped rather than failing.
		boolean iAll = groupName.equals(all);
		if (iAll) {
			if (departName.equals(all)) {
				if (team.equals(all)) {
					if (level4.equals(all)) {
						if (level5.equals(all))
							filteredContacts.addAll(contacts);
						else {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (level5.equals(contact.level5))
									filteredContacts.add(contact);
							}
						}
					} else {
						if (level5.equals(all)) {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (level4.equals(contact.level4))
									filteredContacts.add(contact);
							}
						} else {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (level4.equals(contact.level4) && level5.equals(contact.level5))
									filteredContacts.add(contact);
							}
						}
					}
				} else {
					if (level4.equals(all)) {
						if (level5.equals(all)) {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (team.equals(contact.level3))
									filteredContacts.add(contact);
							}
						} else {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (team.equals(contact.level3) && level5.equals(contact.level5))
									filteredContacts.add(contact);
							}
						}
					} else {
						if (level5.equals(all)) {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (team.equals(contact.level3) && level4.equals(contact.level4))
									filteredContacts.add(contact);
							}
						} else {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (team.equals(contact.level3) && level4.equals(contact.level4) && level5.equals(contact.level5))
									filteredContacts.add(contact);
							}
						}
					}
				}
			} else { // depart
				if (team.equals(all)) {
					if (level4.equals(all)) {
						if (level5.equals(all)) {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (departName.equals(contact.level2))
									filteredContacts.add(contact);
							}
						} else {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (departName.equals(contact.level2) && level5.equals(contact.level5))
									filteredContacts.add(contact);
							}
						}
					} else {
						if (level5.equals(all)) {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (departName.equals(contact.level2) && level4.equals(contact.level4))
									filteredContacts.add(contact);
							}
						} else {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (departName.equals(contact.level2) && level4.equals(contact.level4) && level5.equals(contact.level5))
									filteredContacts.add(contact);
							}
						}
					}
				} else { // level3 != all
					if (level4.equals(all)) {
						if (level5.equals(all)) {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (departName.equals(contact.level2) && team.equals(contact.level3))
									filteredContacts.add(contact);
							}
						} else {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (departName.equals(contact.level2) && team.equals(contact.level3) && level5.equals(contact.level5))
									filteredContacts.add(contact);
							}
						}
					} else { // l4 != all
						if (level5.equals(all)) {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (departName.equals(contact.level2) && team.equals(contact.level3) && level4.equals(contact.level4))
									filteredContacts.add(contact);
							}
						} else {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (departName.equals(contact.level2) && team.equals(contact.level3) && level4.equals(contact.level4) && level5.equals(contact.level5))
									filteredContacts.add(contact);
							}
						}
					}
				}
			}
		} else { // group != all
			if (departName.equals(all)) {
				if (team.equals(all)) {
					if (level4.equals(all)) {
						if (level5.equals(all)) {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (groupName.equals(contact.level1))
									filteredContacts.add(contact);
							}
						} else {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (groupName.equals(contact.level1) && level5.equals(contact.level5))
									filteredContacts.add(contact);
							}
						}
					} else {
						if (level5.equals(all)) {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (groupName.equals(contact.level1) && level4.equals(contact.level4))
									filteredContacts.add(contact);
							}
						} else {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (groupName.equals(contact.level1) && level4.equals(contact.level4) && level5.equals(contact.level5))
									filteredContacts.add(contact);
							}
						}
					}
				} else {
					if (level4.equals(all)) {
						if (level5.equals(all)) {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (groupName.equals(contact.level1) && team.equals(contact.level3))
									filteredContacts.add(contact);
							}
						} else {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (groupName.equals(contact.level1) && team.equals(contact.level3) && level5.equals(contact.level5))
									filteredContacts.add(contact);
							}
						}
					} else {
						if (level5.equals(all)) {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (groupName.equals(contact.level1) && team.equals(contact.level3) && level4.equals(contact.level4))
									filteredContacts.add(contact);
							}
						} else {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (groupName.equals(contact.level1) && team.equals(contact.level3) && level4.equals(contact.level4) && level5.equals(contact.level5))
									filteredContacts.add(contact);
							}
						}
					}
				}
			} else {
				if (team.equals(all)) {
					if (level4.equals(all)) {
						if (level5.equals(all)) {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (groupName.equals(contact.level1) && departName.equals(contact.level2))
									filteredContacts.add(contact);
							}
						} else {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (groupName.equals(contact.level1) && departName.equals(contact.level2) && level5.equals(contact.level5))
									filteredContacts.add(contact);
							}
						}
					} else {
						if (level5.equals(all)) {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (groupName.equals(contact.level1) && departName.equals(contact.level2) && level4.equals(contact.level4))
									filteredContacts.add(contact);
							}
						} else {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (groupName.equals(contact.level1) && departName.equals(contact.level2) && level4.equals(contact.level4) && level5.equals(contact.level5))
									filteredContacts.add(contact);
							}
						}
					}
				} else {
					if (level4.equals(all)) {
						if (level5.equals(all)) {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (groupName.equals(contact.level1) && departName.equals(contact.level2) && team.equals(contact.level3))
									filteredContacts.add(contact);
							}
						} else {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (groupName.equals(contact.level1) && departName.equals(contact.level2) && team.equals(contact.level3) && level5.equals(contact.level5))
									filteredContacts.add(contact);
							}
						}
					} else {
						if (level5.equals(all)) {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (groupName.equals(contact.level1) && departName.equals(contact.level2) && team.equals(contact.level3) && level4.equals(contact.level4))
									filteredContacts.add(contact);
							}
						} else {
							for (Object aContact : contacts) {
								ContactItem contact = ((ContactItem)aContact);
								if (groupName.equals(contact.level1) && departName.equals(contact.level2) && team.equals(contact.level3) && level4.equals(contact.level4) && level5.equals(contact.level5))
									filteredContacts.add(contact);
							}
						}
					}
				}
			}
		}
		
		// A new MemberListAdapter is built over the same filteredContacts instance on each call.
		showContacts(filteredContacts);
	}
	
	/**
	 * In-memory counterpart of loadSpinners. It collects the distinct, non-empty level1 values
	 * from contacts in first-seen order, puts "all" at index 0 and cascades down through
	 * loadDepartSpinner to level5. Every contact's level fields must be non-null, because
	 * equals("") is called on them.
	 */
	public final void loadGroupSpinner() {
		
		if (NhWithApp.userType.equals("E") == false)
			return;
		
		// layer-1, group
		groupNames = new ArrayList();
	    if (contacts != null) {
			for (Object aContact : contacts) {
				ContactItem contact = ((ContactItem)aContact);
				if (contact.level1.equals(""))
					continue;
				groupNames.add(contact.level1);
			}
	    }
		// Removes duplicates while keeping the first occurrence. After each removal i is
		// decremented and the inner loop breaks, so the same name is checked again until it has no
		// later copy. For example, [A, B, A, A] becomes [A, B, A], then [A, B].
		for (int i=0; i<groupNames.size(); i++) {
			String name = (String)groupNames.get(i);
			for (int j=i+1; j<groupNames.size(); j++) {
				String name2 = (String)groupNames.get(j);
				if (name.equals(name2)) {
					groupNames.remove(j);
					i--;
					break;
				}
			}
		}
		groupNames.add(0, getString(R.string.contact_all));
		
		NoticeAdapter layer1Adapter = new NoticeAdapter(this, R.layout.spinner_dropdown_item, groupNames, 2);		
		layer1Adapter.setDropDownViewResource(R.layout.spinner_item);
		groupSpinner.setAdapter(layer1Adapter);
		// The position is recorded as 0 to match the spinner's selection after setAdapter, so the
		// selection callback for position 0 is ignored by onItemSelected.
		groupPosition = 0;
		
		// load department(l2)
		loadDepartSpinner();
	}
	
	/**
	 * Lists the distinct non-empty level2 values under the selected group, or across every group
	 * when "all" is selected, then resets departPosition and cascades to the team spinner.
	 */
	public final void loadDepartSpinner() {
		
    	String groupName = groupSpinner.getSelectedItem().toString();
		
		if (departNames == null)
			departNames = new ArrayList();
		else
			departNames.clear();

		// With no contacts loaded, the spinner gets only the "all" entry.
		if (contacts != null) {
			if (groupName.equals(WithDatabase.allLabel)) {
				for (Object aContact : contacts) {
					ContactItem contact = ((ContactItem)aContact);
					if (contact.level2.equals(""))
						continue;
					departNames.add(contact.level2);
				}
			} else {
				for (Object aContact : contacts) {
					ContactItem contact = ((ContactItem)aContact);
					if (contact.level2.equals(""))
						continue;
					if (contact.level1.equals(groupName)) {
						departNames.add(contact.level2);
					}
				}
			}
		}
		
		for (int i=0; i<departNames.size(); i++) {
			String name = (String)departNames.get(i);
			for (int j=i+1; j<departNames.size(); j++) {
				String name2 = (String)departNames.get(j);
				if (name.equals(name2)) {
					departNames.remove(j);
					i--;
					break;
				}
			}
		}
		departNames.add(0, getString(R.string.contact_all));
		
		NoticeAdapter layer2Adapter = new NoticeAdapter(this, R.layout.spinner_dropdown_item, departNames, 2);		
		layer2Adapter.setDropDownViewResource(R.layout.spinner_item);
		departSpinner.setAdapter(layer2Adapter);
		departPosition = 0;
		
		// load team(l3)
		loadTeamSpinner();
	}
	
	/**
	 * Same pattern one level down: non-empty level3 values of contacts matching the selected group
	 * and department, where either one may be "all". Unlike loadDepartSpinner, it requires
	 * contacts to be non-null.
	 */
	public final void loadTeamSpinner() {
		
    	String groupName = groupSpinner.getSelectedItem().toString();
    	String departName = departSpinner.getSelectedItem().toString();
		
		if (teamNames == null)
			teamNames = new ArrayList();
		else
			teamNames.clear();

		String all = WithDatabase.allLabel;
		// The four branches are the combinations of group and department being "all" or a specific
		// name; each specific name adds an equality test on the matching level field.
		if (groupName.equals(all)) {
			if (departName.equals(all)) {
				for (Object aContact : contacts) {
					ContactItem contact = ((ContactItem)aContact);
					if (contact.level3.equals(""))
						continue;
					teamNames.add(contact.level3);
				}
			} else {
				for (Object aContact : contacts) {
					ContactItem contact = ((ContactItem)aContact);
					if (contact.level3.equals(""))
						continue;
					if (contact.level2.equals(departName))
						teamNames.add(contact.level3);
				}
			}
		} else {
			if (departName.equals(all)) {
				for (Object aContact : contacts) {
					ContactItem contact = ((ContactItem)aContact);
					if (contact.level3.equals(""))
						continue;
					if (contact.level1.equals(groupName)) {
						teamNames.add(contact.level3);
					}
				}
			} else {
				for (Object aContact : contacts) {
					ContactItem contact = ((ContactItem)aContact);
					if (contact.level3.equals(""))
						continue;
					if (contact.level1.equals(groupName) && contact.level2.equals(departName))
						teamNames.add(contact.level3);
				}
			}
		}
		
		for (int i=0; i<teamNames.size(); i++) {
			String name = (String)teamNames.get(i);
			for (int j=i+1; j<teamNames.size(); j++) {
				String name2 = (String)teamNames.get(j);
				if (name.equals(name2)) {
					teamNames.remove(j);
					i--;
					break;
				}
			}
		}
		teamNames.add(0, getString(R.string.contact_all));
		
		NoticeAdapter layer3Adapter = new NoticeAdapter(this, R.layout.spinner_dropdown_item, teamNames, 2);		
		layer3Adapter.setDropDownViewResource(R.layout.spinner_item);
		teamSpinner.setAdapter(layer3Adapter);
		teamPosition = 0;
		
		// load level-4
		loadLevel4Spinner();
	}

	/**
	 * Builds the level4 names from contacts matching the three upper spinners, treating "all" as
	 * no constraint. It deduplicates them like the upper levels, puts "all" first, resets
	 * level4Position and cascades to level5.
	 */
	public final void loadLevel4Spinner() {

		String groupName = groupSpinner.getSelectedItem().toString();
		String departName = departSpinner.getSelectedItem().toString();
		String team = teamSpinner.getSelectedItem().toString();
		
		if (level4Names == null)
			level4Names = new ArrayList();
		else
			level4Names.clear();
		
		String all = WithDatabase.allLabel;
		if (groupName.equals(all)) {
			if (departName.equals(all)) {
				if (team.equals(all)) {
					for (Object aContact : contacts) {
						ContactItem contact = ((ContactItem)aContact);
						if (contact.level4.equals(""))
							continue;
						level4Names.add(contact.level4);
					}
				} else {
					for (Object aContact : contacts) {
						ContactItem contact = ((ContactItem)aContact);
						if (contact.level4.equals(""))
							continue;
						if (contact.level3.equals(team))
							level4Names.add(contact.level4);
					}
				}
			} else { // depart
				if (team.equals(all)) {
					for (Object aContact : contacts) {
						ContactItem contact = ((ContactItem)aContact);
						if (contact.level4.equals(""))
							continue;
						if (contact.level2.equals(departName))
							level4Names.add(contact.level4);
					}
				} else { // team
					for (Object aContact : contacts) {
						ContactItem contact = ((ContactItem)aContact);
						if (contact.level4.equals(""))
							continue;
						if (contact.level2.equals(departName) && contact.level3.equals(team))
							level4Names.add(contact.level4);
					}
				}
			}
		} else { // group
			if (departName.equals(all)) {
				if (team.equals(all)) {
					for (Object aContact : contacts) {
						ContactItem contact = ((ContactItem)aContact);
						if (contact.level4.equals(""))
							continue;
						if (contact.level1.equals(groupName))
							level4Names.add(contact.level4);
					}
				} else { // team
					for (Object aContact : contacts) {
						ContactItem contact = ((ContactItem)aContact);
						if (contact.level4.equals(""))
							continue;
						if (contact.level1.equals(groupName) && contact.level3.equals(team))
							level4Names.add(contact.level4);
					}
				}
			} else { // depart
				if (team.equals(all)) {
					for (Object aContact : contacts) {
						ContactItem contact = ((ContactItem)aContact);
						if (contact.level4.equals(""))
							continue;
						if (contact.level1.equals(groupName) && contact.level2.equals(departName))
							level4Names.add(contact.level4);
					}
				} else { // team
					for (Object aContact : contacts) {
						ContactItem contact = ((ContactItem)aContact);
						if (contact.level4.equals(""))
							continue;
						if (contact.level1.equals(groupName) && contact.level2.equals(departName) && contact.level3.equals(team))
							level4Names.add(contact.level4);
					}
				}
			}
		}
		
		for (int i=0; i<level4Names.size(); i++) {
			String name = (String)level4Names.get(i);
			for (int j=i+1; j<level4Names.size(); j++) {
				String name2 = (String)level4Names.get(j);
				if (name.equals(name2)) {
					level4Names.remove(j);
					i--;
					break;
				}
			}
		}
		level4Names.add(0, getString(R.string.contact_all));
		
		NoticeAdapter layer3Adapter = new NoticeAdapter(this, R.layout.spinner_dropdown_item, level4Names, 2);		
		layer3Adapter.setDropDownViewResource(R.layout.spinner_item);
		level4Spinner.setAdapter(layer3Adapter);
		level4Position = 0;
		
		// load level-5
		loadLevel5Spinner();
	}

	/**
	 * Builds the level5 names from contacts matching all four upper spinners, giving eight
	 * "all"/specific combinations per branch of group, 16 in total. It ends the cascade by
	 * resetting level5Position.
	 */
	public final void loadLevel5Spinner() {

		String groupName = groupSpinner.getSelectedItem().toString();
		String departName = departSpinner.getSelectedItem().toString();
		String team = teamSpinner.getSelectedItem().toString();
		String position = level4Spinner.getSelectedItem().toString();
		
		if (level5Names == null)
			level5Names = new ArrayList();
		else
			level5Names.clear();
		
		String all = WithDatabase.allLabel;
		if (groupName.equals(all)) {
			if (departName.equals(all)) {
				if (team.equals(all)) {
					if (position.equals(all)) {
						for (Object aContact : contacts) {
							ContactItem contact = ((ContactItem)aContact);
							if (contact.level5.equals(""))
								continue;
							level5Names.add(contact.level5);
						}
					} else {
						for (Object aContact : contacts) {
							ContactItem contact = ((ContactItem)aContact);
							if (contact.level5.equals(""))
								continue;
							if (contact.level4.equals(position))
								level5Names.add(contact.level5);
						}
					}
				} else {
					if (position.equals(all)) {
						for (Object aContact : contacts) {
							ContactItem contact = ((ContactItem)aContact);
							if (contact.level5.equals(""))
								continue;
							if (contact.level3.equals(team))
								level5Names.add(contact.level5);
						}
					} else {
						for (Object aContact : contacts) {
							ContactItem contact = ((ContactItem)aContact);
							if (contact.level5.equals(""))
								continue;
							if (contact.level3.equals(team) && contact.level4.equals(position))
								level5Names.add(contact.level5);
						}
					}
				}
			} else { // depart
				if (team.equals(all)) {
					if (position.equals(all)) {
						for (Object aContact : contacts) {
							ContactItem contact = ((ContactItem)aContact);
							if (contact.level5.equals(""))
								continue;
							if (contact.level2.equals(departName))
								level5Names.add(contact.level5);
						}
					} else {
						for (Object aContact : contacts) {
							ContactItem contact = ((ContactItem)aContact);
							if (contact.level5.equals(""))
								continue;
							if (contact.level2.equals(departName) && contact.level4.equals(position))
								level5Names.add(contact.level5);
						}
					}
				} else { // team
					if (position.equals(all)) {
						for (Object aContact : contacts) {
							ContactItem contact = ((ContactItem)aContact);
							if (contact.level5.equals(""))
								continue;
							if (contact.level2.equals(departName) && contact.level3.equals(team))
								level5Names.add(contact.level5);
						}
					} else {
						for (Object aContact : contacts) {
							ContactItem contact = ((ContactItem)aContact);
							if (contact.level5.equals(""))
								continue;
							if (contact.level2.equals(departName) && contact.level3.equals(team) && contact.level4.equals(position))
								level5Names.add(contact.level5);
						}
					}
				}
			}
		} else { // group
			if (departName.equals(all)) {
				if (team.equals(all)) {
					if (position.equals(all)) {
						for (Object aContact : contacts) {
							ContactItem contact = ((ContactItem)aContact);
							if (contact.level5.equals(""))
								continue;
							if (contact.level1.equals(groupName))
								level5Names.add(contact.level5);
						}
					} else {
						for (Object aContact : contacts) {
							ContactItem contact = ((ContactItem)aContact);
							if (contact.level5.equals(""))
								continue;
							if (contact.level1.equals(groupName) && contact.level4.equals(position))
								level5Names.add(contact.level5);
						}
					}
				} else { // team
					if (position.equals(all)) {
						for (Object aContact : contacts) {
							ContactItem contact = ((ContactItem)aContact);
							if (contact.level5.equals(""))
								continue;
							if (contact.level1.equals(groupName) && contact.level3.equals(team))
								level5Names.add(contact.level5);
						}
					} else {
						for (Object aContact : contacts) {
							ContactItem contact = ((ContactItem)aContact);
							if (contact.level5.equals(""))
								continue;
							if (contact.level1.equals(groupName) && contact.level3.equals(team) && contact.level4.equals(position))
								level5Names.add(contact.level5);
						}
					}
				}
			} else { // depart
				if (team.equals(all)) {
					if (position.equals(all)) {
						for (Object aContact : contacts) {
							ContactItem contact = ((ContactItem)aContact);
							if (contact.level5.equals(""))
								continue;
							if (contact.level1.equals(groupName) && contact.level2.equals(departName))
								level5Names.add(contact.level5);
						}
					} else {
						for (Object aContact : contacts) {
							ContactItem contact = ((ContactItem)aContact);
							if (contact.level5.equals(""))
								continue;
							if (contact.level1.equals(groupName) && contact.level2.equals(departName) && contact.level4.equals(position))
								level5Names.add(contact.level5);
						}
					}
				} else { // team
					if (position.equals(all)) {
						for (Object aContact : contacts) {
							ContactItem contact = ((ContactItem)aContact);
							if (contact.level5.equals(""))
								continue;
							if (contact.level1.equals(groupName) && contact.level2.equals(departName) && contact.level3.equals(team))
								level5Names.add(contact.level5);
						}
					} else {
						for (Object aContact : contacts) {
							ContactItem contact = ((ContactItem)aContact);
							if (contact.level5.equals(""))
								continue;
							if (contact.level1.equals(groupName) && contact.level2.equals(departName) && contact.level3.equals(team) && contact.level4.equals(position))
								level5Names.add(contact.level5);
						}
					}
				}
			}
		}
		
		for (int i=0; i<level5Names.size(); i++) {
			String name = (String)level5Names.get(i);
			for (int j=i+1; j<level5Names.size(); j++) {
				String name2 = (String)level5Names.get(j);
				if (name.equals(name2)) {
					level5Names.remove(j);
					i--;
					break;
				}
			}
		}
		level5Names.add(0, getString(R.string.contact_all));
		
		// level5 uses a plain ArrayAdapter, while the other levels use NoticeAdapter.
		ArrayAdapter layer3Adapter = new ArrayAdapter(this, R.layout.spinner_dropdown_item, level5Names);		
		layer3Adapter.setDropDownViewResource(R.layout.spinner_item);
		level5Spinner.setAdapter(layer3Adapter);
		level5Position = 0;
	}
	
	/**
	 * Database-backed rebuild of level4 for the current group, department and team, followed by
	 * reloadLevel5. reloadTeams calls it after a department change, and loadSpinners calls it at
	 * setup.
	 */
	public final void reloadLevel4() {
		
		if (level4Names != null) {
			level4Names.clear();
			level4Names = null;
		}
    	String groupName = groupSpinner.getSelectedItem().toString();
		String departName = departSpinner.getSelectedItem().toString();
		String teamName = teamSpinner.getSelectedItem().toString();
		// The returned list is kept directly and "all" is inserted into it, so the list must be
		// modifiable.
		level4Names = WithDatabase.getInstance(this).listLevel4Names(groupName, departName, teamName);
		
		level4Names.add(0, getString(R.string.contact_all));
		NoticeAdapter layer4Adapter = new NoticeAdapter(this, R.layout.spinner_dropdown_item, level4Names, 2);
		layer4Adapter.setDropDownViewResource(R.layout.spinner_item);
		
		level4Spinner.setAdapter(layer4Adapter);
		// The team position is recorded here, so a selection callback that repeats the current
		// team is ignored by onItemSelected.
		teamPosition = teamSpinner.getSelectedItemPosition();
		
		reloadLevel5();
	}

	/**
	 * Last step of the database cascade: it lists level5 names for all four upper selections,
	 * which at this point include level4's freshly set position 0.
	 */
	public final void reloadLevel5() {
		
		if (level5Names != null) {
			level5Names.clear();
			level5Names = null;
		}
    	String groupName = groupSpinner.getSelectedItem().toString();
		String departName = departSpinner.getSelectedItem().toString();
		String teamName = teamSpinner.getSelectedItem().toString();
		String positionName = level4Spinner.getSelectedItem().toString();
		level5Names = WithDatabase.getInstance(this).listLevel5Names(groupName, departName, teamName, positionName);
		
		level5Names.add(0, getString(R.string.contact_all));
		ArrayAdapter level5Adapter = new ArrayAdapter(this, R.layout.spinner_dropdown_item, level5Names);
		level5Adapter.setDropDownViewResource(R.layout.spinner_item);
		
		level5Spinner.setAdapter(level5Adapter);
		// level4Position is synced to the new adapter's selection; level5Position is not reset
		// here.
		level4Position = level4Spinner.getSelectedItemPosition();
	}

	/**
	 * Database-backed rebuild of the team spinner for the current group and department. It records
	 * departPosition and then cascades through reloadLevel4 and reloadLevel5.
	 */
	public final void reloadTeams() {
		
		String groupName = groupSpinner.getSelectedItem().toString();
		String departName = departSpinner.getSelectedItem().toString();
		if (teamNames != null) {
			teamNames.clear();
			teamNames = null;
		}
		teamNames = WithDatabase.getInstance(this).listLevel3Names(groupName, departName);
		
		teamNames.add(0, getString(R.string.contact_all));
		NoticeAdapter levelTeamAdapter = new NoticeAdapter(this, R.layout.spinner_dropdown_item, teamNames, 2);
		levelTeamAdapter.setDropDownViewResource(R.layout.spinner_item);
		
		teamSpinner.setAdapter(levelTeamAdapter);
		departPosition = departSpinner.getSelectedItemPosition();
		
		reloadLevel4();
	}

	/**
	 * Fills the activity's bitmapCache for every non-null entry of initialItems. Remote contacts
	 * take their image from the application's preview cache, and others from its bitmap cache,
	 * both keyed by userId.
	 */
	public static void loadBitmaps(ChoiceMyGroupActivity activity) {
		
		Map thumbnailCache = NhWithApp.bitmapCache;
		Map previewCache = NhWithApp.previewCache;
		
		int count = activity.initialItems.size();
		ContactItem contact = null;
		for (int i=0; i<count; i++) {
			contact = (ContactItem)activity.initialItems.get(i);
			if (contact == null)
				continue;

			// Map.get returns null for an unknown id, and HashMap accepts that null as the stored
			// value.
			if (contact.isRemote)
				activity.bitmapCache.put(contact.userId, previewCache.get(contact.userId));
			else
				activity.bitmapCache.put(contact.userId, thumbnailCache.get(contact.userId));
		}
	}
	
	/**
	 * Stores the flag and swaps the arrow icon to match the panel state. The keyboard is hidden
	 * either way, so it does not cover the group list.
	 */
	public final void setGroupsVisible(boolean visible) {
		
		groupsVisible = visible;
		
		if (visible) {
			groupsLayout.setVisibility(View.VISIBLE);
			menuGroupsView.setImageResource(R.drawable.group_arrow_up);
		} else {
			groupsLayout.setVisibility(View.GONE);
			menuGroupsView.setImageResource(R.drawable.group_arrow_down);
		}
		
		EditText editView = (EditText) findViewById(R.id.edit_search);
		NhWithApp.instance.hideKeyboard(editView);
	}
	
	// widens the grid so that every selected member fits in one row
	public static void sizeGridColumns(GridView gridView) {
		
        // Without an adapter there is nothing to measure, and the width is left unchanged.
        final Adapter gridAdapter = gridView.getAdapter();
        if (gridAdapter == null) {
            return;
        }

        final int columnsCount = gridAdapter.getCount();
        // Only the first cell is inflated and measured with no size constraint, and its width is
        // assumed for every cell.
        View cell = gridAdapter.getView(0, null, gridView);
        cell.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int cellWidth = cell.getMeasuredWidth();

        // For example, 5 members with a measured cell width of 80 px give a grid width of 400 px,
        // which fits all of them in the single row that updateSelection sets up.
        int totalWidth = columnsCount * cellWidth;
        ViewGroup.LayoutParams lp = gridView.getLayoutParams();
        lp.width = totalWidth;
        gridView.setLayoutParams(lp);
    }

	/**
	 * Replaces the contact list's adapter with a new one over the given list, carrying over the
	 * showInstalledState flag from the intent.
	 */
	public final void showContacts(ArrayList list) {
		
		contactAdapter = new MemberListAdapter(this, list);
		contactAdapter.showInstalledState = displayUninstall;

		ListView contactListView = (ListView)(findViewById(R.id.list_contact));
		contactListView.setAdapter(contactAdapter);
		contactAdapter.notifyDataSetChanged();
		contactAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Marks contacts from a map of previously selected items and rebuilds selectedMembers. It
	 * needs contacts to be non-null, and it returns early on a null or empty map or an empty
	 * contacts list.
	 */
	public final void restoreSelection(Map selectedContacts) {
		
		if (selectedContacts == null || selectedContacts.size() == 0)
			return;
		
		int count = contacts.size();
		
		if (count == 0)
			return;
		
		Set keys = selectedContacts.keySet();
		Iterator iter = keys.iterator();
		String key = null;
		ContactItem selected = null, contact = null;
		String userId = null;

		while (iter.hasNext()) {
			
			key = (String)iter.next();
			selected = (ContactItem)selectedContacts.get(key);
			
			for (int i=0; i<count; i++) {
				contact = (ContactItem)contacts.get(i);
				userId = contact.userId;
				// Only the first contact with a matching userId is marked, and the map's own
				// ContactItem, not the list entry, is the one added to selectedMembers.
				boolean iMe = userId.equals(selected.userId);														// me
				if (iMe) {
					contact.selected = true;
					// The saved index is used only while it lies inside the current list;
					// otherwise the item is appended. For example, with 2 members already present,
					// index 1 inserts at 1 and index 5 appends as the third. The result depends on
					// the map's iteration order.
					if (selectedMembers.size() > selected.index)
						selectedMembers.add(selected.index, selected);
					else
						selectedMembers.add(selected);
					break;
				}
			}
		}
	}
	
	
	/**
	 * The back key first closes an open groups panel and only leaves the screen when the panel is
	 * already closed.
	 */
	@Override
	public final void onBackPressed() {
		
		if (groupsVisible) {
			// The assignment inside the call flips groupsVisible to false before setGroupsVisible
			// stores the same value.
			setGroupsVisible(groupsVisible = !groupsVisible);
			return;
		}
		
		super.onBackPressed();
	}
	
	
	/**
	 * Each spinner change posts a GroupRunnable with that spinner's index, 0 for group up to 4 for
	 * level5, 10 ms later, and records the new position.
	 */
	@Override
	public final void onItemSelected(AdapterView parent, View v, int position, long id) {
		
		if (parent.getId() == R.id.sp_group) {
			// The check drops the callbacks that follow setAdapter or a repeat of the current
			// choice, because the load and reload methods have already stored that position.
			if (groupPosition != position) {
				v.postDelayed(new GroupRunnable(this, 0), 10);
				groupPosition = position;
			}
		} else if (parent.getId() == R.id.sp_depart) {
			if (departPosition != position) {
				v.postDelayed(new GroupRunnable(this, 1), 10);
				departPosition = position;
			}
		} else if (parent.getId() == R.id.sp_team) {
			if (teamPosition != position) {
				v.postDelayed(new GroupRunnable(this, 2), 10);
				teamPosition = position;
			}
		} else if (parent.getId() == R.id.sp_level_4) {
			if (level4Position != position) {
				v.postDelayed(new GroupRunnable(this, 3), 10);
				level4Position = position;
			}
		} else if (parent.getId() == R.id.sp_level_5) {
			if (level5Position != position) {
				v.postDelayed(new GroupRunnable(this, 4), 10);
				level5Position = position;
			}
		}
	}
	
	@Override
	public final void onNothingSelected(AdapterView parent) {
	}
	
	/**
	 * Returning false lets the view handle the event normally, and returning true consumes it.
	 * Once one view holds touchBusy, touches that other buttons or lists start are swallowed until
	 * the holder lifts or cancels.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent e) {

		int action = e.getAction();
		int viewId = v.getId();
		
		// The groups panel and the loading overlay fall through to return true, so they absorb
		// every touch and nothing beneath them reacts.
		if (viewId == R.id.layout_groups || viewId == R.id.layout_loading_view) {
			
		} else if (viewId == R.id.btn_exit || viewId == R.id.tv_title || viewId == R.id.tv_next || viewId == R.id.tv_all_choice || viewId == R.id.tv_choice_release || viewId == R.id.iv_menu_groups) {

			// The first press takes the lock and records the view, then posts GroupRunnable 5 and
			// returns false, so the button still gets its click.
			if (action == MotionEvent.ACTION_DOWN) {
				if (touchBusy == false) {
					touchBusy = true;
					touchedId = viewId;
					v.postDelayed(new GroupRunnable(this, 5), 10);
					return false;
				}
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// Only the view that took the lock can release it; an up or cancel on another view
				// is consumed.
				if (touchedId == viewId) {
					touchBusy = false;
					touchedId = 0;
					return false;
				}
			}
		} else if (viewId == R.id.list_contact || viewId == R.id.grid_member) {
			// Lists and the member grid use the same lock, but post GroupRunnable 6 instead.
			if (action == MotionEvent.ACTION_DOWN) {
				if (touchBusy == false) {
					touchBusy = true;
					touchedId = viewId;
					v.postDelayed(new GroupRunnable(this, 6), 10);
					return false;
				}
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				if (touchedId == viewId) {
					touchBusy = false;
					touchedId = 0;
					return false;
				}
			} else if (action == MotionEvent.ACTION_MOVE) {
				return false;
			}
		} else
			return super.onTouchEvent(e);

		// Reached for every overlay touch and for any lock-holding case not handled above, such as
		// a second press while the lock is held.
		return true;
	}
}

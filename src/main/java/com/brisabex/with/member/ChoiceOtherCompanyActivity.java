/*
 * Lets the user search a contact directory by name and, when opened with a non-zero mode, pick
 * contacts into a selection shown as one row of a grid above the results. Typed or voice text goes
 * to search(), which resets the paging state and calls requestSearch() to queue a JSON request
 * whose replies go to SearchMemberCallback. Clicks on buttons, the result list and the grid are
 * deferred through runnables posted on the clicked view. updateSelection keeps selectedContacts,
 * the flags in searchResults, the grid width and the count label in step. onTouch lets one tracked
 * view at a time be touched, using touchBlocked and touchedId.
 */
package com.brisabex.with.member;

import app.work.constraints.WindowInsetsHelper;

import util.JsonMapperProvider;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.callbacks.GlideRequests;
import app.groupmember.ContactClickRunnable;
import app.groupmember.AdapterRefreshRunnable;
import app.groupmember.MemberActionRunnable;
import app.groupmember.MemberGridAdapter;
import app.groupmember.MemberListAdapter;
import app.groupmember.SearchMemberCallback;
import app.ui.FontScaleActivity;
import app.ui2.EditorActionHandler;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.view.HeightResizeListView;

import network.JsonRequest;

import java.util.ArrayList;
import java.util.Locale;

import listeners.ListScrollListener;
import listeners.MemberClickListener;

/**
 * Clicks on the result list arrive through OnItemClickListener; the click and touch handlers for
 * the other views override the base activity's.
 */
public class ChoiceOtherCompanyActivity extends FontScaleActivity implements AdapterView.OnItemClickListener {

    /**
     * Browse-only mode: the next, select-all and release buttons are hidden and selectedContacts
     * stays null.
     */
    public static final int MODE_NONE = 0;

    /**
     * Set only by search(), just before requestSearch() is called with it.
     */
    public String searchKeyword = "";
    /**
     * Created in onCreate only when mode is not MODE_NONE; new picks are inserted at index 0, so
     * the newest comes first.
     */
    public ArrayList<ContactItem> selectedContacts = null;
    public ArrayList<ContactItem> searchResults = null;
    public MemberListAdapter searchAdapter = null;
    public MemberGridAdapter gridAdapter = null;
    public int mode = MODE_NONE;
    /**
     * Both sent as paging parameters and reset to 0 by each new search().
     */
    public int listOffset = 0;
    public int listPreTotal = 0;
    public boolean displayUninstall = false;
    /**
     * When true, updateSelection rolls back any pick that would make a second selected contact.
     */
    public boolean oneChoice = false;
    public String userId = null;
    /**
     * True only when the intent carried a "userId" extra; it keeps the grid visible even with
     * nothing selected.
     */
    public boolean hasUserId = false;
    public TextView choiceCountView = null;

    /**
     * Set on the first ACTION_DOWN of a tracked view and cleared only by ACTION_UP or
     * ACTION_CANCEL from the same view id held in touchedId.
     */
    public boolean touchBlocked = false;
    public int touchedId = 0;

    public boolean hasMore = false;

    /**
     * Expects contact.selected to be already flipped, as onItemClick does before posting its
     * runnable.
     */
    public static void updateSelection(ChoiceOtherCompanyActivity act, ContactItem contact) {
        if (!contact.selected) {
            // Matching is by userId, so an equal item held in the other list is found too; break
            // follows the removal at once, so the iterator never advances after the list changes.
            for (Object selectedItem : act.selectedContacts) {
                ContactItem item = (ContactItem) selectedItem;
                if (item.userId.equals(contact.userId)) {
                    act.selectedContacts.remove(item);
                    break;
                }
            }
            for (Object resultItem : act.searchResults) {
                ContactItem item = (ContactItem) resultItem;
                if (item.userId.equals(contact.userId)) {
                    item.selected = false;
                    break;
                }
            }
        } else {
            // New picks go to the front, so the grid lists the newest first.
            act.selectedContacts.add(0, contact);
        }

        // Example: with one contact already chosen, a second pick makes the size 2, so its flag is
        // flipped back, it is removed again and the method returns before any view is refreshed.
        if (act.oneChoice && act.selectedContacts.size() > 1) {
            contact.selected = !contact.selected;
            act.selectedContacts.remove(contact);
            NhWithApp.showToast(act.getString(R.string.praise_receiver_max));
            return;
        }

        int count = act.selectedContacts.size();
        GridView gridView = (GridView) act.findViewById(R.id.grid_member);
        // One column per selected contact keeps every pick in a single row; resizeGrid then widens
        // the grid to fit.
        gridView.setNumColumns(count);
        resizeGrid(gridView);
        act.gridAdapter.notifyDataSetChanged();
        act.gridAdapter.notifyDataSetInvalidated();

        String format = act.getString(R.string.selected_member);
        // %,d groups digits by the default locale, so a count of 1234 shows as 1,234 in an English
        // locale.
        act.choiceCountView.setText(String.format(Locale.getDefault(), "%s %,d", format, count));

        // With no selection the grid is hidden unless hasUserId is set.
        if (count == 0) {
            GridView memberLayout = (GridView) act.findViewById(R.id.grid_member);
            if (act.hasUserId) {
                memberLayout.setVisibility(View.VISIBLE);
            } else {
                memberLayout.setVisibility(View.GONE);
            }
        } else {
            ((GridView) act.findViewById(R.id.grid_member)).setVisibility(View.VISIBLE);
        }

        act.searchAdapter.notifyDataSetChanged();
        act.searchAdapter.notifyDataSetInvalidated();
    }

    /**
     * Measures only the view for position 0, with both measure specs 0 (unspecified), and assumes
     * every cell has that width; for example 3 items of 120 px give a width of 360 px.
     */
    public static void resizeGrid(GridView grid) {
        Adapter adapter = grid.getAdapter();

        // Returns early while no adapter is attached yet.
        if (adapter == null)
            return;

        View listItem = adapter.getView(0, null, grid);
        listItem.measure(0, 0);

        ViewGroup.LayoutParams params = grid.getLayoutParams();		// layout

        int size = listItem.getMeasuredWidth();						// 1개(column) 크기
        params.width = adapter.getCount() * size;	// 전체 크기 = 1개 크기 * count
        grid.setLayoutParams(params);
    }

    public final void hideKeyboard() {
        EditText edit = (EditText) findViewById(R.id.et_name);
        if (edit.isFocused()) {
            // EditText에 focus가 있으면, keyboard를 내린다.
            NhWithApp.instance.hideKeyboard(edit);
        }
    }

    /**
     * An empty trimmed entry hides the overlay that the search click showed and asks for input;
     * otherwise the paging state and old results are cleared so the new keyword starts from offset
     * 0.
     */
    public final void search() {
        EditText et = (EditText) findViewById(R.id.et_name);
        String name = JsonMapperProvider.getTrimmedText(et);
        if (name.isEmpty()) {
            hideOverlay();
            NhWithApp.showAppToast(getString(R.string.input_name_or_organization));
            return;
        }

        // 검색 요청
        hasMore = false;
        searchKeyword = name;
        listOffset = 0;
        listPreTotal = 0;
        searchResults.clear();
        requestSearch(searchKeyword);
    }

    /**
     * The keyword is URL-encoded, the page limit is 200, and the current offset and preTotal are
     * sent with it.
     */
    public final void requestSearch(String keyword) {
        NhWithApp app = NhWithApp.instance;

        RequestParams params = new RequestParams();
        params.put("userId", NhWithApp.userId);
        params.put("deviceId", NhWithApp.deviceId);
        params.put("token", app.getStringSetting("token"));
        params.put(getString(R.string.key_search_user), NhWithApp.urlEncode(keyword));
        params.put(getString(R.string.key_board_list_limit), 200);
        params.put(getString(R.string.key_board_list_offset), listOffset);
        params.put(getString(R.string.key_board_list_preTotal), listPreTotal);
        String urlFormat = getString(R.string.format_url_param);
        String path = getString(R.string.api_contact_search);
        // The format resource joins the base URL, the API path and the RequestParams, whose string
        // form is a query string.
        String url = String.format(urlFormat, NhWithApp.apiBaseUrl, path, params);
        // Method code 0 with no body; a SearchMemberCallback instance is passed in both listener
        // slots.
        JsonRequest request = new JsonRequest(0, url, null,
                new SearchMemberCallback(this), new SearchMemberCallback(this));
        request.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(request);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 9000 carries the result of voice search in the "voice_text" extra.
        if (requestCode == 9000) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("voice_text");
                if (result != null) {
                    showOverlay();
                    EditText et = (EditText) findViewById(R.id.et_name);
                    et.setText(result);
                    // Posted 10 ms later so it runs after the new text has been set and the
                    // overlay shown.
                    AdapterRefreshRunnable runnable = new AdapterRefreshRunnable(this, 0);
                    et.postDelayed(runnable, 10L);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each button posts a MemberActionRunnable with its own code from 0 to 5. The keyboard is
     * hidden first for next, search and voice, and the overlay is shown before search and
     * select-all, which waits 300 ms.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_exit) {
            view.postDelayed(new MemberActionRunnable(this, 0), 100L);
        } else if (viewId == R.id.tv_next) {
            hideKeyboard();
            view.postDelayed(new MemberActionRunnable(this, 1), 10L);
        } else if (viewId == R.id.iv_search) {
            showOverlay();
            hideKeyboard();
            view.postDelayed(new MemberActionRunnable(this, 2), 10L);
        } else if (viewId == R.id.iv_search_voice) {
            hideKeyboard();
            view.postDelayed(new MemberActionRunnable(this, 3), 10L);
        } else if (viewId == R.id.tv_all_choice) {
            showOverlay();
            view.postDelayed(new MemberActionRunnable(this, 4), 300L);
        } else if (viewId == R.id.tv_choice_release) {
            view.postDelayed(new MemberActionRunnable(this, 5), 10L);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_other_company);

        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        Window window = getWindow();

        // On API 35 and up, the window draws behind the status bar, so a plain view the height of
        // the status bar is added at the top of the decor view to give it a colour; older versions
        // set the colour directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

            int height = 0;
            // If the system dimen is not found, its id is 0 and the view keeps a height of 0.
            if (resourceId > 0) {
                // 시스템 상태바 높이 측정
                height = getResources().getDimensionPixelSize(resourceId);
            }

            final View fakeStatusBarView = new View(this);
            fakeStatusBarView.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.gravity = Gravity.TOP;
            ((FrameLayout) window.getDecorView()).addView(fakeStatusBarView, params);
        } else {
            // 상태바 색상을 변경해서 투명 해제효과를 보여준다.
            window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
        }

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves the screen in browse-only mode.
            mode = intent.getIntExtra(getString(R.string.key_mode), MODE_NONE);
            displayUninstall = intent.getBooleanExtra(getString(R.string.key_display_uninstall), false);

            String title = intent.getStringExtra(getString(R.string.key_user_name));
            if (title != null) {
                ((TextView) findViewById(R.id.tv_title)).setText(title);
            }

            oneChoice = intent.getBooleanExtra("one_choice", false);

            userId = intent.getStringExtra("userId");
            if (userId != null) {
                hasUserId = true;
            }
        }

        View backView = findViewById(R.id.btn_exit);
        backView.setOnClickListener(this);
        backView.setOnTouchListener(this);

        if (mode == MODE_NONE) {
            findViewById(R.id.tv_next).setVisibility(View.GONE);
            findViewById(R.id.tv_choice_release).setVisibility(View.GONE);
            findViewById(R.id.tv_all_choice).setVisibility(View.GONE);
        } else {
            TextView nextView = (TextView) findViewById(R.id.tv_next);
            nextView.setOnClickListener(this);
            nextView.setOnTouchListener(this);
            // The selection list exists only in pick modes, which is why onItemClick branches on
            // mode before it touches the list.
            selectedContacts = new ArrayList();
        }

        View footerView = findViewById(R.id.layout_footer);
        // The footer always starts hidden.
        footerView.setVisibility(View.GONE);

        GridView gridView = (GridView) findViewById(R.id.grid_member);
        gridView.setOnItemClickListener(new MemberClickListener(this,1));
        gridView.setOnTouchListener(this);

        // The grid starts hidden; updateSelection shows it once there is a pick.
        gridView.setVisibility(View.GONE);

        View searchView = findViewById(R.id.iv_search);
        searchView.setOnClickListener(this);
        searchView.setOnTouchListener(this);

        searchView = findViewById(R.id.iv_search_voice);
        searchView.setOnClickListener(this);
        searchView.setOnTouchListener(this);

        searchView = (TextView) findViewById(R.id.tv_all_choice);
        searchView.setOnClickListener(this);
        searchView.setOnTouchListener(this);

        searchView = (TextView) findViewById(R.id.tv_choice_release);
        searchView.setOnClickListener(this);
        searchView.setOnTouchListener(this);

        EditText searchEdit = (EditText) findViewById(R.id.et_name);
        searchEdit.setSingleLine(true);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Makes the keyboard's search key run through EditorActionHandler with code 4.
        searchEdit.setOnEditorActionListener(new EditorActionHandler(this, searchEdit, 4));

        HeightResizeListView listView = (HeightResizeListView) findViewById(R.id.list_search);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(this);
        listView.setOnScrollListener(new ListScrollListener(this, 10));

        // Results are created in every mode, unlike selectedContacts.
        searchResults = new ArrayList();

        choiceCountView = (TextView) findViewById(R.id.tv_choice_count);

        overlay = findViewById(R.id.layout_loading_view);
        // The loading overlay consumes every touch in onTouch, so the screen behind it is blocked
        // while it shows.
        overlay.setOnTouchListener(this);

        ImageView loadingView = (ImageView) findViewById(R.id.iv_loading);

        // A failed placeholder load is only printed, so the rest of the setup still runs.
        try {
            ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(new DrawableImageViewTarget(loadingView));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // 소속에 따라 다른 검색 힌트를 표시
        if (NhWithApp.level1 != null && NhWithApp.level1.equals("농협정보시스템")) {
            searchEdit.setHint(getString(R.string.input_name_or_organization_nhis));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (searchResults != null) {
            searchResults.clear();
            searchResults = null;
        }

        searchAdapter = null;
        gridAdapter = null;

        if (selectedContacts != null) {
            selectedContacts.clear();
            selectedContacts = null;
        }

        // The preview cache is cleared only when the screen was opened in browse-only mode.
        if (mode == MODE_NONE) {
            NhWithApp.clearPreviewCache();
        }
    }

    /**
     * Only users of type "E" can act on results. In browse mode the contact is passed on with code
     * 0; in pick modes the 200 cap applies only to adding, so deselecting still works at 200, and
     * contacts without the app installed are ignored.
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        if (!NhWithApp.userType.equals("E")) {
            return;
        }

        ContactItem contact = searchAdapter.getItem(position);
        if (contact == null)
            return;

        if (mode == MODE_NONE) {
            view.postDelayed(new ContactClickRunnable(this, contact, 0), 10L);
        } else {
            if (!contact.selected && selectedContacts.size() >= 200) {
                NhWithApp.showAppToast(getString(R.string.choice_member_max_count, 200));
            } else {
                if (contact.installed) {
                    // The flag flips before the runnable runs; updateSelection relies on this.
                    contact.selected = !contact.selected;
                    view.postDelayed(new ContactClickRunnable(this, contact, 1), 10L);
                }
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 3 is the voice permission; it starts voice search only if the first result
        // is granted.
        if (requestCode == 3) {
            if (grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
                NhWithApp.instance.startVoiceSearchActivity(this);
            else
                NhWithApp.showToast(getString(R.string.permission_voice_refusal));
        }
    }

    // 처리 중인 터치가 끝나기 전의 다른 터치는 막는다.
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // For tracked buttons and the grid, the first ACTION_DOWN takes the block and schedules
        // code 6, and any later ACTION_DOWN on a tracked view is consumed until the holder lifts.
        // For example, a second finger on tv_next while btn_exit is held is ignored. False is
        // returned so that normal clicks still proceed.
        int action = event.getAction();
        int viewId = view.getId();

        if (viewId == R.id.layout_loading_view) {
            return true;
        } else if (viewId == R.id.btn_exit || viewId == R.id.tv_next || viewId == R.id.tv_all_choice
                || viewId == R.id.tv_choice_release|| viewId == R.id.iv_search || viewId == R.id.grid_member
                || viewId == R.id.iv_search_voice) {
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchBlocked) {
                    return true;
                }
                touchBlocked = true;
                touchedId = viewId;
                view.postDelayed(new MemberActionRunnable(this, 6), 10L);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (touchedId == viewId) {
                    touchBlocked = false;
                    touchedId = 0;
                }
            }

            return false;
        } else if (viewId == R.id.list_search) {
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchBlocked) {
                    return true;
                }
                touchBlocked = true;
                touchedId = viewId;

                Runnable runnable = new MemberActionRunnable(this, 7);
                view.postDelayed(runnable, 10L);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (touchedId == viewId) {
                    touchBlocked = false;
                    touchedId = 0;
                } else {
                    return true;
                }
            } else if (action != MotionEvent.ACTION_MOVE) {
                return true;
            }

            return false;
        }

        // Views that are not tracked here fall back to the activity's own touch handling.
        return super.onTouchEvent(event);
    }

}

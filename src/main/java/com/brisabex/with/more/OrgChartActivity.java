/*
 * Shows an organization chart screen: a list of members and sub-nodes for the current level, a
 * breadcrumb path, and ten cached level slots. onCreate builds the views and arrays and sends the
 * first chart request, answered through OrgChartCallback. Later levels come through loadOrgNames
 * and loadOrgMembers, answered through OrgTreeCallback and OrgChartCallback. The public fields
 * hold state shared with those helpers: levelTrees and levelItems indexed by level, currentLevel,
 * listItems backing the adapter, and bitmapMap of decoded thumbnails keyed by userId. goBack
 * discards the current level and redraws the one below, onStop cancels tagged requests, and
 * onDestroy releases the caches.
 */
package com.brisabex.with.more;

import app.work.constraints.WindowInsetsHelper;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.OrgNode;
import com.brisabex.with.data.OrgTree;
import com.brisabex.with.view.HeightResizeListView;

import app.ui.FontScaleActivity;

import network.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import listeners.ListScrollListener;

import app.callbacks.GlideRequests;

import app.callbacks.AuthCheckTask;

import util.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import app.handlers.OrgTreeCallback;
import app.handlers.OrgChartCallback;
import app.handlers.OrgChartTask;
import app.handlers.ContactTask;
import app.handlers.OrgChartAdapter;

/**
 * Handles list item clicks directly; onClick and onTouch override handlers from the supertype and
 * are registered on the buttons and the loading overlay in onCreate.
 */
public class OrgChartActivity extends FontScaleActivity
    implements AdapterView.OnItemClickListener {
    /**
     * Index of the top slot in levelTrees and levelItems; at this level the back key closes the
     * screen and the previous-level button is hidden.
     */
    public static final int ROOT_LEVEL = 0;

    /**
     * Stores item as the selected entry for level, then asks the names endpoint for that node. It
     * returns silently when levelItems is null, which is the case before onCreate and after
     * onDestroy. A null item sends nodeId and level1 to level9 as empty values. Otherwise each
     * non-null field is URL-encoded as UTF-8 and each null field is sent empty. level must be 0 to
     * 9, or the array store throws.
     */
    public static void loadOrgNames(int level, ContactItem item, OrgChartActivity activity) {
        if (activity.levelItems == null) {
            return;
        }
        // Stored before the request is built, so the slot is updated even if encoding or the
        // request later fails.
        activity.levelItems[level] = item;
        RequestParams params = new RequestParams();
        params.put("userId", NhWithApp.userId);
        params.put("deviceId", NhWithApp.deviceId);
        params.put("token", NhWithApp.instance.getStringSetting("token"));
        if (item == null) {
            params.put("nodeId", "");
            params.put("level1", "");
            params.put("level2", "");
            params.put("level3", "");
            params.put("level4", "");
            params.put("level5", "");
            params.put("level6", "");
            params.put("level7", "");
            params.put("level8", "");
            params.put("level9", "");
        } else {
            try {
                if (item.nodeId == null) {
                    params.put("nodeId", "");
                } else {
                    params.put("nodeId", URLEncoder.encode(item.nodeId, "UTF-8"));
                }
                if (item.level1 == null) {
                    params.put("level1", "");
                } else {
                    params.put("level1", URLEncoder.encode(item.level1, "UTF-8"));
                }
                if (item.level2 == null) {
                    params.put("level2", "");
                } else {
                    params.put("level2", URLEncoder.encode(item.level2, "UTF-8"));
                }
                if (item.level3 == null) {
                    params.put("level3", "");
                } else {
                    params.put("level3", URLEncoder.encode(item.level3, "UTF-8"));
                }
                if (item.level4 == null) {
                    params.put("level4", "");
                } else {
                    params.put("level4", URLEncoder.encode(item.level4, "UTF-8"));
                }
                if (item.level5 == null) {
                    params.put("level5", "");
                } else {
                    params.put("level5", URLEncoder.encode(item.level5, "UTF-8"));
                }
                if (item.level6 == null) {
                    params.put("level6", "");
                } else {
                    params.put("level6", URLEncoder.encode(item.level6, "UTF-8"));
                }
                if (item.level7 == null) {
                    params.put("level7", "");
                } else {
                    params.put("level7", URLEncoder.encode(item.level7, "UTF-8"));
                }
                if (item.level8 == null) {
                    params.put("level8", "");
                } else {
                    params.put("level8", URLEncoder.encode(item.level8, "UTF-8"));
                }
                if (item.level9 == null) {
                    params.put("level9", "");
                } else {
                    params.put("level9", URLEncoder.encode(item.level9, "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch should not
                // run; if it did, no request is sent but levelItems[level] is already set.
                e.printStackTrace();
                return;
            }
        }

        // The URL comes from the format string resource, filled with the base URL, the names
        // endpoint resource and the string form of params.
        String strUrl = String.format(
            activity.getString(R.string.format_url_param),
            NhWithApp.apiBaseUrl,
            activity.getString(R.string.api_org_names),
            params);
        // Two separate OrgTreeCallback instances, each bound to this activity and the requested
        // level, fill the two listener arguments.
        JsonRequest req = new JsonRequest(0, strUrl,
            null,
            new OrgTreeCallback(activity, level),
            new OrgTreeCallback(activity, level));
        req.setRetryPolicy(NhWithApp.retryPolicy);
        // The shared tag lets onStop cancel this request together with the others built here.
        req.setTag(activity.getString(R.string.tag_more_org_chart));

        NhWithApp.requestQueue.add(req);
    }

    /**
     * Steps back one view. At the root it only hides the previous-level button. With no contact
     * open, it empties and drops the current level's tree, recycling its users' bitmaps, clears
     * that level's selected item and decrements currentLevel. With a contact open, it closes the
     * contact and restores the members button, keeping the level. Either way it then redraws the
     * list and breadcrumb. Example: at level 2 with no contact, slot 2 is cleared and
     * updateList(1) shows levelTrees[1].
     */
    public static void goBack(OrgChartActivity _this) {
        final OrgChartActivity activity = _this;
        activity.busy = false;
        if (activity.currentLevel == 0) {
            activity.findViewById(R.id.iv_prev_level).setVisibility(View.GONE);
        } else if (activity.levelTrees != null && activity.levelItems != null) {
            if (activity.currentContact == null) {
                if (activity.levelTrees[activity.currentLevel] != null) {
                    if (activity.levelTrees[activity.currentLevel].nodes != null) {
                        activity.levelTrees[activity.currentLevel].nodes.clear();
                        activity.levelTrees[activity.currentLevel].nodes = null;
                    }
                    if (activity.levelTrees[activity.currentLevel].users != null) {
                        // Must run before users is cleared, because recycleBitmaps finds the
                        // bitmap keys by walking tree.users.
                        activity.recycleBitmaps(activity.levelTrees[activity.currentLevel]);
                        activity.levelTrees[activity.currentLevel].users.clear();
                        activity.levelTrees[activity.currentLevel].users = null;
                    }
                    activity.levelTrees[activity.currentLevel] = null;
                }
                activity.levelItems[activity.currentLevel] = null;
                --activity.currentLevel;
            } else {
                activity.findViewById(R.id.iv_members_view).setVisibility(View.VISIBLE);
                activity.currentContact = null;
            }
            activity.updateList(activity.currentLevel);
            // When levelItems at the new level is null, updateBreadcrumb returns early and the
            // previous path text stays on screen.
            activity.updateBreadcrumb(activity.levelItems[activity.currentLevel]);
        }
    }

    /**
     * Fetched tree for each level, indices 0 to 9; a null slot means not loaded or already
     * discarded by goBack.
     */
    public OrgTree[] levelTrees;
    public int currentLevel;
    /**
     * Raw map from userId to decoded thumbnail Bitmap, shared with every OrgChartAdapter created
     * in updateList; onDestroy casts its keys to String.
     */
    public HashMap bitmapMap;
    /**
     * listOffset and listPreTotal are sent as paging values by loadOrgMembers next to a fixed
     * limit of 20.
     */
    public int listOffset;
    public int listPreTotal;
    public ArrayList listItems;
    /**
     * ContactItem selected at each level, used to request that level and to rebuild the
     * breadcrumb.
     */
    public ContactItem[] levelItems;
    /**
     * Passed unchanged to each new OrgChartAdapter.
     */
    public ArrayList selectedIds;
    /**
     * While non-null, goBack only closes this contact instead of leaving the level.
     */
    public ContactItem currentContact;
    /**
     * touchHeld and touchedViewId record which of the three buttons has a finger down, so a second
     * button cannot start a touch until the first is released.
     */
    public boolean touchHeld;
    public int touchedViewId;
    public boolean busy;

    /**
     * The arrays and collections stay null until onCreate, which is why the static helpers and
     * updateList check for null first.
     */
    public OrgChartActivity() {
        super();
        this.levelTrees = null;
        this.currentLevel = ROOT_LEVEL;
        this.bitmapMap = null;
        this.listOffset = 0;
        this.listPreTotal = 0;
        this.listItems = null;
        this.levelItems = null;
        this.currentContact = null;
        this.touchHeld = false;
        this.touchedViewId = 0;
        this.busy = false;
    }

    /**
     * Each action is posted to the clicked view as an OrgChartTask with a numeric code instead of
     * running inline. Exit resets currentLevel to the root before posting.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_exit) {
            this.currentLevel = ROOT_LEVEL;
            v.postDelayed(new OrgChartTask(this, 2), 100L);
        } else if (id == R.id.iv_prev_level) {
            v.postDelayed(new OrgChartTask(this, 3), 10L);
        } else if (id == R.id.iv_members_view) {
            this.showOverlay();
            this.busy = false;
            v.postDelayed(new OrgChartTask(this, 4), 10L);
            // Hidden after posting its task; goBack makes it visible again when it closes an open
            // contact.
            this.findViewById(R.id.iv_members_view).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_org_chart);

        // FLAG_SECURE blocks screenshots and screen recording of this window and blanks it in the
        // recent apps view.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        Window win = this.getWindow();
        // From API 35 apps are drawn edge to edge and setStatusBarColor no longer colors the bar,
        // so a plain view of status bar height is laid over the top of the decor view instead. The
        // height comes from the system status_bar_height dimen and falls back to 0 if that
        // resource is not found.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(win);

            int id = this.getResources().
                getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = id > 0 ?
                this.getResources().getDimensionPixelSize(id) : 0;

            View statusBar = new View(this);
            statusBar.setBackgroundColor(
                ColorCompat.getColor(this, R.color.status_bar_color));
            FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    statusBarHeight);
            params.gravity = android.view.Gravity.TOP;

            ((FrameLayout)win.getDecorView()).addView(
                statusBar, params);
        } else {
            win.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
        }

        new AuthCheckTask(NhWithApp.instance, 1).execute(new Void[0]);

        // Loading view
        this.overlay = this.findViewById(R.id.layout_loading_view);
        // onTouch returns true for the loading view, so it swallows every touch and the list under
        // it cannot be tapped while it is shown.
        this.overlay.setOnTouchListener(this);
        ImageView loadingView = (ImageView)this.findViewById(R.id.iv_loading);
        // Glide.with throws IllegalArgumentException for an activity that is already destroyed;
        // the animated loading image is then skipped and setup carries on.
        try {
            DrawableImageViewTarget imgTarget = new DrawableImageViewTarget(loadingView);
            ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(imgTarget);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Button
        this.findViewById(R.id.iv_exit).setOnClickListener(this);
        this.findViewById(R.id.iv_prev_level).setOnClickListener(this);
        this.findViewById(R.id.iv_members_view).setOnClickListener(this);

        // List
        HeightResizeListView listView = (HeightResizeListView)this.findViewById(R.id.list_org);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new ListScrollListener(this, 13));

        // Ten slots, indices 0 to 9; a level outside that range given to loadOrgNames or
        // updateList throws. The loop re-nulls elements that a new array already holds as null.
        this.levelTrees = new OrgTree[10];
        this.levelItems = new ContactItem[10];
        int i = 0;
        for (; i < 10; ++i) {
            this.levelTrees[i] = null;
            this.levelItems[i] = null;
        }

        this.listItems = new ArrayList();
        this.bitmapMap = new HashMap();

        this.currentLevel = ROOT_LEVEL;
        this.listOffset = 0;
        this.listPreTotal = 0;
        this.busy = false;

        // The first chart request sends the credentials in a JSON body to a path built by
        // UrlBuilder. If building the body fails, the overlay is hidden and no request goes out.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("userId", NhWithApp.userId);
            jsonBody.put("deviceId", NhWithApp.deviceId);
            jsonBody.put("token", NhWithApp.instance.getStringSetting("token"));

            String urlPath = UrlBuilder.build(NhWithApp.apiBaseUrl,
                this.getString(R.string.api_org_chart));
            JsonRequest jsonReq = new JsonRequest(1, urlPath, jsonBody,
                new OrgChartCallback(this, 2),
                new OrgChartCallback(this, 3));
            jsonReq.setRetryPolicy(NhWithApp.retryPolicy);
            jsonReq.setTag(this.getString(R.string.tag_more_org_chart));

            NhWithApp.requestQueue.add(jsonReq);
        } catch (JSONException e) {
            this.hideOverlay();
            e.printStackTrace();
        }

        // Posted to the overlay's queue so it runs 20 ms later, after onCreate has returned.
        this.overlay.postDelayed(new OrgChartTask(this, 0), 20L);
    }

    /**
     * Tears down the caches. Trees are emptied without per-tree recycling because every bitmap is
     * recycled afterwards through bitmapMap. Setting levelItems to null makes any later
     * loadOrgNames call return early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        (new Thread(new OrgChartTask(this, 5))).start();
        Glide.get(this).clearMemory();
        this.levelItems = null;
        int i = 0;
        for (; i < 10; ++i) {
            if (this.levelTrees[i] != null) {
                if (this.levelTrees[i].nodes != null) {
                    this.levelTrees[i].nodes.clear();
                    this.levelTrees[i].nodes = null;
                }
                if (this.levelTrees[i].users != null) {
                    this.levelTrees[i].users.clear();
                    this.levelTrees[i].users = null;
                }
                this.levelTrees[i] = null;
            }
        }
        this.levelTrees = null;
        if (this.bitmapMap != null) {
            Set keys = this.bitmapMap.keySet();
            Bitmap bitmap;
            String ks;
            // The map is raw, so each key is cast to String; every stored bitmap is recycled
            // before the map is cleared.
            for (Object key : keys) {
                ks = (String)key;
                bitmap = (Bitmap)this.bitmapMap.get(ks);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            this.bitmapMap.clear();
        }
        this.bitmapMap = null;
        if (this.listItems != null) {
            this.listItems.clear();
            this.listItems = null;
        }

        this.currentContact = null;
    }

    /**
     * Above the root, the back key does not close the screen but posts an OrgChartTask that
     * handles the step back.
     */
    @Override
    public void onBackPressed() {
        if (this.currentLevel == ROOT_LEVEL) {
            super.onBackPressed();
        } else {
            this.overlay.postDelayed(new OrgChartTask(this, 1), 10L);
        }
    }

    /**
     * Every request built here carries this tag, so the initial chart, names and members requests
     * are all cancelled when the screen stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        NhWithApp.requestQueue.cancelAll(this.getString(R.string.tag_more_org_chart));
    }

    /**
     * Reacts only to the org list. listItems holds users first and then node entries, so position
     * follows that order. A node item shows the overlay and updates the breadcrumb right away,
     * then posts ContactTask code 0 if it has sub-nodes, or code 1 and hides the members button if
     * not. A user item is flagged isRemote and posted with code 2, without the overlay.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (parent.getId() != R.id.list_org) {
            return;
        }

        ContactItem item = (ContactItem)this.listItems.get(position);
        if (item.isNode) {
            this.busy = false;
            this.showOverlay();
            if (item.hasSub) {
                v.postDelayed(new ContactTask(0, item, this), 10L);
            } else {
                v.postDelayed(new ContactTask(1, item, this), 10L);
                this.findViewById(R.id.iv_members_view).setVisibility(View.GONE);
            }
            this.updateBreadcrumb(item);
        }
        else {
            item.isRemote = true;
            v.postDelayed(new ContactTask(2, item, this), 10L);
        }
    }

    /**
     * Swallows all touches on the loading view. For the three buttons, the first ACTION_DOWN
     * claims the hold and returns false so the normal click still runs, while a second button's
     * ACTION_DOWN returns true and is consumed. Example: down on exit sets touchedViewId to exit,
     * a down on prev is consumed, and only exit's up or cancel frees the hold. Other views fall
     * back to onTouchEvent.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        int action = e.getAction();
        int id = v.getId();
        if (id == R.id.layout_loading_view) {
            return true;
        }
        if ((id == R.id.iv_exit)
            || (id == R.id.iv_prev_level)
            || (id == R.id.iv_members_view)) {
            if (action == MotionEvent.ACTION_DOWN) {
                if (!this.touchHeld) {
                    this.touchHeld = true;
                    this.touchedViewId = v.getId();
                    return false;
                }
                return true;
            } else if ((action == MotionEvent.ACTION_UP)
                || (action == MotionEvent.ACTION_CANCEL)) {
                if (this.touchedViewId == v.getId()) {
                    this.touchHeld = false;
                    this.touchedViewId = 0;
                }
                return false;
            }
            return false;
        }
        return super.onTouchEvent(e);
    }

    /**
     * Recycles and removes only the bitmaps of the given tree's users. Removing the keys makes
     * updateList decode them again if that level is shown later. Null tree, users or map leave the
     * cache unchanged.
     */
    public final void recycleBitmaps(OrgTree tree) {
        if (tree == null) {
            return;
        }
        if (tree.users == null) {
            return;
        }
        if (this.bitmapMap == null) {
            return;
        }
        for (ContactItem userItem : tree.users) {
            if (this.bitmapMap.containsKey(userItem.userId)) {
                Bitmap bitmap = (Bitmap)(this.bitmapMap.get(userItem.userId));
                if (bitmap != null) {
                    bitmap.recycle();
                }
                this.bitmapMap.remove(userItem.userId);
            }
        }
    }

    /**
     * Joins level1 to level9 with " > ", skipping null fields but keeping later ones. Example:
     * level1 "A", level2 "B", level3 null, level4 "D" gives "A > B > D". A null item or null
     * level1 leaves the current text unchanged.
     */
    public final void updateBreadcrumb(ContactItem item) {
        if (item == null) {
            return;
        }
        if (item.level1 == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(item.level1);
        if (item.level2 != null) {
            sb.append(" > ");
            sb.append(item.level2);
        }
        if (item.level3 != null) {
            sb.append(" > ");
            sb.append(item.level3);
        }
        if (item.level4 != null) {
            sb.append(" > ");
            sb.append(item.level4);
        }
        if (item.level5 != null) {
            sb.append(" > ");
            sb.append(item.level5);
        }
        if (item.level6 != null) {
            sb.append(" > ");
            sb.append(item.level6);
        }
        if (item.level7 != null) {
            sb.append(" > ");
            sb.append(item.level7);
        }
        if (item.level8 != null) {
            sb.append(" > ");
            sb.append(item.level8);
        }
        if (item.level9 != null) {
            sb.append(" > ");
            sb.append(item.level9);
        }
        ((TextView)this.findViewById(R.id.tv_org)).setText(sb.toString());
        sb.delete(0, sb.length());
    }

    /**
     * First sets the previous-level button and level header visible above the root and gone at the
     * root. Then, unless a shared collection is null (as after onDestroy), it rebuilds listItems
     * from levelTrees[level]. Users come first, then one generated ContactItem per OrgNode. A null
     * slot gives an empty list. A new adapter is set on each call.
     */
    public final void updateList(int level) {
        View view = this.findViewById(R.id.iv_prev_level);
        View orgLevelView = this.findViewById(R.id.layout_org_level);
        if (level > 0) {
            if (view.getVisibility() == View.GONE) {
                view.setVisibility(View.VISIBLE);
            }
            if (orgLevelView.getVisibility() == View.GONE) {
                orgLevelView.setVisibility(View.VISIBLE);
            }
        } else {
            view.setVisibility(View.GONE);
            orgLevelView.setVisibility(View.GONE);
        }

        if ((this.listItems == null) || (this.bitmapMap == null)
            || (this.levelTrees == null)) {
            return;
        }

        this.listItems.clear();

        if (this.levelTrees[level] != null) {
            if (this.levelTrees[level].users != null) {
                NhWithApp nhWith = NhWithApp.instance;
                for (ContactItem user : this.levelTrees[level].users) {
                    // Only users with both userId and thumbnail are decoded, and an existing map
                    // entry is kept, so each thumbnail is decoded once until recycleBitmaps
                    // removes it.
                    if ((user.userId != null) && (user.thumbnail != null)
                        && (!this.bitmapMap.containsKey(user.userId))) {
                        this.bitmapMap.put(user.userId,
                            nhWith.decodeBase64Bitmap(user.thumbnail));
                    }
                }
                if (!this.levelTrees[level].users.isEmpty()) {
                    this.listItems.addAll(this.levelTrees[level].users);
                }
            }
            if (this.levelTrees[level].nodes != null) {
                ContactItem sub;
                for (OrgNode node : this.levelTrees[level].nodes) {
                    // Copies the node's path fields and marks the copy isNode, so onItemClick,
                    // updateBreadcrumb and the loaders can treat nodes as ordinary ContactItems.
                    sub = new ContactItem();
                    sub.nodeId = node.nodeId;
                    sub.level1 = node.level1;
                    sub.level2 = node.level2;
                    sub.level3 = node.level3;
                    sub.level4 = node.level4;
                    sub.level5 = node.level5;
                    sub.level6 = node.level6;
                    sub.level7 = node.level7;
                    sub.level8 = node.level8;
                    sub.level9 = node.level9;
                    sub.hasSub = node.hasSub;
                    sub.isNode = true;
                    this.listItems.add(sub);
                }
            }
        }

        // The adapter gets the same list and map objects, so later clears of listItems or
        // bitmapMap change what it reads.
        OrgChartAdapter listAdapter = new OrgChartAdapter(this, this.listItems,
            this.bitmapMap, this.selectedIds);
        ((HeightResizeListView)this.findViewById(R.id.list_org))
            .setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        listAdapter.notifyDataSetInvalidated();
    }

    /**
     * Requests one page of members for the node path in item. A null item hides the overlay that
     * callers such as onItemClick show first, and sends nothing. Unlike loadOrgNames, no nodeId is
     * sent, only level1 to level9, each URL-encoded or empty when null.
     */
    public final void loadOrgMembers(ContactItem item) {
        if (item == null) {
            this.hideOverlay();
            return;
        }

        RequestParams params = new RequestParams();
        params.put("userId", NhWithApp.userId);
        params.put("deviceId", NhWithApp.deviceId);
        params.put("token", NhWithApp.instance.getStringSetting("token"));
        try {
            if (item.level1 == null) {
                params.put("level1", "");
            } else {
                params.put("level1", URLEncoder.encode(item.level1, "UTF-8"));
            }
            if (item.level2 == null) {
                params.put("level2", "");
            } else {
                params.put("level2", URLEncoder.encode(item.level2, "UTF-8"));
            }
            if (item.level3 == null) {
                params.put("level3", "");
            } else {
                params.put("level3", URLEncoder.encode(item.level3, "UTF-8"));
            }
            if (item.level4 == null) {
                params.put("level4", "");
            } else {
                params.put("level4", URLEncoder.encode(item.level4, "UTF-8"));
            }
            if (item.level5 == null) {
                params.put("level5", "");
            } else {
                params.put("level5", URLEncoder.encode(item.level5, "UTF-8"));
            }
            if (item.level6 == null) {
                params.put("level6", "");
            } else {
                params.put("level6", URLEncoder.encode(item.level6, "UTF-8"));
            }
            if (item.level7 == null) {
                params.put("level7", "");
            } else {
                params.put("level7", URLEncoder.encode(item.level7, "UTF-8"));
            }
            if (item.level8 == null) {
                params.put("level8", "");
            } else {
                params.put("level8", URLEncoder.encode(item.level8, "UTF-8"));
            }
            if (item.level9 == null) {
                params.put("level9", "");
            } else {
                params.put("level9", URLEncoder.encode(item.level9, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        // Page size is fixed at 20; offset and preTotal come from the fields, under key names read
        // from string resources.
        params.put(this.getString(R.string.key_board_list_limit), 20);
        params.put(this.getString(R.string.key_board_list_offset), this.listOffset);
        params.put(this.getString(R.string.key_board_list_preTotal), this.listPreTotal);

        String strUrl = String.format(
            this.getString(R.string.format_url_param),
            NhWithApp.apiBaseUrl,
            this.getString(R.string.api_org_members),
            params);
        // Responses go to two OrgChartCallback instances created with codes 0 and 1.
        JsonRequest req = new JsonRequest(0, strUrl,
            null,
            new OrgChartCallback(this, 0),
            new OrgChartCallback(this, 1));
        req.setRetryPolicy(NhWithApp.retryPolicy);
        req.setTag(this.getString(R.string.tag_more_org_chart));

        NhWithApp.requestQueue.add(req);
    }
}

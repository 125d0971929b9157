/*
 * Shows one group's screen: a header with the group picture, a blurred copy of it and the title, a
 * paged list of posts, and a slide-in side menu with boards and a two-column menu grid. onCreate
 * wires the clickable views to this activity, resolves the group from the launching intent or the
 * local database, and schedules numbered deferred actions. Clicks and item taps become small
 * action objects posted with short delays, while onTouch keeps a lock so only one view is pressed
 * at a time. Requests carry the user id, device id and stored token, and those tagged "group" are
 * cancelled in onStop. Results from child screens update the selected post, reload the list, or
 * forward a result with the group id to the caller.
 */
package com.brisabex.with.group;

import com.google.gson.Gson;
import app.work.constraints.WindowInsetsHelper;

import util.JsonMapperProvider;

import app.leave.LongClickBlocker;
import app.leave.MultiModeWebViewClient;
import app.leave.TaskRunnable;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonParseException;

import compat.ColorCompat;

import app.response.ActivityHolder;

import app.codec.CodecUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.BoardItem;
import com.brisabex.with.data.GroupBoard;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.Menu;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.member.GroupMemberActivity;
import com.brisabex.with.posts.FileWebViewActivity;
import com.brisabex.with.view.HeightResizeGridView;
import com.brisabex.with.view.HeightResizeListView;

import app.ui.FontScaleActivity;
import app.ui.GroupPhotoListener;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import network.JsonRequest;

import java.util.ArrayList;

import listeners.ListScrollListener;

import com.bumptech.glide.RequestBuilder;
import app.callbacks.GlideRequests;

import util.ReceiverCompat;
import util.UrlBuilder;

import app.adapter2.ArticleListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import app.db.WithDatabase;

import app.group.tasks.GroupActivityAction;
import app.group.tasks.GroupActivityDeferredAction;
import app.group.tasks.GroupDialogClickListener;
import app.group.tasks.GroupItemClickTask;
import app.group.tasks.GroupRequestCallback;
import app.group.tasks.PostListAdapter2;

import app.message.MenuListAdapter;

public class GroupActivity extends FontScaleActivity
        implements AdapterView.OnItemClickListener {

    public static final int         DEFAULT_STATE = 0;

    /**
     * Slide-in animation started when the side menu opens; cancelled when it closes and released
     * in onDestroy.
     */
    public Animation                menuAnimation = null;
    /**
     * Loaded in onCreate, cancelled when back closes the picture zoom layer, and released in
     * onDestroy.
     */
    public Animation                pictureZoomAnimation = null;

    /**
     * The group being shown. It stays null when the intent gives neither a group id the database
     * knows nor parseable group JSON, and several loaders return early in that case.
     */
    public GroupItem                groupItem	= null;

    /**
     * Posts for the list; passed to PostListAdapter2 in applyPostAdapter and set to null in
     * onDestroy.
     */
    public ArrayList<PostItem>      postList = null;

    /**
     * The group picture. It can be a bitmap shared through NhWithApp.sessionMap, so onDestroy
     * recycles it only when it is not one of those shared instances.
     */
    public Bitmap                   thumbnailBitmap = null;
    /**
     * Blurred copy of the thumbnail shown behind the header; each new blur replaces and then
     * recycles the previous one.
     */
    public Bitmap                   blurredBitmap   = null;

    /**
     * Boards shown in the side menu list; getWritableBoards filters it and clearBoardSelection
     * unmarks every entry.
     */
    public ArrayList<BoardItem>     boardList = null;

    public int                      postCount = 0;
    /**
     * Paging counters, reset to zero by reloadCurrentBoard and reloadPosts.
     */
    public int                      currentPage = 0;
    public int                      loadedCount = 0;

    /**
     * Board whose posts are listed; the empty string means all posts, the state
     * clearBoardSelection labels with the all-posts text.
     */
    public String                   selectedBoardId = "";

    /**
     * Post opened from the list; the result of request 2001 updates or removes this exact entry.
     */
    public PostItem                 selectedPost = null;

    /**
     * Receiver for the "board.edit" broadcast, registered in onCreate and unregistered once in
     * onDestroy.
     */
    public receiver.ActivityHolder        boardEditReceiver = null;

    public boolean                  loadingFlag = false;
    /**
     * Gates the write menu entry in onClick; starts false in onCreate.
     */
    public boolean                  canWrite = false;

    /**
     * Board details such as menus, invite flag, push settings and member count. It is null until
     * loaded, and the uses here check it for null first.
     */
    public GroupBoard               groupBoard = null;

    /**
     * Set by openUrl after launching an external viewer; onResume clears it and decrements the
     * app's activity count once, balancing the increment in openUrl.
     */
    public boolean                  needsRefreshOnResume = false;

    /**
     * User's role in the group, -1 until known. onClick allows members and message for roles 0 and
     * 1 and pin for role 3, and onActivityResult treats role 2 apart when the group is deleted.
     */
    public int                      memberRole = -1;

    public View                     headerView = null;

    /**
     * Guards addHeaderView so the header is added to the post list only once.
     */
    public boolean                  headerAdded = false;

    public Bitmap                   cachedBitmap = null;

    /**
     * Offset sent with each article request; each page asks for 20 articles.
     */
    public int                      listOffset = 0;

    /**
     * Time window sent only with follow-up page requests; all three are zero after a reload.
     */
    public long                     fromDttm = 0L;
    public long                     toDttm = 0L;
    public long                     currentDttm = 0L;

    /**
     * Blocks further post taps after one is opened, until onRestart clears it, so a double tap
     * opens only one post.
     */
    public boolean                  itemClickLocked = false;
    /**
     * Single-touch lock used by onTouch: set on ACTION_DOWN of a tracked view and cleared on
     * ACTION_UP or ACTION_CANCEL of the same view. Reloads and returned results also clear it.
     */
    public boolean                  touchLocked = false;
    /**
     * Id of the view holding the touch lock, or 0 when none does.
     */
    public int                      touchedViewId = 0;

    public boolean                  resetPending = false;

    /**
     * Sets up views and listeners, resolves the group, registers the board-edit receiver, and
     * finally posts deferred action 13. The group id extra takes priority over group JSON.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        
        // FLAG_SECURE blocks screenshots and keeps the content off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        Window window = this.getWindow();
        // From API 35 the window draws edge to edge. A plain view as tall as the system status bar
        // is laid over the top of the decor view in the status bar color; older versions color the
        // status bar directly.
        if (Build.VERSION.SDK_INT >= 35) {  // VERSION_CODES.VANILLA_ICE_CREAM or higher
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            final int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = 0;
            // When the platform dimension is not found the id is 0 and the spacer has zero height.
            if (resourceId > 0) {
                statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
            }
            final View statusBarSpacer = new View(this);
            statusBarSpacer.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            params.gravity = Gravity.TOP;
            final FrameLayout decorView = (FrameLayout)window.getDecorView();
            decorView.addView(statusBarSpacer, params);
        }
        else
        {
            window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
        }

        // The loading overlay swallows touches (see onTouch); its handler also carries most
        // deferred actions in this activity.
        overlay = findViewById(R.id.layout_loading_view);
        overlay.setOnTouchListener(this);

        final ImageView loadingImage = (ImageView) findViewById(R.id.iv_loading);
        // Glide throws IllegalArgumentException for a destroyed activity; the error is only logged
        // and the placeholder stays empty.
        try {
            ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(new DrawableImageViewTarget(loadingImage));
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        View view = findViewById(R.id.btn_exit);
        view.setOnClickListener(this);
        view.setOnTouchListener(this);

        view = findViewById(R.id.btn_refresh);
        view.setOnClickListener(this);
        view.setOnTouchListener(this);

        view = findViewById(R.id.btn_menu);
        view.setOnClickListener(this);
        view.setOnTouchListener(this);

        view = findViewById(R.id.btn_info);
        view.setOnClickListener(this);
        view.setOnTouchListener(this);
        // The info button starts hidden; tv_title and btn_info post the same action in onClick.
        view.setVisibility(View.GONE);

        view = findViewById(R.id.menu_search);
        view.setOnClickListener(this);
        view.setOnTouchListener(this);

        view = findViewById(R.id.layout_group_menu);
        view.setOnClickListener(this);
        view.setOnTouchListener(this);

        view = findViewById(R.id.layout_all_posts_view);
        view.setOnClickListener(this);
        view.setOnTouchListener(this);

        view = findViewById(R.id.btn_exit_side);
        view.setOnClickListener(this);
        view.setOnTouchListener(this);

        final TextView myNameView = (TextView) findViewById(R.id.tv_my_name);
        // For user type "E" the name and job title are joined by a single space.
        if (NhWithApp.userType.equals("E")) {
            final NhWithApp app = NhWithApp.instance;
            JsonMapperProvider.setJoinedText(app.getStringSetting("name"), " ", app.getStringSetting("jobTitle"), myNameView);
        } else {
            myNameView.setText(NhWithApp.instance.getStringSetting("name"));
        }

        HeightResizeListView listView = (HeightResizeListView) findViewById(R.id.list_board);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(this);

        HeightResizeGridView gridView = (HeightResizeGridView) findViewById(R.id.grid_menu);
        gridView.setOnItemClickListener(this);
        gridView.setOnTouchListener(this);

        listView = (HeightResizeListView) findViewById(R.id.list_post);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(this);
        listView.setOnScrollListener(new ListScrollListener(this, 2));

        final LayoutInflater inflater = getLayoutInflater();
        // Inflated with the post list as parent for its layout parameters but not attached;
        // applyPostAdapter adds it as the list header.
        headerView = inflater.inflate(R.layout.group_header, listView, false);

        // The board area in the header swallows touches because onTouch returns true for it.
        headerView.findViewById(R.id.layout_board).setOnTouchListener(this);

        View imageView = headerView.findViewById(R.id.iv_group_blur);
        imageView.setOnClickListener(this);
        imageView.setOnTouchListener(this);

        imageView = headerView.findViewById(R.id.iv_group_picture);
        imageView.setOnClickListener(this);
        imageView.setOnTouchListener(this);

        final TextView memberCountView = (TextView) headerView.findViewById(R.id.tv_member_count);
        memberCountView.setOnClickListener(this);
        memberCountView.setOnTouchListener(this);

        // Picture zoom layer; onTouch consumes touches on it so they don't reach views behind it.
        view = findViewById(R.id.layout_picture_zoom);
        view.setOnTouchListener(this);
        view = findViewById(R.id.btn_exit_2);
        view.setOnTouchListener(this);
        view.setOnClickListener(this);

        final WebView pictureWebView = (WebView) findViewById(R.id.wv_picture);
        // WebView for the enlarged picture: pinch zoom on, on-screen zoom buttons hidden.
        pictureWebView.setBackgroundColor(Color.BLACK);
        final WebSettings webSettings = pictureWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        pictureZoomAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        menuAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);

        loadingFlag = false;

        memberRole = -1;
        groupBoard = null;
        groupItem = null;
        postList = new ArrayList();
        boardList = new ArrayList();

        listOffset = 0;
        fromDttm = 0L;
        toDttm = 0L;
        currentDttm = 0L;

        headerAdded = false;

        // The group comes from the database by the "groupId" extra, or else from JSON under
        // key_group. If the database lacks that id, a TaskRunnable with code 17 and the id is
        // posted 20 ms later.
        final Intent intent = getIntent();
        if (intent != null) {
            String groupId = intent.getStringExtra("groupId");
            if (groupId == null) {
                String jsonData = intent.getStringExtra(getString(R.string.key_group));
                if (jsonData == null) {
                    // With neither extra the overlay is hidden and an error toast shown; groupItem
                    // stays null.
                    hideOverlay();
                    NhWithApp.showToast(getString(R.string.group_info_error));
                } else {
                    final Gson mapper = JsonMapperProvider.getMapper();
                    try {
                        groupItem = (GroupItem) mapper.fromJson(jsonData, GroupItem.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                groupItem = WithDatabase.getInstance(this).getGroup(groupId);
                if (groupItem == null) {
                    overlay.postDelayed(new TaskRunnable(this, 17, groupId), 20L);
                }
            }
        }

        if (groupItem == null) {
            memberCountView.setVisibility(View.GONE);
        } else {
            setupGroupInfo();
        }

        resetPending = false;
        canWrite = false;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("board.edit");

        boardEditReceiver = new receiver.ActivityHolder(this, 3);
        // Below API 31 the receiver is registered directly; later versions go through
        // ReceiverCompat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            registerReceiver(boardEditReceiver, intentFilter);
        } else {
            ReceiverCompat.registerReceiver(this, boardEditReceiver, intentFilter);
        }

        needsRefreshOnResume = false;

        // Action 13 is posted 20 ms later, so it runs only after onCreate has returned.
        overlay.postDelayed(new GroupActivityDeferredAction(this, 13), 20L);
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        (new Thread(new GroupActivityDeferredAction(this, 12))).start();

        try {
            Glide.get(this).clearMemory();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // The constitution WebView is stripped of cache, form data, history and child views;
        // findViewById yields null when the header lacks it.
        WebView constitutionWeb = (WebView) headerView.findViewById(R.id.wv_constitution);
        if (constitutionWeb != null) {
            constitutionWeb.clearCache(true);
            constitutionWeb.clearFormData();
            constitutionWeb.clearHistory();
            constitutionWeb.removeAllViews();
        }

        if (boardEditReceiver != null) {
            unregisterReceiver(boardEditReceiver);
            boardEditReceiver = null;
        }

        if (postList != null) {
            postList.clear();
            postList = null;
        }

        if (boardList != null) {
            boardList.clear();
            boardList = null;
        }

        if (groupBoard != null) {
            if (groupBoard.menus != null) {
                groupBoard.menus.clear();
                groupBoard.menus = null;
            }
        }
        groupBoard = null;

        // A bitmap that came through thumbnailUrl is recycled. With no URL and no template it is
        // recycled unless it is the shared fallback "1" or "107". With a template it is the
        // sessionMap copy and is left alone.
        if (groupItem != null) {
            if (groupItem.thumbnailUrl == null) {
                if (groupItem.template == null) {
                    if (thumbnailBitmap != null
                            && thumbnailBitmap != NhWithApp.sessionMap.get("1")
                            && thumbnailBitmap != NhWithApp.sessionMap.get("107")) {
                        thumbnailBitmap.recycle();
                        thumbnailBitmap = null;
                    }
                }
            } else {
                if (thumbnailBitmap != null) {
                    thumbnailBitmap.recycle();
                    thumbnailBitmap = null;
                }
            }
        }

        if (blurredBitmap != null) {
            if (!blurredBitmap.isRecycled()) {
                blurredBitmap.recycle();
            }
            blurredBitmap = null;
        }

        selectedPost = null;

        pictureZoomAnimation.cancel();
        pictureZoomAnimation = null;

        menuAnimation.cancel();
        menuAnimation = null;

        if (cachedBitmap != null) {
            if (!cachedBitmap.isRecycled()) {
                cachedBitmap.recycle();
            }
            cachedBitmap = null;
        }
    }
    
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.btn_exit) {
            v.postDelayed(new GroupActivityAction(this, 8), 100L);
        } else if (id == R.id.tv_member_count) {
			// The member count opens only for non-public groups whose member type is set.
			if (groupItem != null && !groupItem.publicGroup && groupItem.memberType != null) {
				v.postDelayed(new GroupActivityAction(this, 1), 10L);
			}
		} else if (id == R.id.btn_exit_2) {
            v.postDelayed(new GroupActivityAction(this, 2), 10L);
		} else {
            if (id == R.id.iv_group_picture) {
    		    v.postDelayed(new GroupActivityAction(this, 0), 10L);
		    } else if (id == R.id.menu_search) {
                v.postDelayed(new GroupActivityAction(this, 4), 10L);
            } else if (id == R.id.menu_invite) {
                // Invite needs a loaded board that allows invites, and a group that is not public
                // and whose member type is neither PUBLIC nor ORG.
                if (groupBoard != null && groupBoard.invitable && groupItem.publicGroup == false
                        && !"PUBLIC".equals(groupItem.memberType)
                        && !"ORG".equals(groupItem.memberType)) {
                    v.postDelayed(new GroupActivityAction(this, 5), 10L);
                }
            } else if (id == R.id.menu_message) {
                if (groupItem.publicGroup == false && !"PUBLIC".equals(groupItem.memberType)
                        && !"ORG".equals(groupItem.memberType)) {
                    if (memberRole == 0 || memberRole == 1) {
                        // Test accounts cannot start a message even with role 0 or 1.
                        if (!NhWithApp.isTestAccount) {
                            v.postDelayed(new GroupActivityAction(this, 9), 10L);
                        }
                    }
                }
            } else if (id == R.id.menu_pin) {
                if (groupItem.publicGroup == false && !"PUBLIC".equals(groupItem.memberType)
                        && !"ORG".equals(groupItem.memberType)) {
                    if (memberRole == 3) {
                        showOverlay();
                        v.postDelayed(new GroupActivityAction(this, 6), 10L);
                    }
                }
            } else if (id == R.id.menu_members) {
                if (groupItem != null
                        && groupItem.publicGroup == false && !"PUBLIC".equals(groupItem.memberType)
                        && !"ORG".equals(groupItem.memberType)) {
                    if (memberRole == 0 || memberRole == 1) {
                        v.postDelayed(new GroupActivityAction(this, 7), 10L);
                    }
                }
            } else if (id == R.id.menu_write) {
                if (canWrite) {
                    v.postDelayed(new GroupActivityAction(this, 10), 10L);
                }
            } else if (id == R.id.btn_menu) {
                v.postDelayed(new GroupActivityAction(this, 11), 10L);
            } else if (id == R.id.layout_all_posts_view) {
                showOverlay();
                v.postDelayed(new GroupActivityAction(this, 12), 10L);
            } else if (id == R.id.iv_store) {
                v.postDelayed(new GroupActivityAction(this, 13), 10L);
            } else if (id == R.id.tv_title || id == R.id.btn_info) {
                v.postDelayed(new GroupActivityAction(this, 14), 10L);
			} else if (id == R.id.layout_group_menu) {
				// Tapping the menu backdrop and the side exit button both post code 15.
				v.postDelayed(new GroupActivityAction(this, 15), 10L);
			} else if (id == R.id.btn_exit_side) {
                v.postDelayed(new GroupActivityAction(this, 15), 10L);
			} else if (id == R.id.btn_refresh) {
                // Refresh shows the overlay, posts code 3, and also resets paging at once through
                // reloadPosts.
                showOverlay();
                v.postDelayed(new GroupActivityAction(this, 3), 10L);

				reloadPosts();
			} else if (id == R.id.iv_group_blur) {
                // The blurred header image reacts only when the board carries both an image URL
                // and an action URL.
                if (groupBoard != null && groupBoard.imageUrl != null && groupBoard.actionUrl != null) {
                    v.postDelayed(new GroupActivityAction(this, 16), 10L);
                }
            }
		}
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		final int id = v.getId();
		
		if (!(id == R.id.btn_exit || id == R.id.btn_exit_2
				|| id == R.id.tv_member_count || id == R.id.iv_group_picture
				|| id == R.id.menu_search || id == R.id.menu_invite
				|| id == R.id.menu_members || id == R.id.menu_message
				|| id == R.id.menu_write || id == R.id.menu_pin
				|| id == R.id.btn_menu || id == R.id.layout_all_posts_view
				|| id == R.id.iv_store || id == R.id.tv_title
				|| id == R.id.layout_group_menu || id == R.id.btn_exit_side)) {
			// Overlay-type layouts always consume the touch so it never reaches views beneath.
			if (id == R.id.layout_picture_zoom || id == R.id.layout_loading_view 
					|| id == R.id.layout_board) {
				return true;
			}
			
			// Lists return false so their own scrolling and item clicks still work while they hold
			// the lock.
			if (id == R.id.list_post || id == R.id.list_board
					|| id == R.id.grid_menu) {
				if (action == MotionEvent.ACTION_DOWN) {
					if (touchLocked) {
						return true;
					}
					touchLocked = true;
					touchedViewId = id;
				} else if (action == MotionEvent.ACTION_UP
						|| action == MotionEvent.ACTION_CANCEL) {
					// Only the view holding the lock can release it; an ACTION_UP from another
					// view leaves it set.
					if (touchedViewId == id) {
						touchLocked = false;
						touchedViewId = 0;
					}
				}
				return false;
			}
		} else {
			if (action == MotionEvent.ACTION_DOWN) {
				if (touchLocked) {
					return true;
				}
				touchLocked = true;
				touchedViewId = id;
				return false;
			} else if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL) {
				if (touchedViewId == id) {
					touchLocked = false;
					touchedViewId = 0;
					return false;
				}
			}
		}
		// Reached for ACTION_MOVE, for a release by a view not holding the lock, and for untracked
		// views such as btn_refresh and iv_group_blur.
		return super.onTouchEvent(event);
	}

	@Override
	public final void onRestart() {
        // Reopens post taps once the user comes back from the opened post.
        itemClickLocked = false;
        super.onRestart();
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		if (itemClickLocked) {
			return;
		}
		
		final int viewId = parent.getId();
		if (viewId == R.id.list_post) {
			// Only post taps take the item lock; board and menu taps stay repeatable.
			itemClickLocked = true;
            view.postDelayed(new GroupItemClickTask(this, position, 0), 10L);
       } else if (viewId == R.id.list_board) {
            showOverlay();
            view.postDelayed(new GroupItemClickTask(this, position, 1), 10L);
		} else if (viewId == R.id.grid_menu) {
            view.postDelayed(new GroupItemClickTask(this, position, 2), 10L);
        }
	}

	@Override
	public final void onBackPressed() {
		if (findViewById(R.id.layout_group_menu).getVisibility() == View.VISIBLE) {
			setMenuVisible(false);
			return;
		}
		
		if (findViewById(R.id.layout_picture_zoom).getVisibility() == View.VISIBLE) {
        	findViewById(R.id.layout_picture_zoom).setVisibility(View.GONE);
        	pictureZoomAnimation.cancel();
        	return;
        }
        super.onBackPressed();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // The touch that launched the child screen may never have delivered its ACTION_UP here, so
        // the lock is released regardless of the request.
        touchLocked = false;
        touchedViewId = 0;
		
		switch (requestCode) {
		// Result carrying delete, board-change and group-change flags for this group.
		case 1006:
			if (resultCode == RESULT_OK) {
				boolean success, refresh;
				int change = 0;
				if (data != null) {
					success = data.getBooleanExtra(getString(R.string.key_group_delete), false);
                    refresh = data.getBooleanExtra(getString(R.string.key_group_board_change), false);
                    change = data.getIntExtra(getString(R.string.key_group_change), 0);
                    // The article push flag is read back only when the board uses push; its
                    // current value is the default.
                    if (groupBoard != null && groupBoard.usePush) {
                        groupBoard.pushAlertArticle = data.getBooleanExtra(
                                getString(R.string.board_use_push_article), groupBoard.pushAlertArticle);
                    }
				} else {
					success = false;
					refresh = false;
				}

				// success can only be true when data was present, so data is non-null in the else
				// branch below.
				if (success) {
					// For role 2 a fresh result reports the group as deleted and not a favorite;
					// other roles forward the returned data with the group id added. Deferred
					// action 0 then runs 100 ms later and the rest of this case is skipped.
					if (memberRole == 2) {
						final Intent intent = new Intent();
						intent.putExtra(getString(R.string.key_group_favorite), false);
						intent.putExtra(getString(R.string.key_group_delete), true);
						intent.putExtra("groupId", groupItem.groupId);
						setResult(RESULT_OK, intent);
					} else {
						data.putExtra("groupId", groupItem.groupId);
						setResult(RESULT_OK, data);
					}
                    overlay.postDelayed(new GroupActivityDeferredAction(this, 0), 100L);
                    return;
				} else if (refresh) {
					showOverlay();
					reloadPosts();
					return;
                } else if (change == 1) {
                    showOverlay();
                    reloadPosts();

                    setResult(RESULT_OK, data);
                } else if (change == 2) {
                    setResult(RESULT_OK, data);
				} else if (change == 3 || change == 4) {
					showOverlay();
					reloadPosts();

					setResult(RESULT_OK, data);
				}
                // Rereads the group from the database so a new title or thumbnail shows; if it is
                // missing the current item stays.
                final WithDatabase withDb = WithDatabase.getInstance(this);

                GroupItem item = withDb.getGroup(groupItem.groupId);
                if (item != null) {
                    groupItem = item;

                    final TextView titleView = (TextView) headerView.findViewById(R.id.tv_title);
                    titleView.setText(groupItem.groupName);

                    loadThumbnail();
                }
            }
			break;
		
		// On success shows the overlay, posts action 15 and reports a refresh to the caller.
		case 2000:
            if (resultCode == RESULT_OK) {
                showOverlay();
                overlay.postDelayed(new GroupActivityDeferredAction(this, 15), 10L);

                setActivityResult(true);
            }
			break;

        case 1023:
            if (resultCode == RESULT_OK) {	            
	            showOverlay();
	            reloadPosts();
            }
            break;

		// Result from an opened post. Without data the selected post is only marked read. With
		// data the returned JSON either removes the selected post or copies its title and
		// counters, and action 17 is posted.
		case 2001:
			{
				boolean isPostRemoved = false;
                if (data == null) {
                    if (selectedPost != null) {
                        selectedPost.read = true;
                        overlay.postDelayed(new GroupActivityDeferredAction(this, 16), 10L);
                    }
                } else {
                    final String jsonData = data.getStringExtra(getString(R.string.key_item_post));
					isPostRemoved = data.getBooleanExtra(getString(R.string.key_item_remove), false);
					if (jsonData != null) {
						final PostItem postItem = (PostItem) UrlBuilder.fromJson(jsonData, PostItem.class);
						// Both the selected post and the parsed post must exist; otherwise the
						// list is left unchanged.
						if (selectedPost != null && postItem != null) {
							if (isPostRemoved) {
								postList.remove(selectedPost);
							} else {
								selectedPost.title = postItem.title;
								selectedPost.readCnt = postItem.readCnt;
								selectedPost.replyCnt = postItem.replyCnt;
								selectedPost.pinned = postItem.pinned;
								selectedPost.likeCnt = postItem.likeCnt;
								selectedPost.evaluated = postItem.evaluated;

								selectedPost.read = true;
							}
                            overlay.postDelayed(new GroupActivityDeferredAction(this, 17), 10L);
						}
	            	}
				}

				// A removal is reported to the caller only when the child also returned RESULT_OK.
				if (resultCode == RESULT_OK && isPostRemoved) {
					setActivityResult(true);
				}
			}
			break;
             
		default:
			break;
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
        if (needsRefreshOnResume) {
            needsRefreshOnResume = false;

            NhWithApp.decrementActivityCount();
        }
	}

	@Override
	public final void onStop() {
		super.onStop();
		
		// Cancels pending requests tagged "group", that is article and post-type requests; the
		// invite request has no tag and keeps running.
		NhWithApp.requestQueue.cancelAll("group");
	}

    /**
     * Fills the header for the current group, which must be non-null, and gives two fixed group
     * ids special headers. It then posts action 3 after 10 ms and action 4 after 50 ms, resetting
     * the selected board to all posts in between.
     */
    public final void setupGroupInfo() {
        // For this group id the header shows the constitution web page instead of the group info
        // block. JavaScript is on, zoom and caching are off, text zoom stays at 100 percent, and
        // long presses go to LongClickBlocker.
        if (groupItem.groupId.equals("617762fb-1446-4c1d-999c-1010626d5bc4")) {
            headerView.findViewById(R.id.layout_web_view).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.layout_group_info).setVisibility(View.GONE);

            final WebView constitutionWeb = (WebView) headerView.findViewById(R.id.wv_constitution);

            constitutionWeb.setWebViewClient(new MultiModeWebViewClient(this, 6));
            constitutionWeb.setOnLongClickListener(new LongClickBlocker(6));

            final WebSettings webSettings = constitutionWeb.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDisplayZoomControls(false);
            webSettings.setSupportZoom(false);
            webSettings.setTextZoom(100);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            constitutionWeb.setScrollbarFadingEnabled(true);
            constitutionWeb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);

            // When called from onCreate on the UI thread, runOnUiThread runs action 2 immediately.
            runOnUiThread(new GroupActivityDeferredAction(this, 2));
        } else if (groupItem.groupId.equals("60eea76b-1fa5-4db8-8858-f8e55a83202b")) {
            final TextView titleView = (TextView) headerView.findViewById(R.id.tv_title);

            final String regular = groupItem.groupName;
            final String small = "\nNH With 경조사 게시판은 아리오피스 \n경조사 정보를 제공 받습니다.";
            final SpannableString spannableString  = new SpannableString(UrlBuilder.build(regular, small));
            spannableString.setSpan(new RelativeSizeSpan(0.7f), regular.length(), regular.length() + small.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(spannableString);

            loadThumbnail();
        } else {
            final TextView titleView = (TextView) headerView.findViewById(R.id.tv_title);
            titleView.setText(groupItem.groupName);
            // Only in this branch is the title clickable; it posts action 14 like btn_info.
            titleView.setOnClickListener(this);
            titleView.setOnTouchListener(this);

            final TextView memberCountView = (TextView) headerView.findViewById(R.id.tv_member_count);
            // The member count text starts empty.
            memberCountView.setText("");

            loadThumbnail();
        }

        overlay.postDelayed(new GroupActivityDeferredAction(this, 3), 10L);

        selectedBoardId = ""; // 전체 글

        overlay.postDelayed(new GroupActivityDeferredAction(this, 4), 50L);
    }

    /**
     * Picks the group picture in order: thumbnailUrl through Glide, the database photo when there
     * is no template, a template bitmap already in sessionMap, or a drawable named after the
     * template, which is then cached. The URL case hands the request to GroupPhotoListener and
     * returns. Every other path falls back to sessionMap "1" for public groups or "107" otherwise,
     * then builds the blur.
     */
    public final void loadThumbnail() {
        if (groupItem == null) {
            return;
        }

        if (groupItem.thumbnailUrl != null) {
            try {
                final RequestBuilder<Bitmap> request = ((GlideRequests) Glide.with(this)).asBitmapRequest()
                        .load(groupItem.thumbnailUrl);
                final GroupPhotoListener photoListener = new GroupPhotoListener();
                photoListener.activity = this;
                request.listener(photoListener).submit();
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return;
        } else if (groupItem.template == null || groupItem.template.isEmpty()) {
            thumbnailBitmap = WithDatabase.getInstance(this).getPhotoGroup(groupItem.groupId);
        } else if (NhWithApp.sessionMap.containsKey(groupItem.template)) {
            thumbnailBitmap = (Bitmap) NhWithApp.sessionMap.get(groupItem.template);
        } else {
            // The template fills the drawable_group_thumb_s format to name a drawable. When no
            // such drawable exists, decoding yields null and nothing is cached.
            final String drawableName = String.format(getString(R.string.drawable_group_thumb_s), groupItem.template);
            final int resId = getResources().getIdentifier(drawableName, getString(R.string.drawable), getPackageName());

            thumbnailBitmap = BitmapFactory.decodeResource(getResources(), resId);
            if (thumbnailBitmap != null) {
                NhWithApp.sessionMap.put(groupItem.template, thumbnailBitmap);
            }
        }

        if (thumbnailBitmap == null) {
            if (groupItem.publicGroup) {
                thumbnailBitmap = (Bitmap) NhWithApp.sessionMap.get("1");
            } else {
                thumbnailBitmap = (Bitmap) NhWithApp.sessionMap.get("107");
            }
        }

        applyBlurBackground();
    }

    /**
     * Sets the rounded header picture from thumbnailBitmap and rebuilds the blurred backdrop; does
     * nothing when there is no thumbnail.
     */
    public final void applyBlurBackground() {
        if (thumbnailBitmap != null) {
            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), thumbnailBitmap);

            // Corner radius grows with bitmap width and differs by API level. Example: a
            // 250-pixel-wide picture gets 30 on every level, while a 150-pixel one gets 12 below
            // API 23, 30 on API 23 to 25, and 25 from API 26.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (thumbnailBitmap.getWidth() < 200) {
                        roundedDrawable.setCornerRadius(12.0f);
                    } else if (thumbnailBitmap.getWidth() < 300) {
                        roundedDrawable.setCornerRadius(30.0f);
                    } else if (thumbnailBitmap.getWidth() < 400) {
                        roundedDrawable.setCornerRadius(40.0f);
                    } else {
                        roundedDrawable.setCornerRadius(60.0f);
                    }
                } else {
                    if (thumbnailBitmap.getWidth() < 300) {
                        roundedDrawable.setCornerRadius(30.0f);
                    } else if (thumbnailBitmap.getWidth() < 400) {
                        roundedDrawable.setCornerRadius(40.0f);
                    } else {
                        roundedDrawable.setCornerRadius(50.0f);
                    }
                }
            } else {
                if (thumbnailBitmap.getWidth() < 200) {
                    roundedDrawable.setCornerRadius(25.0f);
                } else if (thumbnailBitmap.getWidth() < 300) {
                    roundedDrawable.setCornerRadius(30.0f);
                } else if (thumbnailBitmap.getWidth() < 400) {
                    roundedDrawable.setCornerRadius(40.0f);
                } else {
                    roundedDrawable.setCornerRadius(50.0f);
                }
            }

            roundedDrawable.setAntiAlias(true);

            final ImageView groupPictureView = (ImageView) headerView.findViewById(R.id.iv_group_picture);
            groupPictureView.setImageDrawable(roundedDrawable);

            if (thumbnailBitmap == null || thumbnailBitmap.isRecycled()) {
                return;
            }

            // Keep the previous blur until the new one is shown, then recycle it, so that
            // repeated reloads don't pile up bitmaps.
            final Bitmap oldBlurredBitmap = blurredBitmap;
            final ImageView groupBlurView = (ImageView) headerView.findViewById(R.id.iv_group_blur);

            // The copy is shifted by the blur view's left and top at scale 1, so for a view at 0,0
            // it is an exact copy. A view at left 10 moves the picture 10 pixels left and leaves a
            // transparent strip on the right.
            blurredBitmap = Bitmap.createBitmap(thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);

            final float scaleFactor = 1.0f;
            final Canvas canvas = new Canvas(blurredBitmap);
            final float dx = -groupBlurView.getLeft() / scaleFactor;
            final float dy = -groupBlurView.getTop() / scaleFactor;
            canvas.translate(dx, dy);
            canvas.scale(scaleFactor, scaleFactor);
            final Paint paint = new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(thumbnailBitmap, 0, 0, paint);

            // A blur radius of 25. On OutOfMemoryError the blur view keeps its earlier image.
            // The unblurred copy is then recycled and blurredBitmap again holds the earlier blur.
            try {
                blurredBitmap = CodecUtils.blur(blurredBitmap, (int) 25.0f);
            }
            catch (OutOfMemoryError e) {
                e.printStackTrace();
                blurredBitmap.recycle();
                blurredBitmap = oldBlurredBitmap;
                return;
            }

            groupBlurView.setImageDrawable(new BitmapDrawable(getResources(), blurredBitmap));
            groupBlurView.setAdjustViewBounds(false);
            if (oldBlurredBitmap != null && oldBlurredBitmap != blurredBitmap) {
                oldBlurredBitmap.recycle();
            }
        }
    }

    /**
     * Returns a new list of the boards whose writeAllowed is set, in boardList order; it is empty
     * when no board allows writing.
     */
    public final ArrayList getWritableBoards() {
        ArrayList arrayList = new ArrayList();
        ArrayList boardItemList = boardList;
        for (BoardItem boardItem : (ArrayList<BoardItem>) boardItemList) {
            if (boardItem.writeAllowed) {
                arrayList.add(boardItem);
            }
        }
        return arrayList;
    }

	/**
	 * Builds new adapters for the side menu. The board list is always rebuilt; the menu grid only
	 * when the board has menus, and otherwise it is hidden.
	 */
	public final void updateBoardAndMenu() {
        final ArticleListAdapter boardAdapter = new ArticleListAdapter(3);
        final HeightResizeListView boardListView = (HeightResizeListView) findViewById(R.id.list_board);
        boardAdapter.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        boardAdapter.items = boardList;
        boardListView.setAdapter(boardAdapter);
        boardAdapter.notifyDataSetChanged();
        boardAdapter.notifyDataSetInvalidated();

		final HeightResizeGridView gridView = (HeightResizeGridView) findViewById(R.id.grid_menu);
		if (groupBoard == null || groupBoard.menus == null || groupBoard.menus.isEmpty()) {
			gridView.setVisibility(View.GONE);
		} else {
            // An odd menu count gets one empty Menu appended so the two-column grid has full rows:
            // 5 menus become 6. The padding goes into groupBoard.menus itself, so later calls find
            // an even count and add nothing.
            if (groupBoard.menus.size() % 2 == 1) {
                groupBoard.menus.add(new Menu());
            }

            final MenuListAdapter menuAdapter = new MenuListAdapter(2);
            menuAdapter.activity = this;
            menuAdapter.menus = groupBoard.menus;
            menuAdapter.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            gridView.setAdapter(menuAdapter);
            menuAdapter.notifyDataSetChanged();
            menuAdapter.notifyDataSetInvalidated();

			gridView.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Sends an invite request for the activity's group with the user id, device id and token.
     * memberType goes to the success handler, ActivityHolder code 7; failures go to
     * GroupRequestCallback code 7.
     */
    public static void sendGroupInvite(final GroupActivity activity, final int memberType) {
        JSONObject inviteData = new JSONObject();
        try {
            inviteData.put("userId", NhWithApp.userId);
            inviteData.put("deviceId", NhWithApp.deviceId);
            inviteData.put("token", NhWithApp.instance.getStringSetting("token"));
            inviteData.put("groupId", activity.groupItem.groupId);
        } catch (JSONException e) {
            // A JSONException hides the overlay, shows a device-info error and sends nothing.
            activity.hideOverlay();

            NhWithApp.showToast(activity.getString(R.string.error_device_info));
            e.printStackTrace();
            return;
        }

        String url = UrlBuilder.build(NhWithApp.apiBaseUrl, activity.getString(R.string.api_group_invite));

        JsonRequest postRequest = new JsonRequest(
                1, url, inviteData,
                new ActivityHolder(activity, memberType, 7),
                new GroupRequestCallback(activity, 7));

        postRequest.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(postRequest);
    }

    /**
     * Opens url with an ACTION_VIEW intent; a null url does nothing. The counter is incremented
     * and needsRefreshOnResume set even when no app could open the link, so onResume's decrement
     * stays paired with it.
     */
    public final void openUrl(String url) {
        if (url == null) {
            return;
        }

        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        NhWithApp.incrementActivityCount();

        needsRefreshOnResume = true;
    }

    /**
     * Sets RESULT_OK with the group id and a key_post_new flag; without a group the current result
     * stays.
     */
    public final void setActivityResult(final boolean refresh) {
        if (groupItem == null) {
            return;
        }

        final Intent intent = new Intent();
        intent.putExtra(getString(R.string.key_post_new), refresh);
        intent.putExtra("groupId", groupItem.groupId);
        setResult(RESULT_OK, intent);
    }

    /**
     * Lists the group_option_member_view choices, and a pick goes to GroupDialogClickListener code
     * 0. The negative button has an empty label and no listener, so it only closes the dialog.
     */
    public final void showMemberDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.group_member_view))
                .setCancelable(true)
                .setItems(getResources().getTextArray(R.array.group_option_member_view),
                        new GroupDialogClickListener(this, 0))
                .setNegativeButton("", null)
                .show();
    }

    public final void openMemberList() {
        if (groupItem == null) {
            return;
        }

        final Intent intent = new Intent(this, GroupMemberActivity.class);
        intent.putExtra("groupId", groupItem.groupId);
        // The member count is passed only once the board details have loaded.
        if (groupBoard != null) {
            intent.putExtra(getString(R.string.key_group_member_count), groupBoard.memberCount);
        }
        startActivity(intent);
    }

    /**
     * Fetches the first page of the currently selected board directly. reloadPosts instead returns
     * to all posts and works through deferred actions.
     */
    public final void reloadCurrentBoard() {
        currentPage = 0;
        loadedCount = 0;
        listOffset = 0;
        fromDttm = 0L;
        toDttm = 0L;
        currentDttm = 0L;
        if (postList != null) {
            postList.clear();
        }
        requestArticles(selectedBoardId, true);
        touchLocked = false;
        touchedViewId = 0;
    }

    /**
     * Posts a request for 20 articles starting at listOffset for boardId, where an empty id means
     * all posts. With newOrRefresh true the time window is left out; false adds fromDttm, toDttm
     * and currentDttm for following pages. Responses go to GroupRequestCallback codes 4 and 5.
     */
    public final void requestArticles(String boardId, final boolean newOrRefresh) {
		final NhWithApp appInstance = NhWithApp.instance;
		JSONObject queryJson = new JSONObject();
		try {
			queryJson.put("userId", NhWithApp.userId);
			queryJson.put("deviceId", NhWithApp.deviceId);
			queryJson.put("token", appInstance.getStringSetting("token"));
			// Ids are URL-encoded even though they travel inside the JSON body.
			queryJson.put("groupId", NhWithApp.urlEncode(groupItem.groupId));
			queryJson.put("boardId", NhWithApp.urlEncode(boardId));
			queryJson.put(getString(R.string.key_board_list_limit), 20);
            queryJson.put(getString(R.string.key_board_list_offset), listOffset);

			if (!newOrRefresh) {
				queryJson.put(getString(R.string.key_group_board_from_dttm), fromDttm);
				queryJson.put(getString(R.string.key_group_board_to_dttm), toDttm);
				queryJson.put(getString(R.string.key_group_board_current_dttm), currentDttm);
			}
		} catch (JSONException e) {
			// A JSONException is only logged, and the request is still sent with the fields set so
			// far.
			e.printStackTrace();
		}

		String queryUrl = UrlBuilder.build(NhWithApp.apiBaseUrl, getString(R.string.api_post_articles));

		JsonRequest postRequest = new JsonRequest(
				1, queryUrl, queryJson,
				new GroupRequestCallback(this, 4),
				new GroupRequestCallback(this, 5));
		postRequest.setRetryPolicy(NhWithApp.retryPolicy);
		postRequest.setTag("group");
		NhWithApp.requestQueue.add(postRequest);
	}

	/**
	 * Posts the user query, or the group query when a group is set, to group_web_view_url as body
	 * bytes in the platform default charset.
	 */
	public final void loadConstitutionWeb() {
		String urlParam;
		
		if (groupItem == null) {
			urlParam = NhWithApp.instance.buildUserQuery(null);
		} else {
			urlParam = NhWithApp.instance.buildGroupQuery(null, groupItem.groupId, groupItem.userId, null);
		}

		final WebView constitutionWeb = (WebView) headerView.findViewById(R.id.wv_constitution);
		constitutionWeb.postUrl(getString(R.string.group_web_view_url), urlParam.getBytes());
	}

	/**
	 * Opens FileWebViewActivity for a file. Its post data is the group query for fileUrl plus
	 * "&file=" and the URL-encoded file name, and showHeader is passed on for that screen's
	 * header. groupItem must be non-null.
	 */
	public final void openFileView(String fileUrl, String fileName, boolean showHeader) {
        StringBuilder buffer = new StringBuilder();
        final NhWithApp appInstance = NhWithApp.instance;

        buffer.append(appInstance.buildGroupQuery(fileUrl, groupItem.groupId, groupItem.userId, groupItem.groupName));
        buffer.append("&file=");
        buffer.append(NhWithApp.urlEncode(fileName));

        final Intent intent = new Intent(this, FileWebViewActivity.class);
        intent.putExtra(getString(R.string.recommend_url), getString(R.string.format_pdf_view_url));
        intent.putExtra(getString(R.string.recommend_url_post_data), buffer.toString());
        intent.putExtra(getString(R.string.web_header_view), showHeader);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        buffer.delete(0, buffer.length()); // Reset
	}

	/**
	 * Resets paging and the selection back to all posts. Action 10 is posted after 10 ms and
	 * action 11 after 30 ms on the same handler, so 10 runs first.
	 */
	public final void reloadPosts() {
        currentPage = 0;
		loadedCount = 0;
		resetPending = false;
		listOffset = 0;
		fromDttm = 0L;
		toDttm = 0L;
		currentDttm = 0L;
		selectedBoardId = "";
		clearBoardSelection();

        overlay.postDelayed(new GroupActivityDeferredAction(this, 10), 10L);
        overlay.postDelayed(new GroupActivityDeferredAction(this, 11), 30L);
	}

	/**
	 * Puts the all-posts label back and unselects every board.
	 */
	public final void clearBoardSelection() {
		final TextView viewAllPostsView = (TextView) findViewById(R.id.tv_board_name);
		viewAllPostsView.setText(getString(R.string.all_posts));
		if (boardList != null) {
			for (BoardItem boardItem : (ArrayList<BoardItem>) boardList) {
				boardItem.selected = false;
			}
		}
	}

    /**
     * Opening starts the slide-in animation and asks the board list for a new layout; closing
     * hides the menu at once and cancels the animation.
     */
    public final void setMenuVisible(final boolean visible) {
        View menuLayout = findViewById(R.id.layout_group_menu);
		if (visible) {
            menuLayout.startAnimation(menuAnimation);
            menuLayout.setVisibility(View.VISIBLE);
            final HeightResizeListView boardListView = (HeightResizeListView) findViewById(R.id.list_board);
			boardListView.requestLayout();
		} else {
            menuLayout.setVisibility(View.GONE);
            menuAnimation.cancel();
		}
	}

	/**
	 * Binds a new PostListAdapter2 over postList, with viewDttm as the read reference time. If the
	 * last article is newer, the view time is updated and a result without refresh set. Otherwise
	 * new badges are off. Example: viewDttm 100, lastArticleDttm 150 keeps badges; equal times
	 * disable them.
	 */
	public static void applyPostAdapter(final GroupActivity activity) {
        if (activity.groupItem == null) {
            return;
        }

        PostListAdapter2 postAdapter = new PostListAdapter2(activity, activity.postList);
        postAdapter.readReferenceTime = activity.groupItem.viewDttm;
        if (activity.groupItem.lastArticleDttm > postAdapter.readReferenceTime) {
            WithDatabase.getInstance(activity).updateGroupViewTime(activity.groupItem.groupId);

            activity.setActivityResult(false);

        } else {
            postAdapter.showNewBadge = false;
        }

        final HeightResizeListView postsListContainer = (HeightResizeListView) activity.findViewById(R.id.list_post);
        // The header goes in once and before setAdapter, so the list wraps the adapter in a
        // HeaderViewListAdapter.
        if (!activity.headerAdded) {
            postsListContainer.addHeaderView(activity.headerView);
            activity.headerAdded = true;
        }

        postsListContainer.setAdapter(postAdapter);
        postAdapter.notifyDataSetChanged();
        postAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Sends a request with method code 0 and no body, unlike the code 1 requests with JSON bodies.
	 * The RequestParams are formatted with the API base URL and post type path through
	 * format_url_param. Responses go to GroupRequestCallback codes 2 and 3; without a group only
	 * the overlay is hidden.
	 */
	public static void fetchGroupPosts(final GroupActivity activity) {
        if (activity.groupItem == null) {
            activity.hideOverlay();
            return;
        }

        final NhWithApp appInstance = NhWithApp.instance;
        final RequestParams params = new RequestParams();
        params.put("userId", NhWithApp.userId);
        params.put("deviceId", NhWithApp.deviceId);
        params.put("token", appInstance.getStringSetting("token"));
        params.put("groupId", NhWithApp.urlEncode(activity.groupItem.groupId));

        final String jsonRequestUrl = String.format(
                activity.getString(R.string.format_url_param),
                NhWithApp.apiBaseUrl,
                activity.getString(R.string.api_post_type_list),
                params);

        final String requestUrl = jsonRequestUrl;

        final JsonRequest postsRequest = new JsonRequest(
                0,
                requestUrl,
                null,
                new GroupRequestCallback(activity, 2),
                new GroupRequestCallback(activity, 3));
        postsRequest.setRetryPolicy(NhWithApp.retryPolicy);
        postsRequest.setTag("group");
        NhWithApp.requestQueue.add(postsRequest);
	}

	/**
	 * Empties posts and boards and rebuilds the side menu adapters; the post list adapter is not
	 * rebuilt here.
	 */
	public static void clearLists(final GroupActivity activity) {
        if (activity.postList != null) {
            activity.postList.clear(); // null 가능함
        }
        if (activity.boardList != null) {
            activity.boardList.clear();
        }
        activity.updateBoardAndMenu();
	}

    /**
     * Once the header is added the list wraps PostListAdapter2 in a HeaderViewListAdapter, so it
     * is unwrapped first; with no adapter set nothing happens.
     */
    public static void refreshAdapters(final GroupActivity activity) {
        final HeightResizeListView postListView = (HeightResizeListView) activity.findViewById(R.id.list_post);
        final ListAdapter adapter = postListView.getAdapter();
        PostListAdapter2 postAdapter = null;
        if (adapter instanceof HeaderViewListAdapter) {
            postAdapter = (PostListAdapter2) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        } else if (adapter instanceof PostListAdapter2) {
            postAdapter = (PostListAdapter2) adapter;
        }
        if (postAdapter == null) {
            return;
        }

        postAdapter.notifyDataSetChanged();
        postAdapter.notifyDataSetInvalidated();
    }
}

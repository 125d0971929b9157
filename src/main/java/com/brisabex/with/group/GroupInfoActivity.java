/*
 * Shows a group's details and turns on only the action rows that fit the viewer: whether they own
 * the group, plus member type, board type, userMode and the push flag read from the launching
 * Intent. Each wired row gets this activity as both click and touch listener. onClick posts a
 * delayed GroupInfoActionTask with an ACTION_ code, while onTouch keeps a single-press lock so one
 * row is pressed at a time. Results from child screens set reloadMode and reload groupItem through
 * the local database or a posted GroupInfoTask. Static helpers send the group-info and invite
 * requests, whose responses go to GroupInfoResponseHandler. groupItem and the four TextViews are
 * shared state that every helper expects to be set.
 */
package com.brisabex.with.group;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.response.ActivityHolder;
import app.leave.TaskRunnable;
import compat.ColorCompat;
import app.db.WithDatabase;
import app.callbacks.GlideRequests;
import app.work.constraints.WindowInsetsHelper;
import network.JsonRequest;
import app.group.tasks.GroupInfoActionTask;
import app.group.tasks.GroupInfoResponseHandler;
import app.group.tasks.GroupInfoTask;
import app.ui.FontScaleActivity;
import util.UrlBuilder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupItem;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoActivity extends FontScaleActivity {
    public static final int DEFAULT_MODE = 0;
    /**
     * Action codes handed to GroupInfoActionTask by onClick, one per clickable row; the leave row
     * picks between ACTION_ITEM_LEAVE and ACTION_GROUP_LEAVE depending on userMode.
     */
    private static final int ACTION_EXIT = 0;
    private static final int ACTION_MESSAGE = 1;
    private static final int ACTION_ITEM_CHANGE = 2;
    private static final int ACTION_LEADER_CHANGE = 3;
    private static final int ACTION_MEMBER_CHANGE = 4;
    private static final int ACTION_DELETE = 5;
    private static final int ACTION_ITEM_LEAVE = 6;
    private static final int ACTION_GROUP_LEAVE = 7;
    private static final int ACTION_BOARD_NEW = 8;
    private static final int ACTION_BOARD_CHANGE = 9;
    private static final int ACTION_BOARD_DELETE = 10;
    private static final int ACTION_INVITE = 11;
    private static final int ACTION_MEMBER_PIN = 12;
    private static final int ACTION_ITEM_OPEN = 13;
    private static final int ACTION_CONVERSION_ITEM_CHANGE = 14;
    private static final int ACTION_ITEM_PUSH = 15;
    private static final int ACTION_NEXT_LEADER = 16;
    private static final int ACTION_MEMBER = 17;
    /**
     * These four views are bound in onCreate only when groupItem is non-null; bindGroupInfo and
     * applyGroupFromDb dereference them, so they must not run before that binding.
     */
    public TextView nameView = null;
    public TextView descriptionView = null;
    public TextView ownerView = null;
    public TextView memberCountView = null;
    /**
     * Parsed from the Intent's JSON extra, replaced by database reloads after child screens
     * return, and set back to null in onDestroy.
     */
    public GroupItem groupItem = null;
    /**
     * Set in onActivityResult from the request code: 1 for 1015, 2 for 1014, 3 for 1013 and 4 for
     * 1026. The value 4 also makes applyGroupFromDb refresh the member-pin row.
     */
    public int reloadMode = 0;
    /**
     * Consumed in onResume: each time it is found true it is reset and the app-wide activity count
     * is decremented once.
     */
    public boolean needsReload = false;
    /**
     * -1 when the Intent has no value. For a non-owner HOME member, onCreate branches on 0, 3, 1
     * and 2. The value 2 also switches the leave row to ACTION_ITEM_LEAVE.
     */
    public int userMode = -1;
    /**
     * pushArticle is read from the Intent only when usePush is true. It is handed back to the
     * caller in several result Intents, so it must stay current after request 1027 returns.
     */
    public boolean usePush = false;
    public boolean pushArticle = false;
    /**
     * The owner label as bindGroupInfo displays it, which may be shorter than
     * groupItem.groupOwner.
     */
    public String ownerName = null;
    /**
     * Press-lock state for onTouch: while touchLocked is true, pressedViewId holds the id of the
     * row whose ACTION_DOWN took the lock, and 0 when free.
     */
    public boolean touchLocked = false;
    public int pressedViewId = 0;

    /**
     * Builds a JSON body with the user's credentials and the group id and queues a request with
     * method code 1 to the invite endpoint. Requires activity.groupItem to be non-null. If
     * building the JSON throws, the overlay is hidden, a toast is shown and nothing is sent. The
     * success side is an ActivityHolder carrying loadingMode and code 8; the error side is
     * GroupInfoResponseHandler code 7.
     */
    public static void sendInviteRequest(final GroupInfoActivity activity, final int loadingMode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", NhWithApp.userId);
            jsonObject.put("deviceId", NhWithApp.deviceId);
            jsonObject.put("token", NhWithApp.instance.getStringSetting("token"));
            jsonObject.put("groupId", activity.groupItem.groupId);
        } catch (JSONException e) {
            activity.hideOverlay();
            NhWithApp.showToast(activity.getString(R.string.error_device_info));
            e.printStackTrace();
            return;
        }

        // Method code 1 with a JSON body, unlike requestGroupInfo, which uses code 0 with the
        // parameters in the URL and no body.
        JsonRequest jsonRequest = new JsonRequest(1,
                UrlBuilder.build(NhWithApp.apiBaseUrl, activity.getString(R.string.api_group_invite)),
                jsonObject,
                new ActivityHolder(activity, loadingMode, 8),
                new GroupInfoResponseHandler(activity, 7));
        jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(jsonRequest);
    }

    /**
     * Looks up the group by id in the local database. When nothing is found it leaves groupItem
     * and the views untouched. Otherwise it posts TaskRunnable code 19 with the found item after
     * 20 ms and makes that item the current groupItem.
     */
    public static void applyGroupFromDb(GroupInfoActivity activity, String groupId) {
        GroupItem item = WithDatabase.getInstance(activity).getGroup(groupId);
        if (item != null) {
            activity.nameView.postDelayed(new TaskRunnable(activity, 19, item), 20L);
            activity.groupItem = item;
            // Only the pin-screen return (reloadMode 4) can change whether the member-pin row
            // applies, so only then is that row rebuilt.
            if (activity.reloadMode == 4) {
                activity.updateMemberPinOption();
            }
        }
    }

    /**
     * setResult must come before onBackPressed so the caller receives RESULT_OK with the
     * group-delete flag set to true when this activity finishes.
     */
    public static void finishWithGroupDeleted(GroupInfoActivity activity) {
        Intent intent = new Intent();
        intent.putExtra(activity.getString(R.string.key_group_delete), true);
        activity.setResult(RESULT_OK, intent);
        activity.onBackPressed();
    }

    /**
     * Queues a request with method code 0 for the group's current data. Besides the credentials
     * and the URL-encoded group id, it sends the locally stored change times for group data and
     * group images, each read with getLongSetting and sent as decimal text. Success goes to
     * GroupInfoResponseHandler code 0 and failure to code 1. Requires activity.groupItem to be
     * non-null.
     */
    public static void requestGroupInfo(GroupInfoActivity activity) {
        NhWithApp app = NhWithApp.instance;
        RequestParams params = new RequestParams();
        params.put("userId", NhWithApp.userId);
        params.put("deviceId", NhWithApp.deviceId);
        params.put("token", app.getStringSetting("token"));
        params.put("groupId", NhWithApp.urlEncode(activity.groupItem.groupId));
        long changeTime = app.getLongSetting(activity.getString(R.string.key_group_chg_dttm));
        params.put(activity.getString(R.string.key_chg_dttm), String.valueOf(changeTime));
        params.put(activity.getString(R.string.key_image_chg_dttm),
                String.valueOf(app.getLongSetting(activity.getString(R.string.key_group_image_chg_dttm))));
        String urlFormat = activity.getString(R.string.format_url_param);
        String api = activity.getString(R.string.api_groups);
        // The URL format string takes three arguments in order: base URL, API path and the
        // RequestParams, whose string form supplies the query part.
        String url = String.format(urlFormat, NhWithApp.apiBaseUrl, api, params);
        JsonRequest jsonRequest = new JsonRequest(0, url, null,
                new GroupInfoResponseHandler(activity, 0),
                new GroupInfoResponseHandler(activity, 1));
        jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(jsonRequest);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        // FLAG_SECURE keeps this window's contents out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // 에지-투-에지 (Edge-to-Edge) 대응: 상태 표시줄 영역에 배경 뷰를 직접 추가
        Window window = getWindow();
        // From API 35 the window is laid out behind the status bar, so a plain View as tall as the
        // system status_bar_height dimension is pinned to the top of the decor view to paint the
        // bar colour. If that dimension is not found, the height stays 0 and the added view takes
        // no space. Older versions colour the bar directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            int statusBarHeight = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            View statusBarView = new View(this);
            statusBarView.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight);
            params.gravity = android.view.Gravity.TOP;

            ((FrameLayout) window.getDecorView()).addView(statusBarView, params);
        } else {
            window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
        }

        Intent intent;

        // Every new instance starts with needsReload false, so onResume decrements nothing until
        // something sets the flag.
        needsReload = false;

        // Defaults to true when there is no Intent or no extra, which keeps the member row shown
        // in the branches below.
        boolean isShowNameView = true;
        intent = getIntent();
        if (intent != null) {
            String itemString = intent.getStringExtra(getString(R.string.key_item_group));
            // Without this extra, groupItem stays null and the whole role-based setup below is
            // skipped, leaving only the exit button and the loading view wired.
            if (itemString != null) {
                groupItem = (GroupItem) UrlBuilder.fromJson(itemString, GroupItem.class);
            }
            userMode = intent.getIntExtra(getString(R.string.key_group_user_mode), -1);
            // Only these extras are read here; pushArticle is fetched only when usePush is set,
            // otherwise it keeps false.
            isShowNameView = intent.getBooleanExtra(getString(R.string.key_group_member_visible), true);

            usePush = intent.getBooleanExtra(getString(R.string.board_use_push), false);
            if (usePush) {
                pushArticle = intent.getBooleanExtra(getString(R.string.board_use_push_article), false);
            }
        }

        // The exit button is wired in every case, before and independent of groupItem.
        View v = findViewById(R.id.btn_exit);
        v.setOnClickListener(this);
        v.setOnTouchListener(this);

        if (groupItem != null) {
            v = findViewById(R.id.layout_group_message);
            v.setOnClickListener(this);
            v.setOnTouchListener(this);

            nameView = (TextView) findViewById(R.id.tv_group_name_value);
            nameView.setSingleLine(true);
            descriptionView = (TextView) findViewById(R.id.tv_group_des_value);
            ownerView = (TextView) findViewById(R.id.tv_group_owner);
            memberCountView = (TextView) findViewById(R.id.tv_group_member_count);

            bindGroupInfo();

            // Owner branch: the signed-in user id equals the group's userId. Inside it, memberType
            // selects which management rows get listeners; after that the leave row is hidden, and
            // board rows are added for TEXT boards.
            if (NhWithApp.userId.equals(groupItem.userId)) {
                v = findViewById(R.id.layout_group_member);
                v.setOnClickListener(this);
                v.setOnTouchListener(this);
                v = findViewById(R.id.layout_group_item);
                v.setOnClickListener(this);
                v.setOnTouchListener(this);

                if (groupItem.memberType == null) {
                    if (groupItem.publicGroup && !groupItem.userId.equals(NhWithApp.userId)) {
                        findViewById(R.id.layout_group_member_change).setVisibility(View.GONE);
                    } else {
                        // 멤버 관리
                        v = findViewById(R.id.layout_group_member_item);
                        v.setOnClickListener(this);
                        v.setOnTouchListener(this);
                    }
                } else if (groupItem.memberType.equals("USER")) {
                    // 리더 변경
                    v = findViewById(R.id.layout_group_item_leader);
                    v.setOnClickListener(this);
                    v.setOnTouchListener(this);
                    // 모임 삭제
                    v = findViewById(R.id.layout_group_item_delete);
                    v.setOnClickListener(this);
                    v.setOnTouchListener(this);
                    // 공개 모임 여부 설정
                    if (!"WLOG".equals(groupItem.boardType)) {
                        findViewById(R.id.layout_group_open_setting).setVisibility(View.VISIBLE);
                        v = findViewById(R.id.layout_group_item_open);
                        v.setOnClickListener(this);
                        v.setOnTouchListener(this);
                    }
                    if (groupItem.subscriberCount != 0) {
                        findViewById(R.id.layout_member_pin_option).setVisibility(View.VISIBLE);
                        // 모임 지켜보기 설정
                        v = findViewById(R.id.layout_group_member_pin);
                        v.setOnClickListener(this);
                        v.setOnTouchListener(this);

                        TextView countView = (TextView) findViewById(R.id.tv_group_member_pin_count);
                        // Count wording: fewer than 2 uses the singular format and anything else
                        // the plural, e.g. 0 and 1 both use format_count and 5 uses format_counts.
                        // The same rule is used for every count on this screen.
                        if (groupItem.subscriberCount < 2) {
                            countView.setText(String.format(getString(R.string.format_count), groupItem.subscriberCount));
                        } else {
                            countView.setText(String.format(getString(R.string.format_counts), groupItem.subscriberCount));
                        }
                    }
                    // 멤버 관리
                    v = findViewById(R.id.layout_group_member_item);
                    v.setOnClickListener(this);
                    v.setOnTouchListener(this);
                } else if (!groupItem.memberType.equals("HOME")) {
                    findViewById(R.id.layout_group_leader_change).setVisibility(View.GONE);
                    findViewById(R.id.layout_group_delete).setVisibility(View.GONE);
                    findViewById(R.id.layout_message_option).setVisibility(View.GONE);
                    if (isShowNameView) {
                        v = findViewById(R.id.layout_group_member);
                        v.setClickable(false);
                    } else {
                        findViewById(R.id.layout_member_option).setVisibility(View.GONE);
                    }
                    findViewById(R.id.layout_group_member_change).setVisibility(View.GONE);
                } else {
                    // 모임장
                    if (!"WLOG".equals(groupItem.boardType)) {
                        findViewById(R.id.layout_group_open_setting).setVisibility(View.VISIBLE);
                        v = findViewById(R.id.layout_group_item_open);
                        v.setOnClickListener(this);
                        v.setOnTouchListener(this);

                        // 모임 유형 변경
                        findViewById(R.id.layout_group_member_conversion).setVisibility(View.VISIBLE);
                        v = findViewById(R.id.layout_group_member_conversion_item);
                        v.setOnClickListener(this);
                        v.setOnTouchListener(this);
                    }
                    // 모임 삭제
                    v = findViewById(R.id.layout_group_item_delete);
                    v.setOnClickListener(this);
                    v.setOnTouchListener(this);

                    findViewById(R.id.layout_member_pin_option).setVisibility(View.VISIBLE);
                    // 모임 지켜보기 설정
                    v = findViewById(R.id.layout_group_member_pin);
                    v.setOnClickListener(this);
                    v.setOnTouchListener(this);

                    TextView countView = (TextView) findViewById(R.id.tv_group_member_pin_count);
                    if (groupItem.subscriberCount < 2) {
                        countView.setText(String.format(getString(R.string.format_count), groupItem.subscriberCount));
                    } else {
                        countView.setText(String.format(getString(R.string.format_counts), groupItem.subscriberCount));
                    }
                    // 리더 변경
                    v = findViewById(R.id.layout_group_item_leader);
                    v.setOnClickListener(this);
                    v.setOnTouchListener(this);
                    // 멤버 관리
                    v = findViewById(R.id.layout_group_member_item);
                    v.setOnClickListener(this);
                    v.setOnTouchListener(this);
                }

                // An owner never sees the leave section, whatever branch ran above.
                findViewById(R.id.layout_group_leave).setVisibility(View.GONE);

                // Write, edit and delete board rows exist only for TEXT boards.
                if ("TEXT".equals(groupItem.boardType)) {
                    findViewById(R.id.layout_group_board).setVisibility(View.VISIBLE);
                    // 모임 게시판 작성
                    v = findViewById(R.id.layout_group_board_new);
                    v.setOnClickListener(this);
                    v.setOnTouchListener(this);
                    // 모임 게시판 수정
                    v = findViewById(R.id.layout_group_board_edit);
                    v.setOnClickListener(this);
                    v.setOnTouchListener(this);
                    // 모임 게시판 삭제
                    v = findViewById(R.id.layout_group_board_delete);
                    v.setOnClickListener(this);
                    v.setOnTouchListener(this);
                }
            } else {
                // Non-owner branch: the change, leader, member and delete sections are hidden
                // first, and later branches may re-show some of them. Checks run in this order:
                // company, public, null memberType, ORG, HOME, anything else. So a group that is
                // both a company group and public gets the company layout.
                findViewById(R.id.layout_group_change).setVisibility(View.GONE);
                findViewById(R.id.layout_group_leader_change).setVisibility(View.GONE);
                findViewById(R.id.layout_group_member_change).setVisibility(View.GONE);
                findViewById(R.id.layout_group_delete).setVisibility(View.GONE);
                if (groupItem.company) {
                    // 회사(팀)공지
                    v = findViewById(R.id.layout_group_member);
                    v.setOnClickListener(this);
                    v.setOnTouchListener(this);
                    findViewById(R.id.layout_group_option_des).setVisibility(View.GONE);
                    findViewById(R.id.layout_group_leave).setVisibility(View.GONE);
                } else if (groupItem.publicGroup) {
                    // 공개 모임
                    findViewById(R.id.layout_member_option).setVisibility(View.GONE);
                    findViewById(R.id.layout_group_option_des).setVisibility(View.GONE);
                    findViewById(R.id.layout_group_leave).setVisibility(View.GONE);
                    findViewById(R.id.layout_message_option).setVisibility(View.GONE);
                    if (isShowNameView) {
                        v = findViewById(R.id.layout_group_member);
                        v.setClickable(false);
                    } else {
                        findViewById(R.id.layout_member_option).setVisibility(View.GONE);
                    }
                } else if (groupItem.memberType == null) {
                    v = findViewById(R.id.layout_group_member);
                    v.setOnClickListener(this);
                    v.setOnTouchListener(this);
                    // 모임나가기
                    v = findViewById(R.id.layout_group_item_leave);
                    v.setOnClickListener(this);
                    v.setOnTouchListener(this);
                } else if ("ORG".equals(groupItem.memberType)) {
                    // 조직
                    findViewById(R.id.layout_group_option_des).setVisibility(View.GONE);
                    findViewById(R.id.layout_group_leave).setVisibility(View.GONE);
                    findViewById(R.id.layout_message_option).setVisibility(View.GONE);
                    if (isShowNameView) {
                        v = findViewById(R.id.layout_group_member);
                        v.setClickable(false);
                    } else {
                        findViewById(R.id.layout_member_option).setVisibility(View.GONE);
                    }
                } else if (groupItem.memberType.equals("HOME")) {
                    // 모임장
                    switch (userMode) {
                        case 0:
                            // 모임 수정
                            findViewById(R.id.layout_group_change).setVisibility(View.VISIBLE);
                            // 리더 변경
                            findViewById(R.id.layout_group_leader_change).setVisibility(View.VISIBLE);
                            // 멤버 초대
                            findViewById(R.id.layout_group_member_change).setVisibility(View.VISIBLE);

                            if (isShowNameView) {
                                v = findViewById(R.id.layout_group_member);
                                v.setOnClickListener(this);
                                v.setOnTouchListener(this);
                            } else {
                                findViewById(R.id.layout_member_option).setVisibility(View.GONE);
                            }

                            v = findViewById(R.id.layout_group_item);
                            v.setOnClickListener(this);
                            v.setOnTouchListener(this);
                            if (!"WLOG".equals(groupItem.boardType)) {
                                findViewById(R.id.layout_group_open_setting).setVisibility(View.VISIBLE);
                                v = findViewById(R.id.layout_group_item_open);
                                v.setOnClickListener(this);
                                v.setOnTouchListener(this);
                            }

                            // 모임 유형 변경
                            findViewById(R.id.layout_group_member_conversion).setVisibility(View.VISIBLE);
                            v = findViewById(R.id.layout_group_member_conversion_item);
                            v.setOnClickListener(this);
                            v.setOnTouchListener(this);

                            findViewById(R.id.layout_member_pin_option).setVisibility(View.VISIBLE);
                            // 모임 삭제
                            v = findViewById(R.id.layout_group_item_delete);
                            v.setOnClickListener(this);
                            v.setOnTouchListener(this);

                            v = findViewById(R.id.layout_group_member_pin);
                            v.setOnClickListener(this);
                            v.setOnTouchListener(this);
                            // 리더 변경
                            v = findViewById(R.id.layout_group_item_leader);
                            v.setOnClickListener(this);
                            v.setOnTouchListener(this);

                            TextView countView = (TextView) findViewById(R.id.tv_group_member_pin_count);
                            if (groupItem.subscriberCount < 2) {
                                countView.setText(String.format(getString(R.string.format_count), groupItem.subscriberCount));
                            } else {
                                countView.setText(String.format(getString(R.string.format_counts), groupItem.subscriberCount));
                            }
                            break;
                        case 3:
                            findViewById(R.id.layout_member_option).setVisibility(View.GONE);
                            findViewById(R.id.layout_message_option).setVisibility(View.GONE);
                            findViewById(R.id.layout_group_leave).setVisibility(View.GONE);
                            findViewById(R.id.layout_group_option_des).setVisibility(View.GONE);
                            break;
                        default:
                            // Only 1 and 2 change extra visibility here; any other value keeps the
                            // layout defaults and still gets the leave and next-leader rows below.
                            if (userMode == 1) {
                                findViewById(R.id.layout_member_option).setVisibility(View.VISIBLE);
                                findViewById(R.id.layout_message_option).setVisibility(View.VISIBLE);
                                v = findViewById(R.id.layout_group_member);
                                v.setOnClickListener(this);
                                v.setOnTouchListener(this);
                            } else if (userMode == 2) {
                                ((TextView) findViewById(R.id.tv_group_leave)).setText(getString(R.string.group_leave_pin));
                                findViewById(R.id.layout_member_option).setVisibility(View.GONE);
                                findViewById(R.id.layout_message_option).setVisibility(View.GONE);
                            }
                            // 모임나가기
                            v = findViewById(R.id.layout_group_item_leave);
                            v.setOnClickListener(this);
                            v.setOnTouchListener(this);
                            // 리더 변경
                            v = findViewById(R.id.layout_group_leader);
                            v.setClickable(true);
                            v.setOnClickListener(this);
                            v.setOnTouchListener(this);
                            findViewById(R.id.tv_group_leader_next).setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    if (isShowNameView) {
                        v = findViewById(R.id.layout_group_member);
                        v.setOnClickListener(this);
                        v.setOnTouchListener(this);
                    } else {
                        findViewById(R.id.layout_member_option).setVisibility(View.GONE);
                    }
                    // 모임나가기
                    v = findViewById(R.id.layout_group_item_leave);
                    v.setOnClickListener(this);
                    v.setOnTouchListener(this);
                    // 리더 변경
                    v = findViewById(R.id.layout_group_leader);
                    v.setClickable(true);
                    v.setOnClickListener(this);
                    v.setOnTouchListener(this);
                    findViewById(R.id.tv_group_leader_next).setVisibility(View.VISIBLE);
                }
            }
            // Runs after all role branches so that it can re-show the option description section
            // that several of those branches hid; the push row sits under it.
            if (usePush) {
                // 알림 해제
                v = findViewById(R.id.layout_group_item_push);
                v.setOnClickListener(this);
                v.setOnTouchListener(this);
                findViewById(R.id.layout_group_push_setting).setVisibility(View.VISIBLE);
                v = findViewById(R.id.layout_group_option_des);
                if (v.getVisibility() == View.GONE) {
                    v.setVisibility(View.VISIBLE);
                }
            }
        }

        // loadingView is given this activity as touch listener so onTouch can swallow every touch
        // while loading is shown.
        loadingView = findViewById(R.id.layout_loading_view);
        loadingView.setOnTouchListener(this);
        ImageView loadingImage = (ImageView) findViewById(R.id.iv_loading);
        DrawableImageViewTarget imageViewTarget = new DrawableImageViewTarget(loadingImage);
        // Glide.with throws IllegalArgumentException when the activity is already destroyed. The
        // error is only logged, and the loading image stays empty.
        try {
            ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(imageViewTarget);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the name, description, owner and member-count views from groupItem. Needs the views
     * bound and groupOwner non-null. For user type "E" the full owner string is shown.
     */
    public final void bindGroupInfo() {
        nameView.setText(groupItem.groupName);
        descriptionView.setText(groupItem.description);
        if (NhWithApp.userType.equals("E")) {
            ownerView.setText(groupItem.groupOwner);
            ownerName = groupItem.groupOwner;
        } else {
            // Owner strings containing the admin label are shown whole. Other owner strings lose
            // the text after their last space, e.g. "A B C" becomes "A B". A string without a
            // space is shown as is. ownerName always matches what is displayed.
            if (groupItem.groupOwner.contains("위드 관리자")) {
                ownerView.setText(groupItem.groupOwner);
                ownerName = groupItem.groupOwner;
            } else {
                int index = groupItem.groupOwner.lastIndexOf(' ');
                if (index == -1) {
                    ownerView.setText(groupItem.groupOwner);
                    ownerName = groupItem.groupOwner;
                } else {
                    ownerName = groupItem.groupOwner.substring(0, index);
                    ownerView.setText(ownerName);
                }
            }
        }

        if (groupItem.memberCount < 2) {
            memberCountView.setText(String.format(getString(R.string.format_count), groupItem.memberCount));
        } else {
            memberCountView.setText(String.format(getString(R.string.format_counts), groupItem.memberCount));
        }
    }

    /**
     * Shows and wires the member-pin row only for HOME groups and hides it for every other member
     * type, including USER. The subscriber count is formatted with the singular/plural rule.
     */
    public final void updateMemberPinOption() {
        View v;
        if ("HOME".equals(groupItem.memberType)) {
            findViewById(R.id.layout_member_pin_option).setVisibility(View.VISIBLE);
            v = findViewById(R.id.layout_group_member_pin);
            v.setOnClickListener(this);
            v.setOnTouchListener(this);

            TextView countView = (TextView) findViewById(R.id.tv_group_member_pin_count);
            if (groupItem.subscriberCount < 2) {
                countView.setText(String.format(getString(R.string.format_count), groupItem.subscriberCount));
            } else {
                countView.setText(String.format(getString(R.string.format_counts), groupItem.subscriberCount));
            }
        } else {
            findViewById(R.id.layout_member_pin_option).setVisibility(View.GONE);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code belongs to a child screen: 1015, 1014, 1013 and 1026 refresh this
        // screen's group data, while 1017, 1027 and 1002 only set this activity's own result.
        // Non-OK results change nothing.
        switch (requestCode) {
            case 1015:
                if (resultCode == RESULT_OK) {
                    reloadMode = 1;
                    // Reloads from the local database instead of the server. When the group is
                    // missing, groupItem and the views stay as they were, and reloadMode is still
                    // left at 1.
                    GroupItem newItem = WithDatabase.getInstance(this).getGroup(groupItem.groupId);
                    if (newItem == null) {
                        break;
                    }
                    groupItem = newItem;
                    nameView.postDelayed(new GroupInfoTask(this, 0), 20L);
                    if (reloadMode == 4) {
                        updateMemberPinOption();
                    }
                }
                break;
            case 1014:
                if (resultCode == RESULT_OK) {
                    // 1014, 1013 and 1026 cover the overlay first, then post GroupInfoTask with
                    // codes 1, 2 and 3 and set reloadMode to 2, 3 and 4 respectively.
                    showOverlay();
                    reloadMode = 2;
                    nameView.postDelayed(new GroupInfoTask(this, 1), 10L);
                }
                break;
            case 1013:
                if (resultCode == RESULT_OK) {
                    showOverlay();
                    reloadMode = 3;
                    nameView.postDelayed(new GroupInfoTask(this, 2), 10L);
                }
                break;
            case 1017:
                if (resultCode == RESULT_OK) {
                    Intent retIntent = new Intent();
                    // Signals the board change to the caller, adding the current push-article flag
                    // only when push handling is on.
                    retIntent.putExtra(getString(R.string.key_group_board_change), true);
                    if (usePush) {
                        retIntent.putExtra(getString(R.string.board_use_push_article), pushArticle);
                    }
                    setResult(RESULT_OK, retIntent);
                }
                break;
            case 1027:
                if (resultCode == RESULT_OK) {
                    // data must be non-null here. A missing extra falls back to the current
                    // pushArticle, so the flag only changes when the child screen sends one.
                    pushArticle = data.getBooleanExtra(getString(R.string.board_use_push_article), pushArticle);
                    Intent retIntent = new Intent();
                    retIntent.putExtra(getString(R.string.board_use_push_article), pushArticle);
                    setResult(RESULT_OK, retIntent);
                }
                break;
            case 1026:
                if (resultCode == RESULT_OK) {
                    showOverlay();
                    reloadMode = 4;
                    nameView.postDelayed(new GroupInfoTask(this, 3), 50L);
                }
                break;
            case 1002:
                if (resultCode == RESULT_OK) {
                    // Passes the OK through to the caller, adding the push-article flag only when
                    // push handling is on.
                    if (usePush) {
                        // 게시글 알림 설정
                        Intent retIntent = new Intent();
                        retIntent.putExtra(getString(R.string.board_use_push_article), pushArticle);
                        setResult(RESULT_OK, retIntent);
                    } else {
                        setResult(RESULT_OK);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Each row maps to one GroupInfoActionTask code, posted on the clicked view with a 10–100
        // ms delay, so the action runs after this click handler returns. Ids not listed are
        // ignored.
        int viewId = view.getId();
        if (viewId == R.id.btn_exit) {
            view.postDelayed(new GroupInfoActionTask(this, ACTION_EXIT), 100L);
        } else if (viewId == R.id.layout_group_member) {
            view.postDelayed(new GroupInfoActionTask(this, ACTION_MEMBER), 20L);
        } else if (viewId == R.id.layout_group_message) {
            view.postDelayed(new GroupInfoActionTask(this, ACTION_MESSAGE), 20L);
        } else if (viewId == R.id.layout_group_item) {
            view.postDelayed(new GroupInfoActionTask(this, ACTION_ITEM_CHANGE), 20L);
        } else if (viewId == R.id.layout_group_item_leader) {
            view.postDelayed(new GroupInfoActionTask(this, ACTION_LEADER_CHANGE), 20L);
        } else if (viewId == R.id.layout_group_member_item) {
            view.postDelayed(new GroupInfoActionTask(this, ACTION_MEMBER_CHANGE), 20L);
        } else if (viewId == R.id.layout_group_item_delete) {
            view.postDelayed(new GroupInfoActionTask(this, ACTION_DELETE), 20L);
        } else if (viewId == R.id.layout_group_item_leave) {
            // The same leave row means leaving the item for userMode 2 and leaving the group
            // otherwise; this matches the relabel done in onCreate.
            if (userMode == 2) {
                view.postDelayed(new GroupInfoActionTask(this, ACTION_ITEM_LEAVE), 20L);
            } else {
                view.postDelayed(new GroupInfoActionTask(this, ACTION_GROUP_LEAVE), 20L);
            }
        } else if (viewId == R.id.layout_group_board_new) {
            view.postDelayed(new GroupInfoActionTask(this, ACTION_BOARD_NEW), 20L);
        } else if (viewId == R.id.layout_group_board_edit) {
            view.postDelayed(new GroupInfoActionTask(this, ACTION_BOARD_CHANGE), 20L);
        } else if (viewId == R.id.layout_group_board_delete) {
            view.postDelayed(new GroupInfoActionTask(this, ACTION_BOARD_DELETE), 10L);
        } else if (viewId == R.id.layout_group_item_invite) {
            view.postDelayed(new GroupInfoActionTask(this, ACTION_INVITE), 20L);
        } else if (viewId == R.id.layout_group_member_pin) {
            view.postDelayed(new GroupInfoActionTask(this, ACTION_MEMBER_PIN), 10L);
        } else if (viewId == R.id.layout_group_item_open) {
            view.postDelayed(new GroupInfoActionTask(this, ACTION_ITEM_OPEN), 10L);
        } else if (viewId == R.id.layout_group_member_conversion_item) {
            view.postDelayed(new GroupInfoActionTask(this, ACTION_CONVERSION_ITEM_CHANGE), 20L);
        } else if (viewId == R.id.layout_group_item_push) {
            view.postDelayed(new GroupInfoActionTask(this, ACTION_ITEM_PUSH), 10L);
        } else if (viewId == R.id.layout_group_leader) {
            view.postDelayed(new GroupInfoActionTask(this, ACTION_NEXT_LEADER), 10L);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dropping groupItem here means later code reading it on this instance must handle null.
        groupItem = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resetting before decrementing makes the decrement happen once per time the flag was set,
        // even across repeated resumes.
        if (needsReload) {
            needsReload = false;
            NhWithApp.decrementActivityCount();
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int viewId = view.getId();
        int action = motionEvent.getAction();

        // 로딩 화면은 모든 터치를 소비
        if (viewId == R.id.layout_loading_view) {
            return true;
        }

        if (viewId != R.id.btn_exit &&
                viewId != R.id.layout_group_member && viewId != R.id.layout_group_message &&
                viewId != R.id.layout_group_item && viewId != R.id.layout_group_item_leader &&
                viewId != R.id.layout_group_member_item && viewId != R.id.layout_group_item_delete &&
                viewId != R.id.layout_group_item_leave && viewId != R.id.layout_group_board_new &&
                viewId != R.id.layout_group_board_edit && viewId != R.id.layout_group_board_delete &&
                viewId != R.id.layout_group_item_invite && viewId != R.id.layout_group_member_pin &&
                viewId != R.id.layout_group_item_open && viewId != R.id.layout_group_member_conversion_item &&
                viewId != R.id.layout_group_item_push) {
            return super.onTouchEvent(motionEvent);
        }

        // The first ACTION_DOWN on a listed row takes the lock and returns false, so the view
        // still handles its press and click. A DOWN while locked returns true, consuming it so no
        // click follows. Only UP or CANCEL on the locking view releases the lock. Example: down on
        // exit locks it; a second finger down on the member row is swallowed; lifting on the
        // member row keeps the lock; lifting on exit frees it.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!touchLocked) {
                    touchLocked = true;
                    pressedViewId = viewId;
                    return false;
                } else {
                    return true;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedViewId == viewId) {
                    touchLocked = false;
                    pressedViewId = 0;
                }
                break;
            default:
                break;
        }
        return false;
    }
}

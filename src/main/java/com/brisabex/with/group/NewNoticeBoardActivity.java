/*
 * Edits or deletes one of a group's notice boards, with the screen set up by the mode extra in the
 * launching intent. In view and remove modes, onCreate shows the loading overlay and posts a
 * NoticeBoardRunnable to the board-type spinner. loadBoardList builds its request with
 * NoticeBoardResponseHandler codes 2 and 3 as its callbacks, and populateBoardSpinner binds
 * boardTypes to the spinner. A spinner selection stores selectedIndex and defers a task;
 * fillBoardForm copies the BoardItem at a position into boardId and, in view mode, into the form.
 * onTouch shares touchActive and touchedId so that only one control at a time takes a press.
 */
package com.brisabex.with.group;

import app.work.constraints.WindowInsetsHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.BoardItem;

import app.ui.FontScaleActivity;
import app.ui.StyledArrayAdapter;

import network.JsonRequest;

import java.util.ArrayList;

import app.callbacks.GlideRequests;

import app.group.tasks.NoticeBoardActionTask;
import app.group.tasks.NoticeBoardRunnable;
import app.group.tasks.NoticeBoardResponseHandler;

public class NewNoticeBoardActivity extends FontScaleActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Neither this value nor a missing mode extra (read as -1) matches VIEW_MODE or REMOVE_MODE,
     * so onCreate then sets up neither branch and loads nothing.
     */
    public static final int INITIAL_MODE = 0;
    private static final int VIEW_MODE = 1;
    private static final int REMOVE_MODE = 2;

    /**
     * Raw list that is handed to the spinner adapter as its entries; onDestroy clears it and sets
     * it to null.
     */
    public ArrayList boardTypes = null;
    /**
     * fillBoardForm reads this list by position; a position outside the list is caught there and
     * leaves the form as it was.
     */
    public ArrayList boardItems = null;
    public String groupId = "";
    public String groupName = "";
    /**
     * Set by fillBoardForm from the chosen item in both view and remove modes, so it always
     * matches the last filled selection.
     */
    public String boardId = "";
    public int mode = INITIAL_MODE;
    /**
     * Stays -1 until a mode branch in onCreate sets it to 0; onItemSelected then overwrites it
     * with the spinner position.
     */
    public int selectedIndex = -1;
    /**
     * Set on ACTION_DOWN over a guarded control and cleared only by the UP or CANCEL of that same
     * control (touchedId), so a second finger on another control is swallowed.
     */
    public boolean touchActive = false;
    public int touchedId = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_notice_board);
        // FLAG_SECURE keeps the window out of screenshots and screen recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // 운체제 버전 가져오기
        int sdkVer = android.os.Build.VERSION.SDK_INT;

        // SDK VER 35 이상 (Android 15)
        Window window = this.getWindow();

        // 35 버전 이상
        if (sdkVer >= 35) {
            // Edge-to-Edge 모드
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            // From API 35 the window draws behind the status bar, so a strip with the bar's height
            // is painted in the status bar color; if the system dimen is not found, the height
            // stays 0 and the strip is invisible.
            int statusBarHeight = 0;
            int statusResId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusResId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(statusResId);
            }
            View view = new View(this);
            view.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            // The strip is pinned to the top of the decor FrameLayout so it sits exactly under the
            // status bar.
            layoutParams.gravity = Gravity.TOP;
            ((FrameLayout) window.getDecorView()).addView(view, layoutParams);
        } else {
            // else SDK VER 34 이하 (Android 14)
            window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
        }

        overlay = findViewById(R.id.layout_loading_view);
        // onTouch consumes every touch on the overlay, so controls behind it get nothing while it
        // is shown.
        overlay.setOnTouchListener(this);
        ImageView ivLoading = findViewById(R.id.iv_loading);
        DrawableImageViewTarget gifTarget = new DrawableImageViewTarget(ivLoading);
        // If Glide refuses the request with IllegalArgumentException, it is only logged and the
        // overlay stays without its animation.
        try {
            ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(gifTarget);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        Intent intent = this.getIntent();
        if (intent != null) {
            // These extras replace the "" defaults, so groupId and groupName become null when the
            // intent lacks them.
            groupId = intent.getStringExtra("groupId");
            groupName = intent.getStringExtra(this.getString(R.string.key_group_name));
            // A missing mode extra becomes -1, which selects no mode branch below.
            mode = intent.getIntExtra(this.getString(R.string.key_mode), -1);
        }

        TextView tvGroupName = findViewById(R.id.tv_group_name);
        tvGroupName.setText(groupName);

        View btnExit = findViewById(R.id.btn_exit);
        // Each button gets both listeners: onTouch decides whether the press may go through, and
        // onClick then posts the action.
        btnExit.setOnClickListener(this);
        btnExit.setOnTouchListener(this);
        View btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        btnSend.setOnTouchListener(this);

        EditText etBoard = findViewById(R.id.et_board_name);
        etBoard.setSingleLine(true);
        Switch swWrite = findViewById(R.id.sw_write_auth);
        swWrite.setOnTouchListener(this);
        Switch swCommentWrite = findViewById(R.id.sw_comment_write_auth);
        swCommentWrite.setOnTouchListener(this);
        Switch swAttachFile = findViewById(R.id.sw_attach_file_auth);
        swAttachFile.setOnTouchListener(this);
        Switch swEvalType = findViewById(R.id.sw_like);
        swEvalType.setOnTouchListener(this);
        Switch swShare = findViewById(R.id.sw_share);
        swShare.setOnTouchListener(this);

        TextView tvTitle = findViewById(R.id.tv_title);
        // Both modes defer the load by 20 ms through the spinner, so it runs after layout. The int
        // passed to NoticeBoardRunnable tells the two modes apart.
        if (mode == VIEW_MODE) {
            showOverlay();
            // Starting at 0 makes populateBoardSpinner select the first entry in view mode.
            selectedIndex = 0;
            tvTitle.setText(this.getString(R.string.group_board_edit));
            Spinner spType = findViewById(R.id.sp_board_type);
            spType.setVisibility(View.VISIBLE);
            spType.setOnItemSelectedListener(this);
            // Only view mode routes spinner touches through the one-control-at-a-time guard in
            // onTouch.
            spType.setOnTouchListener(this);
            spType.postDelayed(new NoticeBoardRunnable(this, 0), 20L);
        } else if (mode == REMOVE_MODE) {
            showOverlay();
            selectedIndex = 0;
            // Remove mode hides the name field, the send button and all five permission rows, and
            // shows the remove button and the delete warning instead.
            btnSend.setVisibility(View.GONE);
            etBoard.setVisibility(View.GONE);
            View btnRemove = findViewById(R.id.btn_remove);
            btnRemove.setVisibility(View.VISIBLE);
            btnRemove.setOnClickListener(this);
            btnRemove.setOnTouchListener(this);
            tvTitle.setText(this.getString(R.string.group_board_delete));

            View layoutWrite = findViewById(R.id.layout_write_auth);
            layoutWrite.setVisibility(View.GONE);
            View layoutCommentWrite = findViewById(R.id.layout_comment_write_auth);
            layoutCommentWrite.setVisibility(View.GONE);
            View layoutLike = findViewById(R.id.layout_like);
            layoutLike.setVisibility(View.GONE);
            View layoutShare = findViewById(R.id.layout_share);
            layoutShare.setVisibility(View.GONE);
            View layoutAttachFile = findViewById(R.id.layout_attach_file_auth);
            layoutAttachFile.setVisibility(View.GONE);
            View layoutWarning = findViewById(R.id.layout_delete_warning);
            layoutWarning.setVisibility(View.VISIBLE);

            // The name field is disabled as well as hidden, so it cannot take focus or input in
            // remove mode.
            etBoard.setEnabled(false);
            Spinner spType = findViewById(R.id.sp_board_type);
            spType.setVisibility(View.VISIBLE);
            spType.setOnItemSelectedListener(this);
            spType.postDelayed(new NoticeBoardRunnable(this, 1), 20L);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Both lists are emptied and set to null; the other methods check boardTypes for null
        // before use.
        if (boardTypes != null) {
            boardTypes.clear();
            boardTypes = null;
        }
        if (boardItems != null) {
            boardItems.clear();
            boardItems = null;
        }
    }

    @Override
    public void onClick(View v) {
        EditText etBoard = findViewById(R.id.et_board_name);
        // The keyboard is hidden before any button action is scheduled.
        NhWithApp.instance.hideKeyboard(etBoard);

        int id = v.getId();
        if (id == R.id.btn_exit) {
            // Exit waits 100 ms, while send and remove wait 10 ms; the NoticeBoardActionTask codes
            // are 0 exit, 1 send, 2 remove.
            v.postDelayed(new NoticeBoardActionTask(this, 0), 100L);
        } else if (id == R.id.btn_send) {
            v.postDelayed(new NoticeBoardActionTask(this, 1), 10L);
        } else if (id == R.id.btn_remove) {
            v.postDelayed(new NoticeBoardActionTask(this, 2), 10L);
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int id = v.getId();
        // Touches on the loading overlay are always consumed.
        if (id == R.id.layout_loading_view) {
            return true;
        } else if (id == R.id.btn_exit
            || id == R.id.btn_send
            || id == R.id.btn_remove
            || id == R.id.sw_write_auth
            || id == R.id.sw_comment_write_auth
            || id == R.id.sw_attach_file_auth
            || id == R.id.sp_board_type
            || id == R.id.sw_like
            || id == R.id.sw_share) {
            // Example: DOWN on send with no active touch stores send and returns false so the
            // button reacts; a DOWN on exit before send is released returns true and is swallowed;
            // exit's later UP does not match touchedId and is also swallowed; send's UP clears the
            // guard.
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchActive)
                    return true;
                touchActive = true;
                touchedId = id;
                return false;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (touchedId == id) {
                    touchActive = false;
                    touchedId = 0;
                    return false;
                } else return true;
            }
            // Any other action on these controls, MOVE included, is consumed and never reaches the
            // view.
            return true;
        }
        // Views outside the list above fall through to the activity's own touch handling.
        return super.onTouchEvent(event);
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        selectedIndex = pos;
        // The position is passed on to a DeferredTapTask with code 12, posted 10 ms later.
        view.postDelayed(new androidx.emoji2.text.DeferredTapTask(this, pos, 12), 10L);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {}

    /**
     * Static helper that takes the activity explicitly. Only IndexOutOfBoundsException is caught,
     * and in that case item stays null so nothing changes.
     */
    public static void fillBoardForm(NewNoticeBoardActivity activity, int position) {
        BoardItem item = null;
        try {
            item = (BoardItem) activity.boardItems.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        if (item != null) {
            // boardId is set in both modes, because remove mode needs it even though it does not
            // show the form.
            activity.boardId = item.boardId;
            if (activity.mode == VIEW_MODE) {
                EditText etBoard = activity.findViewById(R.id.et_board_name);
                etBoard.setText(item.boardName);
                // Puts the cursor after the last character of the loaded name.
                etBoard.setSelection(item.boardName.length());

                Switch swWrite = activity.findViewById(R.id.sw_write_auth);
                swWrite.setChecked(item.writeAllowedG);
                Switch swAttachFile = activity.findViewById(R.id.sw_attach_file_auth);
                swAttachFile.setChecked(item.attachAllowedG);
                Switch swComment = activity.findViewById(R.id.sw_comment_write_auth);
                swComment.setChecked(item.replyAllowedG);
                Switch swEvalType = activity.findViewById(R.id.sw_like);
                // Only an evalType exactly equal to "LIKE" turns the switch on; null or any other
                // value turns it off.
                if (item.evalType == null) {
                    swEvalType.setChecked(false);
                } else if ("LIKE".equals(item.evalType)) {
                    swEvalType.setChecked(true);
                } else {
                    swEvalType.setChecked(false);
                }
                Switch swShare = activity.findViewById(R.id.sw_share);
                swShare.setChecked(item.shareAllowed);
            }
        }
    }

    public static void loadBoardList(NewNoticeBoardActivity activity) {
        NhWithApp appInst = NhWithApp.instance;
        RequestParams params = new RequestParams();
        params.put("userId", NhWithApp.userId);
        params.put("deviceId", NhWithApp.deviceId);
        params.put("token", appInst.getStringSetting("token"));
        // Only groupId is URL-encoded; the other values go into the params as they are.
        params.put("groupId", NhWithApp.urlEncode(activity.groupId));

        // The RequestParams object is an argument to String.format, so its string form becomes
        // part of the URL built from the resource format.
        String url = String.format(activity.getString(R.string.format_url_param), NhWithApp.apiBaseUrl
            , activity.getString(R.string.api_post_type_list), params);
        // The two NoticeBoardResponseHandler instances, codes 2 and 3, are the request's two
        // callbacks; no tag is set, so onStop elsewhere cannot cancel this request by tag.
        JsonRequest request = new JsonRequest(
            0
            , url
            , null
            , new NoticeBoardResponseHandler(activity, 2)
            , new NoticeBoardResponseHandler(activity, 3)
        );
        request.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(request);
    }

    public final void populateBoardSpinner() {
        // Does nothing while boardTypes is null, for example after onDestroy.
        if (boardTypes != null) {
            ArrayAdapter boardTypesAdapter = new StyledArrayAdapter(this, android.R.layout.simple_spinner_item, boardTypes);
            boardTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner spType = findViewById(R.id.sp_board_type);
            spType.setAdapter(boardTypesAdapter);
            // Only view mode restores selectedIndex on the freshly bound spinner; remove mode
            // keeps the spinner's default selection.
            if (mode == VIEW_MODE) {
                spType.setSelection(selectedIndex);
            }
        }
    }
}

/*
 * Runs a two-step screen that creates a new group or edits an existing one. Step 1 picks the board
 * type, picture, open or closed status, category and store use, and step 2 submits. onCreate reads
 * the launching Intent to choose new or edit mode and fill the fields, then wires listeners and
 * picks the starting step. Most user actions post numbered NewGroupTask runnables after a short
 * delay rather than working inline. A picked picture can pass through crop and return via
 * onActivityResult, leaving its state in pictureUri, pictureBitmap and templateId, which onDestroy
 * cleans up.
 */
package com.brisabex.with.home;

import app.work.constraints.WindowInsetsHelper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.DeferredSelectionTask;
import androidx.emoji2.text.DeferredTapTask;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupCategory;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.ImageItem;
import com.brisabex.with.data.ResponseGroups;

import app.ui.FontScaleActivity;
import app.db.WithDatabase;
import app.callbacks.GlideRequests;
import app.home.NewGroupTask;

import text.HtmlText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.adapter2.ArticleListAdapter;

/**
 * 단체톡 만들기 화면
 */
public class NewGroupActivity extends FontScaleActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /** NEW GROUP OPTION SCREEN */
    private static final int GO_NEW_GROUP = 0;

    /** EDIT GROUP INFO SCREEN */
    private static final int GO_EDIT_GROUP = 1;

    public static final int defaultZero = 0;

    /**
     * 소개 문구 HTML
     */
    public final String introHtmlKo = "<font color='#0040a8'>NH With</font>"
            + "<font color='#707070'>에서<br>다양한 커뮤니티를 만들어 보세요.</font>";

    /**
     * Used instead of introHtmlKo whenever the app language is not "ko"; both are HTML rendered
     * into tv_desc.
     */
    public final String introHtmlEn = "<font color='#707070'>In</font>"
            + "<font color='#0040a8'>NH With</font>"
            + "<br><font color='#707070'>Create a diverse community.</font>";

    /** DEFAULT IMAGES FROM DRAWABLE RESOURCES */
    public final int[] thumbDrawableIds =
            new int[]{R.drawable.thumb_camera, R.drawable.thumb_photo, R.drawable.main_thumb_100,
                    R.drawable.main_thumb_101, R.drawable.main_thumb_102, R.drawable.main_thumb_103,
                    R.drawable.main_thumb_104, R.drawable.main_thumb_105, R.drawable.main_thumb_106,
                    R.drawable.main_thumb_107, R.drawable.main_thumb_108, R.drawable.main_thumb_109,
                    R.drawable.main_thumb_110, R.drawable.main_thumb_111, R.drawable.main_thumb_112,
                    R.drawable.main_thumb_113, R.drawable.main_thumb_114, R.drawable.main_thumb_115};

    public ArrayList thumbList = null;

    /** ALL GROUP CATEGORIES */
    public ArrayList categoryList = null;

    /** CATEGORY NAMES SHOWN IN THE SPINNER, SAME ORDER AS categoryList */
    public ArrayList categoryNames = null;

    /** PENDING DEFAULT IMAGE LIST TO SHOW */
    public ArrayList pendingList = null;

    /** SELECTED IMAGE URI */
    public Uri pictureUri = null;

    /** SELECTED IMAGE BITMAP */
    public Bitmap pictureBitmap = null;

    /** SELECTED TEMPLATE IMAGE NUMBER (-1: NONE) */
    public int templateId = -1;

    /** NEW or EDIT */
    public int groupMode = GO_NEW_GROUP;

    /** FOR EDIT MODE - GROUP ID */
    public String groupId = "";

    /** FOR NEW GROUP - DEFAULT: TEXT, OPTIONAL: WLOG (WITH TWEET) */
    public String boardType = null;

    /** TARGET GROUP CATEGORY CODE (NULL: NON-TARGETED) */
    public String categoryCode = null;

    /** USE STORE (TRUE: YES) */
    public boolean useStore = false;

    /** MEMBER TYPE */
    public String memberType = null;

    public int counter;

    /** 단계 (1-STEP_1 2-STEP_2) */
    public int stepIndex = 1;

    /**
     * Touch lock shared by the buttons and the template grid: true from the ACTION_DOWN that
     * claimed it until ACTION_UP or ACTION_CANCEL on the same view, while other presses are
     * swallowed in onTouch.
     */
    public boolean touchHeld = false;
    /**
     * Id of the view holding the touch lock, 0 when free; only a release from this same id clears
     * touchHeld.
     */
    public int heldViewId = 0;

    /**
     * Builds the screen in a fixed order: window, listeners, template grid, Intent values, board
     * type, picture, category and store controls, then the starting step. The Intent must be read
     * before selectBoardType and the picture setup, since both depend on groupMode, groupId and
     * templateId.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_new_group);

        Window window = this.getWindow();
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        int sdk = Build.VERSION.SDK_INT;
        // From Android 15 apps are drawn edge to edge and setStatusBarColor no longer colors the
        // bar, so a plain view of the status bar's height is laid over the top of the decor view
        // instead.
        if(sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            int statusBarHeight = 0;

            ///! 안드로이드 시스템에서 상태바 높이 가져오기
            int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // If the platform dimension is not found the id is 0 and the background view gets zero
            // height.
            if(resourceId > 0) statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);

            ///! 커스텀 상태바 배경을 FrameLayout의 최상단에 추가
            View statusBarBackground = new View(this);
            statusBarBackground.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight
            );
            params.gravity = Gravity.TOP;

            ((FrameLayout) window.getDecorView()).addView(statusBarBackground, params);
        }
        else window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));

        ///! EXIT BUTTON
        View exitButton = this.findViewById(R.id.btn_exit);
        // Each button gets both listeners: onTouch applies the single-press lock and onClick
        // performs the action.
        exitButton.setOnClickListener(this);
        exitButton.setOnTouchListener(this);

        ///! ICON NEXT BUTTON
        View nextButton = this.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        nextButton.setOnTouchListener(this);

        ///! GROUP PICTURE IMAGE
        ImageView groupImageView = (ImageView) this.findViewById(R.id.iv_group_picture);
        groupImageView.setOnClickListener(this);
        groupImageView.setOnTouchListener(this);

        ///! IMAGE ICON CHANGE
        View imageChangeIcon = this.findViewById(R.id.iv_group_add);
        imageChangeIcon.setOnClickListener(this);
        imageChangeIcon.setOnTouchListener(this);

        ///! GROUP TITLE FIELD
        EditText titleEditText = (EditText) this.findViewById(R.id.et_group_title);
        titleEditText.setOnTouchListener(this);
        titleEditText.setSingleLine(true);

        ///! GROUP DESCRIPTION FIELD
        EditText descriptionEditText = (EditText) this.findViewById(R.id.et_group_desc);
        descriptionEditText.setOnTouchListener(this);

        ///! ADD DEFAULT IMAGES TO PENDING LIST
        this.pendingList = new ArrayList();
        // The grid shows these 18 ids in order: position 0 is the camera tile, 1 the photo tile,
        // and 2 to 17 the templates main_thumb_100 to main_thumb_115.
        for(int thumbDrawableId : this.thumbDrawableIds) this.pendingList.add(thumbDrawableId);

        ///! TEMPLATE IMAGES FOR GRID VIEW
        GridView imageGrid = (GridView) this.findViewById(R.id.grid_template);
        imageGrid.setOnItemClickListener(this);
        imageGrid.setOnTouchListener(this);
        // One column per item puts all 18 tiles in a single row.
        imageGrid.setNumColumns(this.pendingList.size());

        ArticleListAdapter imageAdapter = new ArticleListAdapter(4);
        imageAdapter.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The adapter holds pendingList itself, so a position in onItemClick indexes the same list
        // the tiles were built from.
        imageAdapter.items = this.pendingList;

        imageGrid.setAdapter(imageAdapter);

        ListAdapter gridAdapter = imageGrid.getAdapter();
        // The grid is made as wide as one measured tile times the tile count, e.g. a 90 px tile
        // gives 90 × 18 = 1620 px, so the single row keeps each tile at its own width.
        if(gridAdapter != null) {
            View gridItemView = gridAdapter.getView(0, null, imageGrid);
            gridItemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            ViewGroup.LayoutParams layoutParams = imageGrid.getLayoutParams();
            layoutParams.width = gridItemView.getMeasuredWidth() * gridAdapter.getCount();
            imageGrid.setLayoutParams(layoutParams);
        }

        WithDatabase db = WithDatabase.getInstance(this);

        ///! 새로운 단체톡을 만들거나 수정하기 위한 입력값을 받기 위한 Intent
        Intent intent = this.getIntent();
        // Without an Intent the defaults stay: new mode, null boardType and templateId -1.
        if(intent != null) {
            ///! 신규 또는 변경 공통값
            this.boardType = intent.getStringExtra("boardType");
            // boardType falls back to TEXT when the extra is absent.
            if(this.boardType == null) this.boardType = "TEXT";
            this.groupId = intent.getStringExtra("groupId");

            this.categoryCode = intent.getStringExtra(this.getString(R.string.key_group_category));
            this.useStore = intent.getBooleanExtra(this.getString(R.string.key_group_use_store), false);

            ///! 신규가 아닌 변경의 경우
            if(this.groupId != null && !this.groupId.isEmpty()) {
                // A non-empty groupId is the only signal for edit mode; null or empty means a new
                // group.
                this.groupMode = GO_EDIT_GROUP;
                TextView screenText = (TextView) this.findViewById(R.id.tv_title);
                screenText.setText(this.getString(R.string.group_info_change));
            }
            this.memberType = intent.getStringExtra("memberType");

            String value = intent.getStringExtra(this.getString(R.string.key_group_name));
            // A null name becomes an empty string so setSelection can put the cursor at the end,
            // e.g. a 5-character name gives position 5.
            if(value == null) value = "";

            titleEditText.setText(value);
            titleEditText.setSelection(value.length());

            value = intent.getStringExtra(this.getString(R.string.key_group_des));
            descriptionEditText.setText(value);

            // -1 when absent means no template, so the saved group picture is used below instead.
            this.templateId = intent.getIntExtra(this.getString(R.string.key_group_temp), -1);
        }

        TextView textView = (TextView) this.findViewById(R.id.tv_desc);
        // Any language other than "ko", including null, gets the English text.
        boolean isKoreanLanguage = "ko".equals(NhWithApp.language);
        String introHtml = isKoreanLanguage ? this.introHtmlKo : this.introHtmlEn;

        // Html.fromHtml(String) is used below API 24; from 24 on HtmlText.fromHtml is used
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            textView.setText(Html.fromHtml(introHtml));
        else
            textView.setText(HtmlText.fromHtml(introHtml));

        // In new mode selectBoardType("TEXT") overwrites boardType with TEXT and templateId with
        // 114, whatever the Intent carried, before the picture and step setup below read them.
        // Edit mode hides the type chooser, so the type cannot change there.
        if(this.groupMode == GO_NEW_GROUP) {
            ///! Group type Check On/Off: GENERAL and TWEET [Image set]
            View generalTypeIcon = this.findViewById(R.id.iv_type_basic);
            generalTypeIcon.setOnClickListener(this);
            generalTypeIcon.setOnTouchListener(this);

            View tweetTypeIcon = this.findViewById(R.id.iv_type_tweet);
            tweetTypeIcon.setOnClickListener(this);
            tweetTypeIcon.setOnTouchListener(this);

            this.selectBoardType("TEXT");
        }
        else this.findViewById(R.id.layout_group_type).setVisibility(View.GONE);

        ///! Image Initialization by Exception Cases
        if(this.templateId == -1) {
            // With no template, the group's own picture is shown: first from cacheMap, else from
            // the database, and the database result is cached even when null, so later opens skip
            // the database. A null groupId sets no picture here.
            if(this.groupId != null) {
                if(NhWithApp.cacheMap.containsKey(groupId))
                        pictureBitmap = (Bitmap) NhWithApp.cacheMap.get(groupId);
                else {
                    pictureBitmap = db.getPhotoGroup(groupId);
                    NhWithApp.cacheMap.put(groupId, pictureBitmap);
                }
                // With no stored picture, session image "115" is shown for WLOG groups and "107"
                // otherwise.
                if(pictureBitmap == null) {
                    Bitmap sessionImage;
                    if("WLOG".equals(boardType))
                        sessionImage = (Bitmap) NhWithApp.sessionMap.get("115");
                    else
                        sessionImage = (Bitmap) NhWithApp.sessionMap.get("107");
                    groupImageView.setImageBitmap(sessionImage);
                }
                else groupImageView.setImageBitmap(pictureBitmap);
            }
        }
        else {
            // A template id is looked up by its decimal string, e.g. 114 becomes "114", with "107"
            // as fallback; this replaces the main_thumb_114 resource that selectBoardType set in
            // new mode.
            Bitmap sessionImage = (Bitmap)
                    NhWithApp.sessionMap.get(String.valueOf(this.templateId));
            if(sessionImage == null)
                sessionImage = (Bitmap) NhWithApp.sessionMap.get("107");
            groupImageView.setImageBitmap(sessionImage);
        }

        ///! Use Category Check On/Off
        CheckBox categoryCheckBox = (CheckBox) this.findViewById(R.id.cb_open_open);
        categoryCheckBox.setOnClickListener(this);
        categoryCheckBox.setOnTouchListener(this);

        // The category row starts hidden; updateOpenStatus shows it when the open box is checked.
        this.findViewById(R.id.layout_category).setVisibility(View.GONE);

        Spinner categorySpinner = (Spinner) this.findViewById(R.id.sp_category);
        categorySpinner.setOnItemSelectedListener(this);
        categorySpinner.setOnTouchListener(this);

        // The loading overlay gets the touch listener so onTouch can swallow every touch while it
        // is shown.
        this.overlay = this.findViewById(R.id.layout_loading_view);
        this.overlay.setOnTouchListener(this);

        ImageView loadingIcon = (ImageView) this.findViewById(R.id.iv_loading);
        DrawableImageViewTarget loadingGifTarget = new DrawableImageViewTarget(loadingIcon);
        // Glide.with throws IllegalArgumentException for an activity already destroyed; the
        // loading animation is then skipped.
        try {
            GlideRequests glideLoadingRequestBuilder = (GlideRequests) Glide.with(this);
            glideLoadingRequestBuilder.loadLoadingPlaceholder().into(loadingGifTarget);
        }
        catch(IllegalArgumentException e) {
            e.printStackTrace();
        }

        // TEXT groups start on step 1. A category code containing WITHFARM is kept, and for HOME
        // members the open box is checked while updateOpenStatus keeps the category row hidden for
        // that code. Any other case shows the overlay and posts task 3.
        if("TEXT".equals(this.boardType)) {
            ///! WITHFARM TYPE
            if(this.categoryCode != null && this.categoryCode.contains("WITHFARM")) {
                if("HOME".equals(this.memberType)) {
                    categoryCheckBox.setChecked(true);
                    this.updateOpenStatus();
                }
            }
            ///! NON-WITHFARM TYPE
            else {
                this.showOverlay();
                this.overlay.postDelayed(new NewGroupTask(this, 3), 20);
            }

            ///! Use Store Check On/Off
            CheckBox storeCheckBox = (CheckBox) this.findViewById(R.id.cb_store_use);
            storeCheckBox.setOnClickListener(this);
            storeCheckBox.setOnTouchListener(this);

            // Only edit mode shows the stored useStore value; a new group always starts unchecked.
            if(this.groupMode == GO_EDIT_GROUP) storeCheckBox.setChecked(this.useStore);
            else storeCheckBox.setChecked(false);

            this.stepIndex = 1;
        }
        else if("WLOG".equals(this.boardType)) {
            // WLOG skips step 1: step 2 appears at once with the send icon and no store row, and
            // stepIndex 2 makes the next button submit.
            this.findViewById(R.id.layout_step_1).setVisibility(View.GONE);
            this.findViewById(R.id.layout_step_2).setVisibility(View.VISIBLE);

            ImageView nextIcon = (ImageView) this.findViewById(R.id.btn_next);
            nextIcon.setImageResource(R.drawable.ic_send);

            this.findViewById(R.id.layout_store).setVisibility(View.GONE);
            this.stepIndex = 2;
        }
    }

    /** Activity가 종료되는 시점에 호출 */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        // A picked or cropped picture is deleted when the screen closes: below API 23 pictureUri
        // is treated as a file path, from 23 on it is deleted through the ContentResolver.
        // pictureBitmap is recycled only inside this branch, so a bitmap with no pictureUri, such
        // as one taken from cacheMap, is left alone.
        if(this.pictureUri != null) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                String filePath = this.pictureUri.getPath();
                if(filePath != null) {
                    File pictureFile = new File(filePath);
                    if(pictureFile.exists()) pictureFile.delete();
                }
            }
            else this.getContentResolver().delete(this.pictureUri, null, null);

            this.pictureUri = null;

            if(this.pictureBitmap != null) {
                this.pictureBitmap.recycle();
                this.pictureBitmap = null;
            }
        }

        // pendingList is always set in onCreate, so it is cleared without a null check.
        this.pendingList.clear();
        this.pendingList = null;

        if(this.categoryList != null) {
            this.categoryList.clear();
            this.categoryList = null;
        }

        if(this.thumbList != null) {
            this.thumbList.clear();
            this.thumbList = null;
        }
        this.boardType = null;
        this.groupId = null;
    }

    /**
     * 선택한 단체톡 종류에 따라 화면 상태를 설정한다.
     * [TEXT] 기본 그룹명(With Tweet)이 입력되어 있으면 지운다.
     * [WLOG] 그룹명이 비어 있으면 기본값(With Tweet)으로 설정하고 공개/스토어 설정 화면을 숨긴다.
     * @param boardType 단체톡 종류
     */
    public final void selectBoardType(String boardType) {
        // The field is set first so onClick's same-type check sees the new type; a value other
        // than TEXT or WLOG is stored but changes no view.
        this.boardType = boardType;
        if ("TEXT".equals(boardType)) {
            ((ImageView) this.findViewById(R.id.iv_type_basic)).setImageResource(R.drawable.group_new_basic_on);
            ((ImageView) this.findViewById(R.id.iv_type_tweet)).setImageResource(R.drawable.group_new_tweet_off);

            ((TextView) this.findViewById(R.id.tv_type_basic)).setTypeface(null, Typeface.BOLD);
            ((TextView) this.findViewById(R.id.tv_type_tweet)).setTypeface(null, Typeface.NORMAL);

            EditText groupTitle = (EditText) this.findViewById(R.id.et_group_title);
            // Only the exact default title is cleared; a name the user typed is kept.
            if (groupTitle.getText().toString().equals("With Tweet")) {
                groupTitle.setText("");
                groupTitle.setSelection(0);
            }
            ((ImageView) this.findViewById(R.id.iv_group_picture)).setImageResource(R.drawable.main_thumb_114);

            View groupOpenView = this.findViewById(R.id.layout_group_open);
            if(groupOpenView.getVisibility() == View.GONE)
                    groupOpenView.setVisibility(View.VISIBLE);

            this.findViewById(R.id.layout_tweet_open).setVisibility(View.GONE);
            this.findViewById(R.id.layout_store).setVisibility(View.VISIBLE);

            // 114 matches the main_thumb_114 image set above, the same numbering onItemClick uses.
            this.templateId = 114;
        } else if ("WLOG".equals(boardType)) {
            ((ImageView) this.findViewById(R.id.iv_type_basic)).setImageResource(R.drawable.group_new_basic_off);
            ((ImageView) this.findViewById(R.id.iv_type_tweet)).setImageResource(R.drawable.group_new_tweet_on);

            ((TextView) this.findViewById(R.id.tv_type_basic)).setTypeface(null, Typeface.NORMAL);
            ((TextView) this.findViewById(R.id.tv_type_tweet)).setTypeface(null, Typeface.BOLD);

            EditText groupTitle = (EditText) this.findViewById(R.id.et_group_title);
            if (groupTitle.getText().toString().isEmpty()) {
                groupTitle.setText("With Tweet");
                // 10 is the length of "With Tweet", so the cursor lands at its end.
                groupTitle.setSelection(10);
            }
            ((CheckBox) this.findViewById(R.id.cb_open_open)).setChecked(false);
            // With the box unchecked, updateOpenStatus hides the category row and clears a
            // non-WITHFARM code; categoryCode is then cleared further down whatever it holds,
            // WITHFARM codes included.
            this.updateOpenStatus();

            ((ImageView) this.findViewById(R.id.iv_group_picture)).setImageResource(R.drawable.main_thumb_115);
            this.findViewById(R.id.layout_group_open).setVisibility(View.GONE);
            this.findViewById(R.id.layout_tweet_open).setVisibility(View.VISIBLE);
            this.findViewById(R.id.layout_store).setVisibility(View.GONE);

            ((CheckBox) this.findViewById(R.id.cb_store_use)).setChecked(false);
            ((TextView) this.findViewById(R.id.tv_store_use_desc)).setText(this.getString(R.string.group_store_no_use_des));

            this.categoryCode = null;

            this.templateId = 115;
        }
    }

    /**
     * Shows or hides the template section; onClick hides it when submitting.
     */
    public final void setTemplateVisible(boolean isTemplateVisible) {
        if(isTemplateVisible) {
            this.findViewById(R.id.layout_template).setVisibility(View.VISIBLE);
            return;
        }
        this.findViewById(R.id.layout_template).setVisibility(View.GONE);
    }


    /**
     * 다른 화면에서 돌아온 결과를 요청 코드별로 처리한다.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NhWithApp nhWithApp;
        // 1007 and 1018 post deferred tasks, 1009 and 1008 post NewGroupTask 1 and 0. Each of
        // these except 1009 calls decrementActivityCount whatever the result; any other code does
        // nothing here.
        switch(requestCode) {
            case 1007:
                if(resultCode == RESULT_OK) {
                    // The result Intent is handed to the deferred task, which runs 10 ms later.
                    this.overlay.postDelayed(new DeferredSelectionTask(this, data, requestCode, 7, false), 10);
                }
                nhWithApp = NhWithApp.instance;
                nhWithApp.decrementActivityCount();
                return;

            case 1018:
                if(resultCode == RESULT_OK) {
                    // 1018 acts only when pictureUri is set: success posts DeferredTapTask, any
                    // other result posts task 2.
                    if(this.pictureUri != null) {
                        this.overlay.postDelayed(new DeferredTapTask(this,
                                requestCode, 19), 10);
                    }
                }
                else {
                    if(this.pictureUri != null) {
                        this.overlay.postDelayed(new NewGroupTask(this, 2), 10);
                    }
                }
                nhWithApp = NhWithApp.instance;
                nhWithApp.decrementActivityCount();
                return;

            case 1009:
                if(resultCode == RESULT_OK) {
                    // Task 1 waits 100 ms, longer than the other results.
                    this.overlay.postDelayed(new NewGroupTask(this, 1), 100);
                }
                return;

            // 1008 is the code crop uses when it starts a crop app itself.
            case 1008:
                if(resultCode == RESULT_OK) {
                    this.overlay.postDelayed(new NewGroupTask(this, 0), 10);
                }
                nhWithApp = NhWithApp.instance;
                nhWithApp.decrementActivityCount();
        }
    }

    /**
     * Stores the server's group and image lists in the database and removes stored rows not in
     * them. A null or empty list skips both its save and its delete, so an empty response never
     * wipes stored rows; a null record does nothing at all.
     */
    public static void cacheGroupsAndImages(NewGroupActivity newGroupActivity,
                                     ResponseGroups responseGroups) {
        if(responseGroups.record != null) {
            WithDatabase db = WithDatabase.getInstance(newGroupActivity);

            ArrayList<GroupItem> groupItems = responseGroups.record.groups;
            if(groupItems != null && !groupItems.isEmpty()) {
                db.saveGroups(groupItems);
                db.deleteInactiveGroups(groupItems);
            }

            ArrayList<ImageItem> imageItems = responseGroups.record.images;
            if(imageItems != null && !imageItems.isEmpty()) {
                db.savePhotoGroups(imageItems);
                db.deleteUnusedPhotoGroups(imageItems);
            }
        }
    }

    /**
     * Keeps the open texts and the category row in step with the cb_open_open box. Checking shows
     * the category row unless categoryCode contains WITHFARM; unchecking hides it and clears
     * categoryCode, except a code containing WITHFARM, which survives.
     */
    public final void updateOpenStatus() {
        TextView openStatusTextView = (TextView) this.findViewById(R.id.tv_open_status);
        TextView openDescTextView = (TextView) this.findViewById(R.id.tv_open_desc);

        CheckBox openCheckBox = (CheckBox) this.findViewById(R.id.cb_open_open);
        if(openCheckBox.isChecked()) {
            if(this.categoryCode == null || !this.categoryCode.contains("WITHFARM"))
                    this.findViewById(R.id.layout_category).setVisibility(View.VISIBLE);

            openStatusTextView.setText(R.string.group_open);
            openDescTextView.setText(R.string.group_open_desc);
        }
        else {
            if(this.categoryCode == null || !this.categoryCode.contains("WITHFARM"))
                    this.categoryCode = null;

            this.findViewById(R.id.layout_category).setVisibility(View.GONE);

            openStatusTextView.setText(R.string.group_no_open);
            openDescTextView.setText(R.string.group_no_open_des);
        }
    }

    /**
     * Decodes pictureUri, which must be non-null, into pictureBitmap and shows it. Below API 23
     * the URI path is read as a file and BitmapFactory.decodeFile returns null for an unreadable
     * one, clearing the view. From 23 on an IOException returns at once, leaving the view and
     * templateId unchanged. Otherwise templateId becomes -1, so the custom picture takes
     * precedence over any template.
     */
    public final void loadPictureBitmap() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            String filePath = this.pictureUri.getPath();
            try {
                this.pictureBitmap = BitmapFactory.decodeFile(filePath);
            }
            catch(IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                this.pictureBitmap = MediaStore.Images.Media.getBitmap(
                        this.getContentResolver(), this.pictureUri);
            }
            catch(IOException ignored) {
                return;
            }
        }

        ImageView pictureView = (ImageView) this.findViewById(R.id.iv_group_picture);
        pictureView.setImageBitmap(this.pictureBitmap);

        ///! DEFAULT IMAGE CASES
        this.templateId = -1;
    }

    /**
     * 해당 뷰에 대한 클릭 동작 처리
     * @param view 선택한 뷰
     */
    @Override
    public void onClick(View view) {
        // Most actions are posted as NewGroupTask runnables after a short delay rather than run
        // inline.
        switch(view.getId()) {
            case R.id.btn_exit:
                view.postDelayed(new NewGroupTask(this, 4), 100);
                break;

            case R.id.btn_next:
                ///! STEP_1
                if(this.stepIndex == 1) {
                    ///! 공개로 설정했지만 카테고리를 선택하지 않은 경우 토스트 메시지를 표시 후 화면 전환을 방지한다.
                    if("TEXT".equals(this.boardType)) {
                        // Leaving step 1 is blocked only for a TEXT group marked open without a
                        // chosen category; the break keeps the screen on step 1.
                        CheckBox openGroupCheckBox = (CheckBox) this.findViewById(R.id.cb_open_open);
                        if (openGroupCheckBox.isChecked() && this.categoryCode == null) {
                            NhWithApp.showToast(this.getString(R.string.group_open_category_hint));
                            break;
                        }
                    }

                    // Moving to step 2 swaps the layouts, turns the next icon into send and hides
                    // the store row; stepIndex 2 makes the next press submit.
                    this.findViewById(R.id.layout_step_1).setVisibility(View.GONE);
                    this.findViewById(R.id.layout_step_2).setVisibility(View.VISIBLE);

                    ImageView nextIcon = (ImageView) this.findViewById(R.id.btn_next);
                    nextIcon.setImageResource(R.drawable.ic_send);

                    this.findViewById(R.id.layout_store).setVisibility(View.GONE);

                    this.stepIndex = 2;
                }
                else {
                    ///! SHOW LOADING IMAGE
                    this.showOverlay();
                    // Submitting shows the overlay first to block input, then task 5 creates a
                    // group or task 6 updates the one named by groupId.
                    this.setTemplateVisible(false);

                    if (this.groupMode == GO_NEW_GROUP)
                        view.postDelayed(new NewGroupTask(this, 5), 10);
                    else
                        view.postDelayed(new NewGroupTask(this, 6), 10);
                }
                break;

            ///! 단체톡 이미지 변경 또는 선택
            case R.id.iv_group_picture:
            case R.id.iv_group_add:
                // The picture and its add icon open the same picker task.
                view.postDelayed(new NewGroupTask(this, 7), 10);
                break;

            case R.id.cb_store_use:
                CheckBox storeCheckBox = (CheckBox) this.findViewById(R.id.cb_store_use);

                // The store description follows the box's new checked state.
                if(storeCheckBox.isChecked())
                        ((TextView) this.findViewById(R.id.tv_store_use_desc))
                                .setText(this.getString(R.string.group_store_use_des));
                else
                        ((TextView) this.findViewById(R.id.tv_store_use_desc))
                                .setText(this.getString(R.string.group_store_no_use_des));
                break;

            // Pressing the type already selected returns early, so the title, picture and
            // checkboxes are not reset.
            case R.id.iv_type_basic:
                if ("TEXT".equals(this.boardType))
                        return;
                this.selectBoardType("TEXT");
                break;

            case R.id.iv_type_tweet:
                if ("WLOG".equals(this.boardType))
                        return;
                this.selectBoardType("WLOG");
                break;

            case R.id.cb_open_open:
                this.updateOpenStatus();
        }
    }

    /**
     * 선택하거나 촬영한 이미지를 SDK 버전과 요청 코드에 따라 잘라내기 단계로 넘긴다.
     * @param requestCode 1007 또는 1018
     */
    public static void crop(NewGroupActivity activity, Uri imageUri, int requestCode) {
        // The file name is the text after the last '/', e.g. a URI ending in /images/5 gives "5".
        if(imageUri == null) return;

        String uriString = imageUri.toString();
        String fileName = uriString.substring(uriString.lastIndexOf('/') + 1);

        ///! CROP ACTY CALL FOR IMAGE
        int sdk = Build.VERSION.SDK_INT;
        // The path depends on the SDK: below 23 startCropWithApp at 400×400; exactly 29 uses
        // startImageCrop at 200×200 for 1018 or the crop intent below for 1007; above 30 the
        // bitmap is loaded first, then startImageCrop runs at 200×200; 23 to 28 and 30 use
        // startImageCrop at 400×400. On 29 any other request code leaves pictureUri unchanged.
        if(sdk < 23) {
            activity.pictureUri = NhWithApp.instance.startCropWithApp(
                    activity, imageUri, fileName, 400, 400);
        }
        else if(sdk == 29) {
            if(requestCode == 1018) {
                activity.pictureUri = NhWithApp.instance.startImageCrop(
                        activity, imageUri, fileName, 200, 200);
            }
            else if(requestCode == 1007) {
                // The uncropped image is shown right away, before cropping.
                activity.pictureUri = imageUri;
                activity.loadPictureBitmap();

                NhWithApp app = NhWithApp.instance;
                try {
                    // Grants the package named by package_camera access to the source image; a
                    // failure only shows a toast and setup continues.
                    app.grantUriPermission(app.getString(R.string.package_camera), imageUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                catch(SecurityException e) {
                    NhWithApp.showToast(app.getString(R.string.camera_permission_fail));
                    e.printStackTrace();
                }

                Intent cropIntent = new Intent(app.getString(R.string.action_camera_crop));
                cropIntent.setDataAndType(imageUri, app.getString(R.string.image_type));
                cropIntent.putExtra("output", imageUri);

                // cropApps lists activities that accept the crop action; outputUri is created
                // before the check, so it exists even when no crop app is found.
                List<ResolveInfo> cropApps = app.getPackageManager().queryIntentActivities(cropIntent, 0);
                int cropAppCount = cropApps.size();
                Uri outputUri = app.createCropFile(fileName);

                ///! 잘라내기 앱에 권한을 주고 옵션을 설정한다. 실패하면 블록을 빠져나간다.
                cropSetup:
                {
                    // Each failure breaks out of cropSetup, skipping the launch but still reaching
                    // the line below it that sets pictureUri to outputUri.
                    if(cropAppCount == 0) {
                        NhWithApp.showToast(app.getString(R.string.save_image_fail));
                        break cropSetup;
                    }

                    // The first matching app is tried; if granting to it fails the second is
                    // tried, and with only one match or a second failure no crop starts.
                    ResolveInfo cropApp = cropApps.get(0);
                    try {
                        app.grantUriPermission(cropApp.activityInfo.packageName, imageUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    catch(SecurityException e) {
                        e.printStackTrace();
                        if(cropAppCount <= 1) break cropSetup;

                        ///! 첫 번째 앱이 실패하면 두 번째 앱으로 시도
                        cropApp = cropApps.get(1);
                        try {
                            app.grantUriPermission(cropApp.activityInfo.packageName, imageUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        catch(SecurityException e1) {
                            e1.printStackTrace();
                            break cropSetup;
                        }
                    }

                    // Asks for a 200×200 square JPEG written to outputUri instead of returned as
                    // data.
                    cropIntent.putExtra("outputX", 200);
                    cropIntent.putExtra("outputY", 200);
                    cropIntent.putExtra("aspectX", 1);
                    cropIntent.putExtra("aspectY", 1);
                    cropIntent.putExtra("crop", "true");
                    cropIntent.putExtra("scale", true);
                    cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    cropIntent.putExtra("return-data", false);
                    cropIntent.putExtra("output", outputUri);
                    cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // grantedIntent is a copy with the same grant flags added again. It is started
                    // once every grant has succeeded.
                    Intent grantedIntent = new Intent(cropIntent);
                    grantedIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    grantedIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // The crop app must also be able to write the output; without that grant the
                    // launch is dropped with a toast.
                    try {
                        app.grantUriPermission(cropApp.activityInfo.packageName, outputUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    catch(SecurityException e) {
                        NhWithApp.showToast(app.getString(R.string.photo_permission_fail));
                        break cropSetup;
                    }
                    // The counter is raised just before the crop app starts; its result returns as
                    // code 1008.
                    NhWithApp.startedActivityCount++;
                    // The explicit component targets the app that received the grants rather than
                    // leaving the choice to the system.
                    grantedIntent.setComponent(new ComponentName(cropApp.activityInfo.packageName, cropApp.activityInfo.name));
                    activity.startActivityForResult(grantedIntent, 1008);
                }
                // pictureUri points at the crop output even when setup failed, so onDestroy later
                // deletes that output.
                activity.pictureUri = outputUri;
            }
        }
        else if(sdk > 30)  {
            // The uncropped image is shown first, then pictureUri is replaced by startImageCrop's
            // result.
            activity.pictureUri = imageUri;
            activity.loadPictureBitmap();

            activity.pictureUri = NhWithApp.instance.startImageCrop(
                    activity, imageUri, fileName, 200, 200);
        }
        else {
            activity.pictureUri = NhWithApp.instance.startImageCrop(
                    activity, imageUri, fileName, 400, 400);
        }
    }

    /**
     * 버튼류는 한 번에 하나의 뷰만 터치를 받도록 막고, 입력란 터치 시 후속 작업을 예약한다.
     * @param view 터치된 뷰
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        int id = view.getId();

        ///! 로딩 화면은 모든 터치를 소비
        if(id == R.id.layout_loading_view) return true;

        // These views share one touch lock: the first ACTION_DOWN claims it and returns false so
        // the view still gets the press, while a DOWN on any listed view during the hold returns
        // true and is swallowed, so two buttons can't be pressed at once. Only UP or CANCEL on the
        // holding view releases it.
        if(id == R.id.btn_exit || id == R.id.btn_next
                || id == R.id.iv_group_add
                || id == R.id.cb_group_new
                || id == R.id.cb_group_new_tweet
                || id == R.id.iv_group_picture
                || id == R.id.cb_group_store
                || id == R.id.iv_type_basic
                || id == R.id.iv_type_tweet
                || id == R.id.cb_open_open) {

            switch(action) {
                case MotionEvent.ACTION_DOWN:
                    if(!touchHeld) {
                        touchHeld = true;
                        heldViewId = id;
                        return false;
                    }
                    return true;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if(heldViewId == id) {
                        touchHeld = false;
                        heldViewId = 0;
                    }
                    return false;

                default:
                    return false;
            }
        }

        ///! Default Image in GridView is Selected
        else if(id == R.id.grid_template) {
            // The grid uses the same lock but swallows every event except the DOWN that claims it
            // and the UP or CANCEL that releases it; moves, and presses while another view holds
            // the lock, are consumed.
            switch(action) {
                case MotionEvent.ACTION_DOWN:
                    if(!touchHeld) {
                        touchHeld = true;
                        heldViewId = id;
                        return false;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if(heldViewId == id) {
                        touchHeld = false;
                        heldViewId = 0;
                        return false;
                    }
            }
            return true;
        }
        else if(id == R.id.et_group_title) {
            // A press in the title or description field posts task 8 or 9, then falls through to
            // the return below like unlisted views.
            if(event.getAction() == MotionEvent.ACTION_DOWN)
                    view.postDelayed(new NewGroupTask(this, 8), 10);
        }
        else if(id == R.id.et_group_desc) {
            if(event.getAction() == MotionEvent.ACTION_DOWN)
                    view.postDelayed(new NewGroupTask(this, 9), 10);
        }

        // Text fields and unlisted views return what the super class's onTouchEvent returns.
        return super.onTouchEvent(event);
    }

    /**
     * 선택한 기본 이미지로 변경
     * @param adapterView GridView
     * @param view GridView Item
     * @param i Item Position (0: CAMERA, 1: PICTURE, 2~: DEFAULT)
     * @param l ..
     */
    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ///! CAMERA
        if(i == 0)
                view.postDelayed(new NewGroupTask(this, 10), 10);
        ///! GALLERY
        else if(i == 1)
                view.postDelayed(new NewGroupTask(this, 11), 10);
        ///! DEFAULT IMAGE SELECTED
        else {
            // From position 2 on, tiles are templates: templateId becomes position + 98, so
            // position 2 gives 100 for main_thumb_100 and position 17 gives 115 for
            // main_thumb_115. An index outside pendingList falls back to the main_thumb_107 image.
            int thumbDrawableId = 0;
            try {
                thumbDrawableId = (int) this.pendingList.get(i);
            }
            catch(IndexOutOfBoundsException e) {
                e.printStackTrace();
                thumbDrawableId = R.drawable.main_thumb_107;
            }

            ///! SET DEFAULT IMAGE ID TO ImageView
            this.templateId = i + 98;
            ImageView pictureImageView = (ImageView) this.findViewById(R.id.iv_group_picture);
            pictureImageView.setImageResource(thumbDrawableId);

            ///! CHANGE VIEW IMAGE FOR DISPLAY
            if(this.pictureUri != null) this.pictureUri = null;
            // Choosing a template drops any custom picture; the bitmap is recycled only when
            // cacheMap does not hold it, so a recycled bitmap is never left in the cache.
            if(this.pictureBitmap != null) {
                if(!NhWithApp.cacheMap.containsValue(this.pictureBitmap))
                        this.pictureBitmap.recycle();
                this.pictureBitmap = null;
            }
        }
    }

    /**
     * 카테고리 선택
     * @param adapterView Spinner
     * @param view Spinner view
     * @param i category index
     * @param l ..
     */
    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // categoryList is read by spinner position, so it must follow the spinner's item order. A
        // "NONE" entry clears categoryCode; an out-of-range index is logged and leaves it
        // unchanged.
        int id = adapterView.getId();
        if(id == R.id.sp_category) {
            GroupCategory groupCategory = null;
            try {
                groupCategory = (GroupCategory) this.categoryList.get(i);
            }
            catch(IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            if(groupCategory != null) {
                if("NONE".equals(groupCategory.category))
                        this.categoryCode = null;
                else
                        this.categoryCode = groupCategory.category;
            }
        }
    }

    /**
     * Nothing changes; categoryCode keeps its last value.
     */
    @Override
    public final void onNothingSelected(AdapterView adapterView) {}

    /**
     * Request 1 is the album or photo permission and starts the picker; request 2 is the camera
     * permission and calls pickMedia with code 12. An empty grantResults, as for a cancelled
     * request, counts as denied. On success the returned URI is kept in pictureUri.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        ///! ALBUM or PHOTOVIEW PERMISSION ACCEPTED
        if(requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.pictureUri = NhWithApp.instance.startPendingPicker(this, true);
                return;
            }
            NhWithApp.instance.onPermissionDenied();
        }

        ///! CAMERA PERMISSION ACCEPTED
        else if(requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.pictureUri = NhWithApp.instance.pickMedia(this, 12,
                        true, null);
                return;
            }
            NhWithApp.instance.onCameraPermissionDenied();
        }
    }
}

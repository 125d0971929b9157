/*
 * Shows one contact's details: name, a level path in tv_depart, motto, a circular photo and phone,
 * office, message and bookmark actions. onCreate takes the contact from a JSON intent extra, from
 * a database lookup by userId, or from a blank placeholder. It turns null levels into empty
 * strings, draws the text and photo, then schedules ContactDetailAction steps 1 and 2; taps post
 * steps 3 to 9. callContact opens the dialer and increments the app's activity count, and onResume
 * decrements it on return via returningFromCall. onTouch lets only one action view be pressed at a
 * time.
 */
package com.brisabex.with.contact;

import app.work.constraints.WindowInsetsHelper;

import util.JsonMapperProvider;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.callbacks.AuthCheckTask;
import app.callbacks.GlideRequests;
import app.contact.ContactDetailAction;
import app.db.WithDatabase;
import app.ui.FontScaleActivity;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import util.UrlBuilder;

public class ContactDetailActivity extends FontScaleActivity {

    public static final int initialState = 0;
    /**
     * Loaded in onCreate; onBackPressed cancels it when it closes the zoomed-picture layout.
     */
    public Animation slideAnimation = null;
    public boolean loaded = false;
    public ContactItem contactItem = null;
    /**
     * Read by updateActionIcons, which dereferences it without a null check. callContact treats a
     * null value as details never having arrived and shows the timeout message.
     */
    public ContactItem cachedContact = null;
    /**
     * Chosen in onCreate from the inline thumbnail, the caches or the database; onDestroy drops
     * it.
     */
    public Bitmap profileBitmap = null;
    public Bitmap thumbnailBitmap = null;
    /**
     * Set once the dialer is launched so onResume knows to undo the activity-count increment;
     * onCreate starts it false.
     */
    public boolean returningFromCall = false;
    /**
     * touchPressed and pressedViewId together record which action view currently holds the press,
     * as managed in onTouch.
     */
    public boolean touchPressed = false;
    public int pressedViewId = 0;

    /**
     * Enables each action icon from the cached contact. Phone needs a non-empty mobile number,
     * office only a non-null office number, and message needs the app installed on a non-test
     * account. The early return keeps the enabled message icon from being overwritten by the
     * disabled one below.
     */
    public static void updateActionIcons(ContactDetailActivity activity) {
        String mobilePhoneNo = activity.cachedContact.mobilePhoneNo;
        if (mobilePhoneNo != null && !mobilePhoneNo.isEmpty()) {
            ((ImageView) activity.findViewById(R.id.iv_phone)).setImageResource(R.drawable.ic_phone);
        } else {
            ((ImageView) activity.findViewById(R.id.iv_phone)).setImageResource(R.drawable.ic_phone_no_use);
        }
        if (activity.cachedContact.officePhoneNo == null) {
            ((ImageView) activity.findViewById(R.id.iv_office)).setImageResource(R.drawable.ic_office_no_use);
        } else {
            ((ImageView) activity.findViewById(R.id.iv_office)).setImageResource(R.drawable.ic_office);
        }
        if (activity.cachedContact.installed && !NhWithApp.isTestAccount) {
            ((ImageView) activity.findViewById(R.id.iv_message)).setImageResource(R.drawable.ic_message);
            return;
        }
        ((ImageView) activity.findViewById(R.id.iv_message)).setImageResource(R.drawable.ic_message_no_use);
    }

    /**
     * callType 1 dials the mobile number; any other value dials the office number.
     */
    public static void callContact(ContactDetailActivity activity, int callType) {
        if (activity.cachedContact == null) {
            NhWithApp.showAppToast(activity.getString(R.string.http_timeout_error));
            return;
        }

        if (callType == 1) {
            if (null == activity.cachedContact.mobilePhoneNo || activity.cachedContact.mobilePhoneNo.isEmpty()) {
                // Without a mobile number, the contact's own message is shown if it has one,
                // otherwise a generic not-open notice.
                if (null == activity.cachedContact.message || activity.cachedContact.message.isEmpty()) {
                    NhWithApp.showAppToast(activity.getString(R.string.contact_my_phone_not_open));
                } else {
                    NhWithApp.showAppToast(activity.cachedContact.message);
                }
                return;
            }
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call, so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + activity.cachedContact.mobilePhoneNo));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
            // This runs even when no dialer was found, so the onResume decrement still finds
            // returningFromCall set and pairs with this increment.
            NhWithApp.instance.incrementActivityCount();
            activity.returningFromCall = true;
            return;
        }

        if (null == activity.cachedContact.officePhoneNo || activity.cachedContact.officePhoneNo.isEmpty()) {
            NhWithApp.showAppToast(activity.getString(R.string.contact_no_call_num));
            return;
        }

        String srcPhoneNo = activity.cachedContact.officePhoneNo;
        // Everything from the first "(" onward is dropped, e.g. "02-123-4567(ext 12)" dials
        // "02-123-4567". A number that starts with "(" becomes an empty "tel:".
        if (srcPhoneNo.contains("(")) {
            srcPhoneNo = srcPhoneNo.substring(0, srcPhoneNo.indexOf("("));
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + srcPhoneNo));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
        NhWithApp.instance.incrementActivityCount();
        activity.returningFromCall = true;
    }

    /**
     * Turns null level fields into empty strings so showContactInfo can call isEmpty() on every
     * level without a null check; onCreate runs it before any display.
     */
    public static void fillEmptyLevels(ContactItem contactItem) {
        if (contactItem.level1 == null) {
            contactItem.level1 = "";
        }
        if (contactItem.level2 == null) {
            contactItem.level2 = "";
        }
        if (contactItem.level3 == null) {
            contactItem.level3 = "";
        }
        if (contactItem.level4 == null) {
            contactItem.level4 = "";
        }
        if (contactItem.level5 == null) {
            contactItem.level5 = "";
        }
        if (contactItem.level6 == null) {
            contactItem.level6 = "";
        }
        if (contactItem.level7 == null) {
            contactItem.level7 = "";
        }
        if (contactItem.level8 == null) {
            contactItem.level8 = "";
        }
        if (contactItem.level9 == null) {
            contactItem.level9 = "";
        }
    }

    /**
     * For user type "E", shows the name with job title and the level path. The else-if ladder
     * stops at the first empty level, so levels after a gap are never shown. Other user types get
     * the plain name and no level line.
     */
    public final void showContactInfo(ContactItem contactItem) {
        TextView tv = findViewById(R.id.tv_name);
        if (NhWithApp.userType.equals("E")) {
            JsonMapperProvider.setJoinedText(contactItem.name,
                    " ",
                    (contactItem.jobTitle == null) ? "" : contactItem.jobTitle,
                    tv
            );

            TextView tv_depart = findViewById(R.id.tv_depart);
            // Example: level1 "HQ", level2 "Sales", level3 "Team" and level4 "" reach the level4
            // branch and show "HQ > Sales > Team", even if level5 onward hold text.
            if (contactItem.level1.isEmpty()) {
                tv_depart.setText("");
            } else if (contactItem.level2.isEmpty()) {
                tv_depart.setText(contactItem.level1);
            } else if (contactItem.level3.isEmpty()) {
                JsonMapperProvider.setJoinedText(contactItem.level1,
                        " > ",
                        contactItem.level2,
                        tv_depart
                );
            } else if (contactItem.level4.isEmpty()) {
                tv_depart.setText(contactItem.level1 + " > " + contactItem.level2 + " > " + contactItem.level3);
            } else if (contactItem.level5.isEmpty()) {
                tv_depart.setText(JsonMapperProvider.builder(contactItem.level1,
                                " > ",
                                contactItem.level2,
                                " > ",
                                contactItem.level3
                        ).append(" > ")
                        .append(contactItem.level4).toString());
            } else if (contactItem.level6.isEmpty()) {
                tv_depart.setText(UrlBuilder.appendAllAndJoin(JsonMapperProvider.builder(contactItem.level1,
                                        " > ",
                                        contactItem.level2,
                                        " > ",
                                        contactItem.level3
                                ), " > ",
                        contactItem.level4,
                        " > ",
                        contactItem.level5
                ));
            } else if (contactItem.level7.isEmpty()) {
                tv_depart.setText(JsonMapperProvider.builder(contactItem.level1,
                                " > ",
                                contactItem.level2,
                                " > ",
                                contactItem.level3
                        ).append(" > ")
                        .append(contactItem.level4)
                        .append(" > ")
                        .append(contactItem.level5)
                        .append(" > ")
                        .append(contactItem.level6)
                        .toString());
            } else if (contactItem.level8.isEmpty()) {
                tv_depart.setText(UrlBuilder.appendAllAndJoin(JsonMapperProvider.builder(contactItem.level1, " > ", contactItem.level2, " > ", contactItem.level3)
                                .append(" > ")
                                .append(contactItem.level4)
                                .append(" > ")
                                .append(contactItem.level5), " > ", contactItem.level6,
                        " > ",
                        contactItem.level7
                ));
            } else if (contactItem.level9.isEmpty()) {
                tv_depart.setText(JsonMapperProvider.builder(contactItem.level1, " > ", contactItem.level2, " > ", contactItem.level3)
                        .append(" > ").append(contactItem.level4).append(" > ")
                        .append(contactItem.level5).append(" > ")
                        .append(contactItem.level6).append(" > ")
                        .append(contactItem.level7).append(" > ")
                        .append(contactItem.level8)
                        .toString());
            } else {
                tv_depart.setText(UrlBuilder.appendAllAndJoin(JsonMapperProvider.builder(contactItem.level1, " > ", contactItem.level2, " > ", contactItem.level3)
                                .append(" > ").append(contactItem.level4).append(" > ")
                                .append(contactItem.level5).append(" > ")
                                .append(contactItem.level6).append(" > ")
                                .append(contactItem.level7), " > ", contactItem.level8,
                        " > ",
                        contactItem.level9
                ));
            }
        } else {
            // GONE also removes the level line's space from the layout.
            findViewById(R.id.tv_depart).setVisibility(View.GONE);
            tv.setText(contactItem.name);
        }
        ((TextView) findViewById(R.id.tv_one_word)).setText(contactItem.motto);
    }

    /**
     * Makes the photo tappable and subject to the single-press gating in onTouch, then shows the
     * bitmap cropped to a circle with smoothed edges.
     */
    public final void showPicture(Bitmap bitmap) {
        ImageView img_view = findViewById(R.id.iv_picture);
        img_view.setOnClickListener(this);
        img_view.setOnTouchListener(this);

        Resources res = getResources();
        RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(res, bitmap);

        dr.setCircular(true);
        dr.setAntiAlias(true);
        img_view.setImageDrawable(dr);
    }

    @Override
    public final void onBackPressed() {
        // While the zoomed picture is open, back only closes it and stops its slide animation;
        // otherwise the activity handles back as usual.
        if (findViewById(R.id.layout_picture_zoom).getVisibility() == View.VISIBLE) {
            findViewById(R.id.layout_picture_zoom).setVisibility(View.GONE);
            slideAnimation.cancel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_exit) {
            // Exit waits 100 ms and the other actions 10 ms; each runs ContactDetailAction with
            // its own code on the view's message queue.
            v.postDelayed(new ContactDetailAction(this, 3), 100L);
        } else if (vid == R.id.layout_phone) {
            v.postDelayed(new ContactDetailAction(this, 4), 10L);
        } else if (vid == R.id.layout_office) {
            v.postDelayed(new ContactDetailAction(this, 5), 10L);
        } else if (vid == R.id.layout_message) {
            // Test accounts cannot open messaging, which matches the disabled message icon set by
            // updateActionIcons.
            if (!NhWithApp.isTestAccount) {
                v.postDelayed(new ContactDetailAction(this, 6), 10L);
            }
        } else if (vid == R.id.iv_picture) {
            v.postDelayed(new ContactDetailAction(this, 7), 10L);
        } else if (vid == R.id.iv_bookmark) {
            v.postDelayed(new ContactDetailAction(this, 8), 10L);
        } else if (vid == R.id.btn_exit_2) {
            v.postDelayed(new ContactDetailAction(this, 9), 10L);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_contact_detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusHeight = (resourceId > 0) ? getResources().getDimensionPixelSize(resourceId) : 0;
            View statusBarView = new View(this);
            statusBarView.setBackgroundColor(
                    ColorCompat.getColor(this, R.color.status_bar_color)
            );
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
            lp.gravity = Gravity.TOP;
            FrameLayout decorView = (FrameLayout) window.getDecorView();
            decorView.addView(statusBarView, lp);
        } else {
            window.setStatusBarColor(
                    ColorCompat.getColor(this, R.color.status_bar_color)
            );
        }

        // The task is started before any layout work, and onCreate keeps nothing it returns.
        new AuthCheckTask(NhWithApp.instance, 1).execute();
        View loadingView = findViewById(R.id.layout_loading_view);
        FrameLayout.LayoutParams loadingLayoutParams = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
        // The overlay is pushed down by 900 raw pixels, not density-independent units, so its
        // visual offset varies with screen density.
        loadingLayoutParams.setMargins(0, 900, 0, 0);
        loadingView.setLayoutParams(loadingLayoutParams);
        overlay = loadingView;

        ImageView iv = findViewById(R.id.iv_loading);
        try {
            ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder()
                    .into(new DrawableImageViewTarget(iv));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        overlay.setOnTouchListener(this);

        // Source order: a JSON extra under key_item_contact wins. Otherwise the contact is looked
        // up in the database by the userId extra, with a stub holding just that userId if no row
        // is found.
        String contactJson = getIntent().getStringExtra(getString(R.string.key_item_contact));
        if (contactJson == null) {
            String userId = getIntent().getStringExtra("userId");
            if (userId != null) {
                contactItem = WithDatabase.getInstance(this).getContact(userId);
                if (contactItem == null) {
                    contactItem = new ContactItem();
                    contactItem.userId = userId;
                    contactItem.name = "";
                    contactItem.jobTitle = "";
                }
            }
        } else {
            contactItem = UrlBuilder.fromJson(contactJson, ContactItem.class);
        }

        // This covers a missing userId extra and a JSON parse that returned null, giving an
        // all-empty placeholder so later code can always dereference contactItem.
        if (null == contactItem) {
            contactItem = new ContactItem();
            contactItem.userId = "";
            contactItem.name = "";
            contactItem.jobTitle = "";
        }
        fillEmptyLevels(contactItem);

        View btn_exit = findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(this);
        btn_exit.setOnTouchListener(this);

        View btn_exit2 = findViewById(R.id.btn_exit_2);
        btn_exit2.setOnClickListener(this);
        btn_exit2.setOnTouchListener(this);

        View layout_office = findViewById(R.id.layout_office);
        layout_office.setOnClickListener(this);
        layout_office.setOnTouchListener(this);

        ImageView iv_bookmark = findViewById(R.id.iv_bookmark);
        iv_bookmark.setOnClickListener(this);
        iv_bookmark.setOnTouchListener(this);

        ((ImageView) findViewById(R.id.iv_phone)).setImageResource(R.drawable.ic_phone_no_use);
        ((ImageView) findViewById(R.id.iv_office)).setImageResource(R.drawable.ic_office_no_use);
        ((ImageView) findViewById(R.id.iv_message)).setImageResource(R.drawable.ic_message_no_use);

        WebView big_picture_view = findViewById(R.id.wv_picture);
        // Opaque black backdrop for the zoomed picture; zoom works by pinch only, since the
        // on-screen zoom buttons are hidden.
        big_picture_view.setBackgroundColor(0xFF000000);
        slideAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);

        WebSettings wvs = big_picture_view.getSettings();
        wvs.setSupportZoom(true);
        wvs.setBuiltInZoomControls(true);
        wvs.setDisplayZoomControls(false);

        TextView tv = findViewById(R.id.tv_name);
        if (NhWithApp.userType.equals("E")) {
            JsonMapperProvider.setJoinedText(contactItem.name,
                    " ",
                    (contactItem.jobTitle == null) ? "" : contactItem.jobTitle,
                    tv
            );
        } else {
            tv.setText(contactItem.name);
        }
        ((TextView) findViewById(R.id.tv_one_word)).setText(contactItem.motto);

        if (contactItem == null) {
            ((TextView) findViewById(R.id.tv_name)).setText("");
            ((TextView) findViewById(R.id.tv_depart)).setText("");
            ((TextView) findViewById(R.id.tv_one_word)).setText("");
        } else {
            showContactInfo(contactItem);

            // Remote contacts cannot be bookmarked, so their bookmark icon is hidden; local ones
            // show their favourite state.
            if (contactItem.isRemote) {
                iv_bookmark.setVisibility(View.GONE);
            } else {
                if (contactItem.isFavorites) {
                    iv_bookmark.setImageResource(R.drawable.ic_bookmark_on);
                } else {
                    iv_bookmark.setImageResource(R.drawable.ic_bookmark_off);
                }
            }

            // Phone and message get their listeners only here, alongside the contact display.
            View layout_phone = findViewById(R.id.layout_phone);
            layout_phone.setOnClickListener(this);
            layout_phone.setOnTouchListener(this);

            View layout_message = findViewById(R.id.layout_message);
            layout_message.setOnClickListener(this);
            layout_message.setOnTouchListener(this);

            // Photo precedence: a base64 thumbnail in the item is decoded first; otherwise
            // thumbnailCache is checked, then the database. Remote contacts still without a bitmap
            // fall back to previewCache.
            if (contactItem.thumbnail == null) {
                if (NhWithApp.thumbnailCache.containsKey(contactItem.userId)) {
                    profileBitmap = NhWithApp.thumbnailCache.get(contactItem.userId);
                } else {
                    profileBitmap = WithDatabase.getInstance(this).getPhoto(contactItem.userId);
                }
                if (null == profileBitmap && contactItem.isRemote) {
                    profileBitmap = NhWithApp.previewCache.get(contactItem.userId);
                }
            } else {
                profileBitmap = NhWithApp.instance.decodeBase64Bitmap(contactItem.thumbnail);
            }

            // With no bitmap, iv_picture gets no click or touch listener, so tapping it does
            // nothing.
            if (null != profileBitmap) {
                showPicture(profileBitmap);
                thumbnailBitmap = null;
            }
            // Step 1 is scheduled 10 ms out and step 2 20 ms out on the same overlay view, so step
            // 1 runs first; step 2 is scheduled even without a contact.
            overlay.postDelayed(new ContactDetailAction(this, 1), 10L);
        }
        overlay.postDelayed(new ContactDetailAction(this, 2), 20L);
        // A fresh screen starts with the call flag and loaded state cleared.
        returningFromCall = false;
        loaded = false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        (new Thread(new ContactDetailAction(this, 0))).start();
        // Frees Glide's memory cache and drops this screen's bitmap references.
        Glide.get(this).clearMemory();
        profileBitmap = null;
        thumbnailBitmap = null;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Undoes the increment made in callContact once the user comes back from the dialer.
        if (returningFromCall) {
            NhWithApp.instance.decrementActivityCount();
            returningFromCall = false;
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        int touchedViewId = view.getId();

        // The loading overlay consumes every touch, so nothing beneath it reacts.
        if (touchedViewId == R.id.layout_loading_view) {
            return true;
        } else if (touchedViewId == R.id.btn_exit
                || touchedViewId == R.id.layout_phone
                || touchedViewId == R.id.layout_office
                || touchedViewId == R.id.layout_message
                || touchedViewId == R.id.iv_picture
                || touchedViewId == R.id.iv_bookmark) {

            // only one of these views may be pressed at a time
            switch (action) {
                // The first DOWN claims the press. A DOWN on another action view while one is held
                // is consumed, so that view never gets its click. Example: holding layout_phone
                // and touching layout_office suppresses the office tap; lifting from office leaves
                // the claim, and lifting from phone clears it.
                case MotionEvent.ACTION_DOWN:
                    if (touchPressed) {
                        return true;
                    }
                    touchPressed = true;
                    pressedViewId = touchedViewId;
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (pressedViewId == touchedViewId) {
                        touchPressed = false;
                        pressedViewId = 0;
                    }
                    // Returning false leaves the view's own press and click handling in place.
                    return false;
                default:
                    return false;
            }
        } else {
            // btn_exit_2 and any other views are not gated and fall through to onTouchEvent.
            return super.onTouchEvent(motionEvent);
        }
    }

}

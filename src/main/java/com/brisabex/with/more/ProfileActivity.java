/*
 * Shows and edits the signed-in user's profile screen and sends changes to the server as JSON
 * requests. onCreate builds the screen from the layout, loads the stored photo from WithDatabase
 * and posts ProfileRunnable tasks that do the rest of the setup. Clicks and activity results are
 * handed back to ProfileRunnable, DeferredTapTask and DeferredSelectionTask through short
 * postDelayed calls. Those tasks call back into public members here, such as uploadPhoto,
 * saveProfile and processPickedImage, and share the fields photoBitmap, photoUri, contact, busy
 * and the birth date. Replies arrive through ProfileResponseHandler and ProfileRefHolder;
 * savePhotoRecord keeps the local tb_photo table in line with a photo record.
 */
package com.brisabex.with.more;

import network.JsonRequest;
import app.work.constraints.WindowInsetsHelper;

import util.JsonMapperProvider;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.DeferredSelectionTask;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.emoji2.text.DeferredTapTask;

import app.callbacks.GlideRequests;
import app.db.WithDatabase;
import app.handlers.ProfileResponseHandler;
import app.handlers.ProfileRunnable;
import app.ui.FontScaleActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.ImageItem;

import compat.ColorCompat;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import util.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import app.profile.ProfileRefHolder;

/**
 * Besides the three listener interfaces declared here, it passes itself to setOnClickListener and
 * setOnTouchListener, so FontScaleActivity must supply those listener types; overlay also comes
 * from the superclass.
 */
public class ProfileActivity extends FontScaleActivity
implements DatePickerDialog.OnDateSetListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener {

    public static final int initialValue = 0;

    /**
     * Holds the current profile picture; it is filled from the database in onCreate or from a
     * picked image, and is read by showPicture and uploadPhoto.
     */
    public Bitmap photoBitmap = null;
    /**
     * Left null until something outside this class fills it; onCheckedChanged ignores the
     * phone-open box while it is null, and saveProfile then treats the office number as editable.
     */
    public ContactItem contact = null;
    public boolean busy = false;

    /**
     * Holds the crop output or picker target returned by the app helpers; onDestroy deletes
     * whatever it points to, and onActivityResult acts on crop results only when it is set.
     */
    public Uri photoUri = null;

    /**
     * The three birth fields use the zero-based month of Calendar and DatePicker, so January is 0;
     * onCreate starts them at today's date.
     */
    public int birthYear = 0;
    public int birthMonth = 0;
    public int birthDay = 0;
    public WithDatabase dbHelper = null;

    /**
     * Holds the nine organisation level fields in order, so index i is sent as "level" followed by
     * i + 1 in saveProfile, and the fixed loop bound 9 used throughout must match this length.
     */
    public final int[] partEditIds = { R.id.ed_part_1, R.id.ed_part_2, R.id.ed_part_3, R.id.ed_part_4, R.id.ed_part_5, R.id.ed_part_6, R.id.ed_part_7, R.id.ed_part_8, R.id.ed_part_9 };

    /**
     * Draws photoBitmap as a circular, anti-aliased drawable in the picture view; with no bitmap
     * it returns and leaves whatever the view already shows.
     */
    @SuppressWarnings("deprecation")
    public final void showPicture() {

        if (photoBitmap == null) {
            return;
        }

        final RoundedBitmapDrawable roundImage = RoundedBitmapDrawableFactory.create(this.getResources(), photoBitmap);
        roundImage.setCircular(true);
        roundImage.setAntiAlias(true);

        ((ImageView)findViewById(R.id.iv_picture)).setImageDrawable(roundImage);
    }

    /**
     * At most one field has focus, so the checks stop at the first focused field and hide the
     * keyboard for it; if none is focused, nothing happens.
     */
    public final void hideKeyboard() {
        EditText targetView = (EditText)findViewById(R.id.ed_name);
        if (targetView.isFocused()) {
            NhWithApp.instance.hideKeyboard(targetView);
            return;
        }

        targetView = (EditText)findViewById(R.id.ed_phone_no);
        if (targetView.isFocused()) {
            NhWithApp.instance.hideKeyboard(targetView);
            return;
        }

        targetView = (EditText)findViewById(R.id.ed_office_no);
        if (targetView.isFocused()) {
            NhWithApp.instance.hideKeyboard(targetView);
            return;
        }

        targetView = (EditText)findViewById(R.id.ed_job_title);
        if (targetView.isFocused()) {
            NhWithApp.instance.hideKeyboard(targetView);
            return;
        }
        
        targetView = (EditText)findViewById(R.id.ed_one_word);
        if (targetView.isFocused()) {
            NhWithApp.instance.hideKeyboard(targetView);
            return;
        }

        // Checks the nine level fields in partEditIds order after the five fixed fields.
        for (int loopTop = 0; loopTop < 9; loopTop++) {
            targetView = (EditText)findViewById(partEditIds[loopTop]);
            if (targetView.isFocused()) {
                NhWithApp.instance.hideKeyboard(targetView);
                return;
            }
        }
    }

    /**
     * Joins the level fields into one summary line, stopping at the first empty field, so later
     * fields are dropped even if they hold text; for example "Sales", "East", "" and "Team" give
     * "Sales > East".
     */
    public final void updatePartText() {
        StringBuilder sbLevel = new StringBuilder();
        EditText targetView;
        String levelPart;
        for (int loopTop = 0; loopTop < 9; loopTop++) {
            targetView = findViewById(partEditIds[loopTop]);
            levelPart = JsonMapperProvider.getTrimmedText(targetView);
            // Appending the empty part adds nothing; the break is what ends the summary at the
            // first gap.
            if (levelPart.isEmpty()) {
                sbLevel.append(levelPart);
                break;
            }
            // The separator goes before every part but the first, so no trailing " > " is ever
            // written.
            if (loopTop != 0) {
                sbLevel.append(" > ");
            }
            sbLevel.append(levelPart);
        }
        ((TextView)findViewById(R.id.tv_part)).setText(sbLevel.toString());
        sbLevel.delete(0, sbLevel.length());
    }

    /**
     * Sends photoBitmap to the photo change endpoint; the request is queued asynchronously and the
     * outcome comes back through ProfileResponseHandler codes 5 and 6.
     */
    public final void uploadPhoto() {
        final NhWithApp app = NhWithApp.instance;
        final String encImage;
        // With no bitmap an empty string is sent in the image field.
        if (photoBitmap == null) {
            encImage = "";
        } else {
            encImage = app.encodeBitmapToBase64(photoBitmap, 100);
            // Encoding at quality 100 can fail; the loading overlay is hidden here because no
            // request will follow to hide it.
            if (encImage == null) {
                hideOverlay();
                NhWithApp.showAppToast(getString(R.string.attach_image_error));
                return;
            }
        }

        final JSONObject param = new JSONObject();

        try {
            param.put("userId", NhWithApp.userId);
            param.put("deviceId", NhWithApp.deviceId);
            param.put("token", app.getStringSetting("token"));
            // The parameter key comes from a string resource, so the resource value must match the
            // key the server expects.
            param.put(getString(R.string.key_group_image), encImage);

        } catch (JSONException e) {
            hideOverlay();
            NhWithApp.showToast(getString(R.string.error_device_info));
            e.printStackTrace();
            return;
        }

        // Takes method code 2, the built URL, the JSON body and separate handlers for the reply
        // and for an error.
        final JsonRequest request = new JsonRequest(2,
                                              UrlBuilder.build(NhWithApp.apiBaseUrl, getString(R.string.api_contact_photo_change)),
                param, new ProfileResponseHandler(this, 5), new ProfileResponseHandler(this, 6));

        request.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(request);
    }

    /**
     * Mirrors one image record into tb_photo: in-use records other than type "P" are updated or
     * inserted, and records not in use are deleted by imageId.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static void savePhotoRecord(@NonNull ProfileActivity activity, @NonNull ImageItem imageItem) {

        WithDatabase dbHelper = WithDatabase.getInstance(activity);
        // In-use items of type "P" return without touching the database.
        if (imageItem.inUse) {
            if (imageItem.imageType.equals("P")) {
                return;
            }
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            final String[] whereArgs = { imageItem.imageId };

            // A null content becomes an empty string so that Base64.decode gets a string to work
            // on.
            if (imageItem.content == null) {
                imageItem.content = "";
            }

            final ContentValues values = new ContentValues();

            db.beginTransaction();

            try {

                values.put("imageId", imageItem.imageId);
                values.put("inUse", imageItem.inUse?1:0);
                values.put("imageType", imageItem.imageType);
                // The content is stored as the raw bytes decoded from Base64, not as the encoded
                // text.
                values.put("content", Base64.decode(imageItem.content, Base64.DEFAULT));
                values.put("chgDttm", String.valueOf(imageItem.chgDttm));

                // Works as an upsert: when no row has this imageId the update count is 0, so the
                // row is inserted; any count other than 1 also leads to an insert.
                long result = db.update("tb_photo", values, "imageId = ? ", whereArgs);
                if (result != 1) {
                    db.insert("tb_photo", null, values);
                }

            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            // setTransactionSuccessful runs whether or not the write above threw, so the
            // transaction is committed in both cases; endTransaction then closes it.
            try {
                db.setTransactionSuccessful();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            try {
                db.endTransaction();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            return;
        }
        if (imageItem.inUse) {
            return;
        }
        // Reached only for items not in use, which are removed from the table by imageId.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final String[] whereArgs = { imageItem.imageId };

        db.beginTransaction();

        try {

            db.delete("tb_photo", "imageId = ? ", whereArgs);

        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            db.setTransactionSuccessful();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        try {
            db.endTransaction();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    // Crops or uploads the picked image depending on the platform version and request code.
    public static void processPickedImage(ProfileActivity activity, Uri imageUri, int requestCode) {
        // A null URI, such as a picker that returned nothing, ends here with no crop and no
        // upload.
        if (imageUri == null) {
            return;
        }

        final String uriText = imageUri.toString();
        final String fileName = uriText.substring(uriText.lastIndexOf('/') + 1);
        final int sdkInt = Build.VERSION.SDK_INT;

        // Below API 23 every pick is cropped to 200 by 200, whatever the request code.
        if (sdkInt < 23) {
            activity.photoUri = NhWithApp.instance.startCropWithApp(activity, imageUri, fileName, 200, 200);
            return;
        }

        // On API 29 request 1018 crops, request 1007 loads and uploads the bitmap, and any other
        // code does nothing.
        if (sdkInt == 29) {
            if (requestCode == 1018) {
                activity.photoUri = NhWithApp.instance.startCropWithApp(activity, imageUri, fileName, 200, 200);
                return;
            }
            if (requestCode == 1007) {
                Bitmap picked = NhWithApp.instance.loadBitmapFromUri(imageUri);
                if (picked == null) {
                    activity.hideOverlay();
                    return;
                }
                activity.photoBitmap = picked;
                activity.uploadPhoto();
            }
            return;
        }

        // Above API 30 a non-crop request uploads the bitmap without starting a crop; API 23 to 28
        // and API 30 only crop.
        if (sdkInt > 30 && requestCode != 1018) {
            Bitmap picked = NhWithApp.instance.loadBitmapFromUri(imageUri);
            if (picked == null) {
                activity.hideOverlay();
            } else {
                activity.photoBitmap = picked;
                activity.uploadPhoto();
            }
            return;
        }
        // Reached for API 23 to 28, API 30, and request 1018 above API 30.
        activity.photoUri = NhWithApp.instance.startCropWithApp(activity, imageUri, fileName, 200, 200);
    }

    /**
     * Builds the profile update body from the arguments and the current form state, then queues
     * it; ProfileRefHolder gets the name, job title and phone-open box to apply a successful
     * reply, and handler code 4 gets errors.
     */
    public final void saveProfile(String name, String jobTitle, String phoneNo) {
        final JSONObject param = new JSONObject();
        final TextView tvBirthday = findViewById(R.id.tv_birthday);
        final CheckBox cbBirthSolar = findViewById(R.id.cb_birth_solar);
        final CheckBox cbPhoneOpen = findViewById(R.id.cb_phone_open);
        final EditText edOffice = findViewById(R.id.ed_office_no);
        final EditText edOneWord = findViewById(R.id.ed_one_word);
        String birth;

        try {
            param.put("userId", NhWithApp.userId);
            param.put("deviceId", NhWithApp.deviceId);
            param.put("token", NhWithApp.instance.getStringSetting("token"));
            param.put(getString(R.string.key_user_name), name);
            param.put(getString(R.string.key_job_title), jobTitle);
            // Dashes are removed before sending, so "010-1234-5678" is sent as "01012345678".
            String mobile = phoneNo.replace("-", "");
            param.put(getString(R.string.cert_key_phone_no), mobile);
            param.put(getString(R.string.cert_key_phone_open), cbPhoneOpen.isChecked());

            // When the contact is present and not editable, the stored office number is sent
            // instead of whatever the disabled field shows.
            if (contact != null && !contact.editable) {
                param.put(getString(R.string.key_office_no), contact.officePhoneNo);
            } else {
                // Spaces and dashes added by the number formatter are removed, so "02 123-4567" is
                // sent as "021234567".
                String officeNo = edOffice.getText().toString().trim().replace(" ", "");
                if (officeNo.isEmpty()) {
                    param.put(getString(R.string.key_office_no), "");
                } else {
                    param.put(getString(R.string.key_office_no), officeNo.replace("-", ""));
                }
            }

            // The birthday text is in the "MM.dd" form written by onDateSet, so "03.07" is sent as
            // "0307"; an empty label sends an empty string.
            birth = tvBirthday.getText().toString();
            if (birth.isEmpty()) {
                param.put(getString(R.string.key_profile_birthday), "");
            } else {
                param.put(getString(R.string.key_profile_birthday), birth.replace(".", ""));
            }

            param.put(getString(R.string.key_profile_solar), cbBirthSolar.isChecked());
            param.put(getString(R.string.key_profile_motto), edOneWord.getText().toString().trim());

            // The nine level fields are sent only for user type "E", the only type for which
            // onCreate leaves the level section visible.
            if (NhWithApp.userType.equals("E")) {
                EditText edPart = findViewById(partEditIds[0]);
                param.put("level1", edPart.getText().toString().trim());

                edPart = findViewById(partEditIds[1]);
                param.put("level2", edPart.getText().toString().trim());

                edPart = findViewById(partEditIds[2]);
                param.put("level3", edPart.getText().toString().trim());

                edPart = findViewById(partEditIds[3]);
                param.put("level4", edPart.getText().toString().trim());

                edPart = findViewById(partEditIds[4]);
                param.put("level5", edPart.getText().toString().trim());

                edPart = findViewById(partEditIds[5]);
                param.put("level6", edPart.getText().toString().trim());

                edPart = findViewById(partEditIds[6]);
                param.put("level7", edPart.getText().toString().trim());

                edPart = findViewById(partEditIds[7]);
                param.put("level8", edPart.getText().toString().trim());

                edPart = findViewById(partEditIds[8]);
                param.put("level9", edPart.getText().toString().trim());
            }

        } catch (JSONException e) {
            hideOverlay();
            NhWithApp.showToast(getString(R.string.error_device_info));
            e.printStackTrace();
            return;
        }

        // Sent with method code 2 to the user endpoint; the reply is handled asynchronously, so
        // the overlay stays up until a handler deals with it.
        final JsonRequest request = new JsonRequest(2,
                                              UrlBuilder.build(NhWithApp.apiBaseUrl, getString(R.string.api_user)),
                param, new ProfileRefHolder(this, name, jobTitle, cbPhoneOpen), new ProfileResponseHandler(this, 4));
        request.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(request);
    }

    /**
     * Each known request code decrements the app's activity count, whatever the result, so the
     * count stays matched with the outside activity that returned.
     */
    @Override
    public final void onActivityResult(final int requestCode, int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 1018, 1007 and 1008 are handled; other codes only reach the superclass.
        switch (requestCode) {
            case 1018: {
                if (resultCode == Activity.RESULT_OK) {
                    if (photoUri != null) {
                        overlay.postDelayed(new DeferredTapTask(this, requestCode, 28), 10);
                    }
                } else {
                    if (photoUri != null) {
                        overlay.postDelayed(new ProfileRunnable(this, 0), 10);
                    }
                }
                // A cancelled or failed crop with a pending URI posts ProfileRunnable code 0 in
                // place of the DeferredTapTask.
                NhWithApp.instance.decrementActivityCount();
                break;
            }
            case 1007: {
                if (resultCode == Activity.RESULT_OK) {
                    // The picked image URI is handed to DeferredSelectionTask with request code
                    // 1007; when it returns null nothing is posted.
                    Uri selectImageUri = data.getData();
                    if (selectImageUri != null) {
                        overlay.postDelayed(new DeferredSelectionTask(this, selectImageUri, requestCode, 8, false), 10);
                    }
                }
                NhWithApp.instance.decrementActivityCount();
                break;
            }
            // A successful 1008 result shows the overlay first, so touches are blocked before
            // ProfileRunnable code 9 runs.
            case 1008: {
                if (resultCode == Activity.RESULT_OK) {
                    showOverlay();
                    overlay.postDelayed(new ProfileRunnable(this, 9), 10);
                }
                NhWithApp.instance.decrementActivityCount();
                break;
            }
        }
    }

    /**
     * Request 1 resumes the pending picker once permission is granted; request 2 opens the media
     * picker with code 12. A denial, or an empty result array from a cancelled dialog, goes to the
     * matching denial handler.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                photoUri = NhWithApp.instance.startPendingPicker(this, true);
            } else {
                NhWithApp.instance.onPermissionDenied();
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The returned URI replaces photoUri, so onDestroy cleans up the newest target.
                photoUri = NhWithApp.instance.pickMedia(this, 12, true, null);
            } else {
                NhWithApp.instance.onCameraPermissionDenied();
            }
        }
    }

    /**
     * Runs ProfileRunnable code 1 on a new thread, then clears Glide's memory cache and deletes
     * the temporary photo target before dropping the contact.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        Thread tRelease = new Thread(new ProfileRunnable(this, 1));
        tRelease.start();

        Glide.get(this).clearMemory();
        if (photoUri != null) {
            // Below API 23 photoUri is a file path from the crop helper, so the file is deleted
            // directly; on later versions it is deleted through the content resolver.
            if (Build.VERSION.SDK_INT < 23) {
                final String tmpPath = photoUri.getPath();
                if (tmpPath != null) {
                    File checkPhoto = new File(tmpPath);
                    if (checkPhoto.exists()) {
                        checkPhoto.delete();
                    }
                }
            } else {
                getContentResolver().delete(photoUri, null, null);
            }
        }

        contact = null;
    }

    /**
     * Stores the picked date and shows only month and day, with the month shifted from zero-based;
     * year 1990, month 2, day 7 shows "03.07".
     */
    @Override
    public final void onDateSet(final DatePicker view, final int year, final int month, final int dayOfMonth) {
        birthYear = year;
        birthMonth = month;
        birthDay = dayOfMonth;
        ((TextView)findViewById(R.id.tv_birthday)).setText(String.format(Locale.getDefault(), "%02d.%02d", (birthMonth + 1), birthDay));
    }

    /**
     * Setup order matters: the overlay must be found before anything posts on it, and the delayed
     * ProfileRunnable tasks run after onCreate returns, with code 2 after 20 ms and code 3 after
     * 30 ms.
     */
    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        final Window window = getWindow();
        // From API 35 the window is drawn edge to edge, so a coloured view the height of the
        // system status bar is laid over the top of the decor view; earlier versions just set the
        // status bar colour.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            final int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // When the system dimension cannot be found, the added bar has height 0 and shows
            // nothing.
            final int statusBarHeight = resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
            final View statusBar = new View(this);
            statusBar.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight
            );
            params.gravity = Gravity.TOP;
            ((FrameLayout) window.getDecorView()).addView(statusBar, params);
        } else {
            window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
        }

        overlay = findViewById(R.id.layout_loading_view);
        // The overlay takes touches itself so that, while it is shown, taps do not reach the form
        // beneath.
        overlay.setOnTouchListener(this);

        final ImageView loadingView = findViewById(R.id.iv_loading);
        // A failed start of the loading animation is only logged; the screen still opens.
        try {
            ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(new DrawableImageViewTarget(loadingView));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        findViewById(R.id.btn_exit).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.iv_picture_add).setOnClickListener(this);
        findViewById(R.id.iv_picture).setOnClickListener(this);
        // Name and mobile number are shown but cannot be edited on this screen.
        EditText edName = (EditText)findViewById(R.id.ed_name);
        edName.setSingleLine(true);
        edName.setEnabled(false);
        findViewById(R.id.tv_birthday).setOnClickListener(this);
        ((CheckBox)findViewById(R.id.cb_birth_solar)).setOnCheckedChangeListener(this);
        ((CheckBox)findViewById(R.id.cb_phone_open)).setOnCheckedChangeListener(this);
        EditText edPhoneNo = (EditText)findViewById(R.id.ed_phone_no);
        edPhoneNo.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        edPhoneNo.setSingleLine(true);
        edPhoneNo.setEnabled(false);
        ((EditText)findViewById(R.id.ed_job_title)).setSingleLine(true);
        ((EditText)findViewById(R.id.ed_one_word)).setSingleLine(true);
        EditText edOfficeNo = (EditText)findViewById(R.id.ed_office_no);
        edOfficeNo.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        edOfficeNo.setSingleLine(true);

        // Type "E" users get a read-only office number and Next-key handling on the level fields;
        // other users can edit the office number, and the level and job title sections are hidden.
        if (NhWithApp.userType.equals("E")) {
            edOfficeNo.setEnabled(false);
            EditText edPart;
            for (int loopTop = 0; loopTop < 9; loopTop++) {
                edPart = (EditText)findViewById(partEditIds[loopTop]);
                edPart.setSingleLine(true);
                edPart.setOnEditorActionListener(this);
            }
        } else {
            edOfficeNo.setEnabled(true);
            edOfficeNo.setBackgroundResource(R.drawable.msg_title_text_bg);
            findViewById(R.id.v_org_level_line).setVisibility(View.GONE);
            findViewById(R.id.layout_org_level).setVisibility(View.GONE);
            findViewById(R.id.layout_job_title).setVisibility(View.GONE);
        }

        overlay.postDelayed(new ProfileRunnable(this, 2), 20);

        dbHelper = WithDatabase.getInstance(this);
        // The stored photo for the current user is loaded before showPicture, so the picture
        // appears without a network call.
        photoBitmap = WithDatabase.getInstance(this).getPhoto(NhWithApp.userId);

        showPicture();

        overlay.postDelayed(new ProfileRunnable(this, 3), 30);

        // Seeds the birth fields with today's date, the default for the date picker.
        final Calendar today = Calendar.getInstance();
        birthYear = today.get(Calendar.YEAR);
        birthMonth = today.get(Calendar.MONTH);
        birthDay = today.get(Calendar.DAY_OF_MONTH);

        busy = false;

        findViewById(R.id.layout_edit_part).setOnClickListener(this);
    }

    /**
     * For the phone-open box nothing happens until contact is set; a contact that must show its
     * number forces the box back on with a notice.
     */
    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        final int viewId = compoundButton.getId();
        if (viewId == R.id.cb_birth_solar) {
            hideKeyboard();
            ((CheckBox)findViewById(R.id.cb_birth_solar)).setChecked(isChecked);
            return;
        }

        if (viewId == R.id.cb_phone_open) {
            if (contact == null) {
                return;
            }

            hideKeyboard();

            final CheckBox cbPhoneOpen = findViewById(R.id.cb_phone_open);

            if (contact.mobilePhoneNoOpenMust) {
                cbPhoneOpen.setChecked(true);
                NhWithApp.showToast(getString(R.string.phone_forcing_open));
                return;
            }

            // Checks with contains rather than equals, so any user type holding "E" skips the
            // notice.
            if (!NhWithApp.userType.contains("E") && isChecked) {
                NhWithApp.showToast(getString(R.string.phone_open_notice));
            }

            cbPhoneOpen.setChecked(isChecked);
        }
    }

    /**
     * Each click hides the keyboard, then posts the work for the clicked view as a ProfileRunnable
     * code, so the handler returns before the work runs.
     */
    @Override
    public void onClick(final View view) {
        hideKeyboard();

        final int viewId = view.getId();

        // Exit uses a 100 ms delay; the other actions use 10 ms.
        if (viewId == R.id.btn_exit) {
            view.postDelayed(new ProfileRunnable(this, 4), 100);
            return;
        }

        if (viewId == R.id.btn_send) {
            view.postDelayed(new ProfileRunnable(this, 5), 10);
            return;
        }

        if (viewId == R.id.iv_picture || viewId == R.id.iv_picture_add) {
            view.postDelayed(new ProfileRunnable(this, 6), 10);
            return;
        }

        if (viewId == R.id.layout_edit_part) {
            view.postDelayed(new ProfileRunnable(this, 7), 10);
            return;
        }

        if (viewId == R.id.tv_birthday) {
            view.postDelayed(new ProfileRunnable(this, 8), 10);
        }
    }

    /**
     * Touches on the loading overlay are always consumed; any other view falls through to
     * onTouchEvent.
     */
    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        if (view.getId() == R.id.layout_loading_view) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * On the Next key in a level field, the cursor is placed at the end of the following field's
     * text, with the last level field leading to the mobile number, and the summary line is
     * refreshed.
     */
    @Override
    public final boolean onEditorAction(@NonNull final TextView textView, final int actionId, final KeyEvent keyEvent) {
        // Other editor actions, such as Done, are left to the platform.
        if (actionId != EditorInfo.IME_ACTION_NEXT) {
            return false;
        }

        for (int loopTop = 0; loopTop < 9; loopTop++) {
            if (textView.getId() == partEditIds[loopTop]) {
                EditText targetView = (EditText) findViewById(partEditIds[loopTop]);
                if (targetView.isEnabled()) {

                    // Index 8 is the last of the nine level fields, so it hands over to the phone
                    // field instead of reading past the array.
                    if (loopTop == 8) {
                        targetView = (EditText) findViewById(R.id.ed_phone_no);
                        targetView.setSelection(targetView.getText().toString().length());
                    } else {
                        targetView = (EditText) findViewById(partEditIds[loopTop + 1]);
                        targetView.setSelection(targetView.getText().toString().length());
                    }
                    updatePartText();
                }
                break;
            }
        }

        // Returns false in every case, so the platform's own handling of the Next action also
        // runs.
        return false;
    }
}

/*
 * Covers editing the signed-in user's profile from the More tab. openLoaded taps the pencil on the
 * tab, builds ProfileActivity from the intent it started, and waits until the contact has loaded
 * and the overlay is hidden. The tests then save a motto, save a changed name for a user who is
 * not a verified employee, refuse an empty name, upload a photo picked from the gallery, and reset
 * the photo to the base image. Success is read from the server store's user record, chiefly its
 * chgDttm, and from the toasts.
 */
package com.brisabex.with.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import app.handlers.MoreFragment;

import com.brisabex.with.MainTabs;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing my profile (opened from the More tab) and changing its photo. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends ServerTestSupport {

    /**
     * Every test starts as u1001; one test signs in again as another user.
     */
    @Before
    public void signedIn() {
        signIn("u1001");
    }

    /** The More tab's pencil on my photo opens my profile. */
    private static ProfileActivity openLoaded() {
        MoreFragment more = MoreMenus.moreTab();
        more.getView().findViewById(R.id.iv_profile_edit).performClick();
        // The short pause lets the pencil's start run before the started intent is read.
        MainTabs.after(20);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, MoreMenus.nextScreen(more.getActivity())).setup().get();
        // Both conditions are needed: the contact is loaded, and the overlay no longer covers the
        // form.
        waitFor("my profile", () -> profile.contact != null && profile.overlay.getVisibility() != View.VISIBLE);
        return profile;
    }

    @Test
    public void editingTheProfileIsSavedOnTheServer() {
        ProfileActivity profile = openLoaded();
        assertEquals("김민준", ((EditText) profile.findViewById(R.id.ed_name)).getText().toString());
        // a verified employee's name and job title come from the company (not editable); the motto is his
        ((EditText) profile.findViewById(R.id.ed_one_word)).setText("오늘도 즐겁게");
        // Send saves to the server, then closes the screen with RESULT_OK.
        profile.findViewById(R.id.btn_send).performClick();

        waitFor("the screen to close", profile::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertEquals("오늘도 즐겁게", server.store().users.get("u1001").motto);
        // The locally stored name stays the company's name after the save.
        assertEquals("김민준", NhWithApp.instance.getStringSetting(profile.getString(R.string.key_user_name)));
    }

    @Test
    public void whoIsNoVerifiedEmployeeEditsTheNameAndCannotEmptyIt() {
        // The later sign-in replaces the setup's user, so the store change below affects u1002
        // only.
        signIn("u1002"); // the other tests' user stays as he was
        // Locking the store keeps this write from interleaving with other code that synchronizes
        // on it.
        synchronized (server.store()) {
            server.store().users.get("u1002").verifiedEmployee = false;
        }
        ProfileActivity profile = openLoaded();
        EditText name = profile.findViewById(R.id.ed_name);
        // Because the flag was cleared above, the name field is editable.
        assertTrue(name.isEnabled());

        name.setText("");
        profile.findViewById(R.id.btn_send).performClick();
        // An empty name is refused with a toast, and the screen stays open.
        waitFor("the refusal", () -> profile.getString(R.string.input_name).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(profile.isFinishing());

        name.setText("이서윤");
        profile.findViewById(R.id.btn_send).performClick();
        waitFor("the screen to close", profile::isFinishing);
        // Only the second, non-empty name reaches the server.
        assertEquals("이서윤", server.store().users.get("u1002").name);
    }

    @Test
    public void aPhotoPickedFromTheGalleryBecomesMyPhoto() throws Exception {
        // The media permissions are granted up front, so the gallery option is not held up by a
        // permission prompt.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        ProfileActivity profile = openLoaded();
        // chgDttm is kept as a baseline; a successful upload changes it.
        long before = server.store().users.get("u1001").chgDttm;
        profile.findViewById(R.id.iv_picture).performClick();
        waitFor("the options", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(1); // gallery
        waitFor("the picker", () -> shadowOf(profile).peekNextStartedActivityForResult() != null);
        // The picker's intent is popped and kept as the request its answer is matched to.
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;

        // the picker itself is the system's: it answers with an image file
        File file = new File(profile.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A small 40×40 PNG is enough to stand for the picked image.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's answer is a file URI to that image.
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor("the upload", () -> server.store().users.get("u1001").chgDttm != before);
        waitFor("the notice", () -> profile.getString(R.string.changed_profile_picture_ok).equals(ShadowToast.getTextOfLatestToast()));
        // the picked photo is the one uploaded: no crop (request 1008) follows to upload it again
        for (var started = shadowOf(profile).getNextStartedActivityForResult(); started != null;
                started = shadowOf(profile).getNextStartedActivityForResult()) {
            // Drains every remaining for-result start and requires that none uses the crop request
            // code.
            assertNotEquals(1008, started.requestCode);
        }
    }

    @Test
    public void theBaseImageReplacesMyPhoto() {
        ProfileActivity profile = openLoaded();
        long before = server.store().users.get("u1001").chgDttm;
        profile.findViewById(R.id.iv_picture).performClick();
        waitFor("the options", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 is the base image; it asks for confirmation before anything changes.
        shadowOf(options).clickOnItem(2); // base image
        // The confirmation is recognized as a new latest dialog that is not the options list.
        waitFor("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != options);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the reset", () -> server.store().users.get("u1001").chgDttm != before);
        // showedToast checks every toast shown, not only the latest one.
        waitFor("the notice", () -> ShadowToast.showedToast(profile.getString(R.string.changed_profile_picture_ok)));
    }
}

/*
 * Runs one of several contact detail screen actions, chosen by the code given at construction.
 * Codes 1 and 2 build a URL from the user id, device id, stored token and the contact's id. Code 1
 * loads the contact photo through Glide into a type 0 ContactPhotoTarget, and code 2 queues a
 * Volley GET answered by ContactResponseCallback. Other codes clear Glide's disk cache, go back,
 * call the contact, open message writing, show or hide the zoomed photo, or toggle the contact's
 * favorite flag in tb_contact.
 */
package app.contact;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.contact.ContactDetailActivity;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.message.MessageWriteActivity;

import app.callbacks.GlideRequests;
import app.db.WithDatabase;

import com.android.volley.toolbox.JsonObjectRequest;

public final class ContactDetailAction implements Runnable {

    /**
     * Selects the branch in run: 0 to 8 have their own cases, and any other value hides the zoom
     * layout.
     */
    public final int action;
    public final ContactDetailActivity activity;

    public ContactDetailAction(ContactDetailActivity contactDetailActivity, int action) {
        this.action = action;
        this.activity = contactDetailActivity;
    }

    @Override
    public final void run() {
        switch (action) {
            // Glide requires clearDiskCache to run off the main thread, so this code must be run
            // on a background thread.
            case 0:
                Glide.get(activity).clearDiskCache();
                break;

            case 1: {
                // The same four parameters as code 2; the contact id key name comes from a string
                // resource rather than a literal.
                RequestParams params = new RequestParams();
                params.put("userId", NhWithApp.userId);
                params.put("deviceId", NhWithApp.deviceId);
                params.put("token", NhWithApp.instance.getStringSetting("token"));
                params.put(activity.getString(R.string.key_contact_id), activity.contactItem.userId);
                String urlFormat = activity.getString(R.string.format_url_param);
                String api = activity.getString(R.string.api_contact_photo);
                // The format string receives the base URL, the API path and the RequestParams
                // object, whose string form is its encoded query string.
                String url = String.format(urlFormat, NhWithApp.apiBaseUrl, api, params);
                // Glide.with throws IllegalArgumentException when the activity is already
                // destroyed; the load is then skipped and the error only logged.
                try {
                    ((GlideRequests) Glide.with(activity)).asBitmap().load(url).into(new ContactPhotoTarget(activity, 0));
                } catch (IllegalArgumentException illegalArgumentException) {
                    illegalArgumentException.printStackTrace();
                }
                break;
            }

            case 2: {
                RequestParams params = new RequestParams();
                params.put("userId", NhWithApp.userId);
                params.put("deviceId", NhWithApp.deviceId);
                params.put("token", NhWithApp.instance.getStringSetting("token"));
                params.put(activity.getString(R.string.key_contact_id), activity.contactItem.userId);
                String urlFormat = activity.getString(R.string.format_url_param);
                String api = activity.getString(R.string.api_user);
                String url = String.format(urlFormat, NhWithApp.apiBaseUrl, api, params);
                // Method 0 is Volley's GET. Two separate ContactResponseCallback objects serve
                // success and error, which works because each holds only the activity.
                JsonObjectRequest request = new JsonObjectRequest(0, url, null, new ContactResponseCallback(activity), new ContactResponseCallback(activity));
                request.setRetryPolicy(NhWithApp.retryPolicy);
                NhWithApp.requestQueue.add(request);
                break;
            }

            case 3:
                activity.onBackPressed();
                break;

            case 4:
                // Codes 4 and 5 differ only in the second argument passed to callContact.
                ContactDetailActivity.callContact(activity, 1);
                break;

            case 5:
                ContactDetailActivity.callContact(activity, 2);
                break;

            case 6: {
                // cachedContact is filled by ContactResponseCallback after code 2's request
                // succeeds, so null here means the detail fetch has not yet succeeded.
                ContactItem contactItem = activity.cachedContact;
                if (contactItem == null) {
                    NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                } else if (!contactItem.installed) {
                    NhWithApp.showToast(activity.getString(R.string.contact_no_use));
                } else {
                    Intent intent = new Intent(activity, MessageWriteActivity.class);
                    intent.putExtra(activity.getString(R.string.key_mode), 0);
                    intent.putExtra("userId", activity.cachedContact.userId);
                    intent.putExtra(activity.getString(R.string.key_user_name), activity.cachedContact.name);
                    activity.startActivity(intent);
                }
                break;
            }

            case 7:
                // profileBitmap is set by ContactPhotoTarget type 0 once code 1's photo load
                // completes; until then a load failure toast is shown.
                if (activity.profileBitmap == null) {
                    NhWithApp.showToast(activity.getString(R.string.loading_big_photo_fail));
                } else {
                    View zoomLayout = activity.findViewById(R.id.layout_picture_zoom);
                    zoomLayout.startAnimation(activity.slideAnimation);
                    zoomLayout.setVisibility(0);
                    // The big photo is loaded into the web view only once
                    if (!activity.loaded) {
                        activity.loaded = true;
                        // Embedding the bitmap as a base64 data URI inside a full-width img tag
                        // lets the WebView show it without fetching anything.
                        StringBuilder html = new StringBuilder("<img width='100%' src=\"data:image/jpeg;base64,");
                        html.append(NhWithApp.encodeBitmapToBase64(activity.profileBitmap, 100));
                        html.append("\" />");
                        ((WebView) activity.findViewById(R.id.wv_picture))
                                .loadDataWithBaseURL(null, html.toString(), "text/html; charset=utf-8", "UTF-8", null);
                        // Empties the builder after loading so the large base64 text is not kept
                        // in it.
                        html.delete(0, html.length());
                    }
                }
                break;

            case 8: {
                // Flips the flag with XOR: true gives 1 ^ 1 = 0 and false gives 0 ^ 1 = 1.
                int isFavorite = activity.contactItem.isFavorites ? 1 : 0;
                int newFavorite = isFavorite ^ 1;
                SQLiteOpenHelper helper = WithDatabase.getInstance(activity);
                String[] whereArgs = {activity.contactItem.userId};
                SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("favorites", Integer.valueOf(newFavorite));
                // The update runs inside a transaction; an SQLiteException sets updatedRows to -1,
                // which leads to the error toast below.
                writableDatabase.beginTransaction();
                int updatedRows;
                try {
                    updatedRows = writableDatabase.update("tb_contact", values, "userId = ? ", whereArgs);
                } catch (SQLiteException sqLiteException) {
                    sqLiteException.printStackTrace();
                    updatedRows = -1;
                }
                try {
                    writableDatabase.setTransactionSuccessful();
                } catch (IllegalStateException illegalStateException) {
                    illegalStateException.printStackTrace();
                }
                try {
                    writableDatabase.endTransaction();
                } catch (IllegalStateException illegalStateException) {
                    illegalStateException.printStackTrace();
                }
                // Icon, in-memory flag and result change only when at least one row matched; 0
                // rows (no tb_contact row for this userId) or -1 shows the error toast.
                if (updatedRows > 0) {
                    ImageView bookmarkView = (ImageView) activity.findViewById(R.id.iv_bookmark);
                    // isFavorite holds the old value, so 0 means the contact has just become a
                    // favorite and the bookmark is shown on.
                    if (isFavorite == 0) {
                        bookmarkView.setImageResource(R.drawable.ic_bookmark_on);
                    } else {
                        bookmarkView.setImageResource(R.drawable.ic_bookmark_off);
                    }
                    activity.contactItem.isFavorites = newFavorite != 0;
                    // RESULT_OK tells the opening screen that the favorite state changed.
                    activity.setResult(-1);
                } else {
                    NhWithApp.showToast(activity.getString(R.string.contact_favorite_error));
                }
                break;
            }

            default:
                // 8 is View.GONE; hiding the layout and cancelling the slide animation undoes what
                // code 7 shows.
                activity.findViewById(R.id.layout_picture_zoom).setVisibility(8);
                activity.slideAnimation.cancel();
                break;
        }
    }
}

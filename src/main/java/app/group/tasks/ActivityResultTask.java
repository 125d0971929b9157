/*
 * Handles a result that comes back to GroupTweetActivity, chosen by mode. Mode 0 reads the delete
 * and change flags from the returned intent. A delete passes the group id back as the activity's
 * result and leaves the screen. A change sets the result and also reloads the list for change 3;
 * it then refreshes the cached group and title from WithDatabase. Any other mode treats the
 * intent's data URI as a picked board image: it shows the image area, frees the previous bitmap,
 * and loads a GIF through Glide or any other image as a scaled bitmap.
 */
package app.group.tasks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.group.GroupTweetActivity;

import app.callbacks.GlideRequests;
import app.db.WithDatabase;

public final class ActivityResultTask implements Runnable {

    public final int mode;
    public final GroupTweetActivity activity;
    public final Intent intent;

    public ActivityResultTask(GroupTweetActivity activity, Intent intent, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {

        switch (mode) {

            case 0:
                boolean delete = false;
                int change = 0;

                // A null intent leaves delete false and change 0, so only the database refresh
                // below runs.
                if (intent != null) {
                    delete = intent.getBooleanExtra(activity.getString(R.string.key_group_delete)
                            , false);
                    change = intent.getIntExtra(activity.getString(R.string.key_group_change)
                            , 0);
                }

                if (delete) {
                    // The intent is non-null here, since delete can only become true inside the
                    // null check above.
                    intent.putExtra("groupId", activity.groupItem.groupId);

                    activity.setResult(Activity.RESULT_OK, intent);
                    // The result is set before the activity finishes, because a result set after
                    // finishing would not reach the caller.
                    activity.onBackPressed();
                } else {
                    // Changes 1 and 2 only set the result, and 3 also shows progress and reloads
                    // the list; any other value sets no result.
                    switch (change) {
                        case 1:
                        case 2:
                            activity.setResult(Activity.RESULT_OK, intent);
                            break;

                        case 3:
                            activity.setResult(Activity.RESULT_OK, intent);

                            activity.showProgress();
                            activity.reloadList();
                            break;
                    }

                    // The group is reloaded by its id even when nothing changed; a null lookup
                    // keeps the current groupItem and title.
                    GroupItem groupItem = WithDatabase.getInstance(activity)
                            .getGroup(activity.groupItem.groupId);

                    if (groupItem != null) {
                        activity.groupItem = groupItem;

                        TextView textView = (TextView)activity.findViewById(R.id.tv_title);
                        textView.setText(activity.groupItem.groupName);
                    }
                }

                break;

            default:
                Uri imageUri = intent.getData();

                View tmp = activity.findViewById(R.id.layout_board_image);

                if (tmp.getVisibility() == View.GONE)
                    tmp.setVisibility(View.VISIBLE);

                // The old bitmap is recycled and boardImageUri is cleared before a new image is
                // chosen, so at most one of the two holds the current image afterwards.
                if (activity.boardBitmap != null) {
                    activity.boardBitmap.recycle();
                    activity.boardBitmap = null;
                }

                activity.boardImageUri = null;
                NhWithApp app = NhWithApp.instance;
                ImageView boardImageView;
                final String mimeType = app.getMimeType(imageUri);

                boardImageView = (ImageView)activity.findViewById(R.id.iv_board_image);

                // A GIF keeps its URI in boardImageUri and animates through Glide. A load failure
                // thrown as IllegalArgumentException is only printed, and the URI is still stored.
                if (activity.getString(R.string.image_type_gif).equals(mimeType)) {
                    try {
                        ((GlideRequests)Glide.with(activity))
                                .loadUri(imageUri)
                                .into(new DrawableImageViewTarget(boardImageView));
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }

                    activity.boardImageUri = imageUri;
                } else {
                    activity.boardBitmap = app.loadScaledBitmap(imageUri);
                    boardImageView.setImageBitmap(activity.boardBitmap);
                }

                break;
        }
    }

}

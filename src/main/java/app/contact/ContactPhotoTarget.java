/*
 * Receives bitmaps loaded by Glide and hands them to one of three screens, chosen by type. Type 0
 * stores the bitmap on a ContactDetailActivity and shows it, and type 1 sets a circular drawable
 * on a GroupInviteActivity's group picture. Any other type replaces a ProfileActivity's photo. The
 * stored activity is cast to the class matching the type, so a mismatched pair throws
 * ClassCastException.
 */
package app.contact;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brisabex.with.contact.ContactDetailActivity;
import com.brisabex.with.home.GroupInviteActivity;
import com.brisabex.with.more.ProfileActivity;

import app.ui.FontScaleActivity;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

public final class ContactPhotoTarget extends SimpleTarget {

    public final FontScaleActivity target;
    /**
     * 0 is contact detail, 1 is group invite, and any other value is the profile screen.
     */
    public final int type;

    public ContactPhotoTarget(FontScaleActivity fontScaleActivity, int type) {
        this.type = type;
        this.target = fontScaleActivity;
    }

    @Override
    public final void onResourceReady(Object obj, Transition transition) {
        switch (type) {
            case 0:
                // Each branch ignores a null resource and leaves its screen's bitmap unchanged.
                Bitmap bitmap = (Bitmap) obj;
                if (bitmap != null) {
                    ContactDetailActivity contactDetailActivity = (ContactDetailActivity) target;
                    contactDetailActivity.profileBitmap = bitmap;
                    contactDetailActivity.showPicture(bitmap);
                    return;
                }
                break;

            case 1:
                Bitmap rBitmap = (Bitmap) obj;
                if (rBitmap != null) {
                    GroupInviteActivity groupInviteActivity = (GroupInviteActivity) target;
                    groupInviteActivity.groupBitmap = rBitmap;
                    // The drawable is built from the stored groupBitmap, then made circular and
                    // anti-aliased before it is shown.
                    RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(groupInviteActivity.getResources(), groupInviteActivity.groupBitmap);
                    roundedDrawable.setCircular(true);
                    roundedDrawable.setAntiAlias(true);
                    groupInviteActivity.groupPictureView.setImageDrawable(roundedDrawable);
                    return;
                }
                break;

            default:
                Bitmap photo = (Bitmap) obj;
                // This cast happens before the null check, so a wrong activity class fails even
                // for a null resource.
                ProfileActivity profileActivity = (ProfileActivity) target;
                if (photo != null) {
                    // The previous photo is recycled before being replaced, so nothing else may
                    // still be drawing that bitmap.
                    if (profileActivity.photoBitmap != null) {
                        profileActivity.photoBitmap.recycle();
                    }
                    profileActivity.photoBitmap = photo;
                    profileActivity.showPicture();
                    return;
                }
                break;
        }
    }
}

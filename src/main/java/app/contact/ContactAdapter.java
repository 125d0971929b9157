/*
 * Binds a list of contact items to list rows, reusing each inflated row through a
 * ContactViewHolder kept in the row's tag. Each row shows the contact's name and a circular photo
 * taken from the shared thumbnail cache, or from the preview cache for remote contacts. The
 * app-wide user type decides whether the job title, absence status and department path appear. A
 * removable flag switches rows between showing a remove button and showing favorite and
 * not-installed markers. Remove taps read the row position from the button's tag and are forwarded
 * through a delayed ItemClickRunnable only while a listener is set.
 */
package app.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;

import java.util.ArrayList;

import app.ui.ItemClickListener;
import app.view.ItemClickRunnable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

public final class ContactAdapter extends BaseAdapter implements View.OnClickListener {
    public final Context context;
    /**
     * Raw list whose elements are read as ContactItem by getItem, so any other element type fails
     * with a ClassCastException there.
     */
    public final ArrayList items;
    public final LayoutInflater inflater;
    /**
     * True shows the remove button and hides the favorite icon; false hides the remove button and
     * shows the favorite and not-installed markers.
     */
    public boolean removable;
    public ItemClickListener clickListener;
    /**
     * Used only in removable mode: the row whose userId equals currentUserId gets no remove
     * button.
     */
    public boolean hideCurrentUser = false;
    public String currentUserId = "";
    /**
     * Only consulted for user type "R"; the "E" branch always shows the job title and department.
     */
    public boolean showJobTitle = false;

    public ContactAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        removable = false;
        clickListener = null;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list rather than failing.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public ContactItem getItem(int position) {
        if (items == null) {
            return null;
        }
        // An out-of-range position yields null after the trace is printed; getView then shows a
        // row with blank text.
        try {
            return (ContactItem) items.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder contactViewHolder;
        // Row views are looked up once per inflated row and cached in the tag. The remove listener
        // is attached here only once because the row position is carried in the button's tag, not
        // in the listener.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact, parent, false);

            contactViewHolder = new ContactViewHolder();
            contactViewHolder.picture = convertView.findViewById(R.id.iv_picture);
            contactViewHolder.name = convertView.findViewById(R.id.tv_name);
            contactViewHolder.depart = convertView.findViewById(R.id.tv_depart);
            contactViewHolder.remove = convertView.findViewById(R.id.iv_remove);
            contactViewHolder.remove.setOnClickListener(this);
            contactViewHolder.favorite = convertView.findViewById(R.id.iv_favorite);
            contactViewHolder.notInstalled = convertView.findViewById(R.id.iv_not_install);

            convertView.setTag(contactViewHolder);
        } else {
            contactViewHolder = (ContactViewHolder) convertView.getTag();
        }

        final ContactItem contactItem = getItem(position);
        // With no item, the two text fields are blanked and binding stops before the photo and
        // icons are touched.
        if (contactItem == null) {
            contactViewHolder.name.setText("");
            contactViewHolder.depart.setText("");
            return convertView;
        }

        switch (NhWithApp.userType) {
            case "E":
                // Joins name, job title and a parenthesised status, for example name "A", title
                // "Manager", status "Leave" gives "A Manager (Leave)". A null title or a null,
                // empty or "출근" status leaves an empty part, so the spaces between parts still
                // appear.
                contactViewHolder.name.setText(contactItem.name + ' '
                        + (contactItem.jobTitle == null ? "" : contactItem.jobTitle) + ' '
                        + ((contactItem.vacationType == null
                        || contactItem.vacationType.equals("")
                        || contactItem.vacationType.equals("출근")) ? ""
                        : ('(' + contactItem.vacationType + ')')));

                bindDepartment(contactViewHolder, contactItem);
                break;
            case "R":
                if (showJobTitle) {
                    contactViewHolder.name.setText(contactItem.name +
                            ' ' + (contactItem.jobTitle == null ? "" : contactItem.jobTitle));

                    bindDepartment(contactViewHolder, contactItem);
                } else {
                    contactViewHolder.name.setText(contactItem.name);
                    contactViewHolder.depart.setText("");
                    // Recycled rows may have a visible department field, so it is hidden
                    // explicitly; bindDepartment makes it visible again when a department exists.
                    contactViewHolder.depart.setVisibility(View.GONE);
                }
                break;
            default:
                contactViewHolder.name.setText(contactItem.name);
                contactViewHolder.depart.setText("");
                contactViewHolder.depart.setVisibility(View.GONE);
                break;
        }

        // remote contacts fall back to the preview cache
        Bitmap bitmap = (Bitmap) NhWithApp.thumbnailCache.get(contactItem.userId);
        // The preview cache is consulted only when the thumbnail is missing and the contact is
        // remote; local contacts with no thumbnail get the default picture.
        if (bitmap == null && contactItem.isRemote) {
            bitmap = (Bitmap) NhWithApp.previewCache.get(contactItem.userId);
        }

        if (bitmap == null) {
            contactViewHolder.picture.setImageResource(R.drawable.profile_person);

        } else {
            // Crops the cached bitmap into an anti-aliased circle before display.
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            roundedBitmapDrawable.setCircular(true);
            roundedBitmapDrawable.setAntiAlias(true);
            contactViewHolder.picture.setImageDrawable(roundedBitmapDrawable);
        }

        if (removable) {
            contactViewHolder.remove.setVisibility(View.VISIBLE);
            // The position is stored as a string and parsed back in onClick.
            contactViewHolder.remove.setTag(String.valueOf(position));

            contactViewHolder.favorite.setVisibility(View.GONE);

            // Keeps the current user from being offered for removal when hiding is enabled.
            if (hideCurrentUser && contactItem.userId.equals(currentUserId)) {
                contactViewHolder.remove.setVisibility(View.GONE);
            }

        } else {
            contactViewHolder.remove.setVisibility(View.GONE);

            // The not-installed marker is shown whenever the contact's installed flag is false.
            if (contactItem.isFavorites) {
                contactViewHolder.favorite.setVisibility(View.VISIBLE);
            } else {
                contactViewHolder.favorite.setVisibility(View.GONE);
            }

            if (contactItem.installed) {
                contactViewHolder.notInstalled.setVisibility(View.GONE);
            } else {
                contactViewHolder.notInstalled.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (clickListener == null)
            return;

        // Reads the position that getView stored in the button's tag.
        int position = Integer.parseInt(v.getTag().toString());
        // The ItemClickRunnable is posted to run 10 ms later on the view's message queue, not
        // called directly.
        v.postDelayed(new ItemClickRunnable(this, v, position), 10);
    }

    /**
     * Builds a " > " separated department path from level1 onward, stopping at the first null or
     * empty level. For example level1 "Sales", level2 "East", level3 "" gives "Sales > East". A
     * missing level1 hides the field, and level5 is used only when level4 is present.
     */
    public static void bindDepartment(ContactViewHolder contactViewHolder, ContactItem contactItem) {
        if (contactItem.level1 == null) {
            contactViewHolder.depart.setText("");
            contactViewHolder.depart.setVisibility(View.GONE);
            return;
        } else if (contactItem.level1.isEmpty()) {
            contactViewHolder.depart.setText("");
            contactViewHolder.depart.setVisibility(View.GONE);
            return;
        } else
            contactViewHolder.depart.setVisibility(View.VISIBLE);

        if (contactItem.level2 == null) {
            contactViewHolder.depart.setText(contactItem.level1);
            return;
        } else if (contactItem.level2.isEmpty()) {
            contactViewHolder.depart.setText(contactItem.level1);
            return;
        }

        if (contactItem.level3 == null) {
            contactViewHolder.depart.setText(contactItem.level1 + " > " + contactItem.level2);
            return;
        } else if (contactItem.level3.isEmpty()) {
            contactViewHolder.depart.setText(contactItem.level1 + " > " + contactItem.level2);
            return;
        }

        if (!(contactItem.level4 == null || contactItem.level4.isEmpty())) {
            if (!(contactItem.level5 == null || contactItem.level5.isEmpty())) {

                contactViewHolder.depart.setText(contactItem.level1 + " > " + contactItem.level2
                        + " > " + contactItem.level3 + " > " + contactItem.level4
                        + " > " + contactItem.level5);
            } else
                contactViewHolder.depart.setText(contactItem.level1 + " > " + contactItem.level2
                        + " > " + contactItem.level3 + " > " + contactItem.level4);
        } else
            contactViewHolder.depart.setText(contactItem.level1 + " > " + contactItem.level2
                    + " > " + contactItem.level3);
    }
}

/*
 * Binds a mixed list of contacts to org chart rows, where each element is either an organization
 * node or a person. Node rows show the deepest known level name, or a matching chart image for a
 * top-level organization. Person rows show name, title, vacation status, department path, a
 * circular thumbnail and an install marker. Thumbnails come from a bitmap map keyed by userId that
 * is filled elsewhere, and organization images are looked up in the orgs list; the adapter reads
 * these collections but never changes them.
 */
package app.handlers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.callbacks.GlideRequests;

import com.bumptech.glide.Glide;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.MoreOrgChart;

import java.util.ArrayList;
import java.util.HashMap;

import util.JsonMapperProvider;
import util.UrlBuilder;

public final class OrgChartAdapter extends BaseAdapter {

    public final LayoutInflater inflater;
    /**
     * Contacts shown, one per row; held by reference, so the owner can append to it and then
     * notify.
     */
    public final ArrayList items;
    /**
     * Maps a contact's userId to its decoded thumbnail; when null, the picture and the install
     * marker are not bound.
     */
    public final HashMap thumbnails;
    public final Context context;
    /**
     * MoreOrgChart entries whose names are compared with a top-level organization's level1 to pick
     * an image.
     */
    public final ArrayList orgs;

    public OrgChartAdapter(Context context, ArrayList items, HashMap thumbnails, ArrayList orgs) {
        this.inflater =
                (LayoutInflater) context.getSystemService("layout_inflater");
        this.items = items;
        this.thumbnails = thumbnails;
        this.context = context;
        this.orgs = orgs;
    }

    @Override
    public int getCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        if (this.items == null) {
            return null;
        }
        try {
            return (ContactItem) this.items.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrgItemViewHolder holder;
        // Inflates the row once and caches its eight views in a holder on the tag, so recycled
        // rows skip the lookups.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_org_chart, parent, false);
            holder = new OrgItemViewHolder();
            holder.userLayout = convertView.findViewById(R.id.layout_user);
            holder.orgLayout = convertView.findViewById(R.id.layout_org);
            holder.orgIcon = (ImageView) convertView.findViewById(R.id.iv_org);
            holder.orgName = (TextView) convertView.findViewById(R.id.tv_org_name);
            holder.userPicture = (ImageView) convertView.findViewById(R.id.iv_user_picture);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_name_user);
            holder.department = (TextView) convertView.findViewById(R.id.tv_depart);
            holder.notInstalledIcon = convertView.findViewById(R.id.iv_not_install);
            convertView.setTag(holder);
        } else {
            holder = (OrgItemViewHolder) convertView.getTag();
        }
        // A position out of range is logged and treated like a missing contact, which hides both
        // layouts.
        ContactItem contact = null;
        if (this.items != null) {
            try {
                contact = (ContactItem) this.items.get(position);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        if (contact == null) {
            holder.userLayout.setVisibility(View.GONE);
            holder.orgLayout.setVisibility(View.GONE);
        } else {
            Resources resources;
            // The two layouts share one row; exactly one is made visible per contact, so a
            // recycled row shows the right kind.
            if (contact.isNode) {
                holder.userLayout.setVisibility(View.GONE);
                holder.orgLayout.setVisibility(View.VISIBLE);
                // The icon is hidden and the name shown by default; this is reversed only when a
                // chart image matches below.
                holder.orgIcon.setVisibility(View.GONE);
                holder.orgName.setVisibility(View.VISIBLE);
                // Picks the deepest non-null level from level9 up to level2; for example level2
                // 'Sales', level3 'East' and the rest null shows 'East'. Empty strings count as
                // present here, unlike in the department path.
                if (contact.level9 != null) {
                    holder.orgName.setText(contact.level9);
                } else if (contact.level8 != null) {
                    holder.orgName.setText(contact.level8);
                } else if (contact.level7 != null) {
                    holder.orgName.setText(contact.level7);
                } else if (contact.level6 != null) {
                    holder.orgName.setText(contact.level6);
                } else if (contact.level5 != null) {
                    holder.orgName.setText(contact.level5);
                } else if (contact.level4 != null) {
                    holder.orgName.setText(contact.level4);
                } else if (contact.level3 != null) {
                    holder.orgName.setText(contact.level3);
                } else if (contact.level2 != null) {
                    holder.orgName.setText(contact.level2);
                } else {
                    // A top-level organization with a known chart entry shows its image instead of its name
                    int i = 0;
                    // Linear search by exact, case-sensitive name; the first match returns at once
                    // and skips the level1 text fallback.
                    while (i < this.orgs.size()) {
                        MoreOrgChart popularOrg = null;
                        try {
                            popularOrg = (MoreOrgChart) this.orgs.get(i);
                        } catch (IndexOutOfBoundsException e2) {
                            e2.printStackTrace();
                        }
                        if (contact.level1.equals(popularOrg.name)) {
                            holder.orgName.setVisibility(View.GONE);
                            holder.orgIcon.setVisibility(View.VISIBLE);
                            try {
                                ((GlideRequests) Glide.with(this.context)).load(popularOrg.imageUrl).into(holder.orgIcon);
                            } catch (IllegalArgumentException e3) {
                                e3.printStackTrace();
                            }
                            return convertView;
                        } else {
                            i++;
                        }
                    }
                    // No chart entry matched, so the name itself is shown.
                    holder.orgName.setText(contact.level1);
                }
            } else {
                holder.orgLayout.setVisibility(View.GONE);
                holder.userLayout.setVisibility(View.VISIBLE);
                // Builds 'name title (vacation)' with single spaces and keeps the spaces when a
                // part is empty; for example name 'Lee' with no title and no vacation gives 'Lee'
                // followed by two spaces.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(contact.name);
                stringBuilder.append(" ");
                stringBuilder.append(contact.jobTitle == null ? "" : contact.jobTitle);
                stringBuilder.append(" ");
                // The vacation part is left out when the type is null, empty or exactly equal to
                // one fixed string; otherwise it is passed with parentheses to
                // UrlBuilder.appendAndJoin.
                stringBuilder.append(contact.vacationType == null || contact.vacationType.equals("") || contact.vacationType.equals("\ucd9c\uadfc")
                        ? "" : UrlBuilder.appendAndJoin(new StringBuilder("("), contact.vacationType, ")"));
                holder.userName.setText(stringBuilder.toString());
                // The department is hidden when level1 is null or empty; otherwise the path lists
                // levels from level1 down, stops before the first null or empty level and never
                // goes past level5.
                if (contact.level1 == null) {
                    holder.department.setText("");
                    holder.department.setVisibility(View.GONE);
                } else if (contact.level1.isEmpty()) {
                    holder.department.setText("");
                    holder.department.setVisibility(View.GONE);
                } else {
                    holder.department.setVisibility(View.VISIBLE);
                    if (contact.level2 == null) {
                        holder.department.setText(contact.level1);
                    } else if (contact.level2.isEmpty()) {
                        holder.department.setText(contact.level1);
                    } else if (contact.level3 == null) {
                        JsonMapperProvider.setJoinedText(contact.level1, " > ", contact.level2, holder.department);
                    } else if (contact.level3.isEmpty()) {
                        JsonMapperProvider.setJoinedText(contact.level1, " > ", contact.level2, holder.department);
                    } else if (contact.level4 == null || contact.level4.isEmpty()) {
                        // Three levels: for example 'HQ', 'Sales' and 'East' with level4 empty
                        // gives 'HQ > Sales > East'.
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(contact.level1);
                        stringBuilder.append(" > ");
                        stringBuilder.append(contact.level2);
                        stringBuilder.append(" > ");
                        stringBuilder.append(contact.level3);
                        holder.department.setText(stringBuilder.toString());
                    } else if (contact.level5 == null || contact.level5.isEmpty()) {
                        holder.department.setText(JsonMapperProvider.builder(contact.level1, " > ", contact.level2, " > ", contact.level3).append(" > ").append(contact.level4).toString());
                    } else {
                        holder.department.setText(UrlBuilder.appendAllAndJoin(JsonMapperProvider.builder(contact.level1, " > ", contact.level2, " > ", contact.level3), " > ", contact.level4, " > ", contact.level5));
                    }
                }
                // The picture and the install marker are updated only when a thumbnail map exists.
                if (this.thumbnails != null) {
                    Bitmap bitmap = (Bitmap) this.thumbnails.get(contact.userId);
                    if (bitmap == null) {
                        // With no decoded bitmap for this userId, the default person drawable
                        // replaces any recycled picture.
                        holder.userPicture.setImageResource(R.drawable.profile_person);
                    } else {
                        resources = this.context.getResources();
                        // Wraps the bitmap in a drawable drawn as an anti-aliased circle.
                        androidx.core.graphics.drawable.RoundedBitmapDrawable roundedBitmap = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(resources, bitmap);
                        roundedBitmap.setCircular(true);
                        roundedBitmap.setAntiAlias(true);
                        holder.userPicture.setImageDrawable(roundedBitmap);
                    }
                    // The not-installed marker shows for contacts whose installed flag is false.
                    if (contact.installed) {
                        holder.notInstalledIcon.setVisibility(View.GONE);
                    } else {
                        holder.notInstalledIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        return convertView;
    }
}

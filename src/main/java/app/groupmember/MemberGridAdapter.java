package app.groupmember;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;

import java.util.ArrayList;

/**
 * One-row grid of the members picked so far: picture and name, with a remove mark on every member
 * except the one the caller fixed (fixedUserId).
 */
public final class MemberGridAdapter extends BaseAdapter {
  public final Context context;
  public final ArrayList members;
  /**
   * May be null. Then equals on a member's userId is false, and every member shows the remove
   * mark.
   */
  public final String fixedUserId;

  public MemberGridAdapter(Context context, ArrayList members, String fixedUserId) {
    this.context = context;
    this.members = members;
    this.fixedUserId = fixedUserId;
  }

  public MemberGridAdapter(Context context, ArrayList members) {
    this(context, members, null);
  }

  @Override
  public int getCount() {
    return members == null ? 0 : members.size();
  }

  @Override
  public Object getItem(int position) {
    if (members == null || position < 0 || position >= members.size()) {
      return null;
    }
    return members.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every cell reports id 0, so ids cannot tell cells apart.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The extra views are hidden only when a cell is inflated. Recycled cells stay hidden because
    // nothing here shows those views again.
    if (convertView == null) {
      // The contact row is reused as a cell: only picture, name and remove mark are shown.
      convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
      convertView.findViewById(R.id.tv_depart).setVisibility(View.GONE);
      convertView.findViewById(R.id.iv_favorite).setVisibility(View.GONE);
      convertView.findViewById(R.id.iv_not_install).setVisibility(View.GONE);
    }
    ImageView pictureView = convertView.findViewById(R.id.iv_picture);
    TextView nameView = convertView.findViewById(R.id.tv_name);
    View removeView = convertView.findViewById(R.id.iv_remove);
    ContactItem member = (ContactItem) getItem(position);
    if (member == null) {
      return convertView;
    }
    nameView.setText(member.name);
    // member.userId is dereferenced here, so a member must carry a non-null userId.
    removeView.setVisibility(member.userId.equals(fixedUserId) ? View.GONE : View.VISIBLE);
    // Same picture source as the contact list: the thumbnail cache, then the preview cache for
    // members of other companies.
    Bitmap bitmap = NhWithApp.thumbnailCache.get(member.userId);
    if (bitmap == null && member.isRemote) {
      bitmap = NhWithApp.previewCache.get(member.userId);
    }
    // When both caches miss, the default picture also replaces any picture left from a recycled
    // cell.
    if (bitmap == null) {
      pictureView.setImageResource(R.drawable.profile_person);
    } else {
      RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
      drawable.setCircular(true);
      drawable.setAntiAlias(true);
      pictureView.setImageDrawable(drawable);
    }
    return convertView;
  }
}

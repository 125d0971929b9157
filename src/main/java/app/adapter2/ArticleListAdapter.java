/*
 * Shows one of several kinds of list rows in an Android list, chosen by viewType, which is fixed
 * when the adapter is built. That value decides the element class expected in items, the row
 * layout inflated and the holder object cached in each row's tag. getCount, getItem and getView
 * all switch on the same viewType, so items must hold the class that branch casts to, or a
 * ClassCastException follows. The one-argument constructor leaves the public items and inflater
 * fields null, so both must be assigned before rows are drawn.
 */
package app.adapter2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisabex.with.R;
import com.brisabex.with.data.BoardItem;
import com.brisabex.with.data.GroupIdentity;
import com.brisabex.with.data.PostItem;

import java.util.ArrayList;

import app.contact.LabelHolder;
import app.handlers.AreaViewHolder;
import app.home.IconHolder;
import app.ui2.ItemViewHolder;
import app.group.tasks.TextHolder;

public final class ArticleListAdapter extends BaseAdapter {

    /**
     * Read by every switch below; 0 through 5 have their own branches and any other value gets the
     * String row with the item_time layout.
     */
    public final int viewType;
    /**
     * Raw list whose element class must match viewType; the three-argument constructor stores the
     * caller's list itself, not a copy.
     */
    public ArrayList items;
    /**
     * Taken from the context's LAYOUT_INFLATER_SERVICE in the three-argument constructor and
     * needed by getView to build new rows.
     */
    public LayoutInflater inflater;

    /**
     * 목록이 없거나 position이 범위를 벗어나면 null
     */
    public String getTextItem(int position) {
        // A null list returns null before any cast is tried.
        if (items == null)
            return null;

        // Only IndexOutOfBoundsException is caught: with a list of size 3, position 3 or -1 logs a
        // stack trace and returns null, while a non-String element still throws
        // ClassCastException.
        try {
            return (String) items.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Sets only viewType, so getCount returns 0 until items is assigned directly.
     */
    public ArticleListAdapter(int viewType) {
        super();
        this.viewType = viewType;
    }

    /**
     * @param items    viewType에 따른 아이템 목록 <br/>
     *                 0 : 이모티콘 EmoticonItem, R.layout.item_emoticon <br/>
     *                 1 : 그룹 이름 GroupIdentity, R.layout.item_group_name <br/>
     *                 2 : PostItem, R.layout.item_e_task <br/>
     *                 3 : 게시판 BoardItem, R.layout.item_board <br/>
     *                 4 : 이미지 리소스 Integer, R.layout.item_group_image <br/>
     *                 5 : 지역 이름 String, R.layout.item_area_list <br/>
     *                 그 외 : String, R.layout.item_time <br/>
     * @param viewType 목록 종류
     */

    public ArticleListAdapter(Context context, ArrayList items, int viewType) {
        super();

        this.viewType = viewType;

        // Both branches do the same work, so every viewType gets an inflater and the given list.
        switch (viewType) {
            case 2:
            case 5:
            case 6:
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                this.items = items;
                break;
            default:
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                this.items = items;
                break;
        }
    }

    @Override
    public final int getCount() {
        // Every case gives the list size, or 0 for a null list, so the count never depends on
        // viewType.
        switch (viewType) {
            case 2:
                return items == null ? 0 : items.size();
            case 0:
                return items == null ? 0 : items.size();
            case 3:
                return items == null ? 0 : items.size();
            case 1:
                return items == null ? 0 : items.size();
            case 4:
                return items == null ? 0 : items.size();
            case 5:
                return items == null ? 0 : items.size();
            default:
                return items == null ? 0 : items.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        // Each branch casts the element to the class its viewType expects; for most types a null
        // list or an out-of-range position gives null.
        switch (viewType) {
            case 2:
                PostItem task = null;
                if (items != null)
                    try {
                        task = (PostItem) items.get(position);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                return task;

            case 0:
                EmoticonItem emoticon = null;
                if (items != null)
                    try {
                        emoticon = (EmoticonItem) items.get(position);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                return emoticon;

            case 5:
                return getTextItem(position);

            case 4:
                // For type 4 the elements are drawable resource ids, which getView passes straight
                // to setImageResource.
                Integer menuCode = null;
                if (items != null)
                    menuCode = (Integer) items.get(position);

                return menuCode;

            case 1:
                GroupIdentity group = null;
                if (items != null)
                    try {
                        group = (GroupIdentity) items.get(position);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                return group;

            case 3:
                BoardItem board = null;
                if (items != null)
                    try {
                        board = (BoardItem) items.get(position);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                return board;

            default:
                // Any other viewType treats the elements as Strings and gives null when there is
                // no list.
                return items == null ? null : (String) items.get(position);
        }
    }

    @Override
    public final long getItemId(int position) {
        // Every viewType reports id 0, so rows have no distinct ids.
        switch (viewType) {
            case 2:
                return 0;
            case 0:
                return 0;
            case 1:
                return 0;
            case 3:
                return 0;
            case 4:
                return 0;
            case 5:
                return 0;
            default:
                return 0;
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Each branch inflates a row and stores its holder in the tag only when convertView is
        // null; otherwise it reads the holder back from the tag. Rows recycled by this adapter
        // share its single viewType, so the tag always has the holder class that branch expects.
        switch (viewType) {
            case 2:
                ItemViewHolder taskHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_e_task, parent, false);
                    taskHolder = new ItemViewHolder();
                    taskHolder.titleView = (TextView) convertView.findViewById(R.id.tv_e_task_name);
                    // Keeps long post titles on a single line.
                    taskHolder.titleView.setSingleLine(true);

                    // rootView here holds the tv_e_task_next view, not the row root; it is shown
                    // only for posts with a nodeId.
                    taskHolder.rootView = convertView.findViewById(R.id.tv_e_task_next);

                    convertView.setTag(taskHolder);

                } else {
                    taskHolder = (ItemViewHolder) convertView.getTag();
                }

                PostItem lContactItem = null;
                if (items != null)
                    try {
                        lContactItem = (PostItem) items.get(position);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                // A missing post blanks the title and hides the indicator, so a recycled row drops
                // what it showed for its previous position.
                if (lContactItem == null) {
                    taskHolder.titleView.setText("");
                    taskHolder.rootView.setVisibility(View.GONE);
                } else {
                    taskHolder.titleView.setText(lContactItem.title);

                    // Both visibility branches are needed because a recycled row may still show
                    // the indicator from an earlier post.
                    if (lContactItem.nodeId == null)
                        taskHolder.rootView.setVisibility(View.GONE);
                    else
                        taskHolder.rootView.setVisibility(View.VISIBLE);
                }

                break;


            case 0:
                ImageHolder imageViewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_emoticon, parent, false);

                    imageViewHolder = new ImageHolder();
                    imageViewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);

                    convertView.setTag(imageViewHolder);
                } else {
                    imageViewHolder = (ImageHolder) convertView.getTag();
                }


                EmoticonItem data = null;
                if (items != null)
                    try {
                        data = (EmoticonItem) items.get(position);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                if (data != null) {
                    imageViewHolder.icon.setImageResource(data.iconResId);
                }

                break;

            case 4:
                // Every view, fresh or recycled, gets the image for its position from items.
                {
                    IconHolder lImageViewHolder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.item_group_image, parent, false);

                        lImageViewHolder = new IconHolder();
                        lImageViewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_group);

                        convertView.setTag(lImageViewHolder);
                    } else {
                        lImageViewHolder = (IconHolder) convertView.getTag();
                    }

                    Integer menuCode2 = null;
                    if (items != null)
                        menuCode2 = (Integer) items.get(position);
                    // The drawable resource id stored at this position becomes the row's image.
                    lImageViewHolder.icon.setImageResource(menuCode2);
                }
                break;
            case 1:
                LabelHolder labelv;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_group_name, parent, false);
                    labelv = new LabelHolder();
                    labelv.label = (TextView) convertView.findViewById(R.id.tv_group_name);

                    convertView.setTag(labelv);

                } else {
                    labelv = (LabelHolder) convertView.getTag();
                }

                GroupIdentity group = null;
                if (items != null)
                    try {
                        group = (GroupIdentity) items.get(position);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                // A missing group gives an empty label instead of the previous row's name.
                if (group == null) {
                    labelv.label.setText("");
                } else {
                    labelv.label.setText(group.groupName);
                }

                break;

            case 3:
                TextHolder holdertext;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_board, parent, false);
                    holdertext = new TextHolder();
                    holdertext.label = (TextView) convertView.findViewById(R.id.tv_name);

                    convertView.setTag(holdertext);
                } else {
                    holdertext = (TextHolder) convertView.getTag();
                }


                BoardItem boardd = null;
                if (items != null)
                    try {
                        boardd = (BoardItem) items.get(position);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                if (boardd == null) {
                    holdertext.label.setText("");
                } else {
                    holdertext.label.setText(boardd.boardName);
                    // A selected board is drawn bold; NORMAL is set explicitly because a recycled
                    // label keeps the typeface it last had.
                    if (boardd.selected)
                        holdertext.label.setTypeface(null, Typeface.BOLD);
                    else
                        holdertext.label.setTypeface(null, Typeface.NORMAL);
                }
                break;

            case 5:
                AreaViewHolder viewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_area_list, parent, false);
                    viewHolder = new AreaViewHolder();
                    viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_area_name);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (AreaViewHolder) convertView.getTag();
                }

                // getTextItem already maps a null list or a bad position to null, which is shown
                // as empty text.
                final String value = getTextItem(position);

                viewHolder.nameView.setText(value == null ? "" : value);

                break;

            default:
                TextHolder label;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_time, parent, false);
                    label = new TextHolder();
                    label.label = (TextView) convertView.findViewById(R.id.tv_number);

                    convertView.setTag(label);
                } else {
                    label = (TextHolder) convertView.getTag();
                }

                // Lookup failures leave day null instead of ending getView.
                String day = null;
                try {
                    if (items != null)
                        day = (String) items.get(position);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                // "00" is shown when there is no string for this position.
                if (day == null)
                    label.label.setText("00");
                else
                    label.label.setText(day);

                break;
        }

        // Returns the new or recycled row, now filled for this position.
        return convertView;
    }
}

/*
 * Backs a list of attachments with one row per element of a raw list, showing each file's name
 * and, when enabled, a remove icon. Rows are recycled through a holder stored in the view's tag,
 * and each remove icon carries its row's file as its own tag so the single shared click handler
 * can tell which attachment was tapped. A tap is acted on only once a write activity has been
 * assigned, and it is handed to a task posted with a short delay rather than handled inline.
 */
package app.callbacks2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisabex.with.R;
import com.brisabex.with.data.AttachFile;
import com.brisabex.with.posts.PostWriteActivity;

import java.util.ArrayList;

import tasks.ActivityTask;

public final class AttachFileAdapter extends BaseAdapter implements View.OnClickListener {
    public final LayoutInflater inflater;
    /**
     * Expected to hold only AttachFile elements, since both reads cast to that type; a null list
     * makes the adapter report zero rows.
     */
    public final ArrayList files;

    /**
     * Remove taps do nothing while this is null, because onClick returns early.
     */
    public PostWriteActivity writeActivity = null;
    /**
     * Read only when a row view is first inflated, so it must be set before the list is first
     * drawn.
     */
    public boolean removable = false;

    public AttachFileAdapter(Context context, ArrayList files) {
        this.files = files;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public final Object getItem(int position) {
        if (files == null)
            return null;
        // An out-of-range position gives null instead of passing the exception on.
        try {
            return (AttachFile) files.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View v, ViewGroup parent) {
        AttachFileViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.item_file, parent, false);
            holder = new AttachFileViewHolder();
            holder.removeIcon = (ImageView) v.findViewById(R.id.iv_remove);
            if (removable) {
                holder.removeIcon.setVisibility(View.VISIBLE);
                holder.removeIcon.setOnClickListener(this);
            } else {
                holder.removeIcon.setVisibility(View.GONE);
            }
            holder.nameSizeText = (TextView) v.findViewById(R.id.tv_name_size);
            v.setTag(holder);
        } else {
            holder = (AttachFileViewHolder) v.getTag();
        }

        AttachFile file = null;
        if (files != null) {
            try {
                file = (AttachFile) files.get(position);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        // A position with no file still returns the row, with its text blanked.
        if (file == null) {
            holder.nameSizeText.setText("");
            return v;
        }

        // Setting the tag on every bind keeps a recycled row's icon pointing at the file now shown
        // in it.
        holder.removeIcon.setTag(file);
        holder.nameSizeText.setText(file.fileName);
        return v;
    }

    @Override
    public final void onClick(View view) {
        if (writeActivity == null)
            return;

        AttachFile file = (AttachFile) view.getTag();
        if (file == null)
            return;

        // Runs the task 10 ms later on the view's message queue, passing this adapter and the
        // tapped file.
        view.postDelayed(new ActivityTask(this, file, 1, false), 10L);
    }
}

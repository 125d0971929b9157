/*
 * Prepares the comment editor for an existing comment in mode 0, and clears Glide's disk cache in
 * any other mode. Content with an http image source is split into alternating text and image
 * entries on the activity's item list, and the list view is shown in place of the plain text box.
 * Other content goes straight into the text box, with one empty text entry added. The activity's
 * adapter is set up only after the entries are added, so it sees the full list.
 */
package app.callbacks2;

import android.view.View;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.brisabex.with.R;
import com.brisabex.with.data.WriteItem;
import com.brisabex.with.posts.CommentEditActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CommentLoadRunnable implements Runnable {
    public final int mode;
    public final CommentEditActivity activity;

    public CommentLoadRunnable(CommentEditActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        CommentEditActivity ac;
        switch (mode) {
            case 0:
                ac = activity;
                if (ac.comment != null) {
                    if (ac.comment.content.contains("src=\"http")) {
                        ac.findViewById(R.id.v_list_comment).setVisibility(View.VISIBLE);
                        ((EditText) ac.findViewById(R.id.ed_comment)).setVisibility(View.GONE);

                        // Group 1 is the whole img tag and group 2 its src value in either quote
                        // style; matching ignores case.
                        Matcher matcher = Pattern.compile("(<img\\s[^>]*?src\\s*=\\s*['\"]([^'\"]*?)['\"][^>]*?>)", Pattern.CASE_INSENSITIVE).matcher(ac.comment.content);
                        StringBuffer message = new StringBuffer();
                        String tag, url;
                        WriteItem item;
                        while (matcher.find()) {
                            tag = matcher.group(1);
                            url = matcher.group(2);
                            // Moves the text between the previous match and this one into the
                            // buffer and drops the tag; for 'hi<img src="a">yo' the first pass
                            // buffers 'hi', then an image entry for "a" follows.
                            matcher.appendReplacement(message, matcher.group().replaceFirst(Pattern.quote(tag), ""));

                            // append text item
                            item = new WriteItem();
                            item.type = 0;
                            // Break tags, each with an optional newline after it, become plain
                            // newlines for editing.
                            item.data = message.toString().replaceAll("<br\\s*/?>(\\n|\\r\\n)?", "\n");
                            ac.writeItems.add(item);
                            message.delete(0, message.length());

                            // append image item
                            item = new WriteItem();
                            item.type = 1;
                            item.imageUrl = url;
                            // The raw tag is kept so that submitting an unchanged image writes
                            // this markup back as it was.
                            item.data = tag;
                            item.bmp = null;
                            ac.writeItems.add(item);
                        }
                        // Text after the last image becomes the final text entry, so the list ends
                        // with a text entry even when that text is empty; in the example this is
                        // 'yo'.
                        matcher.appendTail(message);

                        item = new WriteItem();
                        item.type = 0;
                        item.data = message.toString().replaceAll("<br\\s*/?>(\\n|\\r\\n)?", "\n");
                        ac.writeItems.add(item);
                        message.delete(0, message.length());

                        matcher.reset();
                    } else {
                        ((EditText) ac.findViewById(R.id.ed_comment)).setText(ac.comment.content.replaceAll("<br\\s*/?>(\\n|\\r\\n)?", "\n"));
                        WriteItem item = new WriteItem();
                        item.type = 0;
                        item.data = "";
                        ac.writeItems.add(item);
                    }
                }
                ac.setupAdapter();
                break;
            default:
                ac = activity;
                // Removes every image Glide holds in its disk cache.
                Glide.get(ac).clearDiskCache();
        }
    }
}

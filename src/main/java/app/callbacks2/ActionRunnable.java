/*
 * Runs one of several deferred UI actions chosen by an integer code, casting the stored object to
 * the type that code expects. Code 0 opens the member list for a poll item, 1 opens a prefilled
 * message form, 2 marks one poll item as chosen and refreshes its list, 3 sets a progress bar
 * maximum, 4 queues a code-3 task, and any other code opens a schedule entry from a calendar
 * fragment. The position field is a list index for most codes but a plain number for 3 and 4. If
 * the object's type does not match the code, the cast throws ClassCastException.
 */
package app.callbacks2;

import com.google.gson.Gson;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.schedule.ScheduleCalendarFragment;

import com.brisabex.with.R;
import com.brisabex.with.data.PollEvaluation;
import com.brisabex.with.data.PollItem;
import com.brisabex.with.data.ScheduleItem;
import com.brisabex.with.member.GroupMemberActivity;
import com.brisabex.with.message.MessageWriteActivity;
import com.brisabex.with.posts.PollResultActivity;
import com.brisabex.with.posts.PostViewActivity;
import com.brisabex.with.posts.PostWriteActivity;
import com.brisabex.with.schedule.ScheduleViewActivity;
import com.brisabex.with.view.HeightResizeListView;

import java.util.ArrayList;

public final class ActionRunnable
implements Runnable {
    /**
     * Receiver of the action; its required type depends on the action code, so the two must be
     * paired correctly at construction.
     */
    public final Object object;
    public final int action;
    /**
     * A list index for codes 0, 2 and the default branch, a subject selector for code 1, and a
     * progress maximum for codes 3 and 4.
     */
    public final int position;

    /**
     * The constructor's argument order (object, position, action) differs from the field order, so
     * callers must pass position before action.
     */
    public ActionRunnable(final Object object,
                          final int position,
                          final int action) {
        this.action = action;
        this.object = object;
        this.position = position;
    }

    @Override public final void run() {
        switch (this.action) {
            case 0: {
                final PollEvaluationListener listener = (PollEvaluationListener)this.object;
                final PollResultActivity activity = listener.activity;
                PollItem item = null;
                // An out-of-range position is caught and logged, leaving item null so that no
                // screen is opened.
                try {
                    item = activity.evaluation.evaluation.get(this.position);
                } catch (final IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                if (item != null) {
                    final Intent intent = new Intent(activity, GroupMemberActivity.class);
                    intent.putExtra("groupId", activity.groupId);
                    intent.putExtra("articleId", activity.articleId);
                    // The extra keys here come from string resources, so the receiving screen must
                    // read them with the same resource ids.
                    intent.putExtra(activity.getString(R.string.board_poll_chamyeo_open), true);
                    intent.putExtra(activity.getString(R.string.board_poll_item_id), item.itemId);
                    intent.putExtra(activity.getString(R.string.board_poll_item_value), item.itemValue);
                    intent.putExtra(activity.getString(R.string.board_poll_member_count), item.count);
                    activity.startActivity(intent);
                }
                break;
            }
            case 1: {
                final PostViewClickListener listener = (PostViewClickListener)this.object;
                final Context context = listener.activity;
                // Opens a message form pre-filled with a report of the post
                final String subject = "[\uac8c\uc2dc\uae00 \uc2e0\uace0] "
                        .concat(this.position != 0
                        ? this.position != 1
                        ? this.position != 2
                        ? this.position != 3 ? this.position != 4 ? "" : "\uc544\ub3d9\u00b7\uccad\uc18c\ub144 \uc131\ucc29\ucde8\ubb3c"
                        : "\ud5c8\uc704\uc601\uc0c1\ubb3c\u2461" : "\ud5c8\uc704\uc601\uc0c1\ubb3c\u2460"
                        : "\ubd88\ubc95\ucd2c\uc601\ubb3c\u2461" : "\ubd88\ubc95\ucd2c\uc601\ubb3c\u2460");
                final Intent intent = new Intent(context, MessageWriteActivity.class);
                intent.putExtra(context.getString(R.string.key_mode), 0);
                intent.putExtra("android.intent.extra.SUBJECT", subject);
                intent.putExtra("android.intent.extra.TEXT",
                        "\u25ce\uc720\uc758\uc0ac\ud56d\n\uc2e0\uace0\u00b7\uc0ad\uc81c\uc694\uccad(\uc11c) \uac01\uac01\uc758 \ud56d\ubaa9 \uc911 \uae30\uc7ac\ub418\uc9c0 \uc54a\uc740 \ud56d\ubaa9\uc774 \uc788\uac70\ub098, \ub300\uc0c1\uc774 \ub41c \ubd88\ubc95\ucd2c\uc601\ubb3c\ub4f1\uc774 \ud2b9\uc815\ub418\uc9c0 \uc54a\uc544 \uac80\ud1a0\uac00 \uc5b4\ub824\uc6b4 \uacbd\uc6b0, \uc0ad\uc81c \ub4f1\uc758 \uc870\uce58\uac00 \ucde8\ud574\uc9c0\uc9c0 \ubabb\ud558\uace0 \uc2e0\uace0\u00b7\uc0ad\uc81c\uc694\uccad\ud558\uc2e0 \ub0b4\uc6a9\uc5d0 \ub300\ud574 \ubcf4\uc644\uc744 \uc694\uccad \ub4dc\ub9b4 \uc218 \uc788\uc2b5\ub2c8\ub2e4.\n\n\u203b \uc791\uc131\ud558\uc2e0 \ub0b4\uc6a9\uc5d0 \uc695\uc124, \uc131\ud76c\ub871 \ub4f1\uc758 \ub0b4\uc6a9\uc774 \ud3ec\ud568\ub41c \uacbd\uc6b0 \uad00\ub828 \ubc95\ub839\uc5d0 \ub530\ub77c \uc870\uce58\ub420 \uc218 \uc788\uc2b5\ub2c8\ub2e4.\n\n*\uc2e0\uace0 \uad6c\ubd84 \uc120\ud0dd (\uc911\ubcf5 \uc120\ud0dd \uac00\ub2a5) : (  )\ubd88\ubc95\ucd2c\uc601\ubb3c\ub4f1 \uc720\ud1b5\uc2e0\uace0  (  )\ubd88\ubc95\ucd2c\uc601\ubb3c\ub4f1 \uc0ad\uc81c\uc694\uccad\n\n\uc2e0\uace0\u00b7\uc694\uccad \ub300\uc0c1 :\n\n\n\n\n\n\u203b \ubd88\ubc95\ucd2c\uc601\ubb3c\ub4f1\uc758 \uc704\uce58\ub97c \ud2b9\uc815\ud560 \uc218 \uc788\ub3c4\ub85d URL\uacfc \ud654\uba74 \ucea1\uccd0\ubcf8\uc744 \ucca8\ubd80\ud558\uc5ec \uc8fc\uc2dc\ub418, URL \uae30\uc7ac\uac00 \uc5b4\ub824\uc6b8 \uacbd\uc6b0 \uac80\uc0c9\uc5b4 \ub4f1 \ud574\ub2f9 \ubd88\ubc95\ucd2c\uc601\ubb3c\ub4f1\uc758 \uc704\uce58\uc5d0 \ub300\ud55c \uc0c1\uc138 \uc124\uba85\uc744 \uae30\uc7ac\ud558\uc5ec \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.\n\n\u203b \ubd88\ubc95\ucd2c\uc601\ubb3c\ub4f1\uc5d0 \ud574\ub2f9\ud558\ub294\uc9c0 \uc5ec\ubd80\ub97c \ud310\ub2e8\ud558\uae30 \uc5b4\ub824\uc6b4 \uacbd\uc6b0 \uc0ac\uc5c5\uc790\ub294 \ubc29\uc1a1\ud1b5\uc2e0\uc2ec\uc758\uc704\uc6d0\ud68c\uc5d0 \uc2ec\uc758\ub97c \uc694\uccad\ud560 \uc218 \uc788\uc73c\uba70, \uc774 \uacbd\uc6b0 \uc2e0\uace0\u318d\uc0ad\uc81c\uc694\uccad\uc11c\uc758 \uc815\ubcf4\uac00 \ubc29\uc1a1\ud1b5\uc2e0\uc2ec\uc758\uc704\uc6d0\ud68c\uc5d0 \uc804\ub2ec\u318d\uc81c\uacf5\ub420 \uc218 \uc788\uc2b5\ub2c8\ub2e4.\n\n*\ubd88\ubc95\ucd2c\uc601\ubb3c\ub4f1 \uc2e0\uace0\u00b7\uc694\uccad \ud655\uc778 : \u300c\uc804\uae30\ud1b5\uc2e0\uc0ac\uc5c5\ubc95\u300d \uc81c22\uc870\uc7585\uc81c1\ud56d\uc5d0 \ub530\ub77c \uc704\uc640 \uac19\uc774 \uc2e0\uace0\u318d\uc0ad\uc81c\uc694\uccad\uc744 \ud569\ub2c8\ub2e4.\n\ub3d9\uc758(  ), \ub3d9\uc758\ud558\uc9c0 \uc54a\uc74c(  )\n\n*\uac1c\uc778\uc815\ubcf4 \uc218\uc9d1 \ubc0f \uc774\uc6a9 \ub3d9\uc758\n - \ud56d\ubaa9 : \uc131\uba85, \uc804\ud654\ubc88\ud638, \uc774\uba54\uc77c, [\uc120\ud0dd]\ucca8\ubd80\ud30c\uc77c\n - \uc218\uc9d1.\uc774\uc6a9\ubaa9\uc801 : \uc2e0\uace0\uc778 \ud655\uc778, \ubd88\ubc95\ucd2c\uc601\ubb3c\ub4f1 \uc720\ud1b5 \uc2e0\uace0 \uc811\uc218 \ubc0f \ucc98\ub9ac\n - \ubcf4\uc720\uae30\uac04 : 3\ub144\n\uc704\uc758 \uac1c\uc778\uc815\ubcf4 \uc218\uc9d1\u318d\uc774\uc6a9\uc5d0 \ub300\ud55c \ub3d9\uc758\ub97c \uac70\ubd80\ud560 \uad8c\ub9ac\uac00 \uc788\uc73c\uba70, \uac70\ubd80 \uc2dc \uc694\uccad \ucc98\ub9ac\uc5d0 \uc81c\ud55c\uc774 \uc788\uc744 \uc218 \uc788\uc2b5\ub2c8\ub2e4. \uc704\uc640 \uac19\uc774 \uac1c\uc778\uc815\ubcf4\ub97c \uc218\uc9d1\u318d\uc774\uc6a9\ud558\ub294\ub370 \ub3d9\uc758\ud569\ub2c8\ub2e4.              \ub3d9\uc758(  ), \ub3d9\uc758\ud558\uc9c0 \uc54a\uc74c(  )\n\n*\uc2e0\uace0 \ub0b4\uc6a9 \ud655\uc778 \ub3d9\uc758\n\ubd88\ubc95\ucd2c\uc601\ubb3c\uc740 \uc131\uc801 \uc695\ub9dd \ub610\ub294 \uc218\uce58\uc2ec\uc744 \uc720\ubc1c\ud560 \uc218 \uc788\ub294 \uc0ac\ub78c\uc758 \uc2e0\uccb4\ub97c \ucd2c\uc601\ud55c \uac83\uc73c\ub85c \uadf8\uc5d0 \ud574\ub2f9\ud558\uc9c0 \uc54a\ub294 \ucd08\uc0c1\uad8c \uce68\ud574 \ubc0f \uba85\uc608\ud6fc\uc190 \uc2e0\uace0\ub294 \uad00\ub828\ubc95\uc5d0 \uc758\uac70\ud55c \ubd88\ubc95\ucd2c\uc601\ubb3c\ub4f1 \uc2e0\uace0\ub85c \uc811\uc218\ub420 \uc218 \uc5c6\uc74c\uc744 \ud655\uc778\ud558\uc600\uc2b5\ub2c8\ub2e4.\n\ub3d9\uc758(  ), \ub3d9\uc758\ud558\uc9c0 \uc54a\uc74c(  )");
                // The recipient id and display name are fixed values, so every report goes to the
                // same recipient whichever post was open.
                intent.putExtra("userId", "1c6d411f0e5ad67be26f46159a68fb6a");
                intent.putExtra(context.getString(R.string.key_user_name), "\uc704\ub4dc");
                // This flag is set only here, marking the form as opened from this branch.
                intent.putExtra(context.getString(R.string.key_illegal), true);
                context.startActivity(intent);
                break;
            }
            case 2: {
                final PostViewResponseHandler handler = (PostViewResponseHandler)this.object;
                final PostViewActivity activity = handler.activity;
                final PollEvaluation evaluation = activity.pollEvaluation;
                if (evaluation != null) {
                    final ArrayList<PollItem> items = evaluation.evaluation;
                    if (items != null) {
                        final int size = items.size();
                        // Exactly one item ends up marked: the one at position, with every other
                        // item cleared; a position outside the list leaves all items unmarked.
                        for (int i = 0; i < size; i++) {
                            items.get(i).evaluated = i == this.position;
                        }
                        // The list view's adapter must be a PollItemAdapter, otherwise the cast
                        // throws.
                        final BaseAdapter adapter = (PollItemAdapter)((HeightResizeListView)activity.findViewById(R.id.list_item))
                                .getAdapter();
                        // The adapter is told both that its data changed and that it was
                        // invalidated, so the rows are redrawn with the new marks.
                        adapter.notifyDataSetChanged();
                        adapter.notifyDataSetInvalidated();
                    }
                }
                break;
            }
            case 3: {
                final PostWriteActivity activity = (PostWriteActivity)this.object;
                // Here position carries the new maximum value, not an index.
                activity.progressBar.setMax(this.position);
                break;
            }
            case 4: {
                final PostWriteCallback callback = (PostWriteCallback)this.object;
                final PostWriteActivity activity = callback.activity;
                // Wraps the same number in a code-3 task and posts it to the progress bar with
                // zero delay, so the maximum is set later on the bar's message queue rather than
                // during this run.
                activity.progressBar.postDelayed(new ActionRunnable(activity, this.position, 3), 0L);
                break;
            }
            // Every code other than 0 through 4 lands here, so an unknown code is treated as a
            // calendar fragment.
            default: {
                final ScheduleCalendarFragment fragment = (ScheduleCalendarFragment)this.object;
                final Activity activity = fragment.getActivity();
                // A fragment that is detached has no activity, and one without a created view has
                // no list, so the action is dropped in either case.
                if (activity == null) {
                    break;
                }
                final View view = fragment.getView();
                if (view == null) {
                    break;
                }
                final ListView list = (HeightResizeListView)view.findViewById(R.id.list_day_schedule);
                ScheduleItem item = null;
                try {
                    // getItem must return a ScheduleItem; an index out of range is caught and
                    // logged, leaving item null.
                    item = (ScheduleItem)list.getAdapter().getItem(this.position);
                } catch (final IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                // Holidays and anniversaries are shown in the list but never open a detail screen.
                if (item != null && !(item.isHoliday || item.isAnniversary)) {
                    final Intent intent = new Intent((Context)activity, ScheduleViewActivity.class);
                    // The item is passed as JSON, so ScheduleViewActivity must decode it back with
                    // a matching type.
                    intent.putExtra(fragment.getString(R.string.key_item_schedule),
                            new Gson().toJson(item));
                    // The result comes back to the host activity under request code 4000, not
                    // directly to the fragment.
                    activity.startActivityForResult(intent, 4000);
                }
                break;
            }
        }
    }
}

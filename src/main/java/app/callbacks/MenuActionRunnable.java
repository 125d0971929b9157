/*
 * Performs menu actions for NhWithActivity, with the action chosen by kind and, for kinds 0 and 2,
 * further by the activity's currentTab. Each action either starts another activity for a result or
 * acts on the fragment in R.id.fragment_container. On that fragment it toggles the message list's
 * edit mode or moves the schedule calendar back to today. currentTab is read when run executes, so
 * the outcome follows the tab shown at that moment.
 */
package app.callbacks;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.message.MessageListAdapter;
import app.message.MessageListFragment;
import app.schedule.ScheduleCalendarFragment;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.R;
import com.brisabex.with.home.GroupBoxesActivity;
import com.brisabex.with.home.NewGroupActivity;
import com.brisabex.with.message.MessageWriteActivity;
import com.brisabex.with.schedule.NewScheduleActivity;

public final class MenuActionRunnable implements Runnable {
    public final int kind;
    public final NhWithActivity activity;

    public MenuActionRunnable(NhWithActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        TextView tv;
        switch (this.kind) {
            case 0:
                // Kind 0 opens GroupBoxesActivity with request code 1019 on tab 0 and toggles
                // message editing on tab 1. Every other tab does nothing.
                int currentTab = this.activity.currentTab;
                if (currentTab != 0) {
                    if (currentTab == 1) {
                        Fragment fragment = this.activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                        if (fragment != null) {
                            if (fragment instanceof MessageListFragment) {
                                MessageListFragment mlfragment = (MessageListFragment) fragment;
                                View v = mlfragment.getView();
                                FragmentActivity activity = mlfragment.getActivity();
                                // The host activity supplies the adapter's context and the view
                                // holds the controls. If either is missing the list is left as is,
                                // but the menu label below still flips as long as any fragment is
                                // present.
                                if (activity != null && v != null) {
                                    mlfragment.editMode = !mlfragment.editMode;
                                    EditText edit_search = (EditText) v.findViewById(R.id.edit_search);
                                    // The search text is cleared and the new adapter is built over
                                    // the full receiveList, so entering or leaving edit mode drops
                                    // any filtered view.
                                    edit_search.setText("");
                                    MessageListAdapter adt = new MessageListAdapter(activity, mlfragment.receiveList);
                                    View delLayout = v.findViewById(R.id.layout_message_del);
                                    if (mlfragment.editMode) {
                                        adt.removable = true;
                                        delLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        // Leaving edit mode hides the delete bar and calls
                                        // setAllChecked(false), so no selection carries over to
                                        // the next edit session.
                                        delLayout.setVisibility(View.GONE);
                                        mlfragment.setAllChecked(false);
                                    }
                                    ListView lv = (ListView) v.findViewById(R.id.list_message);
                                    lv.setAdapter(adt);
                                    adt.notifyDataSetChanged();
                                    adt.notifyDataSetInvalidated();
                                }
                            }
                            tv = (TextView) this.activity.findViewById(R.id.tv_menu_edit);
                            // The label is flipped by comparing its current text with the
                            // menu_edit string. Showing menu_edit switches it to
                            // menu_edit_release, and any other text switches it back to menu_edit.
                            if (tv.getText().toString().equals(this.activity.getString(R.string.menu_edit))) {
                                tv.setText(this.activity.getString(R.string.menu_edit_release));
                                return;
                            } else {
                                tv.setText(this.activity.getString(R.string.menu_edit));
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                Intent intent0 = new Intent(this.activity, GroupBoxesActivity.class);
                // IllegalArgumentException and ActivityNotFoundException are caught and printed,
                // so a failed launch leaves the activity as it was.
                try {
                    this.activity.startActivityForResult(intent0, 1019);
                    return;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return;
                } catch (ActivityNotFoundException e2) {
                    e2.printStackTrace();
                    return;
                }
            case 1:
                int INITIAL_TAB = NhWithActivity.INITIAL_TAB;
                Intent intent1 = new Intent(this.activity, MessageWriteActivity.class);
                intent1.putExtra(this.activity.getString(R.string.key_mode), 0);
                this.activity.startActivityForResult(intent1, 3000);
                // After the writer is launched, an ActivityActionTask with kind 25 is posted on
                // the activity's handler 10 ms later.
                this.activity.handler.postDelayed(new ActivityActionTask(this.activity, 25), 10);
                return;
            case 2:
                // Kind 2 opens NewGroupActivity (request 1000) on tab 0. On tab 3 it opens
                // NewScheduleActivity (request 4000), prefilled with the calendar's static
                // selected year, month and day. Other tabs do nothing.
                int currentTab2 = this.activity.currentTab;
                if (currentTab2 != 0) {
                    if (currentTab2 == 3) {
                        this.activity.getClass();
                        Intent intent2 = new Intent(this.activity, NewScheduleActivity.class);
                        intent2.putExtra(this.activity.getString(R.string.key_mode), 0);
                        intent2.putExtra("year", ScheduleCalendarFragment.selectedYear);
                        intent2.putExtra("month", ScheduleCalendarFragment.selectedMonth);
                        intent2.putExtra("day", ScheduleCalendarFragment.selectedDay);
                        this.activity.startActivityForResult(intent2, 4000);
                        return;
                    }
                    return;
                }
                this.activity.getClass();
                Intent intent3 = new Intent(this.activity, NewGroupActivity.class);
                intent3.putExtra(this.activity.getString(R.string.key_group_temp), 114);
                this.activity.startActivityForResult(intent3, 1000);
                return;
            default:
                int INITIAL_TAB2 = NhWithActivity.INITIAL_TAB;
                Fragment fragment2 = this.activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                // The default kind acts only when the calendar fragment is the current one; a
                // missing or non-calendar fragment makes it a no-op.
                if (fragment2 != null && (fragment2 instanceof ScheduleCalendarFragment)) {
                    ScheduleCalendarFragment scFrag = (ScheduleCalendarFragment) fragment2;
                    if (!scFrag.isAdded() || scFrag.isDetached()) {
                        // When the fragment is not attached, only the host menu is closed and the
                        // static selected date is left untouched.
                        NhWithActivity nhWithActivity = scFrag.host;
                        if (nhWithActivity != null) {
                            nhWithActivity.closeMenu();
                            return;
                        }
                        return;
                    } else if (ScheduleCalendarFragment.selectedYear != scFrag.todayYear || ScheduleCalendarFragment.selectedMonth != scFrag.todayMonth || ScheduleCalendarFragment.selectedDay != scFrag.todayDay) {
                        // Jump the calendar back to today
                        ScheduleCalendarFragment.selectedYear = scFrag.todayYear;
                        ScheduleCalendarFragment.selectedMonth = scFrag.todayMonth;
                        ScheduleCalendarFragment.selectedDay = scFrag.todayDay;
                        scFrag.refresh(scFrag.getView());
                        return;
                    } else {
                        // When today is already selected, the press closes the menu instead. So a
                        // first press returns the calendar to today and a second press closes the
                        // menu.
                        NhWithActivity nhWithActivity2 = scFrag.host;
                        if (nhWithActivity2 != null) {
                            nhWithActivity2.closeMenu();
                            return;
                        }
                        return;
                    }
                }
                return;
        }
    }
}

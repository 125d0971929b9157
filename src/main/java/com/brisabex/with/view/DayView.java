/*
 * Shows one calendar day cell. It inflates schedule_day into itself and keeps references to the
 * day number, the plus and today icons, and three single-line schedule rows. setDayNum resets the
 * cell for a new day. setDayNumTextColor and setToDay are applied after it: for a day of 0,
 * setDayNum itself resets the text color, which would override an earlier color call.
 */
package com.brisabex.with.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisabex.with.R;

import java.util.Calendar;

public class DayView extends LinearLayout {
    public static final int COLOR_SUNDAY = Color.rgb(249, 47, 0);  //f92f00
    public static final int COLOR_SATURDAY = Color.rgb(22, 154, 223);  //169adf
    public static final int COLOR_WEEKDAY = Color.rgb(85, 85, 85);   //555555
    public static final int COLOR_PEACH = Color.rgb(252, 220, 199);    //fcdcc7
    public static final int COLOR_LIGHT_BLUE = Color.rgb(160, 216, 245);   //a0d8f5

    public final Context context;

    public TextView dayNumView = null;
    public ImageView plusIcon = null;
    public ImageView todayIcon = null;
    /**
     * Exactly three schedule rows; index 0 to 2 map to tv_schedule_1 to tv_schedule_3.
     */
    public final TextView[] scheduleViews = new TextView[3];

    public int dayNum = 0;

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated views as children of this layout, which is why the
        // findViewById calls below find them.
        li.inflate(R.layout.schedule_day, this, true);

        dayNumView = (TextView) findViewById(R.id.tv_day_num);
        plusIcon = (ImageView) findViewById(R.id.iv_plus);
        todayIcon = (ImageView) findViewById(R.id.iv_today);

        TextView tv = (TextView) findViewById(R.id.tv_schedule_1);
        scheduleViews[0] = tv;
        tv.setSingleLine(true);

        tv = (TextView) findViewById(R.id.tv_schedule_2);
        scheduleViews[1] = tv;
        tv.setSingleLine(true);

        tv = (TextView) findViewById(R.id.tv_schedule_3);
        scheduleViews[2] = tv;
        tv.setSingleLine(true);
    }

    public int getDayNum() {
        return dayNum;
    }

    public void setDayNum(int num) {
        dayNum = num;
        // A day of 0 marks an empty cell: no number and the weekday color. A nonzero day keeps
        // whatever color was set before.
        if (dayNum == 0) {
            dayNumView.setText("");
            dayNumView.setTextColor(COLOR_WEEKDAY);
        }
        else {
            dayNumView.setText(String.valueOf(dayNum));
        }
        // The plus icon and all three rows are reset, so a reused cell shows nothing from the day
        // it showed before.
        plusIcon.setVisibility(GONE);

        for (int i=0; i<3; i++) {
            scheduleViews[i].setText("");
            scheduleViews[i].setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setDayNumTextColor(int dayOfWeek) {
        // Expects Calendar day-of-week constants. SUNDAY gets red and SATURDAY blue; every other
        // value, including ones outside 1 to 7, falls to the default gray.
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                dayNumView.setTextColor(COLOR_SUNDAY);
                break;

            case Calendar.SATURDAY:
                dayNumView.setTextColor(COLOR_SATURDAY);
                break;

            case Calendar.MONDAY:   //  2
            case Calendar.TUESDAY:  //  3
            case Calendar.WEDNESDAY:    //  4
            case Calendar.THURSDAY: //  5
            case Calendar.FRIDAY:   //  6
            default:
                dayNumView.setTextColor(COLOR_WEEKDAY);
                break;
        }
    }

    public void setToDay(boolean today) {
        if (today) {
            todayIcon.setVisibility(VISIBLE);
        }
        else {
            todayIcon.setVisibility(GONE);
        }
    }
}

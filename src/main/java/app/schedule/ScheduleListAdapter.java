/*
 * Adapter that lists schedule items for one selected date. Each row shows the title plus a time
 * label decided by where the selected day falls in the item's span. The item's begin and end times
 * are split into year, month and day with one reused Calendar and compared against the selected
 * date. Depending on that comparison, a row shows the all-day string, start and/or end times from
 * NhWithApp.formatTime12, or the "end" label with the end time. Rows are recycled, with their
 * views cached in a ScheduleViewHolder stored as the view tag.
 */
package app.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ScheduleItem;

import java.util.ArrayList;
import java.util.Calendar;

public final class ScheduleListAdapter extends BaseAdapter {

	public final LayoutInflater inflater;
	/**
	 * Its elements are cast to ScheduleItem when read; a null list is treated as empty.
	 */
	public final ArrayList items;
	public final Context context;
	public final int selectedDay;
	/**
	 * Compared directly with Calendar.MONTH values, so it is 0-based.
	 */
	public final int selectedMonth;
	public final int selectedYear;
	/**
	 * Despite its name, this calendar serves as scratch space: getView overwrites it with each
	 * item's times, so its initial value is never read.
	 */
	public final Calendar today = Calendar.getInstance();

	public ScheduleListAdapter(FragmentActivity context, ArrayList items,
											int year, int month, int day) {
		this.context = context;
		this.items = items;
		selectedYear = year;
		selectedMonth = month;
		selectedDay = day;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or an out-of-range position instead of throwing.
		if (items == null) return null;
		try {
			return items.get(position);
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
		ScheduleViewHolder holder;
		View view;
		// Views are inflated and looked up only for new rows; a recycled row gets its holder back
		// from the tag.
		if (convertView == null) {
			view = inflater.inflate(R.layout.schedule_item, parent,
					false);

			holder = new ScheduleViewHolder();
			holder.titleView = view.findViewById(R.id.tv_title);
			holder.beginTimeView = view.findViewById(R.id.tv_begin_time);
			holder.endTimeView = view.findViewById(R.id.tv_end_time);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ScheduleViewHolder) view.getTag();
		}

		ScheduleItem item;

		if (items == null) {
			item = null;
		} else {
			try {
				item = (ScheduleItem) items.get(position);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				item = null;
			}
		}

		// Clearing all three texts keeps a recycled row from showing a previous item's values.
		if (item == null) {
			holder.titleView.setText("");
			holder.beginTimeView.setText("");
			holder.endTimeView.setText("");
		} else {
			holder.titleView.setText(item.title);

			// Anniversaries and holidays are labeled all day whatever their times are.
			if (item.isAnniversary || item.isHoliday) {
				holder.beginTimeView.setText(context.getString(R.string.schedule_all_day));
				holder.endTimeView.setText("");
			} else {
				Calendar cal = this.today;

				int beginYear;
				int beginMonth;
				int beginDay;
				int endYear;
				int endMonth;
				int endDay;

				// Both timestamps are split in the device's default time zone.
				cal.setTimeInMillis(item.startDttm);
				beginYear = cal.get(Calendar.YEAR);
				beginMonth = cal.get(Calendar.MONTH);
				beginDay = cal.get(Calendar.DATE);

				cal.setTimeInMillis(item.endDttm);
				endYear = cal.get(Calendar.YEAR);
				endMonth = cal.get(Calendar.MONTH);
				endDay = cal.get(Calendar.DATE);

				Context ctx = this.context;
				// For all-day items, a label is written only when the selected day lies inside the
				// span; otherwise the time views are left as they were. For example, a span from
				// day 3 to day 5 labels days 3, 4 and 5.
				if (item.allDay) {
					if (beginYear == selectedYear && endYear == selectedYear) {
						if (beginMonth == selectedMonth && endMonth == selectedMonth) {
							if (beginDay <= selectedDay && selectedDay <= endDay) {
								holder.beginTimeView.setText(ctx.getString(R.string.schedule_all_day));
								holder.endTimeView.setText("");
							}
						} else if (beginMonth == selectedMonth && endMonth > selectedMonth) {
							if (selectedDay >= beginDay) {
								holder.beginTimeView.setText(ctx.getString(R.string.schedule_all_day));
								holder.endTimeView.setText("");
							}
						} else if (beginMonth < selectedMonth && endMonth == selectedMonth) {
							if (selectedDay <= endDay) {
								holder.beginTimeView.setText(ctx.getString(R.string.schedule_all_day));
								holder.endTimeView.setText("");
							}
						} else if (beginMonth < selectedMonth && endMonth > selectedMonth) {
							holder.beginTimeView.setText(ctx.getString(R.string.schedule_all_day));
							holder.endTimeView.setText("");
						}
					} else if (beginYear == selectedYear && endYear > selectedYear) {
						// The event crosses into next year. A month after the begin month, or the
						// begin month with day >= begin day, counts as inside the span.
						if (beginMonth < selectedMonth || (beginMonth == selectedMonth && selectedDay >= beginDay)) {
							holder.beginTimeView.setText(ctx.getString(R.string.schedule_all_day));
							holder.endTimeView.setText("");
						}
					} else if (beginYear < selectedYear && endYear == selectedYear) {
						// The event started last year. A month before the end month, or the end
						// month with day <= end day, counts as inside.
						if (selectedMonth < endMonth || (endMonth == selectedMonth && selectedDay <= endDay)) {
							holder.beginTimeView.setText(ctx.getString(R.string.schedule_all_day));
							holder.endTimeView.setText("");
						}
					}
				} else {
					// For timed items in one month, take a begin day of 3 and an end day of 5: day
					// 4 is labeled all day, day 5 shows the "end" label with the end time, and a
					// one-day item shows both times.
					if (beginYear == selectedYear && endYear == selectedYear) {
						if (beginMonth == selectedMonth && endMonth == selectedMonth) {
							if (beginDay < selectedDay && selectedDay < endDay) {
								holder.beginTimeView.setText(ctx.getString(R.string.schedule_all_day));
								holder.endTimeView.setText("");
							} else if (selectedDay == endDay) {
								if (selectedDay == beginDay) {
									holder.beginTimeView.setText(NhWithApp.formatTime12(item.startDttm));
									holder.endTimeView.setText(NhWithApp.formatTime12(item.endDttm));
								} else if (selectedDay > beginDay) {
									holder.beginTimeView.setText(ctx.getString(R.string.schedule_end));
									holder.endTimeView.setText(NhWithApp.formatTime12(item.endDttm));
								}
							} else {
								holder.beginTimeView.setText(NhWithApp.formatTime12(item.startDttm));
								holder.endTimeView.setText("");
							}
						} else if (beginMonth == selectedMonth && endMonth > selectedMonth) {
							if (selectedDay == beginDay) {
								holder.beginTimeView.setText(NhWithApp.formatTime12(item.startDttm));
								holder.endTimeView.setText("");
							} else if (selectedDay > beginDay) {
								holder.beginTimeView.setText(ctx.getString(R.string.schedule_all_day));
								holder.endTimeView.setText("");
							}
						} else if (beginMonth < selectedMonth && endMonth == selectedMonth) {
							if (selectedDay == endDay) {
								holder.beginTimeView.setText(ctx.getString(R.string.schedule_end));
								holder.endTimeView.setText(NhWithApp.formatTime12(item.endDttm));
							} else if (selectedDay < endDay) {
								holder.beginTimeView.setText(ctx.getString(R.string.schedule_all_day));
								holder.endTimeView.setText("");
							}
						} else if (beginMonth < selectedMonth && endMonth > selectedMonth) {
							holder.beginTimeView.setText(ctx.getString(R.string.schedule_all_day));
							holder.endTimeView.setText("");
						}
					} else if (beginYear == selectedYear && endYear > selectedYear) {
						if (beginMonth == selectedMonth) {
							if (selectedDay == beginDay) {
								holder.beginTimeView.setText(NhWithApp.formatTime12(item.startDttm));
								holder.endTimeView.setText("");
							} else if (selectedDay > beginDay) {
								holder.beginTimeView.setText(ctx.getString(R.string.schedule_all_day));
								holder.endTimeView.setText("");
							}
						} else if (beginMonth < selectedMonth) {
							holder.beginTimeView.setText(ctx.getString(R.string.schedule_all_day));
							holder.endTimeView.setText("");
						}
					} else if (beginYear < selectedYear && endYear == selectedYear) {
						// Spans from last year are handled up to their end month.
						if (selectedMonth <= endMonth) {
							if (endMonth == selectedMonth) {
								if (selectedDay == endDay) {
									holder.beginTimeView.setText(ctx.getString(R.string.schedule_end));
									holder.endTimeView.setText(NhWithApp.formatTime12(item.endDttm));
								} else if (selectedDay < endDay) {
									holder.beginTimeView.setText(ctx.getString(R.string.schedule_all_day));
									holder.endTimeView.setText("");
								}
							} else if (selectedMonth < endMonth) {
								holder.beginTimeView.setText(ctx.getString(R.string.schedule_all_day));
								holder.endTimeView.setText("");
							}
						}
					}
				}
			}
		}

		// The same row view is returned whether it was inflated or recycled.
		return view;
	}
}

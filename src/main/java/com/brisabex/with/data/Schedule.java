/*
 * Groups a list of calendar schedule items with a list of Holiday entries named anniversaries.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class Schedule {
	public ArrayList<ScheduleItem> calendars;
	public ArrayList<Holiday> anniversaries;
}

/*
 * Plain holder for one calendar entry: ids, text fields, start and end times, alarm, participant
 * count, color and holiday or anniversary flags.
 */
package com.brisabex.with.data;

public class ScheduleItem {
	public String userId;
	public String calendarId;
	public String title;
	public String content;
	public String writer;
	public String location;
	public long startDttm;
	public long endDttm;
	public boolean allDay;
	public int alarm;
	public long regDttm;
	public long chgDttm;
	public String orgName;
	public int participantCount;
	public String color;
	/**
	 * These are two separate flags, so one entry can be marked as both a holiday and an
	 * anniversary at once.
	 */
	public boolean isHoliday;
	public boolean isAnniversary;
}

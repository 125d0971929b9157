/*
 * Plain holder for one push setting (group id, push type, allowed flag and source label), plus
 * shared constants for the types and labels.
 */
package com.brisabex.with.data;

public class Push {

	public static final String PUSH_TYPE_MESSAGE = "MESSAGE";
	public static final String PUSH_TYPE_SCHEDULE = "CALENDAR";
	public static final String PUSH_TYPE_ARTICLE = "ARTICLE";
	public static final String PUSH_TYPE_DEVICE = "DEVICE";
	
	/**
	 * The source labels are Korean display text, and unlike the type codes above they are not
	 * final.
	 */
	public static String PUSH_FROM_ALL = "전체";
	public static String PUSH_FROM_SCHEDULE = "일정";
	public static String PUSH_FROM_MESSAGE = "메시지";
	public static String PUSH_FROM_GROUP_ALL = "게시글";
	
	public String groupId;
	public String pushType;
	public boolean allowed;
	public String from;
	
}

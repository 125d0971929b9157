/*
 * Holds one schedule participant: its participantId, orgName and name.
 */
package com.brisabex.with.data;

public class ScheduleMember {
	public String participantId;
	public String orgName;
	public String name;
}

/*
 * GameScreen fills entityIds, using -1 for skipped slots, and select before each send.
 */
package com.allelix.opencards.net.messages;

public class GroupSelectionMessage {
	public int[] entityIds;
	public int ownerId;
	public String ownerName;
	public boolean select;
}

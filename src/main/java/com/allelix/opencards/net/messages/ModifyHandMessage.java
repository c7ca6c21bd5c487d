/*
 * Holds entity id and card value arrays, owner id and name, and an int mode.
 */
package com.allelix.opencards.net.messages;

public class ModifyHandMessage {
	public int[] entityIds;
	public short[] cardValues;
	public int ownerId;
	public String ownerName;
	public int mode;
}

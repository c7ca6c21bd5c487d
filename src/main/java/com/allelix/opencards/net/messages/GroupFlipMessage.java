/*
 * Holds an array of entity ids alongside an array of short modes.
 */
package com.allelix.opencards.net.messages;

public class GroupFlipMessage {
	public int[] entityIds;
	public short[] modes;
}

/*
 * Holds entity id and deck id arrays plus a single int position.
 */
package com.allelix.opencards.net.messages;

public class ReturnToPackMessage {
	public int[] entityIds;
	public int[] deckIds;
	public int position;
}

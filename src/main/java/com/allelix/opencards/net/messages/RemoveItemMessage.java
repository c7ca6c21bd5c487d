/*
 * Holds only an array of entity ids, which stays null until it is assigned.
 */
package com.allelix.opencards.net.messages;

public class RemoveItemMessage {
	public int[] entityIds;
}

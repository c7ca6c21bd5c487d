/*
 * Holds an entity id array with a short entity type and a short mode.
 */
package com.allelix.opencards.net.messages;

public class OrganizeMessage {
	public int[] entityIds;
	public short entityType;
	public short mode;
}

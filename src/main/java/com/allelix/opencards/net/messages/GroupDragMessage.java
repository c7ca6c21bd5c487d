/*
 * Holds an entity id array with separate start and end coordinate arrays.
 */
package com.allelix.opencards.net.messages;

public class GroupDragMessage {
	public int[] entityIds;
	public float[] startXs, startYs;
	public float[] endXs, endYs;
}

/*
 * Holds entity ids and start coordinate arrays, with one velocity pair for all.
 */
package com.allelix.opencards.net.messages;

public class GroupFlingMessage {
	public int[] entityIds;
	public float[] startXs, startYs;
	public float velocityX, velocityY;
}

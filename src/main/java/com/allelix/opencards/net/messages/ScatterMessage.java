/*
 * Holds an entity id, a seed, a mode and a start point, plus arrays of end points, card values and
 * card ids.
 */
package com.allelix.opencards.net.messages;

public class ScatterMessage {
	public int entityId;
	public long randSeed;
	public short mode;
	public float startX, startY;
	public float[] endXs, endYs;
	public short[] cardValues;
	public int[] cardEntityIds;
}

/*
 * Public-field holder for one entity id with its start and end coordinates.
 */
package com.allelix.opencards.net.messages;

public class DragMessage {
	public int entityId;
	public float startX, startY;
	public float endX, endY;
}

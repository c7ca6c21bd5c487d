/*
 * GameScreen reuses one deck-owned instance: it resets mode, position and fling, and sets moveTo,
 * before each send.
 */
package com.allelix.opencards.net.messages;

public class DrawCardMessage {
	public int entityId;
	public short mode;
	public short position;
	public int cardEntityId;
	public float flingX, flingY;
	public float moveToX;
	public float moveToY;
	public short cardValue;
}

/*
 * GameScreen sets only entityId and select; ownerId and ownerName keep whatever values they held
 * before.
 */
package com.allelix.opencards.net.messages;

public class SelectionMessage {
	public int entityId;
	public int ownerId;
	public String ownerName;
	public boolean select;
}

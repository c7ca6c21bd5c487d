/*
 * Public-field holder for two entity ids, a card value, an owner id and an owner name.
 */
package com.allelix.opencards.net.messages;

public class TakeCardMessage {
	public int entityId;
	public int cardEntityId;
	public short cardValue;
	public int ownerId;
	public String ownerName;
}

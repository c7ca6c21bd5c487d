/*
 * Public-field holder for an entity id, a long seed, an owner id and a type.
 */
package com.allelix.opencards.net.messages;

public class AddItemMessage {
	public int entityId;
	public long seed;
	public int ownerId;
	public int type;
}

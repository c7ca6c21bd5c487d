/*
 * Public-field holder for a deck id and a short mode value.
 */
package com.allelix.opencards.net.messages;

public class OrganizeDeckMessage {
	public int deckId;
	public short mode;
}

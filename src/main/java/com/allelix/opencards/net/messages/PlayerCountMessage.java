/*
 * Holds a single short numPlayers field, with no methods or range checks.
 */
package com.allelix.opencards.net.messages;

public class PlayerCountMessage {
	public short numPlayers;
}

/*
 * Public-field holder: deck count, player names, ids, positions and a maxCards value.
 */
package com.allelix.opencards.net.messages;

public class InitMessage {
	public int numDecks;
	public String[] playerNames;
	public int[] playerIds;
	public int[] positions;
	public int maxCards;
}

/*
 * Holds a short card count, an array of player names and an int positions array.
 */
package com.allelix.opencards.net.messages;

public class StartMessage {
	public short numCards;
	public String[] players;
	public int[] positions;
}

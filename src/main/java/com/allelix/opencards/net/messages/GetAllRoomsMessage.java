/*
 * Holds four separate arrays: room numbers, names, password flags and room amounts.
 */
package com.allelix.opencards.net.messages;

public class GetAllRoomsMessage {
	public int[] roomNumbers;
	public String[] roomNames;
	public boolean[] hasPasswords;
	public int[] roomAmounts;
}

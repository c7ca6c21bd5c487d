/*
 * Public-field holder for a room number and a password string.
 */
package com.allelix.opencards.net.messages;

public class JoinMessage {
	public int roomNumber;
	public String roomPassword;
}

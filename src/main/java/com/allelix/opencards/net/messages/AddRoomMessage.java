/*
 * Public-field holder pairing a room number and name with a password flag.
 */
package com.allelix.opencards.net.messages;

public class AddRoomMessage {
	public int roomNumber;
	public String roomName;
	public boolean hasPassword;
}

/*
 * Public-field holder for a room number, a room name and a password string.
 */
package com.allelix.opencards.net.messages;

public class CreateRoomMessage {
	public int roomNumber;
	public String roomName;
	public String roomPassword;
}

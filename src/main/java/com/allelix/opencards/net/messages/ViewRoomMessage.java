/*
 * Public-field holder for a room number, room name, master name and player array.
 */
package com.allelix.opencards.net.messages;

public class ViewRoomMessage {
	public int roomNumber;
	public String roomName;
	public String roomMaster;
	public String[] players;
}

/*
 * GameScreen fills only roomNumber before sending; the other fields carry master id, master name
 * and players.
 */
package com.allelix.opencards.net.messages;

public class GetRoomPlayersMessage {
	public int roomNumber;
	public int roomMasterId;
	public String roomMaster;
	public String[] players;
}

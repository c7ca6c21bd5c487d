/*
 * Holds room number and amount; flags for deleted, player left and room reset; the leaving
 * player's name; the master id and name; and the players.
 */
package com.allelix.opencards.net.messages;

public class UpdateRoomMessage {
	public int roomNumber;
	public int roomAmount;
	public boolean deleted;
	public boolean playerLeft;
	public boolean roomReset;
	public String leavingPlayerName;
	public int masterId;
	public String roomMaster;
	public String[] players;
}

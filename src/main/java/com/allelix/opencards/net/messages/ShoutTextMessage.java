/*
 * Public-field holder: text, a short room number, sender id and name, and a short target.
 */
package com.allelix.opencards.net.messages;

public class ShoutTextMessage {
	public String text;
	public short roomNumber;
	public int senderId;
	public String senderName;
	public short target;
}

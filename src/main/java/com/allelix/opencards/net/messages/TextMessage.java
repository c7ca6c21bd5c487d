/*
 * Public-field holder: text, sender id and name, and a short target.
 */
package com.allelix.opencards.net.messages;

public class TextMessage {
	public String text;
	public int senderId;
	public String senderName;
	public short target;
}

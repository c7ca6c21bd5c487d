/*
 * Holds the same fields as TextMessage plus a receiverName string.
 */
package com.allelix.opencards.net.messages;

public class WhisperTextMessage {
	public String text;
	public int senderId;
	public String senderName;
	public String receiverName;
	public short target;
}

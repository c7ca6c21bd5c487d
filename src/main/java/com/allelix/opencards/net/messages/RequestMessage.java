/*
 * GameScreen reuses one instance, setting type to 1 after a frame throws an exception.
 */
package com.allelix.opencards.net.messages;

public class RequestMessage {
	public short type;
	public int data;
}

/*
 * Public-field holder for an int type code and a message string.
 */
package com.allelix.opencards.net.messages;

public class ErrorMessage {
	public int type;
	public String message;
}

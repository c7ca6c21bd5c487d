/*
 * Holds one public int status field; no methods, and it defaults to zero.
 */
package com.allelix.opencards.net.messages;

public class Ack {
	public int status;
}

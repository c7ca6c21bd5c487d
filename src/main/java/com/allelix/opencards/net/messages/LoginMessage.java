/*
 * Public-field holder for username, password, new-user and guest flags, player count and version.
 */
package com.allelix.opencards.net.messages;

public class LoginMessage {
	public String username;
	public String password;
	public boolean newUser;
	public boolean guest;
	public short numPlayers;
	public String version;
}

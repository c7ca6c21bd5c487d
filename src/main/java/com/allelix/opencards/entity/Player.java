/*
 * Record of a player's id, name and color; Item tints a player's selected items with that color.
 */
package com.allelix.opencards.entity;

import com.badlogic.gdx.graphics.Color;

public class Player {
	public Color color;
	public String name;
	public int id;
	public boolean isRoomMaster;
	
	public Player(int i, String n, Color c) {
		id = i;
		color = c;
		name = n;
	}
	
	public void dispose() {
		color = null;
		name = null;
	}
}

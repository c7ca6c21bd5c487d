/*
 * Base for table objects: scene2d groups with a network id and an owner, which subclasses select,
 * deselect and dispose.
 */
package com.allelix.opencards.entity;

import com.badlogic.gdx.scenes.scene2d.Group;

public abstract class Entity extends Group {
	
	public int id = 0;
	public int ownerId = -1;
	public String ownerName = "";
	
	public Entity() {	
		super();
	}
	
	public abstract void select(int owner, String n);
	
	public abstract void deselect();
	
	public abstract void dispose();
}

/*
 * Keeps one shared pool of Item instances, starting with five, so items can be reused instead of
 * allocated. The first getInstance call fixes the game and screen; later calls ignore their
 * arguments.
 */
package com.allelix.opencards.entity;

import com.badlogic.gdx.utils.Array;
import com.allelix.opencards.Game;
import com.allelix.opencards.screens.GameScreen;

public class ItemCache {
	public Array<Item> items;
	
	private static final int amount = 5;
	
	private Game game;
	private GameScreen screen;
	
	private static ItemCache instance;
	private ItemCache(Game g, GameScreen gs) {
		game = g;
		screen = gs;
		items = new Array<Item>(amount);
		for (int i = 0; i < amount; i++) {
			items.add(new Item(game, screen));
		}
	}
	
	public static ItemCache getInstance(Game g, GameScreen gs) {
		if (instance == null) {
			instance = new ItemCache(g, gs);
		}
		return instance;
	}
	
	/**
	 * Takes from the front, and builds a new Item when the pool is empty, so it never returns
	 * null.
	 */
	public Item take() {
		if (items.size > 0) {
			return items.removeIndex(0);
		}
		else {
			return new Item(game, screen);
		}
	}
	
	public void put(Item i) {
		items.add(i);
	}
	
	public void dispose() {
		
	}
}

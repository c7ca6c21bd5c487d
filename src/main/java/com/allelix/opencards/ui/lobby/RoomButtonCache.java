/*
 * Keeps one shared pool of room buttons, filled with five when first created. take hands out the
 * oldest button and builds a new one once the pool is empty, while put returns buttons to the end.
 */
package com.allelix.opencards.ui.lobby;

import com.badlogic.gdx.utils.Array;
import com.allelix.opencards.Game;
import com.allelix.opencards.screens.LobbyScreen;

public class RoomButtonCache {
	public Array<RoomButton> items;

	private final static int amount = 5;
	
	private static RoomButtonCache instance;
	private Game game;
	private LobbyScreen screen;

	private RoomButtonCache(Game game, LobbyScreen ls) {
		this.game = game;
		this.screen = ls;
		
		items = new Array<RoomButton>(amount);
		for (int i = 0; i < amount; i++) {
			items.add(new RoomButton(game, ls));
		}
	}
	
	/**
	 * game and ls are used only on the first call; later calls return the existing pool whatever
	 * is passed.
	 */
	public static RoomButtonCache getInstance(Game game, LobbyScreen ls) {
		if (instance == null) {
			instance = new RoomButtonCache(game, ls);
		}
		return instance;
	}

	public RoomButton take() {
		if (items.size > 0) {
			return items.removeIndex(0);
		}
		return new RoomButton(this.game, this.screen);
	}

	public void put(RoomButton roomButton) {
		items.add(roomButton);
	}
	
	public void dispose() {
		for (RoomButton rb : items) {
			rb.dispose();
		}
		items.clear();
		items = null;
	}
}

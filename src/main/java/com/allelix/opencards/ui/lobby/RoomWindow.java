/*
 * Shows a scrollable list of open rooms plus a button that opens the create-room form. A table
 * inside a scroll pane holds one RoomButton row per room, and roomButtons maps each room number to
 * its row. addRoom appends one row, addRooms rebuilds everything from parallel arrays, and
 * removeRoom drops one entry and rebuilds the table from the map. The table and the map must
 * change together so the list shows what the map holds.
 */
package com.allelix.opencards.ui.lobby;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.IntMap;
import com.allelix.opencards.Game;
import com.allelix.opencards.screens.LobbyScreen;

public class RoomWindow extends Group {
	private Window window;
	private ScrollPane scrollPane;
	private Table container;
	public Button createButton;
	public IntMap<RoomButton> roomButtons;
	private LobbyScreen screen;
	private Game game;

	public RoomWindow(Game game, LobbyScreen ls) {
		this.game = game;
		this.screen = ls;

		this.roomButtons = new IntMap<RoomButton>();

		this.window = new Window("Rooms", game.skin);
		this.window.setMovable(false);
		this.window.defaults().spaceBottom(2);
		// The 500 by 400 window starts at width - 510 and height - 450, leaving 10 pixels on the
		// right and 50 at the top.
		this.window.setBounds(Gdx.graphics.getWidth() - 510, Gdx.graphics.getHeight() - 450, 500, 400);
		this.addActor(this.window);

		this.container = new Table(game.skin);
		this.scrollPane = new ScrollPane(container, game.skin);
		this.scrollPane.setFlickScroll(true);
		this.scrollPane.setScrollbarsOnTop(true);
		this.scrollPane.setBounds(0, 0, 490, 380);

		this.container.pad(2).defaults().expandX().space(2);
		this.container.setBounds(0, 0, 490, 380);

		this.window.row().fill().expandX();
		this.window.add(scrollPane).size(490, 380);

		this.createButton = new TextButton("Create Room", game.skin);
		// Puts the button's centre at x = width - 250 and its top 10 pixels below the window's
		// bottom edge at height - 450.
		this.createButton.setPosition((Gdx.graphics.getWidth() - 250) - (createButton.getWidth() / 2), (Gdx.graphics.getHeight() - 450) - createButton.getHeight() - 10);
		this.addActor(this.createButton);

		this.createButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen.ui.createRoomForm.init();
			}
		});
	}

	public void addRoom(int number, String name, int amount, boolean locked) {
		RoomButton rb = new RoomButton(this.game, this.screen);
		rb.setup(number, name, amount, locked);
		this.container.row().padTop(5).padLeft(20);
		this.container.top();
		this.container.add(rb).width(450);
		// A number already in the map has its entry replaced, but the earlier row stays in the
		// table.
		this.roomButtons.put(number, rb);
	}

	/**
	 * The four arrays are read by the same index and must be at least as long as number. Rooms
	 * with amount 0 are skipped, so amounts {2, 0, 1} give two rows, for the first and third
	 * rooms.
	 */
	public void addRooms(int[] number, String[] name, int[] amount, boolean[] locked) {
		this.container.clear();
		this.roomButtons.clear();
		for (int i = 0; i < number.length; i++) {
			if (amount[i] > 0) {
				RoomButton rb = new RoomButton(this.game, this.screen);
				rb.setup(number[i], name[i], amount[i], locked[i]);
				this.container.row().padTop(5).padLeft(20);
				this.container.top();
				this.container.add(rb).width(450);
				this.roomButtons.put(number[i], rb);
			}
		}
	}

	public void removeRoom(int number) {
		RoomButton rb = this.roomButtons.get(number);
		if (rb != null) {
			// The whole table is cleared and rebuilt from the remaining map entries in the map's
			// iteration order, which need not match the order the rows were added; an unknown
			// number changes nothing.
			this.container.clear();
			this.roomButtons.remove(number);
			for (RoomButton r : this.roomButtons.values()) {
				if (r != null) {
					this.container.row().padTop(5).padLeft(20);
					this.container.top();
					this.container.add(r).width(450);
				}
			}
		}
	}

	public void dispose() {
		this.window.clear();
		this.scrollPane.clear();
		this.container.clear();
		this.createButton = null;
		this.roomButtons.clear();
		this.roomButtons = null;
	}
}

/*
 * Builds and runs the in-game stage: a background image that handles taps and drags, layered
 * groups for decks, cards and items, and a selection box, popup menu and tip pane. Input reaches
 * the stage first and then this screen; of this screen's input callbacks, only keyDown does
 * anything, and it forwards keys to the shortcut manager. A kryonet listener records the
 * connection id and the time of receipt, then wraps each received object with this screen in a
 * GameNetworkListener and passes it to queue. Selection is kept locally as entity ids in
 * selectedGroup and is reported to the server through reused selection messages. render draws the
 * stage, then carries out any requested switch to the lobby or title screen, disposing this screen
 * first.
 */
package com.allelix.opencards.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.allelix.opencards.Game;
import com.allelix.opencards.entity.Deck;
import com.allelix.opencards.entity.Entity;
import com.allelix.opencards.entity.Player;
import com.allelix.opencards.net.GameNetworkListener;
import com.allelix.opencards.net.NetworkManager;
import com.allelix.opencards.ui.ShortcutManager;
import com.allelix.opencards.ui.game.GameUI;
import com.allelix.opencards.ui.game.PopupMenu;
import com.allelix.opencards.ui.game.SelectionBox;
import com.allelix.opencards.ui.game.TipPane;

/**
 * Sits after the stage in the input multiplexer, and every callback returns false, so this screen
 * never consumes an event.
 */
public class GameScreen extends Screen implements InputProcessor {
	/**
	 * May be null, so every use here checks for null first; the right-click deal path only acts on
	 * it when the local connection owns it.
	 */
	public Deck deck;
	public PopupMenu menu;
	public TipPane tipPane;

	/**
	 * Added after ui and in this order, so items draw above cards and cards draw above decks.
	 */
	public Group cardGroup;
	public Group deckGroup;
	public Group itemGroup;

	/**
	 * Entity ids selected locally; addSelected keeps duplicates out.
	 */
	public Array<Integer> selectedGroup;
	public SelectionBox selectionBox;

	/**
	 * Keyed by entity id; groupSelect looks up entries here, and any id that is missing becomes -1
	 * in the outgoing message.
	 */
	public IntMap<Entity> entityMap;
	public IntMap<Player> playerMap;

	/**
	 * Kept so dispose can remove it from the client; while it is set, createScreen does not
	 * register a second one.
	 */
	private Listener listener;

	/**
	 * Compared with the connection id in createScreen to decide whether the master controls are
	 * shown; it defaults to 0.
	 */
	public int roomMasterId = 0;
	public int roomId;

	public GameUI ui;

	/**
	 * Set by dispose or by a frame that throws; once it is true, render no longer acts on or draws
	 * the stage.
	 */
	private boolean disposing = false;
	/**
	 * Both flags are read at the end of render, which clears the flag and disposes this screen
	 * before switching; goToTitle is honoured only while titleScreen is non-null.
	 */
	public boolean goToLobby = false;
	public LobbyScreen lobbyScreen;
	public boolean goToTitle = false;
	public TitleScreen titleScreen;

	public ShortcutManager shortcutManager;

	public GameScreen(Game game) {
		super(game);
	}

	/**
	 * Must run before render, dispose or the selection methods, since they all use the stage, maps
	 * and groups created here.
	 */
	public void createScreen() {
		this.stage = new Stage();

		this.selectedGroup = new Array<Integer>();
		this.entityMap = new IntMap<Entity>();
		this.playerMap = new IntMap<Player>(4);

		TextureAtlas.AtlasRegion region = game.atlas.findRegion("bg");
		final Image img = new Image(region);
		// With the image at full screen size, the centring works out to (0,0); for example, width
		// 800 gives 400 - 400. The centred origin makes any scaling act around the middle of the
		// image.
		img.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		img.setPosition(Gdx.graphics.getWidth() / 2 - (img.getWidth() / 2f), Gdx.graphics.getHeight() / 2 - (img.getHeight() / 2f));
		img.setOrigin(img.getWidth() / 2f, img.getHeight() / 2f);
		// Starts fully transparent and fades in over two seconds.
		img.addAction(Actions.parallel(Actions.alpha(0f), Actions.scaleTo(1f, 1f, 1f), Actions.fadeIn(2f)));
		this.stage.addActor(img);

		Image logo = new Image(game.atlas.findRegion("logo"));
		// Disabled for touch so that taps and drags pass through to the background below, and
		// drawn at 10% alpha.
		logo.setTouchable(Touchable.disabled);
		logo.setColor(1, 1, 1, 0.1f);
		logo.setPosition(Gdx.graphics.getWidth() / 2 - (logo.getWidth() / 2f), Gdx.graphics.getHeight() / 2 - (logo.getHeight() / 2f));
		this.stage.addActor(logo);

		img.addListener(new ActorGestureListener() {
			public void tap(InputEvent event, float x, float y, int count, int button) {
				// Moves keyboard focus onto the background, so any other actor loses it.
				stage.setKeyboardFocus(img);
				// Dealing with the right button needs a locally owned deck that still has cards.
				if (button == Buttons.RIGHT && deck != null && deck.ownerId == NetworkManager.getInstance().connectionid && deck.cardGroup.getChildren().size > 0) {
					// deck.drawCardMessage is reused for every send, so mode, position and fling
					// are reset here; otherwise values from an earlier send would go out again.
					deck.mode = Deck.DEAL;
					deck.modeLabel.setText("Deal Mode");
					deck.drawCardMessage.entityId = deck.id;
					deck.drawCardMessage.mode = 0;
					deck.drawCardMessage.position = 0;
					deck.drawCardMessage.flingX = 0;
					deck.drawCardMessage.flingY = 0;
					// Clamps the target to at least 100 px from each edge: on an 800-wide screen,
					// a tap at x 30 becomes 100 and one at 760 becomes 700.
					if (x < 100) {
						x = 100;
					}
					if (x > Gdx.graphics.getWidth() - 100) {
						x = Gdx.graphics.getWidth() - 100;
					}
					if (y < 100) {
						y = 100;
					}
					if (y > Gdx.graphics.getHeight() - 100) {
						y = Gdx.graphics.getHeight() - 100;
					}
					deck.drawCardMessage.moveToX = x;
					deck.drawCardMessage.moveToY = y;
					NetworkManager.getInstance().client.sendTCP(deck.drawCardMessage);
				} else {
					// Tips are hidden only when tips are on; group selections are cleared before
					// the deck's selection.
					if (game.tips) {
						tipPane.hide();
					}
					clearAllSelected();
					clearDeckSelected();
				}
				// The menu is hidden on every tap, whichever branch ran.
				if (menu != null) {
					menu.hide();
				}
			}
		});

		// Draws a rubber-band selection box on the background and, on release, sends a group
		// selection.
		img.addListener(new DragListener() {

			public void dragStart(InputEvent event, float x, float y, int pointer) {
				stage.setKeyboardFocus(img);
				// Returns when a box is already showing, so a second drag start cannot move the
				// anchor of a box still in progress.
				if (selectionBox == null || selectionBox.isVisible()) {
					return;
				}
				if (game.tips) {
					tipPane.hide();
				}
				clearAllSelected();
				clearDeckSelected();
				if (menu != null) {
					menu.hide();
				}
				selectionBox.setPosition(x, y);
				selectionBox.setVisible(true);
			}

			public void drag(InputEvent event, float x, float y, int pointer) {
				if (selectionBox == null || !selectionBox.isVisible()) {
					return;
				}
				// The size is the pointer's offset from the anchor and can be negative: anchor
				// (300,200) with the pointer at (250,260) gives (-50,60).
				float x2 = x - selectionBox.getX();
				float y2 = y - selectionBox.getY();
				selectionBox.setSize(x2, y2);
			}

			public void dragStop(InputEvent event, float x, float y, int pointer) {
				if (selectionBox == null || !selectionBox.isVisible()) {
					return;
				}
				// Hides and zeroes the box, then reports whatever selectedGroup now holds; with
				// ownerId -1, only entities whose ownerId is -1 keep their ids and all others are
				// sent as -1.
				selectionBox.setBounds(0, 0, 0, 0);
				selectionBox.setVisible(false);
				groupSelect(true, -1);
			}
		});

		// Added before the entity groups, so the UI draws beneath decks, cards and items.
		ui = new GameUI(game, this);
		this.stage.addActor(ui);

		deckGroup = new Group();
		this.stage.addActor(deckGroup);

		cardGroup = new Group();
		this.stage.addActor(cardGroup);

		itemGroup = new Group();
		this.stage.addActor(itemGroup);

		selectionBox = new SelectionBox(game, this);
		this.stage.addActor(selectionBox);

		menu = new PopupMenu(game, this);
		menu.setZIndex(99999);
		this.stage.addActor(menu);

		tipPane = new TipPane(game, this);
		this.stage.addActor(tipPane);

		// The stage is first, so this screen's keyDown only sees keys that the stage did not
		// handle.
		InputMultiplexer inputMulti = new InputMultiplexer(stage, this);
		Gdx.input.setInputProcessor(inputMulti);

		// A listener is registered only when a client exists and none is held yet.
		if (NetworkManager.getInstance().client != null && listener == null) {
			listener = new Listener.ThreadedListener(new Listener()) {
				public void received(Connection connection, Object object) {
					// Every received object refreshes the stored connection id and receipt time
					// before being handed on through queue.
					NetworkManager.getInstance().connectionid = connection.getID();
					NetworkManager.getInstance().timeMessageReceived = System.currentTimeMillis();
					queue(new GameNetworkListener(game, GameScreen.this, object));
				}

				public void disconnected(Connection connection) {
					// The null check covers a disconnect arriving before ui has been built.
					if (ui != null) {
						ui.chatWindow.textPane.addText("Connection to server lost..", Color.RED);
					}
					NetworkManager.getInstance().connected = false;
				}
			};
			NetworkManager.getInstance().client.addListener(listener);
		}

		// As master, the local player gets slot 0, the options, and the start and reset controls;
		// any other player asks the server for the player list of roomId instead.
		if (roomMasterId == NetworkManager.getInstance().connectionid) {
			ui.roomSetupForm.playerButtons[0].setVisible(true);
			ui.roomSetupForm.positionSelectBoxes[0].setVisible(true);
			ui.roomSetupForm.positionSelectBoxes[0].setTouchable(Touchable.enabled);
			ui.roomSetupForm.playerButtons[0].setText(NetworkManager.getInstance().username + " [M]");
			// Replaces the form's name list with just the local username.
			ui.roomSetupForm.playerNames = new String[] { NetworkManager.getInstance().username };
			ui.roomSetupForm.optionsWindow.setVisible(true);
			ui.roomSetupForm.startButton.setVisible(true);
			ui.roomSetupForm.startButton.setTouchable(Touchable.enabled);
			ui.resetButton.setVisible(true);
			ui.resetButton.setTouchable(Touchable.enabled);
		} else {
			game.getRoomPlayersMessage.roomNumber = roomId;
			NetworkManager.getInstance().client.sendTCP(game.getRoomPlayersMessage);
		}

		shortcutManager = new ShortcutManager(game, this);
	}

	/**
	 * Sends a deselect for the deck only if it exists, is owned locally and is showing as
	 * selected; only entityId and select are overwritten on the reused message.
	 */
	public void clearDeckSelected() {
		if (deck != null && deck.ownerId == NetworkManager.getInstance().connectionid && deck.selectImage.isVisible()) {
			game.selectionMessage.entityId = deck.id;
			game.selectionMessage.select = false;
			NetworkManager.getInstance().client.sendTCP(game.selectionMessage);
		}
	}

	/**
	 * Sends one entry per id in selectedGroup, keeping each position: ids missing from entityMap
	 * or not owned by ownerId go out as -1. For example, [5,9] with entity 9 owned by someone else
	 * sends [5,-1]. Nothing is sent when the list is empty, and a new array is allocated on each
	 * call.
	 */
	public void groupSelect(boolean select, int ownerId) {
		if (selectedGroup.size > 0) {
			game.groupSelectionMessage.entityIds = new int[selectedGroup.size];
			game.groupSelectionMessage.select = select;
			int i = 0;
			for (int eid : selectedGroup) {
				Entity entity = entityMap.get(eid);
				if (entity != null && entity.ownerId == ownerId) {
					game.groupSelectionMessage.entityIds[i] = entity.id;
				} else {
					game.groupSelectionMessage.entityIds[i] = -1;
				}
				i++;
			}
			NetworkManager.getInstance().client.sendTCP(game.groupSelectionMessage);
		}
	}

	/**
	 * Must report before clearing, because groupSelect reads selectedGroup; only entities owned by
	 * the local connection are sent as deselected.
	 */
	public void clearAllSelected() {
		groupSelect(false, NetworkManager.getInstance().connectionid);
		selectedGroup.clear();
	}

	/**
	 * A linear scan; an id already in the list is ignored, so each id appears at most once.
	 */
	public void addSelected(int entityId) {
		boolean valid = true;
		for (int i : selectedGroup) {
			if (i == entityId) {
				valid = false;
				break;
			}
		}
		if (valid) {
			selectedGroup.add(entityId);
		}
	}

	public void removeSelected(int entityId) {
		boolean valid = false;
		for (int i : selectedGroup) {
			if (i == entityId) {
				valid = true;
				break;
			}
		}
		if (valid) {
			// Compared by value: ids above 127 box to a new Integer each time.
			selectedGroup.removeValue(entityId, false);
		}
	}

	/**
	 * Sets disposing first so render stops touching the stage, and removes the listener last; the
	 * client must still be non-null at that point.
	 */
	public void dispose() {
		disposing = true;
		if (deck != null) {
			deck.dispose();
		}
		menu.dispose();
		cardGroup.clear();
		deckGroup.clear();
		itemGroup.clear();
		selectedGroup.clear();
		selectionBox.dispose();
		// Null entries are skipped.
		for (Entity e : entityMap.values()) {
			if (e != null) {
				e.dispose();
			}
		}
		entityMap.clear();
		for (Player p : playerMap.values()) {
			if (p != null) {
				p.dispose();
			}
		}
		playerMap.clear();
		ui.dispose();
		this.stage.clear();
		this.stage.dispose();
		NetworkManager.getInstance().client.removeListener(listener);
	}

	/**
	 * Clears to black each frame, then acts on and draws the stage only while it is not disposing.
	 */
	public void render(float dt) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (stage != null && !disposing) {
			try {
				// Steps the stage by Gdx.graphics.getDeltaTime() rather than the dt argument.
				stage.act(Gdx.graphics.getDeltaTime());
				stage.draw();
			} catch (Exception e) {
				// Any exception in act or draw stops all further drawing and sends
				// game.requestMessage with type 1.
				disposing = true;
				game.requestMessage.type = 1;
				NetworkManager.getInstance().client.sendTCP(game.requestMessage);
				e.printStackTrace();
			}
		}

		if (goToLobby) {
			goToLobby = false;
			dispose();
			game.switchScreen(lobbyScreen);
		} else if (goToTitle && titleScreen != null) {
			goToTitle = false;
			// Disposes while the client still exists, because dispose removes the listener from
			// it; only after that is the client closed and nulled.
			dispose();
			NetworkManager.getInstance().connected = false;
			NetworkManager.getInstance().client.close();
			NetworkManager.getInstance().client = null;
			game.switchScreen(titleScreen);
		}
	}

	public boolean keyDown(int keycode) {
		// Every key is forwarded to the shortcut manager, and false is returned.
		shortcutManager.handleShortcuts(keycode);
		return false;
	}

	/**
	 * The remaining callbacks take no action and return false.
	 */
	public boolean keyUp(int keycode) {
		return false;
	}

	public boolean keyTyped(char character) {
		return false;
	}

	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	public boolean scrolled(int amount) {
		return false;
	}
}

/*
 * Tests the table screen end to end. setUp logs the game in as a guest, creates a fresh room and
 * has one Peer join it, so each test begins at room setup with the game as room master and one
 * other player seated. Tests drive the UI as a user would through Harness clicks, keys, drags and
 * context menus, then check both the local state of GameScreen and the messages the peer receives;
 * the peer also sends its own messages to check that other players' actions are applied. Helpers
 * wait for moving actors and shortcut cooldowns before acting, because the points they click are
 * only right once actors are at rest.
 */
package com.allelix.opencards;

import static com.allelix.opencards.Harness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.allelix.opencards.entity.Card;
import com.allelix.opencards.entity.Entity;
import com.allelix.opencards.entity.Item;
import com.allelix.opencards.net.NetworkManager;
import com.allelix.opencards.net.messages.AddItemMessage;
import com.allelix.opencards.net.messages.DrawCardMessage;
import com.allelix.opencards.net.messages.GroupDragMessage;
import com.allelix.opencards.net.messages.GroupFlipMessage;
import com.allelix.opencards.net.messages.InitMessage;
import com.allelix.opencards.net.messages.ModifyHandMessage;
import com.allelix.opencards.net.messages.OrganizeDeckMessage;
import com.allelix.opencards.net.messages.OrganizeMessage;
import com.allelix.opencards.net.messages.RemoveItemMessage;
import com.allelix.opencards.net.messages.ReturnToPackMessage;
import com.allelix.opencards.net.messages.ScatterMessage;
import com.allelix.opencards.net.messages.TakeCardMessage;
import com.allelix.opencards.net.messages.TextMessage;
import com.allelix.opencards.net.messages.UpdateRoomMessage;
import com.allelix.opencards.net.messages.WhisperTextMessage;
import com.allelix.opencards.screens.GameScreen;
import com.allelix.opencards.screens.LobbyScreen;
import com.allelix.opencards.ui.ShortcutManager;
import com.allelix.opencards.ui.game.GameUI;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

/** The table: room setup, chat, text boxes, deck, cards, items, tips, toolbar, reset and leaving. */
public class TableTest {
	/**
	 * A new joiner for each test, closed in tearDown.
	 */
	private Peer peer;

	@Before
	public void setUp() throws Exception {
		start();
		loginAsGuest();
		clickButton("Create Room");
		// nanoTime keeps each room name unique on the shared server.
		type(() -> field("Room name"), "t" + System.nanoTime(), false);
		clickButton("Ok");
		waitFor("the table", () -> screen() instanceof GameScreen);
		peer = Peer.guest();
		// The room number is read on the render thread, then join waits for the server's answer.
		LobbyTest.join(peer, onRender(() -> gs().roomId), "");
		// The peer has joined once its player button shows in room setup.
		waitFor("the joiner", () -> button(peer.name) != null);
	}

	@After
	public void tearDown() {
		// Runs even after a failed test; peer stays null if setUp failed before creating it.
		if (peer != null) peer.close();
	}

	/**
	 * Valid only while the table is current; otherwise the cast throws.
	 */
	static GameScreen gs() {
		return (GameScreen) screen();
	}

	static GameUI ui() {
		return gs().ui;
	}

	static int me() {
		// Entities' ownerId and handOwnerId are compared with this connection id.
		return NetworkManager.getInstance().connectionid;
	}

	static String myName() {
		return NetworkManager.getInstance().username;
	}

	static void waitIn(Group pane, String text, Color color) throws Exception {
		waitFor("\"" + text + "\"", () -> hasLabel(pane, text, color));
	}

	static void waitLog(String text) throws Exception {
		// Log lines are matched in any colour.
		waitFor("\"" + text + "\" in the log", () -> hasLabel(ui().logWindow.textPane, text, null));
	}

	/** Seats for the master and the peer, then Start Game; returns what the peer was told. */
	InitMessage startGame(int masterSeat, int peerSeat) throws Exception {
		// Entry 0 of each list is "Any" and entry k is seat k, as the cases of
		// anySeatTakesTheLowestFreeSeat show.
		choose(() -> ui().roomSetupForm.positionSelectBoxes[0], masterSeat);
		choose(() -> ui().roomSetupForm.positionSelectBoxes[1], peerSeat);
		clickButton("Start Game");
		// The peer's InitMessage supplies maxCards, which tells the wait when the local deck is
		// complete.
		InitMessage im = peer.await(InitMessage.class, null);
		waitFor("the deck, room setup gone", () -> gs().deck != null && gs().deck.getNumCardsInDeck() == im.maxCards
				&& !ui().roomSetupForm.isVisible());
		return im;
	}

	/** The master at the top, the peer on any seat, that is the bottom. */
	InitMessage startGame() throws Exception {
		// The peer's "Any" resolves to seat 2, the lowest one the master leaves free.
		return startGame(1, 0);
	}

	/** Presses a shortcut once the last one's cooldown is over. */
	static void shortcut(int keycode) throws Exception {
		// Keys are pressed only once the cooldown indicator is hidden and its rotation is back to
		// 0.
		waitFor("the shortcut cooldown", () -> !ui().loaderImage.isVisible() && ui().loaderImage.getRotation() == 0);
		key(keycode);
	}

	/** A tap on the deck's lower left corner, which the cards drawn from it leave free. */
	static void tapDeck(int button) throws Exception {
		// waitFor only serves to run the click on the render thread here: the condition always
		// returns true, so it runs once.
		waitFor("the deck", () -> {
			clickAt(gs().deck, 5, 5, button);
			return true;
		});
	}

	static Image table() {
		// The table image is the first child of the stage root; taps on it land on empty table.
		return (Image) stage().getRoot().getChildren().get(0);
	}

	static void tapTable(float x, float y, int button) throws Exception {
		// x and y are in the image's own coordinates.
		run(() -> clickAt(table(), x, y, button));
	}

	static void selectDeck() throws Exception {
		tapDeck(0);
		// The deck is held once its ownerId equals the game's connection id.
		waitFor("the deck held", () -> gs().deck.ownerId == me());
	}

	@SuppressWarnings("unchecked")
	static <T extends Entity> T entity(int id) throws Exception {
		// Unchecked: the caller's target type decides T, and a wrong one throws ClassCastException
		// where the result is assigned.
		return (T) onRender(() -> gs().entityMap.get(id));
	}

	/** Deals a card in deal mode by a right click on the table; returns it. */
	Card deal(float x, float y) throws Exception {
		tapTable(x, y, 1);
		// Mouse button 1 deals; the dealt card is told apart by the peer's DrawCardMessage whose
		// moveToX equals the tapped x.
		int id = peer.await(DrawCardMessage.class, m -> m.moveToX == x).cardEntityId;
		waitFor("the dealt card", () -> gs().entityMap.get(id) != null);
		return entity(id);
	}

	/** Once the cards are at rest, a right click near the upper left corner, which drawn cards leave free. */
	static void menu(Callable<Actor> on, String choice) throws Exception {
		// Cards that are still moving would shift the point of the right click, so every card in
		// cardGroup must have no actions first.
		waitFor("the cards at rest", () -> {
			for (Actor card : gs().cardGroup.getChildren()) {
				if (card.getActions().size > 0) return false;
			}
			return true;
		});
		run(() -> {
			try {
				// Mouse button 1 at (5, 77) of the target's own coordinates.
				clickAt(on.call(), 5, 77, 1);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		waitFor("the menu", () -> shown(gs().menu));
		// The menu scrolls, as a user would scroll it, until the choice can be clicked.
		waitFor("\"" + choice + "\" in view", () -> {
			TextButton b = button(choice);
			// The menu's first child is its scroll pane.
			ScrollPane pane = (ScrollPane) gs().menu.getChildren().get(0);
			pane.scrollTo(b.getX(), b.getY(), b.getWidth(), b.getHeight());
			Vector2 v = b.localToStageCoordinates(new Vector2(b.getWidth() / 2, b.getHeight() / 2));
			Actor hit = stage().hit(v.x, v.y, true);
			// stage.hit at the button's middle must find the button or a child of it, so the
			// button is inside the viewport and nothing covers it.
			return hit != null && (hit == b || hit.isDescendantOf(b));
		});
		clickButton(choice);
	}

	static void selectAlone(Entity e) throws Exception {
		waitFor("one held", () -> {
			// Clicks only while the entity is free; the wait ends when it is the only entity held,
			// so callers free other selections first by tapping the table.
			if (e.ownerId == -1) click(e, 0);
			return e.ownerId == me() && gs().selectedGroup.size == 1;
		});
	}

	@Test
	public void roomSetupChecksSeatsAndStarts() throws Exception {
		choose(() -> ui().roomSetupForm.positionSelectBoxes[0], 1);
		// Both players on seat 1, so Start must be refused with a red notice.
		choose(() -> ui().roomSetupForm.positionSelectBoxes[1], 1);
		// A player's button takes the colour of the seat chosen, colors[1] for seat 1.
		assertEquals(ui().colors[1], onRender(() -> ui().roomSetupForm.playerButtons[1].getColor()));
		clickButton("Start Game");
		waitIn(ui().chatWindow.textPane, "One or more players are assigned to the same position..", Color.RED);
		// With the Joker the deck holds 53 cards, the Joker being card 52.
		clickButton("Include one Joker");
		InitMessage im = startGame(1, 4);
		assertArrayEquals(new int[] { 1, 4 }, im.positions);
		assertEquals(53, im.maxCards);
		assertArrayEquals(new String[] { myName(), peer.name }, im.playerNames);
		// With seats 1 and 4, the game's name is expected in playerLabels[2] and the peer's in
		// playerLabels[3].
		assertTrue(onRender(() -> ui().playerLabels[2].getText().toString().equals(myName()) && shown(ui().playerLabels[2])
				&& ui().playerLabels[3].getText().toString().equals(peer.name) && shown(ui().scoreWindow.labels[1])
				&& ui().scoreWindow.labels[0].getText().toString().equals(myName()) && ui().itemWindow.isVisible()));
		waitLog("Game started.");
		assertEquals("Joker", onRender(() -> gs().deck.cardFactory.getCard(52).cardName));
	}

	/** Each "Any" seat takes the lowest seat that no one has chosen. */
	@Test
	public void anySeatTakesTheLowestFreeSeat() throws Exception {
		// Each row holds the master's entry, the peer's entry, then the expected seats: in {0, 1,
		// 2, 1} the peer takes seat 1 so the master's "Any" gets 2; in {0, 0, 1, 2} both are "Any"
		// and get 1 and 2 in player order.
		int[][] cases = { { 0, 1, 2, 1 }, { 4, 0, 4, 1 }, { 0, 0, 1, 2 } };
		for (int[] c : cases) {
			InitMessage im = startGame(c[0], c[1]);
			assertArrayEquals(new int[] { c[2], c[3] }, im.positions);
			// Reset brings room setup back; the next case starts only once the form has slid back
			// to x 0 with Start touchable.
			click(() -> ui().resetButton);
			peer.await(UpdateRoomMessage.class, m -> m.roomReset);
			waitFor("room setup", () -> ui().roomSetupForm.startButton.getTouchable() == Touchable.enabled
					&& ui().roomSetupForm.getActions().size == 0 && ui().roomSetupForm.getX() == 0);
		}
	}

	@Test
	public void cardNamesFollowTheirValues() throws Exception {
		startGame();
		// Values run 13 per suit with rank 0 as 2 and 12 as Ace: 36 is 36 / 13 = 2, the third
		// suit, Hearts, and 36 % 13 = 10, Queen.
		String[] names = { "2 of Dimes", "10 of Dimes", "Jack of Dimes", "Ace of Dimes", "King of Clubs", "Queen of Hearts", "Ace of Spades" };
		int[] values = { 0, 8, 9, 12, 24, 36, 51 };
		for (int i = 0; i < values.length; i++) {
			int v = values[i];
			// v is a fresh copy the lambda can capture.
			assertEquals(names[i], onRender(() -> gs().deck.cardFactory.getCard(v).cardName));
		}
	}

	@Test
	public void tableChatAndChannels() throws Exception {
		startGame();
		type(() -> ui().chatWindow.textField, "hi table", true);
		// At the table the game's own lines are green.
		waitIn(ui().chatWindow.textPane, myName() + ": hi table", Color.GREEN);
		peer.await(TextMessage.class, m -> "hi table".equals(m.text));
		type(() -> ui().chatWindow.textField, "/s loud", true);
		// A shout carries the table's room number instead of 0.
		waitIn(ui().chatWindow.textPane, myName() + " [Room " + gs().roomId + "]: loud", Color.YELLOW);
		type(() -> ui().chatWindow.textField, "/w " + myName() + " me", true);
		waitIn(ui().chatWindow.textPane, "Invalid whisper message..", Color.RED);
		// The red button is the peer's channel, red being the peer's colour here as its own line
		// at the end shows; text typed then goes as a whisper to the peer.
		click(() -> find(ui().chatWindow, TextButton.class, b -> shown(b) && b.getColor().equals(Color.RED)));
		type(() -> ui().chatWindow.textField, "secret", true);
		assertEquals(peer.name, peer.await(WhisperTextMessage.class, m -> m.text.equals("secret")).receiverName);
		waitIn(ui().chatWindow.textPane, peer.name + " from " + myName() + ": secret", Color.MAGENTA);
		// The white button returns to the open channel.
		click(() -> find(ui().chatWindow, TextButton.class, b -> shown(b) && b.getColor().equals(Color.WHITE)));
		type(() -> ui().chatWindow.textField, "open", true);
		peer.await(TextMessage.class, m -> "open".equals(m.text));
		TextMessage tm = new TextMessage();
		tm.text = "yo";
		peer.send(tm);
		waitIn(ui().chatWindow.textPane, peer.name + ": yo", Color.RED);
	}

	@Test
	public void textAndScoreBoxesReachEveryTable() throws Exception {
		startGame();
		type(() -> ui().textFields[2], "my note", true);
		// The tests pair textFields[2] with target 4 and the peer's target 2 with textFields[0],
		// an offset of two; the log numbers boxes from 1.
		assertEquals("my note", peer.await(TextMessage.class, m -> m.target == 4).text);
		waitLog(myName() + " updates textbox 3 to: my note");
		// The game's own update is also confirmed in the log.
		waitLog("Your action was received.");
		TextMessage tm = new TextMessage();
		tm.target = 2;
		tm.text = "peer note";
		peer.send(tm);
		waitLog(peer.name + " updates textbox 1 to: peer note");
		assertEquals("peer note", onRender(() -> ui().textFields[0].getText()));
		// The score window is opened first so its field can be reached.
		click(() -> ui().scoreButton);
		type(() -> ui().scoreWindow.textFields[0], "10", true);
		// Score fields follow the same pattern with an offset of six: field 0 is target 6 and
		// target 7 is field 1.
		assertEquals("10", peer.await(TextMessage.class, m -> m.target == 6).text);
		tm.target = 7;
		tm.text = "20";
		peer.send(tm);
		waitLog(peer.name + " updates scorebox 2 to: 20");
		assertEquals("20", onRender(() -> ui().scoreWindow.textFields[1].getText()));
	}

	@Test
	public void deckActions() throws Exception {
		startGame();
		selectDeck();
		waitLog(myName() + " selects the deck [52 cards]");
		shortcut(Keys.S);
		// Shuffle sends OrganizeDeckMessage mode 0 and cut sends mode 1.
		assertEquals(0, peer.await(OrganizeDeckMessage.class, null).mode);
		waitLog(myName() + " shuffles the deck");
		shortcut(Keys.C);
		assertEquals(1, peer.await(OrganizeDeckMessage.class, null).mode);
		waitLog(myName() + " cuts the deck");
		shortcut(Keys.D);
		DrawCardMessage top = peer.await(DrawCardMessage.class, null);
		waitFor("a card drawn face down", () -> gs().entityMap.get(top.cardEntityId) != null && gs().deck.getNumCardsInDeck() == 51);
		// D draws face down (mode 0), F draws the top card face up (mode 1).
		assertEquals(0, ((Card) entity(top.cardEntityId)).getMode());
		shortcut(Keys.F);
		DrawCardMessage flipped = peer.await(DrawCardMessage.class, null);
		waitFor("the top card flipped", () -> gs().entityMap.get(flipped.cardEntityId) != null);
		assertEquals(1, ((Card) entity(flipped.cardEntityId)).getMode());
		shortcut(Keys.T);
		TakeCardMessage taken = peer.await(TakeCardMessage.class, null);
		// T takes the top card into the game's hand, face up.
		assertEquals(me(), taken.ownerId);
		waitFor("the card in hand", () -> gs().entityMap.get(taken.cardEntityId) != null);
		assertTrue(onRender(() -> ((Card) gs().entityMap.get(taken.cardEntityId)).handOwnerId == me()
				&& ((Card) gs().entityMap.get(taken.cardEntityId)).getMode() == 1));
		menu(() -> gs().deck.cardGroup, "Deal Cards");
		assertEquals("Deal Mode", onRender(() -> gs().deck.modeLabel.getText().toString()));
		deal(800, 450);
		// 52 cards less those drawn by D, F, T and the deal leave 48.
		waitFor("48 cards", () -> gs().deck.getNumCardsInDeck() == 48);
		menu(() -> gs().deck.cardGroup, "Draw Bottom Card");
		// The bottom card of 48 is at position 47.
		assertEquals(47, peer.await(DrawCardMessage.class, null).position);
		waitFor("47 cards", () -> gs().deck.getNumCardsInDeck() == 47);
		menu(() -> gs().deck.cardGroup, "Move");
		// "Move" ends deal mode, putting the deck's mode back to 0.
		assertEquals(0, (int) onRender(() -> gs().deck.mode));
		menu(() -> gs().deck.cardGroup, "Scatter Cards [Face Up]");
		ScatterMessage sm = peer.await(ScatterMessage.class, null);
		// All 47 remaining cards are scattered, so the last entity id is at index 46.
		assertEquals(47, sm.cardValues.length);
		waitFor("the scattered cards", () -> gs().deck.getNumCardsInDeck() == 0 && gs().entityMap.get(sm.cardEntityIds[46]) != null);
		assertEquals(1, ((Card) entity(sm.cardEntityIds[0])).getMode());
	}

	@Test
	public void cardActions() throws Exception {
		startGame();
		// The peer scatters the deck and returns it three times, so the cards dealt next have ids above 127.
		for (int i = 0; i < 3; i++) {
			ScatterMessage scatter = new ScatterMessage();
			// The peer scatters the deck itself, by the deck's entity id.
			scatter.entityId = onRender(() -> gs().deck.id);
			peer.send(scatter);
			ReturnToPackMessage back = new ReturnToPackMessage();
			// The peer returns exactly the ids the scatter created.
			back.entityIds = peer.await(ScatterMessage.class, null).cardEntityIds;
			// The last scattered card must exist locally before the return is sent.
			waitFor("the scattered cards", () -> gs().entityMap.get(back.entityIds[back.entityIds.length - 1]) != null);
			peer.send(back);
			peer.await(ReturnToPackMessage.class, null);
			// All 52 cards are back and none is left on the table before the next round.
			waitFor("the cards back", () -> gs().deck.getNumCardsInDeck() == 52 && gs().cardGroup.getChildren().size == 0);
		}
		selectDeck();
		menu(() -> gs().deck.cardGroup, "Deal Cards");
		// low is dealt first, to the right at x 650; high lies to its left at x 450.
		Card low = deal(650, 300), high = deal(450, 300);
		// A left tap on empty table drops the current selection.
		tapTable(880, 420, 0);
		selectAlone(high);
		shortcut(Keys.F);
		peer.await(GroupFlipMessage.class, null);
		waitFor("the card face up", () -> high.getMode() == 1);
		shortcut(Keys.A);
		assertEquals(0, peer.await(ModifyHandMessage.class, null).mode);
		waitFor("the card in hand", () -> high.handOwnerId == me() && high.handImage.isVisible());
		shortcut(Keys.P);
		assertEquals(2, peer.await(ModifyHandMessage.class, null).mode);
		// Playing takes the card out of the hand and leaves it face up on the table.
		waitFor("the card played", () -> high.handOwnerId == -1 && high.getMode() == 1);
		// Drags from a point inside the card 100 units up, which the peer receives as a
		// GroupDragMessage.
		drag(high.getX() + 31, high.getY() + 41, high.getX() + 31, high.getY() + 141);
		peer.await(GroupDragMessage.class, null);
		selectAlone(low);
		tapTable(880, 420, 0);
		waitFor("both free", () -> low.ownerId == -1 && high.ownerId == -1);
		// A box that grows over both cards and shrinks off one again takes only the other.
		assertTrue(low.id > 127);
		// The box from (380, 480) to (720, 220) covers both cards near y 300; shrinking its right
		// edge to x 560 leaves only high, at x 450, inside.
		drag(380, 480, 720, 220, 560, 220);
		waitFor("one held", () -> high.ownerId == me() && gs().selectedGroup.size == 1);
		assertEquals(-1, low.ownerId);
		tapTable(880, 420, 0);
		waitFor("both free", () -> low.ownerId == -1 && high.ownerId == -1);
		drag(380, 480, 720, 220);
		waitFor("both held", () -> low.ownerId == me() && high.ownerId == me() && gs().selectedGroup.size == 2);
		// The higher id comes first here, and each card keeps the face that was sent for it.
		shortcut(Keys.F);
		GroupFlipMessage flip = peer.await(GroupFlipMessage.class, null);
		assertArrayEquals(new int[] { low.id, high.id }, new int[] { flip.entityIds[1], flip.entityIds[0] });
		// Each card turns over from its own face: low was face down and becomes 1, high was face
		// up and becomes 0.
		waitFor("both turned over", () -> low.getMode() == 1 && high.getMode() == 0);
		shortcut(Keys.G);
		// G groups the selection (mode 0) and O organizes it (mode 1).
		assertEquals(0, peer.await(OrganizeMessage.class, null).mode);
		waitLog(myName() + " grouped 2 card(s)");
		shortcut(Keys.O);
		assertEquals(1, peer.await(OrganizeMessage.class, null).mode);
		// The menu acts on the whole selection, so both cards go to the hand.
		menu(() -> low, "Add to Hand");
		waitFor("both in hand", () -> low.handOwnerId == me() && high.handOwnerId == me());
		menu(() -> low, "Remove from Hand");
		assertEquals(1, peer.await(ModifyHandMessage.class, m -> m.mode == 1).mode);
		// Leaving the hand turns low face down again.
		waitFor("both out of hand", () -> low.handOwnerId == -1 && high.handOwnerId == -1 && low.getMode() == 0);
		menu(() -> low, "Return to Deck [Bottom]");
		// Bottom is sent as position 2; afterwards the deck holds 52 and low is off the stage.
		assertEquals(2, peer.await(ReturnToPackMessage.class, null).position);
		waitFor("both back in the deck", () -> gs().deck.getNumCardsInDeck() == 52 && low.getParent() == null);
	}

	@Test
	public void itemsAreAddedHeldGroupedAndRemoved() throws Exception {
		startGame();
		click(() -> ui().itemButton);
		click(() -> ui().itemWindow.buttons[6]);
		peer.await(AddItemMessage.class, m -> m.type == 6);
		// Each added chip lowers its type's count, here from 50 to 49.
		waitFor("49 left", () -> ui().itemWindow.labels[6].getText().toString().equals("49"));
		// A second click is made only once the button's alpha is back to 1.
		waitFor("the button again", () -> ui().itemWindow.buttons[6].getColor().a >= 1);
		click(() -> ui().itemWindow.buttons[6]);
		int second = peer.await(AddItemMessage.class, m -> m.type == 6).entityId;
		waitFor("48 left", () -> ui().itemWindow.labels[6].getText().toString().equals("48") && gs().entityMap.get(second) != null);
		Item item = entity(second);
		selectAlone(item);
		waitLog(myName() + " selects a $1 chip");
		click(() -> ui().itemButton);
		tapTable(880, 420, 0);
		waitFor("the item free", () -> item.ownerId == -1);
		// The box covers both chips, so both are held together.
		drag(310, 500, 470, 190);
		waitFor("both held", () -> gs().selectedGroup.size == 2 && item.ownerId == me());
		shortcut(Keys.G);
		assertEquals(1, peer.await(OrganizeMessage.class, null).entityType);
		shortcut(Keys.R);
		// Removing both chips brings the count back to 50.
		assertEquals(2, peer.await(RemoveItemMessage.class, null).entityIds.length);
		waitFor("50 again", () -> ui().itemWindow.labels[6].getText().toString().equals("50"));
	}

	@Test
	public void tipsShowTheShortcutsThatApply() throws Exception {
		startGame();
		selectDeck();
		// A held deck lists its shortcuts, among them shuffle.
		waitFor("the deck's tips", () -> shown(ui()) && hasLabel(gs().tipPane, "S - Shuffle", null) && gs().tipPane.isVisible());
		shortcut(Keys.D);
		int id = peer.await(DrawCardMessage.class, null).cardEntityId;
		waitFor("the card", () -> gs().entityMap.get(id) != null);
		Card card = entity(id);
		tapTable(880, 420, 0);
		selectAlone(card);
		// A card on the table offers Add to hand but not Play.
		waitFor("the card's tips", () -> gs().tipPane.isVisible() && hasLabel(gs().tipPane, "A - Add to hand", null)
				&& !hasLabel(gs().tipPane, "P - Play card(s)", null));
		// The game is shared across tests, so tips are switched back on in finally even when the
		// test fails.
		game.tips = false;
		try {
			tapTable(880, 420, 0);
			waitFor("the card free", () -> card.ownerId == -1);
			// The pane is hidden first so that a leftover pane cannot make the check pass.
			run(() -> gs().tipPane.setVisible(false));
			selectAlone(card);
			assertFalse(onRender(() -> gs().tipPane.isVisible()));
		} finally {
			game.tips = true;
		}
	}

	static boolean at(Actor a, float x) {
		// True only when the actor is at rest at x, so a window still sliding does not count.
		return a.getActions().size == 0 && a.getX() == x;
	}

	@Test
	public void toolbarSlidesTheWindows() throws Exception {
		startGame();
		// Windows are 310 wide: the left ones rest at 0 in and -310 out, the right ones at w - 310
		// in and w out.
		float w = onRender(() -> (float) Gdx.graphics.getWidth());
		click(() -> ui().chatButton);
		waitFor("the chat out", () -> at(ui().chatWindow, -310));
		click(() -> ui().chatButton);
		waitFor("the chat in", () -> at(ui().chatWindow, 0));
		click(() -> ui().scoreButton);
		waitFor("the score box in", () -> at(ui().scoreWindow, w - 310));
		click(() -> ui().itemButton);
		waitFor("the item box in", () -> at(ui().itemWindow, 0));
		click(() -> ui().logButton);
		waitFor("the log out", () -> at(ui().logWindow, w));
		click(() -> ui().closeButton);
		// The close button sends every window out, and pressed again brings them all in.
		waitFor("all out", () -> at(ui().chatWindow, -310) && at(ui().scoreWindow, w) && at(ui().itemWindow, -310) && at(ui().logWindow, w));
		click(() -> ui().closeButton);
		waitFor("all in", () -> at(ui().chatWindow, 0) && at(ui().scoreWindow, w - 310) && at(ui().itemWindow, 0) && at(ui().logWindow, w - 310));
	}

	@Test
	public void resetClearsEveryTable() throws Exception {
		startGame();
		selectDeck();
		shortcut(Keys.D);
		peer.await(DrawCardMessage.class, null);
		click(() -> ui().resetButton);
		UpdateRoomMessage urm = peer.await(UpdateRoomMessage.class, m -> m.roomReset);
		// Reset tells the peer with roomReset and keeps both players in the room.
		assertArrayEquals(new String[] { myName(), peer.name }, urm.players);
		waitIn(ui().chatWindow.textPane, "Game reset.", Color.LIGHT_GRAY);
		// Reset must empty the deck, entities and cards and bring room setup back, ready to start.
		waitFor("room setup", () -> gs().deck == null && gs().entityMap.size == 0 && gs().cardGroup.getChildren().size == 0
				&& ui().roomSetupForm.startButton.getTouchable() == Touchable.enabled && ui().roomSetupForm.getActions().size == 0
				&& ui().roomSetupForm.getX() == 0);
		// A second game must start after the reset.
		startGame();
	}

	@Test
	public void leavingTheTable() throws Exception {
		startGame();
		peer.send(LobbyTest.leave());
		waitIn(ui().chatWindow.textPane, peer.name + " left the room", Color.RED);
		// Alone at the table, the game clears the deck and hides the departed player's label.
		waitFor("the table cleared", () -> gs().deck == null && !shown(ui().playerLabels[2]));
		Peer other = Peer.guest();
		LobbyTest.join(other, gs().roomId, "");
		click(() -> ui().exitButton);
		waitFor("the lobby", () -> screen() instanceof LobbyScreen);
		UpdateRoomMessage urm = other.await(UpdateRoomMessage.class, m -> m.playerLeft);
		assertEquals(myName(), urm.leavingPlayerName);
		// When the master leaves, the remaining player is made room master.
		assertEquals(other.name, urm.roomMaster);
		other.close();
	}

	/** The selection's kind and hand flags, as the shortcuts and tips read them. */
	static String props(int... ids) {
		// Overwrites selectedGroup, so it must run on the render thread; it clears the group
		// before and after so no test selection is left behind.
		gs().selectedGroup.clear();
		for (int id : ids) gs().selectedGroup.add(id);
		ShortcutManager sm = gs().shortcutManager;
		sm.getSelectedProps();
		gs().selectedGroup.clear();
		// what is 0 for cards, 1 for items and -1 otherwise; the two flags tell whether every or
		// no selected card is in the game's hand.
		return sm.what + " " + sm.isAllInHand + " " + sm.isAllNotInHand;
	}

	/** Cards in and out of the hand, a card another player holds, and an item. */
	@Test
	public void selectedPropsFollowHandsOwnersAndTypes() throws Exception {
		startGame();
		// An assertion failing inside run reaches the test as the ExecutionException that
		// onRender's future throws.
		run(() -> {
			// Three cards and one item are registered locally under ids 100 to 103 and owned by
			// the game.
			Card inHand = gs().deck.cardFactory.getCard(0), onTable = gs().deck.cardFactory.getCard(1), held = gs().deck.cardFactory.getCard(2);
			Item item = new Item(game, gs());
			item.setup(6);
			Entity[] entities = { inHand, onTable, held, item };
			for (int i = 0; i < entities.length; i++) {
				entities[i].id = 100 + i;
				entities[i].ownerId = me();
				gs().entityMap.put(100 + i, entities[i]);
			}
			inHand.handOwnerId = me();
			// held belongs to another connection id, as when another player holds it.
			held.ownerId = me() + 1;
			// Worked cases: 100 alone is a card in hand; 100 with 101 mixes hands, so both flags
			// are false; 100 with 102 gives -1 as 102 is owned by another player; 103 is an item,
			// 1; a card with the item gives -1.
			assertEquals("0 true false", props(100));
			assertEquals("0 false true", props(101));
			assertEquals("0 false false", props(100, 101));
			assertEquals("-1 true false", props(100, 102));
			assertEquals("1 true false", props(103));
			assertEquals("-1 false true", props(101, 103));
		});
	}
}

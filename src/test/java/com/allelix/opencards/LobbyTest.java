/*
 * Tests the lobby end to end against a running server. Each test starts the shared desktop game
 * through Harness, has Peer clients create, join, leave and chat straight over the protocol, logs
 * the game in as a guest, and then waits on the render thread until the room list, chat pane or
 * forms show what those changes should produce. Because peers act without the game's UI, the lobby
 * is checked against updates it did not cause itself. Room names carry System.nanoTime so that
 * tests sharing one server never collide on a name.
 */
package com.allelix.opencards;

import static com.allelix.opencards.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.allelix.opencards.net.NetworkManager;
import com.allelix.opencards.net.messages.AddRoomMessage;
import com.allelix.opencards.net.messages.CreateRoomMessage;
import com.allelix.opencards.net.messages.JoinMessage;
import com.allelix.opencards.net.messages.RequestMessage;
import com.allelix.opencards.net.messages.ShoutTextMessage;
import com.allelix.opencards.net.messages.TextMessage;
import com.allelix.opencards.net.messages.UpdateRoomMessage;
import com.allelix.opencards.net.messages.WhisperTextMessage;
import com.allelix.opencards.screens.GameScreen;
import com.allelix.opencards.screens.LobbyScreen;
import com.allelix.opencards.ui.lobby.LobbyUI;
import com.allelix.opencards.ui.lobby.RoomButton;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/** The lobby: the room list, chat, creating a room and joining one. */
public class LobbyTest {

	@Before
	public void setUp() throws Exception {
		// start skips the test on a non-x86 JVM and otherwise returns at once after the first
		// call, so every test shares one game and one server.
		start();
	}

	/**
	 * The cast throws ClassCastException unless the lobby is current, so it is only used after
	 * loginAsGuest has reached it.
	 */
	static LobbyUI ui() {
		return ((LobbyScreen) screen()).ui;
	}

	/**
	 * The guest name that the server assigned to the game at login.
	 */
	static String me() {
		return NetworkManager.getInstance().username;
	}

	/**
	 * The text must equal the whole line, sender prefix included; a null colour accepts any
	 * colour.
	 */
	static void waitChat(String text, Color color) throws Exception {
		waitFor("\"" + text + "\" in the chat", () -> hasLabel(ui().chatWindow.textPane, text, color));
	}

	/** A peer's new room; returns its number. */
	static int createRoom(Peer peer, String name, String password) throws Exception {
		CreateRoomMessage crm = new CreateRoomMessage();
		crm.roomName = name;
		crm.roomPassword = password;
		peer.send(crm);
		// The creator's answer is the RequestMessage of type 1, whose data is returned as the room
		// number; other messages stay queued in the peer for later awaits.
		return peer.await(RequestMessage.class, m -> m.type == 1).data;
	}

	static void join(Peer peer, int room, String password) throws Exception {
		JoinMessage jm = new JoinMessage();
		jm.roomNumber = room;
		jm.roomPassword = password;
		peer.send(jm);
		// Waiting for the type 2 answer means the join has been handled by the server before the
		// caller checks the room list.
		peer.await(RequestMessage.class, m -> m.type == 2);
	}

	/**
	 * Null while the list has no button for that number, which the waits below rely on to see
	 * rooms appear and go.
	 */
	static RoomButton room(int number) {
		return ui().roomWindow.roomButtons.get(number);
	}

	@Test
	public void roomListFollowsNewChangedAndDeletedRooms() throws Exception {
		// The locked room exists before the game logs in, so it must come with the first room
		// list, while the open room arrives later as an update.
		Peer a = Peer.guest(), b = Peer.guest(), c = Peer.guest();
		int locked = createRoom(a, "locked" + System.nanoTime(), "pw");
		loginAsGuest();
		waitFor("the locked room", () -> room(locked) != null && room(locked).amountLabel.getText().toString().equals("1/4"));
		assertTrue(onRender(() -> room(locked).lockImage.isVisible() && room(locked).numberLabel.getText().toString().equals("" + locked)));
		int open = createRoom(b, "open" + System.nanoTime(), "");
		waitFor("the new room", () -> room(open) != null);
		assertTrue(onRender(() -> !room(open).lockImage.isVisible()));
		// c enters with the right password, so the count goes to 2/4 and back to 1/4 when c
		// leaves.
		join(c, locked, "pw");
		waitFor("two players", () -> room(locked).amountLabel.getText().toString().equals("2/4"));
		c.send(leave());
		waitFor("one player", () -> room(locked).amountLabel.getText().toString().equals("1/4"));
		// With its creator gone too the room is empty, and its button must leave the list.
		a.send(leave());
		waitFor("the deleted room", () -> room(locked) == null);
		a.close();
		b.close();
		c.close();
	}

	/**
	 * Counts every label with exactly this text under root, recursing into groups, so repeated
	 * identical lines can be told apart: after two invalid whispers it returns 2.
	 */
	static int count(Group root, String text) {
		int n = 0;
		for (Actor a : root.getChildren()) {
			if (a instanceof Label && ((Label) a).getText().toString().equals(text)) n++;
			if (a instanceof Group) n += count((Group) a, text);
		}
		return n;
	}

	/**
	 * A request of type 1 is what the tests send to leave the current room.
	 */
	static RequestMessage leave() {
		RequestMessage rm = new RequestMessage();
		rm.type = 1;
		return rm;
	}

	@Test
	public void chatShoutAndWhisper() throws Exception {
		// The peer is a second guest in the lobby, so it receives the game's lobby chat.
		Peer peer = Peer.guest();
		loginAsGuest();
		type(() -> ui().chatWindow.textField, "hello", true);
		// Plain text shows in white as "name: text" and reaches the peer as a TextMessage with the
		// game's name as sender.
		waitChat(me() + ": hello", Color.WHITE);
		assertEquals(me(), peer.await(TextMessage.class, m -> m.text.equals("hello")).senderName);
		type(() -> ui().chatWindow.textField, "/s hey all", true);
		// The "/s " prefix makes a shout, shown in yellow with the room number, 0 in the lobby.
		waitChat(me() + " [Room 0]: hey all", Color.YELLOW);
		peer.await(ShoutTextMessage.class, m -> m.text.equals("hey all"));
		type(() -> ui().chatWindow.textField, "/w " + peer.name + " psst there", true);
		// The whisper's text is expected with a trailing space, both in the game's own line and in
		// what the peer receives.
		waitChat(peer.name + " from " + me() + ": psst there ", Color.MAGENTA);
		peer.await(WhisperTextMessage.class, m -> m.text.equals("psst there "));
		type(() -> ui().chatWindow.textField, "/w nobody1 hi", true);
		waitChat("There is no player named nobody1..", Color.RED);
		TextMessage tm = new TextMessage();
		tm.text = "hi back";
		peer.send(tm);
		waitChat(peer.name + ": hi back", Color.WHITE);
		// The pane keeps the newest 100 lines, with no empty rows where older ones were.
		for (int i = 0; i < 100; i++) {
			tm.text = "line " + i;
			peer.send(tm);
		}
		// Waiting for the last line first means all 100 have been added before the rows are
		// counted.
		waitChat(peer.name + ": line 99", Color.WHITE);
		Table rows = onRender(() -> find(ui().chatWindow.textPane, Table.class, t -> true));
		// By now more than 100 lines have arrived and "hi back" was the newest before the loop, so
		// exactly 100 rows without it show that every older line was removed.
		assertTrue(onRender(() -> rows.getCells().size() == 100 && rows.getChildren().size == 100 && !hasLabel(rows, peer.name + ": hi back", null)));
		peer.close();
	}

	/** A whisper needs a name other than one's own and some text; the name ends at one space. */
	@Test
	public void invalidWhispersStayHere() throws Exception {
		loginAsGuest();
		// The name is the game's own, then empty because two spaces follow "/w", then followed by
		// no text.
		String[] whispers = { "/w " + me() + " hi", "/w  x hi", "/w x" };
		for (int i = 0; i < whispers.length; i++) {
			type(() -> ui().chatWindow.textField, whispers[i], true);
			// n is a fresh copy the lambda can capture; the i-th whisper must raise the count to i
			// + 1, so the third one makes 3.
			int n = i + 1;
			waitFor(n + " invalid whispers", () -> count(ui().chatWindow.textPane, "Invalid whisper message..") == n);
		}
	}

	@Test
	public void createRoomChecksTheNameAndOpensTheTable() throws Exception {
		// The owner's room holds the name that is already taken; the watcher stays in the lobby to
		// shout and to hear of the new room.
		Peer owner = Peer.guest(), watcher = Peer.guest();
		String taken = "taken" + System.nanoTime();
		createRoom(owner, taken, "");
		loginAsGuest();
		clickButton("Create Room");
		// Ok with the name field still empty.
		clickButton("Ok");
		waitChat("The room name is too short..", Color.RED);
		type(() -> field("Room name"), taken, false);
		clickButton("Ok");
		waitChat("A room named " + taken + " already exists..", Color.RED);
		// After a refused name the Ok button must be touchable again so the user can retry.
		assertEquals(Touchable.enabled, onRender(() -> ui().createRoomForm.okButton.getTouchable()));
		String name = "mine" + System.nanoTime();
		type(() -> field("Room name"), name, false);
		// Shouts go on while the table opens; those that come as the lobby closes are dropped.
		Thread chat = new Thread(() -> {
			ShoutTextMessage sm = new ShoutTextMessage();
			sm.text = "busy";
			try {
				// 1000 shouts at least 1 ms apart keep messages arriving for over a second, across
				// the switch from lobby to table.
				for (int i = 0; i < 1000; i++) {
					watcher.send(sm);
					Thread.sleep(1);
				}
			} catch (InterruptedException e) {
				// Runnable cannot throw a checked exception, so the interrupt is wrapped.
				throw new RuntimeException(e);
			}
		});
		chat.start();
		// The first shout is shown before Ok is clicked, so the flood is under way when the lobby
		// closes.
		waitChat(watcher.name + " [Room 0]: busy", Color.YELLOW);
		clickButton("Ok");
		waitFor("the table", () -> screen() instanceof GameScreen);
		chat.join();
		// Checked again after every shout has been sent, so a late shout must not have moved the
		// game off the table.
		assertTrue(onRender(() -> screen() instanceof GameScreen));
		assertEquals(name, watcher.await(AddRoomMessage.class, m -> m.roomName.equals(name)).roomName);
		// The creator must be the room master and see the Start button of room setup.
		assertTrue(onRender(() -> ((GameScreen) screen()).roomMasterId == NetworkManager.getInstance().connectionid
				&& shown(((GameScreen) screen()).ui.roomSetupForm.startButton)));
		owner.close();
		watcher.close();
	}

	@Test
	public void viewAndJoinARoom() throws Exception {
		Peer master = Peer.guest(), other = Peer.guest(), joiner = Peer.guest();
		int number = createRoom(master, "r" + System.nanoTime(), "pw");
		int second = createRoom(other, "s" + System.nanoTime(), "");
		loginAsGuest();
		// The supplier returns null until the button exists, which click treats as not yet ready.
		click(() -> room(second) == null ? null : room(second).button);
		// The view form lists the room's players as buttons, the master's marked " [M]".
		waitFor("the other room's players", () -> button(other.name + " [M]") != null);
		clickButton("Cancel");
		// The answer to a view asked for before Cancel, which a slow server sends during the slide-out.
		run(() -> {
			game.viewRoomMessage.roomNumber = number;
			NetworkManager.getInstance().client.sendTCP(game.viewRoomMessage);
		});
		// Passes only once the slide-out has finished and the form holds the late answer's room.
		waitFor("the form at rest", () -> ui().viewRoomForm.getActions().size == 0 && ui().viewRoomForm.roomNumber == number);
		assertTrue(onRender(() -> button(master.name + " [M]") != null));
		// The form shows its own room's players, not those of a room that changes meanwhile.
		join(joiner, second, "");
		waitFor("two in the other room", () -> room(second).amountLabel.getText().toString().equals("2/4"));
		// The joiner entered the other room, so the form for the locked room must still list only
		// its own master.
		assertTrue(onRender(() -> button(master.name + " [M]") != null && button(joiner.name) == null));
		type(() -> field("Room password"), "bad", false);
		clickButton("Join");
		waitChat("Wrong room password..", Color.RED);
		// type clears the field first, so the bad password is replaced, not appended to.
		type(() -> field("Room password"), "pw", false);
		clickButton("Join");
		waitFor("the table", () -> screen() instanceof GameScreen);
		assertEquals(number, (int) onRender(() -> ((GameScreen) screen()).roomId));
		// The master is told of the join in a TextMessage whose target is 1.
		master.await(TextMessage.class, m -> m.target == 1 && m.text.equals(me() + " joined the room"));
		UpdateRoomMessage urm = master.await(UpdateRoomMessage.class, m -> m.players != null && m.players.length == 2);
		// The game is listed second, after the master.
		assertEquals(me(), urm.players[1]);
		waitFor("the room's players on the table", () -> button(master.name + " [M]") != null && button(me()) != null);
		master.close();
		other.close();
		joiner.close();
	}
}

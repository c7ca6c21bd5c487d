/*
 * Drives the running game through the Harness helpers. setUp starts it before each test. Tests
 * then click buttons, type into fields and poll with waitFor until an expected label, screen or
 * button shows up. Peer connections act as second clients, used to register accounts and to watch
 * the player count change. Tests that stop the server start it again in a finally block.
 */
package com.allelix.opencards;

import static com.allelix.opencards.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import com.allelix.opencards.net.Common;
import com.allelix.opencards.net.NetworkManager;
import com.allelix.opencards.net.messages.LoginMessage;
import com.allelix.opencards.net.messages.PlayerCountMessage;
import com.allelix.opencards.screens.LobbyScreen;
import com.allelix.opencards.screens.SplashScreen;
import com.allelix.opencards.screens.TitleScreen;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/** The start, the title screen's options and logins, and the lobby's exit and lost connection. */
public class TitleScreenTest {

	@Before
	public void setUp() throws Exception {
		start();
	}

	private static boolean result(String text) {
		return hasLabel(stage().getRoot(), text, null);
	}

	private static void waitResult(final String text) throws Exception {
		waitFor("\"" + text + "\"", () -> result(text));
	}

	private static void waitLobby() throws Exception {
		waitFor("the lobby", () -> screen() instanceof LobbyScreen);
	}

	@Test
	public void desktopStartShowsTheSplashThenTheTitle() throws Exception {
		assertEquals(SplashScreen.class, firstScreen);
		assertTrue("the splash lasts about five seconds", startMillis > 4500);
		toTitle();
		for (String text : new String[] { "Login", "New User", "Login as Guest", "Enable Sounds", "Show Tips" }) {
			assertTrue(text, onRender(() -> button(text) != null));
		}
		waitResult("Programming - Sam Carter");
	}

	@Test
	public void appletStartsInItsStandInHost() throws Exception {
		// Runs AppletProbe in a fresh JVM with the same java binary and the test class path
		// (surefire's, else java.class.path), and passes the opencards.server property on.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		Process p = new ProcessBuilder(java, "-cp", classpath, "-Dopencards.server=" + System.getProperty("opencards.server"),
				AppletProbe.class.getName()).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		// Copies the probe's merged output byte by byte for up to 90 seconds, stopping sooner once
		// the process has exited and nothing is left to read.
		long end = System.currentTimeMillis() + 90000;
		while (System.currentTimeMillis() < end && (p.isAlive() || in.available() > 0)) {
			if (in.available() > 0) out.write(in.read());
			else Thread.sleep(20);
		}
		// Ends the probe even if it is still running after the 90 seconds, waiting up to 10
		// seconds for it.
		p.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
		assertTrue(out.toString(), out.toString().contains(AppletProbe.REACHED));
	}

	@Test
	public void checkBoxesSetSoundAndTips() throws Exception {
		toTitle();
		// Each click flips its flag: mute starts false and tips starts true, and two clicks bring
		// each back.
		assertFalse(game.mute);
		clickButton("Enable Sounds");
		assertTrue(game.mute);
		clickButton("Enable Sounds");
		assertFalse(game.mute);
		assertTrue(game.tips);
		clickButton("Show Tips");
		assertFalse(game.tips);
		clickButton("Show Tips");
		assertTrue(game.tips);
	}

	@Test
	public void guestLoginShowsTheLobbyAndThePlayerCount() throws Exception {
		loginAsGuest();
		// Read after login, so n already counts this client; the guest peer raises it to n + 1 and
		// closing it drops it back.
		int n = NetworkManager.getInstance().numPlayers;
		assertTrue(NetworkManager.getInstance().username.startsWith("Guest"));
		waitResult("Players Online: " + n);
		Peer peer = Peer.guest();
		waitResult("Players Online: " + (n + 1));
		peer.close();
		waitResult("Players Online: " + n);
	}

	/**
	 * Makes an account straight over the network, outside the UI: a new-user login with the
	 * current version, returning once a LoginMessage comes back.
	 */
	private static Peer register(String name, String password) throws Exception {
		Peer p = new Peer();
		LoginMessage lm = new LoginMessage();
		lm.version = Common.version;
		lm.newUser = true;
		lm.username = name;
		lm.password = password;
		p.send(lm);
		p.await(LoginMessage.class, null);
		return p;
	}

	/** Opens the login or new user form once the main menu has slid away. */
	private static void open(String which) throws Exception {
		clickButton(which);
		// The form counts as open once the Login as Guest button is gone.
		waitFor("the form", () -> button("Login as Guest") == null);
	}

	private static void fill(String prefix, String name, String password) throws Exception {
		type(() -> field(prefix + " Username"), name, false);
		type(() -> field(prefix + " Password"), password, false);
		clickButton("Ok");
	}

	@Test
	public void accountLoginChecksNameAndPassword() throws Exception {
		String name = "acct" + System.nanoTime() % 100000;
		// The peer is closed at once, so only the account remains when the UI logs in with it
		// below.
		register(name, "secret").close();
		toTitle();
		open("Login");
		fill("Login", "ab", "secret");
		waitResult("The username or password is too short..");
		clickButton("Cancel");
		waitFor("the closed form", () -> result("") && field("Login Username") == null);
		open("Login");
		fill("Login", name, "wrong");
		waitResult("Wrong username or password..");
		fill("Login", name, "secret");
		waitLobby();
		assertEquals(name, NetworkManager.getInstance().username);
	}

	@Test
	public void newAccountIsMadeOnce() throws Exception {
		String name = "new" + System.nanoTime() % 100000;
		toTitle();
		open("New User");
		fill("New", name, "pw");
		waitResult("The username or password is too short..");
		fill("New", name, "password");
		waitLobby();
		assertEquals(name, NetworkManager.getInstance().username);
		toTitle();
		open("New User");
		fill("New", name, "password");
		waitResult("That username is already taken..");
		clickButton("Cancel");
		waitFor("the main menu", () -> button("Login as Guest") != null);
	}

	@Test
	public void withoutAServerTheButtonsWorkAgain() throws Exception {
		// The finally block restarts the server even when an assertion fails, so later tests are
		// not left without one.
		stopServer();
		try {
			toTitle();
			clickButton("Login as Guest");
			waitResult("Could not connect to the server..");
			// After the failed connect the button takes touches again and no client is kept.
			assertEquals(Touchable.enabled, onRender(() -> button("Login as Guest").getTouchable()));
			assertNull(NetworkManager.getInstance().client);
		} finally {
			startServer();
		}
		clickButton("Login as Guest");
		waitLobby();
	}

	@Test
	public void exitLeavesTheLobbyForTheTitle() throws Exception {
		// The peer logs in first, so it is online to see the count drop; n, read after this login,
		// counts both.
		Peer peer = Peer.guest();
		loginAsGuest();
		int n = NetworkManager.getInstance().numPlayers;
		click(() -> ((LobbyScreen) screen()).ui.exitButton);
		waitFor("the title screen", () -> screen() instanceof TitleScreen);
		assertNull(NetworkManager.getInstance().client);
		peer.await(PlayerCountMessage.class, m -> m.numPlayers == n - 1);
		peer.close();
	}

	@Test
	public void lostConnectionIsReported() throws Exception {
		loginAsGuest();
		stopServer();
		try {
			waitFor("the lost connection", () -> hasLabel(((LobbyScreen) screen()).ui.chatWindow, "Connection to server lost..", null));
			assertFalse(NetworkManager.getInstance().connected);
		} finally {
			startServer();
		}
	}
}

package com.allelix.opencards;

import static org.junit.Assert.fail;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;

import com.allelix.opencards.net.NetworkManager;
import com.allelix.opencards.screens.LobbyScreen;
import com.allelix.opencards.screens.Screen;
import com.allelix.opencards.screens.TitleScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglCanvas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import standin.GameServer;

/**
 * Drives the one game of this test JVM, started by Main as a user starts it, against the stand-in
 * server on this machine: actor work runs on the render thread, and clicks and keys go to the
 * stage as the user's input would.
 */
public final class Harness {
	public static Game game;
	public static GameServer server;
	public static Class<?> firstScreen;
	public static long startMillis;

	public interface Match<T> {
		boolean test(T t);
	}

	public static void assumeX86() {
		String arch = System.getProperty("os.arch");
		Assume.assumeTrue("LWJGL 2 ships x86 natives only", arch.matches("amd64|x86_64|x86|i[3-6]86"));
	}

	public static synchronized void startServer() throws Exception {
		if (server == null) {
			server = new GameServer();
			server.start();
		}
	}

	public static synchronized void stopServer() {
		if (server != null) server.stop();
		server = null;
	}

	/** Starts the desktop game once per JVM and waits for its title screen. */
	public static synchronized void start() throws Exception {
		assumeX86();
		startServer();
		if (game != null) return;
		long t0 = System.currentTimeMillis();
		Main.main(new String[0]);
		attach();
		firstScreen = onRender(() -> game.getCurrentScreen().getClass());
		waitFor("the title screen", () -> screen() instanceof TitleScreen);
		startMillis = System.currentTimeMillis() - t0;
	}

	/** Finds the game that the running application holds. */
	public static void attach() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (game == null && System.currentTimeMillis() < end) {
			if (Gdx.app instanceof LwjglApplication) game = (Game) ((LwjglApplication) Gdx.app).getApplicationListener();
			else if (Gdx.app instanceof LwjglCanvas) game = (Game) ((LwjglCanvas) Gdx.app).getApplicationListener();
			Thread.sleep(50);
		}
	}

	public static <T> T onRender(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<T>(c);
		Gdx.app.postRunnable(task);
		return task.get(15, TimeUnit.SECONDS);
	}

	public static void run(final Runnable r) throws Exception {
		onRender(() -> {
			r.run();
			return null;
		});
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			if (onRender(condition)) return;
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	public static Screen screen() {
		return game.getCurrentScreen();
	}

	public static Stage stage() {
		return screen().stage;
	}

	public static boolean shown(Actor a) {
		for (Actor p = a; p != null; p = p.getParent()) {
			if (!p.isVisible()) return false;
		}
		return a.getStage() != null;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Actor> T find(Group root, Class<T> type, Match<T> match) {
		for (Actor a : root.getChildren()) {
			if (type.isInstance(a) && match.test((T) a)) return (T) a;
			if (a instanceof Group) {
				T found = find((Group) a, type, match);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The shown text button of the current screen with this text. */
	public static TextButton button(final String text) {
		return find(stage().getRoot(), TextButton.class, b -> shown(b) && b.getText().toString().equals(text));
	}

	/** The shown text field of the current screen with this hint. */
	public static TextField field(final String hint) {
		return find(stage().getRoot(), TextField.class, f -> shown(f) && hint.equals(f.getMessageText()));
	}

	/** Whether a label with this text stands under root, in this colour when one is given. */
	public static boolean hasLabel(Group root, final String text, final com.badlogic.gdx.graphics.Color color) {
		return find(root, Label.class, l -> l.getText().toString().equals(text) && (color == null || l.getColor().equals(color))) != null;
	}

	/** A tap with this mouse button (0 left, 1 right) on the middle of the actor. */
	public static void click(Actor a, int button) {
		clickAt(a, a.getWidth() / 2, a.getHeight() / 2, button);
	}

	/** A tap at a point of the actor's own coordinates. */
	public static void clickAt(Actor a, float x, float y, int button) {
		Stage stage = a.getStage();
		Vector2 v = stage.stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(x, y)));
		stage.touchDown((int) v.x, (int) v.y, 0, button);
		stage.touchUp((int) v.x, (int) v.y, 0, button);
	}

	/** Presses the pointer at the first point (x, y) of the stage, drags it on to each next one over a few frames and lets go. */
	public static void drag(float... xy) throws Exception {
		run(() -> {
			Vector2 v = stage().stageToScreenCoordinates(new Vector2(xy[0], xy[1]));
			stage().touchDown((int) v.x, (int) v.y, 0, 0);
		});
		for (int leg = 0; leg + 3 < xy.length; leg += 2) {
			for (int i = 1; i <= 10; i++) {
				final int from = leg, step = i;
				run(() -> {
					Vector2 v = stage().stageToScreenCoordinates(new Vector2(xy[from] + (xy[from + 2] - xy[from]) * step / 10,
							xy[from + 1] + (xy[from + 3] - xy[from + 1]) * step / 10));
					stage().touchDragged((int) v.x, (int) v.y, 0);
				});
			}
		}
		run(() -> {
			Vector2 v = stage().stageToScreenCoordinates(new Vector2(xy[xy.length - 2], xy[xy.length - 1]));
			stage().touchUp((int) v.x, (int) v.y, 0, 0);
		});
	}

	/** Opens the select box's list and picks the entry at this index, as a user would. */
	public static void choose(final Callable<SelectBox> box, final int index) throws Exception {
		click(box);
		waitFor("the list", () -> {
			List list = find(stage().getRoot(), List.class, l -> onScreen(l) && l.getParent().getActions().size == 0);
			if (list != null) clickAt(list, list.getWidth() / 2, list.getHeight() - (index + 0.5f) * list.getItemHeight(), 0);
			return list != null;
		});
		waitFor("the list closed", () -> find(stage().getRoot(), List.class, l -> true) == null);
	}

	/** Presses a key on the keyboard, through the screen's input processor. */
	public static void key(int keycode) throws Exception {
		run(() -> {
			Gdx.input.getInputProcessor().keyDown(keycode);
			Gdx.input.getInputProcessor().keyUp(keycode);
		});
	}

	/** Whether the middle of the actor lies in the window, where a pointer can reach it. */
	public static boolean onScreen(Actor a) {
		Vector2 v = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
		return shown(a) && v.x >= 0 && v.y >= 0 && v.x < Gdx.graphics.getWidth() && v.y < Gdx.graphics.getHeight();
	}

	/** Waits until the actor can be reached, then taps it. */
	public static void click(final Callable<? extends Actor> actor) throws Exception {
		waitFor("something to click", () -> {
			Actor a = actor.call();
			if (a == null || !onScreen(a)) return false;
			click(a, 0);
			return true;
		});
	}

	public static void clickButton(final String text) throws Exception {
		click(() -> button(text));
	}

	/** Clicks the field, types the text into it and, when asked, presses Enter. */
	public static void type(final Callable<TextField> field, final String text, final boolean enter) throws Exception {
		waitFor("the field focused", () -> {
			TextField f = field.call();
			if (f == null || !onScreen(f)) return false;
			click(f, 0);
			return f.getStage().getKeyboardFocus() == f;
		});
		run(() -> {
			try {
				TextField f = field.call();
				f.setText("");
				for (char c : text.toCharArray()) f.getStage().keyTyped(c);
				if (!f.getText().equals(text)) throw new AssertionError("typed \"" + f.getText() + "\" for \"" + text + "\"");
				if (enter) f.getStage().keyTyped('\r');
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * Leaves whatever screen is current for a new title screen. The connection is closed first,
	 * and the messages already received are let through before the screen is disposed.
	 */
	public static void toTitle() throws Exception {
		run(() -> {
			if (NetworkManager.getInstance().client != null) NetworkManager.getInstance().client.close();
		});
		Thread.sleep(300);
		run(() -> {
			try {
				if (NetworkManager.getInstance().client != null) screen().dispose();
			} catch (RuntimeException e) {
				// the screen had been disposed already
			}
			NetworkManager.getInstance().client = null;
			NetworkManager.getInstance().connected = false;
			game.switchScreen(new TitleScreen(game));
		});
	}

	public static void loginAsGuest() throws Exception {
		toTitle();
		clickButton("Login as Guest");
		waitFor("the lobby", () -> screen() instanceof LobbyScreen && ((LobbyScreen) screen()).ui != null);
	}

	private Harness() {
	}
}

package com.allelix.opencards.screens;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.allelix.opencards.Game;

/**
 * Base of every screen that Game shows. Game forwards render, pause and resume to the current
 * screen; switchScreen calls createScreen once the screen is current.
 */
public abstract class Screen {
	protected Game game;
	public Stage stage;

	public Screen(Game game) {
		this.game = game;
	}

	public abstract void createScreen();

	public abstract void render(float dt);

	public abstract void dispose();

	public void pause() {
	}

	public void resume() {
	}

	/**
	 * Runs a received network message's handler. The handlers post their own work to the render
	 * thread, so it is run at once on the calling thread.
	 */
	public void queue(Runnable runnable) {
		runnable.run();
	}
}

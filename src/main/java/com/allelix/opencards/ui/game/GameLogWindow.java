/*
 * Shows a read-only game log: a fixed Window holding one TextPane, laid out like the chat window
 * but with no input field.
 */
package com.allelix.opencards.ui.game;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.allelix.opencards.Game;
import com.allelix.opencards.screens.GameScreen;
import com.allelix.opencards.ui.TextPane;

public class GameLogWindow extends Group {
	public Window window;
	public TextPane textPane;
	private Game game;
	private GameScreen screen;
	private float width, height;
	
	public GameLogWindow(Game game, GameScreen gs, float w, float h, String name, int max){
		this.game = game;
		this.screen = gs;
		this.width = w;
		this.height = h;
		window = new Window(name, game.skin);
		window.setMovable(false);
		window.defaults().spaceBottom(2);
		window.setBounds(0, 0, width, height);
		
		textPane = new TextPane(game,width,height, max);
		window.row().fill().expandX();
		window.add(textPane).size(width, height);

		window.pack();
		addActor(window);
		setBounds(0, 0, width, height);
	}
	
	/**
	 * Clears the window's cells and releases the text pane. The window is not used after this.
	 */
	public void dispose(){
		window.clear();
		textPane.dispose();
	}
}

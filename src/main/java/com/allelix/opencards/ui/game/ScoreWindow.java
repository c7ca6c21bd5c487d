/*
 * Shows a fixed window with four name labels and score fields, one pair per player slot, coloured
 * from the given colors array, which needs at least four entries. Pressing Enter in a field sends
 * its text through the shared client, reusing the game's single text message. init restores the
 * labels, and clears and hides both widgets. dispose clears the window and drops the arrays.
 */
package com.allelix.opencards.ui.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.allelix.opencards.Game;
import com.allelix.opencards.net.NetworkManager;
import com.allelix.opencards.screens.GameScreen;

public class ScoreWindow extends Group
{
	public Window window;
	private Game game;
	private GameScreen screen;
	public TextField[] textFields;
	public Label[] labels;
	private float width;
	private float height;
	private Color[] colors;
	/**
	 * Last text sent from each slot, used to skip sending the same value twice in a row.
	 */
	private String[] prevText;
	
	public ScoreWindow(final Game game, final GameScreen gs, Color[] colors, float w, float h, String name)
	{
		this.game = game;
		this.colors = colors;
		screen = gs;
		width = w;
		height = h;
		
		window = new Window(name, game.skin);
		window.setMovable(false);
		window.defaults().spaceBottom(2);
		window.setBounds(0, 0, width, height);

		window.row().fill().expandX();

		prevText = new String[4];
		labels = new Label[4];
		textFields = new TextField[4];
		for(int i=0; i<labels.length; i++)
		{
			labels[i] = new Label("Player " + (i+1), game.skin);
			labels[i].setColor(colors[i]);
			labels[i].setVisible(false);
			textFields[i] = new TextField("", game.skin);
			textFields[i].setColor(colors[i]);
			textFields[i].setVisible(false);
			prevText[i] = "";
			// score text targets start at 6
			final short t = (short)(i + 6);
			textFields[i].setTextFieldListener(new TextField.TextFieldListener()
			{
				public void keyTyped(TextField textField, char key)
				{
					if(key == '\r' || key == '\n')
					{
						String s = textField.getText();
						// t - 6 gives back the slot index; with i = 2, t is 8 and the slot is 2.
						// Empty text is never sent, and text equal to the slot's last sent value
						// is dropped.
						if(s.length() > 0 && !s.equals(prevText[t-6]))
						{
							game.textMessage.target = t;
							game.textMessage.text = s;
							NetworkManager.getInstance().client.sendTCP(game.textMessage);
							prevText[t-6] = s;
						}
					}
				}
			});
			
			window.row();
			window.add(labels[i]).width(width);
			window.row();
			window.add(textFields[i]).width(width);
		}
		
		window.pack();
		addActor(window);
		setBounds(0, 0, width, height);
	}
	
	public void init()
	{
		for(int i=0; i<labels.length; i++)
		{
			labels[i].setText("Player " + (i+1));
			labels[i].setColor(colors[i]);
			labels[i].setVisible(false);
			textFields[i].setText("");
			textFields[i].setColor(colors[i]);
			textFields[i].setVisible(false);
		}
	}
	
	public void dispose()
	{
		window.clear();
		textFields = null;
		labels = null;
		colors = null;
		prevText = null;
	}
}

/*
 * Builds the pre-game room screen: a centred window of four player slots, each a name button with
 * a position picker, a game options window, a Start button and an online-player label. Picking a
 * position recolours that slot's button. Start checks the visible slots, fills in positions for
 * slots left on Any, and sends the start message with the player names, positions and deck size.
 * init hides every slot, the options and Start, and clears playerNames, which must be set again
 * before Start is pressed because its length sizes the positions array. open and close slide the
 * whole group in and out.
 */
package com.allelix.opencards.ui.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.allelix.opencards.Game;
import com.allelix.opencards.net.NetworkManager;
import com.allelix.opencards.screens.GameScreen;

public class RoomSetupForm extends Group
{
	private Window playersWindow;
	public TextButton[] playerButtons;
	public String[] playerNames;
	public Button startButton;
	public SelectBox[] positionSelectBoxes;
	public Label numPlayersLabel;
	public Window optionsWindow;
	private GameScreen screen;
	
	public RoomSetupForm(final Game game, final GameScreen gs)
	{
		screen = gs;
		
		playersWindow = new Window("Connected Players", game.skin);
		playersWindow.setMovable(false);
		playersWindow.defaults().spaceBottom(2);
		playersWindow.setBounds(Gdx.graphics.getWidth() / 2 - 200, Gdx.graphics.getHeight() / 2 - 110, 400,  220);
		playersWindow.row().fill().expandX();
		addActor(playersWindow);
		playersWindow.row().center();
		playersWindow.add(new Label("Players", game.skin)).center();
		playersWindow.add(new Label("Positions", game.skin)).center();
		
		playerButtons = new TextButton[4];
		positionSelectBoxes = new SelectBox[4];
		// A selection index is the position code put in the start message, 0 for Any and 1 to 4
		// for the fixed sides. It also indexes screen.ui.colors, which therefore needs at least
		// five entries.
		String options[] = {"Any", "Top", "Bottom", "Left", "Right"};
		for(int i=0; i<playerButtons.length; i++)
		{
			playerButtons[i] = new TextButton("Player", game.skin);
			playerButtons[i].setVisible(false);
			playerButtons[i].setColor(Color.BLACK);
			positionSelectBoxes[i] = new SelectBox(options, game.skin);
			positionSelectBoxes[i].setVisible(false);
			playersWindow.row().padBottom(5);
			playersWindow.add(playerButtons[i]).width(200).expandX();
			playersWindow.add(positionSelectBoxes[i]).width(100);
			
			final int t = i;
	        positionSelectBoxes[i].addListener(new ChangeListener() 
	        {
                public void changed(ChangeEvent event, Actor actor) 
                {
                	int colorIndex = positionSelectBoxes[t].getSelectionIndex();
                	playerButtons[t].setColor(screen.ui.colors[colorIndex]);
                }
	        });
		}
		
		optionsWindow = new Window("Game Options", game.skin);
		optionsWindow.setMovable(false);
		optionsWindow.defaults().spaceBottom(2);
		// Sits 10 pixels in from the right edge and starts hidden; init hides it again.
		optionsWindow.setBounds(Gdx.graphics.getWidth() -  260, Gdx.graphics.getHeight() / 2 - 110, 250, 220);
		optionsWindow.setVisible(false);
		addActor(optionsWindow);
		
		final CheckBox oneJokerCheckbox = new CheckBox("Include one Joker", game.skin);
		final CheckBox bothJokerCheckbox = new CheckBox("Include both Jokers", game.skin);
		
		// The two joker boxes exclude each other: checking one unchecks the other, while both may
		// be left unchecked.
		oneJokerCheckbox.addListener(new ChangeListener() 
		{
            public void changed(ChangeEvent event, Actor actor) 
            {
            	if(oneJokerCheckbox.isChecked())
            		bothJokerCheckbox.setChecked(false);
            }
        });
		bothJokerCheckbox.addListener(new ChangeListener() 
		{
            public void changed(ChangeEvent event, Actor actor) 
            {
            	if(bothJokerCheckbox.isChecked())
            		oneJokerCheckbox.setChecked(false);
            }
        });
		optionsWindow.row();
		optionsWindow.top();
		optionsWindow.add(oneJokerCheckbox).left().top();
		optionsWindow.row();
		optionsWindow.top();
		optionsWindow.add(bothJokerCheckbox).left().top();
	
		startButton = new TextButton("Start Game", game.skin);
		startButton.setPosition(Gdx.graphics.getWidth() / 2 - startButton.getWidth() / 2, Gdx.graphics.getHeight() / 2 - 150);
		addActor(startButton);
		startButton.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				// Touch stays disabled after a valid send, so the message can't go out twice; it
				// is re-enabled only on the error path.
				startButton.setTouchable(Touchable.disabled);
				game.startMessage.players = playerNames;
				game.startMessage.positions = new int[playerNames.length];
				int count=0;
				// Counts slots per position index. A second slot on any fixed side stops the scan
				// as invalid, while any number of slots may share Any.
				int posCount[] = new int[5];
				boolean valid = true;
				for(int i=0; i<positionSelectBoxes.length; i++)
				{
					if(positionSelectBoxes[i].isVisible())
					{
						game.startMessage.positions[count] = positionSelectBoxes[i].getSelectionIndex();
						count++;
						posCount[positionSelectBoxes[i].getSelectionIndex()]++;
						if(positionSelectBoxes[i].getSelectionIndex() > 0 && posCount[positionSelectBoxes[i].getSelectionIndex()] > 1)
						{
							valid = false;
							break;
						}
					}
				}
				
				if(valid)
				{
					// Each Any slot takes the lowest fixed side still free. With the first three
					// slots shown as Any, Top, Any, posCount is [2,1,0,0,0], so the positions
					// become 2, 1, 3.
					if(posCount[0] > 0)
					{
						count=0;
						for(int i=0; i<positionSelectBoxes.length; i++)
						{
							if(positionSelectBoxes[i].isVisible() && positionSelectBoxes[i].getSelectionIndex() == 0)
							{
								for(int j=1; j<posCount.length; j++)
								{
									if(posCount[j] == 0)
									{
										game.startMessage.positions[count] = j;
										posCount[j] = 1;
										break;
									}
								}
							}
							count++;
						}
					}

					// 52 cards with no jokers, 53 or 54 when one or both are included.
					game.startMessage.numCards = 52;
					if(oneJokerCheckbox.isChecked())
						game.startMessage.numCards = 53;
					else if(bothJokerCheckbox.isChecked())
						game.startMessage.numCards = 54;
					NetworkManager.getInstance().client.sendTCP(game.startMessage);
				}
				else
				{
					startButton.setTouchable(Touchable.enabled);
					screen.ui.chatWindow.textPane.addText("One or more players are assigned to the same position..", Color.RED);
				}
			}
		});
		
		// The count is read once, when the form is built.
		numPlayersLabel = new Label("Players Online: " + NetworkManager.getInstance().numPlayers, game.skin);
		numPlayersLabel.setColor(Color.GREEN);
		numPlayersLabel.setPosition(Gdx.graphics.getWidth() - numPlayersLabel.getWidth() - 20, 0);
		addActor(numPlayersLabel);
	}
	
	public void init()
	{
		playerNames = null;
		for(int i=0; i<playerButtons.length; i++)
		{
			playerButtons[i].setVisible(false);
			positionSelectBoxes[i].setVisible(false);
			positionSelectBoxes[i].setTouchable(Touchable.disabled);
		}
		optionsWindow.setVisible(false);
		startButton.setVisible(false);
		startButton.setTouchable(Touchable.disabled);
	}
	
	public void close()
	{
		// moveBy is relative, so close shifts the group one screen width right from wherever it
		// is. open uses the absolute moveTo to bring it back to the origin.
		addAction(Actions.sequence(Actions.moveBy(Gdx.graphics.getWidth(), 0, 0.5f, Interpolation.swingIn), Actions.visible(false)));
	}
	
	public void open()
	{
		addAction(Actions.sequence(Actions.visible(true), Actions.moveTo(0, 0, 0.5f, Interpolation.swingIn)));
	}
	
	public void dispose()
	{
		// Only the windows are cleared. Afterwards the public widget fields are null, so init and
		// the listeners must not run again.
		playersWindow.clear();
		playerButtons = null;
		playerNames = null;
		startButton = null;
		positionSelectBoxes = null;
		numPlayersLabel = null;
		optionsWindow.clear();
	}
}

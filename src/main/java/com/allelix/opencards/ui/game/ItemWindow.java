/*
 * Shows a fixed window with a scrollable grid of item buttons, each paired with a label holding
 * how many of that item remain. The constructor builds one count, button and label per item type
 * at the same index. Each button's click handler sends a request through the shared client,
 * reusing the game's single add-item message object. init puts every count and label back to its
 * starting value. dispose clears the widgets and drops the arrays, so init must not run after
 * dispose.
 */
package com.allelix.opencards.ui.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.allelix.opencards.Game;
import com.allelix.opencards.entity.Item;
import com.allelix.opencards.net.NetworkManager;
import com.allelix.opencards.screens.GameScreen;

public class ItemWindow extends Group
{
	public Window window;
	private Game game;
	private GameScreen screen;
	private ScrollPane scrollPane;
	private Table container;
	private float width;
	private float height;
	/**
	 * Indexed by item type, in step with buttons and labels.
	 */
	public int[] itemAmounts;
	public Button[] buttons;
	public Label[] labels;
	public static final int MAX_ITEMS = 50;
	
	public ItemWindow(final Game game, final GameScreen gs, float w, float h, String name)
	{
		this.game = game;
		screen = gs;
		width = w;
		height = h;
		
		window = new Window(name, game.skin);
		window.setMovable(false);
		window.defaults().spaceBottom(2);
		window.setBounds(0, 0, width, height);
		
		container = new Table(game.skin);
		scrollPane = new ScrollPane(container, game.skin);
		scrollPane.setFlickScroll(true);
		scrollPane.setScrollbarsOnTop(true);
		scrollPane.setBounds(0, 0, width, height);
		container.pad(2).defaults().expandX().space(2);
		container.setBounds(0, 0, width, height);
		
		window.row().fill().expandX();
		window.add(scrollPane).size(width, height);
		window.pack();
		addActor(window);
		setBounds(0, 0, width, height);
		
		itemAmounts = new int[Item.NUM_ITEM_TYPES];
		labels = new Label[itemAmounts.length];
		buttons = new Button[itemAmounts.length];
		Image image;
		for(int i=0; i<itemAmounts.length; i++)
		{
			// items 14 and 15 are available only once
			if(i != 14 && i != 15)
				itemAmounts[i] = MAX_ITEMS;
			else
				itemAmounts[i] = 1;
			
			// Every fourth item starts a new row padded 10 above. Each item takes two cells, so
			// with ten types the rows hold 4, 4 and 2 items.
			if(i % 4 == 0)
				container.row().padTop(10);
			
			image = new Image(game.atlas.findRegion("item"+i));
			buttons[i] = new Button(image, game.skin);
			buttons[i].setColor(Color.DARK_GRAY);
			
			labels[i] = new Label("" + itemAmounts[i], game.skin);
			labels[i].setTouchable(Touchable.disabled);
			labels[i].setFontScale(0.8f);
			labels[i].setColor(Color.WHITE);

			final int t = i;
			buttons[i].addListener(new ClickListener()
			{
				public void clicked(InputEvent event, float x, float y)
				{
					// Full alpha doubles as a cooldown: the fade below takes alpha to 0 and back
					// over one second, and clicks in that time are ignored, as are clicks on an
					// item whose count is 0.
					if(buttons[t].getColor().a >= 1.0f && itemAmounts[t] > 0)
					{
						buttons[t].setTouchable(Touchable.disabled);
						game.addItemMessage.entityId = -1;
						game.addItemMessage.ownerId = -1;
						game.addItemMessage.type = t;
						NetworkManager.getInstance().client.sendTCP(game.addItemMessage);
						buttons[t].addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(1)));
					}
				}
			});
			container.add(buttons[i]).size(40, 40);
			container.add(labels[i]).fill(3f, 1.6f).bottom();
		}
	}
	
	public void init()
	{
		for(int i=0; i<itemAmounts.length; i++)
		{
			// Same starting counts as the constructor, with each label refreshed to match.
			if(i != 14 && i != 15)
				itemAmounts[i] = MAX_ITEMS;
			else
				itemAmounts[i] = 1;

			labels[i].setText("" + itemAmounts[i]);
		}
	}
	
	public void dispose()
	{
		window.clear();
		scrollPane.clear();
		container.clear();
		itemAmounts = null;
		buttons = null;
		labels = null;
	}
}

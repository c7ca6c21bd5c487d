/*
 * Shows a translucent tip panel beside an actor, listing the keyboard shortcuts for a deck, a card
 * or an item. show clears the old rows and places the pane so it stays on screen. It then adds
 * rows by type and by the selection state read from the screen's shortcut manager. hide just hides
 * the pane. The pane ignores touch, so it does not block input to what lies beneath it.
 */
package com.allelix.opencards.ui.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.allelix.opencards.Game;
import com.allelix.opencards.entity.Card;
import com.allelix.opencards.entity.Deck;
import com.allelix.opencards.entity.Item;
import com.allelix.opencards.screens.GameScreen;

public class TipPane extends Group
{
	private Game game;
	private ScrollPane scrollPane;
	private Table container;
	private final int width = 250;
	/**
	 * Values for show's type argument.
	 */
	public static final int DECK = 0;
	public static final int CARD = 1;
	public static final int ITEM = 2;
	private GameScreen screen;
	
	public TipPane(Game game, GameScreen gs)
	{
		this.game = game;
		screen = gs;
		container = new Table(game.skin);
		scrollPane = new ScrollPane(container, game.skin);
		scrollPane.setBounds(0, 0, width, 200);
		scrollPane.setFlickScroll(true);
		scrollPane.setScrollbarsOnTop(true);
		addActor(scrollPane);
		setVisible(false);
		container.pad(2).defaults().expandX().space(2);
		setBounds(0, 0, width, 200);
		setColor(1, 1, 1, 0.4f);
		setTouchable(Touchable.disabled);
	}
	
	public void show(float x, float y, int type, Actor actor)
	{
		container.clear();
		// Cancels any actions still running on the pane from an earlier show.
		clearActions();
		
		setVisible(true);
		// actor must not be null, since its width is read before the type checks.
		float xpos = 0, ypos = 0;
		// The pane goes 20 to the right of the actor unless it would pass the screen's right edge.
		// On a 1280 wide screen with x = 1000 and an 80 wide actor, 1000 + 80 + 20 + 250 = 1350
		// overflows, so the pane moves left to 1000 - 25 - 250 = 725.
		if(x + actor.getWidth() + 20 + getWidth() > Gdx.graphics.getWidth())
			xpos = x - 25 - getWidth();
		else
			xpos = x + actor.getWidth() + 20;
		// Near the top edge the pane drops by half its 200 height, to y - 100.
		if(y + getHeight() > Gdx.graphics.getHeight())
			ypos = y - getHeight() / 2;
		else
			ypos = y;
		setPosition(xpos, ypos);
		
		// Runs before the switch, whose card and item cases read the manager's what and isAll
		// flags.
		screen.shortcutManager.getSelectedProps();

		switch(type)
		{
			case DECK:
				// With an empty deck no rows are added, but the pane is still shown, empty.
				if(actor != null && actor instanceof Deck && screen.deck.getNumCardsInDeck() > 0)
				{
					container.row();
					container.add("Right click for all actions").align(Align.left);
					container.row();
					container.add("Deal - Right click anywhere").align(Align.left);
					container.row();
					container.add("S - Shuffle").align(Align.left);
					container.row();
					container.add("C - Cut").align(Align.left);
					container.row();
					container.add("F - Flip top card").align(Align.left);
					container.row();
					container.add("T - Take top card").align(Align.left);
					container.row();
					container.add("D - Draw top card").align(Align.left);
				}
				break;
			case CARD:
				if(actor != null && actor instanceof Card && screen.shortcutManager.what == 0)
				{
					container.row();
					container.add("Right click for all actions").align(Align.left);
					container.row();
					container.add("F - Flip face up/down").align(Align.left);
					container.row();
					container.add("R - Return to top of deck").align(Align.left);
					if(screen.shortcutManager.isAllNotInHand)
					{
						container.row();
						container.add("A - Add to hand").align(Align.left);
					}
					if(screen.shortcutManager.isAllInHand)
					{
						container.row();
						container.add("P - Play card(s)").align(Align.left);
					}
					if(screen.selectedGroup != null && screen.selectedGroup.size > 1)
					{
						container.row();
						container.add("G - Group cards").align(Align.left);
						container.row();
						container.add("O - Organize cards").align(Align.left);
					}
				}
				break;
			case ITEM:
				if(actor != null && actor instanceof Item && screen.shortcutManager.what == 1)
				{
					container.row();
					container.add("Right click for all actions").align(Align.left);
					container.row();
					container.add("R - Remove item(s)").align(Align.left);
					if(screen.selectedGroup != null && screen.selectedGroup.size > 1)
					{
						container.row();
						container.add("O - Organize items").align(Align.left);
					}
				}
				break;
		}
	}
	
	public void hide()
	{
		setVisible(false);
		clearActions();
	}
	
	public void dispose()
	{
		scrollPane.clear();
		container.clear();
	}
}

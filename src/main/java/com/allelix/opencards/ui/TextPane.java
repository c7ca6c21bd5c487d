package com.allelix.opencards.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.allelix.opencards.Game;

/**
 * A text box that displays text.
 */
public class TextPane extends Group {

	private ScrollPane scrollPane;
	private Table container;
	private int max = 5;
	private ChatLabelFactory factory;
	private float scrollAmount = 0.0f;
	public boolean scrollToEnd;
	
	private float width, height;
	
	public TextPane(Game game, float width, float height, int max)
	{
		this.max = max;
		this.width = width;
		this.height = height;
		factory = new ChatLabelFactory(game, max);
		container = new Table(game.skin);
		scrollPane = new ScrollPane(container, game.skin);
		
		scrollPane.setFlickScroll(true);
		scrollPane.setScrollbarsOnTop(true);
		scrollPane.setBounds(0f, 0f, width, height);
		
		container.pad(2f).defaults().expandX().space(2f);
		container.setBounds(0f, 0f, width, height);
		
		addActor(scrollPane);
		setBounds(0f, 0f, width, height);
	}
	
	/**
	 * Adds some text to the text pane.
	 * @param text the text to show
	 * @param color the color of the text
	 */
	public void addText(final String text, final Color color)
	{
		//the label is changed on the render thread
		Gdx.app.postRunnable(new Runnable() {

			@Override
			public void run() 
			{
				// A pane disposed before this runs shows nothing more.
				if (factory.labelList == null)
					return;
				Label label = factory.getLabel();
				label.setWrap(true);
				// Leaves 40 units of the pane width as margin. The row height is the wrapped text
				// height plus 5.
				label.setWidth(width - 40.0f);
				label.setText(text);
				label.setColor(color);
				container.row();
				container.bottom();
				container.add(label).align(Align.left).size(width - 40.0f, label.getTextBounds().height + 5.0f);
				// Larger than any scroll range, so the pane is moved to the bottom on the next
				// draw.
				scrollAmount = Float.MAX_VALUE;
				
				// Only the newest max rows are kept. The factory holds the same max labels, so a
				// reused label leaves its old row empty; the table is then built again from its
				// labels, oldest first, without that row.
				if (container.getCells().size() > max)
				{
					Array<Actor> rows = new Array<Actor>(container.getChildren());
					container.clearChildren();
					for (Actor row : rows)
					{
						container.row();
						container.add(row).align(Align.left).size(width - 40.0f, ((Label)row).getTextBounds().height + 5.0f);
					}
				}
				
				scrollToEnd = true;
			}
		});
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha)
	{
		super.draw(batch, parentAlpha);
		
		// Applied once in draw, then cleared, so the user can scroll up again afterwards.
		if (scrollToEnd)
		{
			scrollPane.setScrollY(scrollAmount);
			scrollToEnd = false;
		}
	}
	
	/**
	 * Clean up stuff.
	 */
	public void dispose()
	{
		clear();
		scrollPane.clear();
		container.clear();
		factory.dispose();
	}
}

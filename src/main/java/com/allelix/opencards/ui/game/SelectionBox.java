package com.allelix.opencards.ui.game;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.allelix.opencards.Game;
import com.allelix.opencards.screens.GameScreen;

/**
 * Starts hidden, and the box image stretches to fill whatever bounds the group is given.
 */
public class SelectionBox extends Group
{
	public Image boxImage;
	public Rectangle r1;
	public Rectangle r2;
	
	public SelectionBox(Game game, GameScreen ts)
	{
		boxImage = new Image(game.atlas.findRegion("box"));
		boxImage.setFillParent(true);
		addActor(boxImage);
		setVisible(false);
		r1 = new Rectangle();
		r2 = new Rectangle();
	}
	
	public void dispose()
	{
		boxImage = null;
		r1 = null;
		r2 = null;
	}
}

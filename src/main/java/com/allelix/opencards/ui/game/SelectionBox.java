/*
 * Holds a box image that stretches to fill the group, so resizing the group resizes the box; it
 * starts hidden, and its two rectangles are only allocated here.
 */
package com.allelix.opencards.ui.game;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.allelix.opencards.Game;
import com.allelix.opencards.screens.GameScreen;

public class SelectionBox extends Group
{
	public Image boxImage;
	public Rectangle entityBounds;
	public Rectangle boxBounds;
	
	public SelectionBox(Game game, GameScreen gs)
	{
		boxImage = new Image(game.atlas.findRegion("box"));
		boxImage.setFillParent(true);
		addActor(boxImage);
		setVisible(false);
		entityBounds = new Rectangle();
		boxBounds = new Rectangle();
	}
	
	public void dispose()
	{
		boxImage = null;
		entityBounds = null;
		boxBounds = null;
	}
}

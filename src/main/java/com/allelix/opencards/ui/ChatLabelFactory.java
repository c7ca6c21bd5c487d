package com.allelix.opencards.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.allelix.opencards.Game;

/**
 * A factory/cache for labels used for chat.
 */
public class ChatLabelFactory {

	public Label[] labelList;
	private int maxLabels = 0;
	private int index = 0;
	
	/**
	 * max must be at least 1, or getLabel fails indexing an empty array.
	 */
	public ChatLabelFactory(Game game, int max)
	{
		maxLabels = max;
		labelList = new Label[max];
		for (int i = 0; i < max; ++i)
			labelList[i] = new Label("", game.skin);
	}
	
	/**
	 * Returns the next label from the labels list, cycling through them in order.
	 */
	public Label getLabel()
	{
		// After max calls, a label already handed out is returned again and its earlier text is
		// replaced by the caller.
		Label label = labelList[index];
		
		++index;
		if (index >= maxLabels)
		{
			//rollover
			index = 0;
		}
		
		return label;
	}
	
	/**
	 * Clean up stuff.
	 */
	public void dispose()
	{
		labelList = null;
	}
}

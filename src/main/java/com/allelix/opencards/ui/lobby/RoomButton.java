/*
 * Shows one row of the room list: a 450 pixel wide text button with the room name, a room number
 * label at its left, a player count out of 4 at its right and a lock icon just outside its left
 * edge. The labels and icon ignore touches, so clicks reach the button, which sends a view-room
 * request for the stored room number. setup fills in the row after construction.
 */
package com.allelix.opencards.ui.lobby;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.allelix.opencards.Game;
import com.allelix.opencards.net.NetworkManager;
import com.allelix.opencards.screens.LobbyScreen;

public class RoomButton extends Group {
	public TextButton button;
	public Label numberLabel;
	public Label amountLabel;
	public Image lockImage;
	
	public int roomNumber;
	public boolean isLocked;

	public RoomButton(final Game game, LobbyScreen ls) {
		this.button = new TextButton("test", game.skin);
		this.button.setWidth(450);
		this.addActor(button);

		this.numberLabel = new Label("8888", game.skin);
		this.numberLabel.setPosition(10, 5);
		this.numberLabel.setTouchable(Touchable.disabled);
		this.addActor(this.numberLabel);

		this.amountLabel = new Label("1/4", game.skin);
		this.amountLabel.setPosition(410, 5);
		this.amountLabel.setTouchable(Touchable.disabled);
		this.addActor(this.amountLabel);
		
		this.lockImage = new Image(game.atlas.findRegion("lock"));
		// x = -25 places the icon left of the button, outside the group's 450 pixel bounds.
		this.lockImage.setPosition(-25, 5);
		this.lockImage.setTouchable(Touchable.disabled);
		this.lockImage.setVisible(false);
		this.addActor(this.lockImage);
		
		this.setBounds(0, 0, 450, this.button.getHeight());

		this.button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The shared view-room message is reused, so only its room number is rewritten
				// before each send.
				game.viewRoomMessage.roomNumber = RoomButton.this.roomNumber;
				NetworkManager.getInstance().client.sendTCP(game.viewRoomMessage);
			}
		});
	}

	public void setup(int number, String name, int amount, boolean locked) {
		// The capacity of 4 is fixed in the text, so amount 2 shows "2/4".
		this.amountLabel.setText(amount + "/4");
		this.numberLabel.setText(number + "");
		this.button.setText(name);
		this.roomNumber = number;
		this.isLocked = locked;
		
		// setup only turns the lock icon on; the constructor starts it hidden and nothing here
		// hides it again.
		if ( this.isLocked )
			this.lockImage.setVisible(true);
	}

	public void dispose() {
		this.button = null;
		this.numberLabel = null;
		this.amountLabel = null;
		this.lockImage = null;
	}
}

/*
 * Acts as the root group of the lobby screen: it builds and holds the chat panel, room list,
 * create and view room forms, player count label, exit button and logo, at positions computed from
 * the screen size at build time. Other lobby classes reach one another through these public fields
 * via screen.ui, so they must be set before the forms are used. The exit button does not change
 * screens itself. It prepares a title screen on the lobby screen and raises a flag for that screen
 * to act on.
 */
package com.allelix.opencards.ui.lobby;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.allelix.opencards.Game;
import com.allelix.opencards.screens.LobbyScreen;
import com.allelix.opencards.screens.TitleScreen;

public class LobbyUI extends Group {
	private Game game;
	private LobbyScreen screen;

	public LobbyChatWindow chatWindow;
	public RoomWindow roomWindow;
	public CreateRoomForm createRoomForm;
	public ViewRoomForm viewRoomForm;
	public Button exitButton;
	public Label numPlayersLabel;

	public LobbyUI(final Game game, final LobbyScreen ls) {
		this.game = game;
		this.screen = ls;

		this.chatWindow = new LobbyChatWindow(game, 300, 150, "Chat", 100);
		this.chatWindow.setColor(255, 255, 255, 150);
		// The chat starts one width (300) left of the screen, and moveBy 300 brings it to x = 0
		// over two seconds with an elastic bounce at the end.
		this.chatWindow.setPosition(-300, 0);
		this.chatWindow.addAction(Actions.moveBy(300, 0, 2.0f, Interpolation.elasticOut));
		this.addActor(this.chatWindow);

		this.roomWindow = new RoomWindow(game, this.screen);
		this.addActor(this.roomWindow);

		this.createRoomForm = new CreateRoomForm(game, screen);
		this.addActor(this.createRoomForm);

		this.viewRoomForm = new ViewRoomForm(game, this.screen);
		this.addActor(this.viewRoomForm);

		// The placeholder text sets the label's initial width, which the right-alignment below
		// uses to keep it 20 pixels from the right edge.
		this.numPlayersLabel = new Label("Players Online: 0000", game.skin);
		this.numPlayersLabel.setColor(Color.GREEN);
		this.numPlayersLabel.setPosition(Gdx.graphics.getWidth() - this.numPlayersLabel.getWidth() - 20, 0);
		this.addActor(this.numPlayersLabel);
		
		this.exitButton = new Button(new Image(game.atlas.findRegion("exit")), game.skin);
		// Places the button in the top-right corner, 10 pixels in from the right edge, using its
		// own size.
		this.exitButton.setPosition(Gdx.graphics.getWidth() - this.exitButton.getWidth() - 10, Gdx.graphics.getHeight() - this.exitButton.getHeight());
		this.addActor(this.exitButton);
		
		this.exitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Disable the button
				LobbyUI.this.exitButton.setTouchable(Touchable.disabled);
				// Request the switch to the title screen
				LobbyUI.this.screen.titleScreen = new TitleScreen(game);
				// titleScreen is set before the flag, so the flag is never seen while it is still unset.
				LobbyUI.this.screen.goToTitle = true;
			}
		});
		
		Image logo = new Image(game.atlas.findRegion("logo"));
		logo.setSize(179, 70);
		// The logo's bottom sits at height - 50, so its top 20 pixels lie past the screen edge;
		// the label below is placed at height - 70, just under it.
		logo.setPosition(10, Gdx.graphics.getHeight()-logo.getHeight()+20);
		this.addActor(logo);
		
		Label url = new Label("www.studio.example", game.skin);
		url.setPosition(20, Gdx.graphics.getHeight()-logo.getHeight());
		this.addActor(url);
		
	}
	
	public void dispose() {
		// Each child disposes its own widgets before its reference is dropped.
		this.chatWindow.dispose();
		this.chatWindow = null;
		this.roomWindow.dispose();
		this.roomWindow = null;
		this.createRoomForm.dispose();
		this.createRoomForm = null;
		this.viewRoomForm.dispose();
		this.viewRoomForm = null;
		this.numPlayersLabel = null;
	}
}

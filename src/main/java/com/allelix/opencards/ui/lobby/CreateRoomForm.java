/*
 * Builds a modal window for naming a new room and giving it an optional password, which slides in
 * from off-screen and sends a create request to the server. The constructor builds the window and
 * parks the hidden group at x = -400, left of the screen. init resets the fields and buttons, dims
 * the chat and room windows and animates the form to the centre. Ok fills the shared create-room
 * message on game and sends it by TCP, while Cancel calls close, which restores the dimmed windows
 * and slides the form back out.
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
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.allelix.opencards.Game;
import com.allelix.opencards.net.NetworkManager;
import com.allelix.opencards.screens.LobbyScreen;

public class CreateRoomForm extends Group {
	private Window window;
	public TextField nameTextField;
	public TextField passwordTextField;
	public SelectBox amountBox;
	public Button okButton, cancelButton;
	private LobbyScreen screen;
	private Game game;

	public CreateRoomForm(final Game game, LobbyScreen ls) {
		this.game = game;
		this.screen = ls;

		this.window = new Window("Create Room", game.skin);
		this.window.defaults().spaceBottom(2);
		this.window.setModal(true);
		// The 400 by 200 size matches the placement offsets used below: -400 puts the form fully
		// past the left edge, and height / 2 - 100 centres its 200 pixel height vertically.
		this.window.setBounds(0, 0, 400, 200);
		this.addActor(this.window);

		this.nameTextField = new TextField("", game.skin);
		this.nameTextField.setMessageText("Room name");
		this.window.row().padTop(10);
		this.window.top();
		this.window.add(this.nameTextField).width(380);

		this.passwordTextField = new TextField("", game.skin);
		this.passwordTextField.setMessageText("Room password");
		this.passwordTextField.setPasswordCharacter('*');
		this.passwordTextField.setPasswordMode(true);
		this.window.row().padTop(10);
		this.window.top();
		this.window.add(this.passwordTextField).width(380);

		this.okButton = new TextButton("Ok", game.skin);
		this.okButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The room name must not be empty
				if (CreateRoomForm.this.nameTextField.getText().length() > 0) {
					// Disabling Ok at once stops a second click from sending a duplicate request;
					// only init enables it again.
					CreateRoomForm.this.okButton.setTouchable(Touchable.disabled);
					// The message object lives on game and is reused, so its fields are
					// overwritten on each send.
					game.createRoomMessage.roomName = CreateRoomForm.this.nameTextField.getText();
					game.createRoomMessage.roomPassword = CreateRoomForm.this.passwordTextField.getText();
					NetworkManager.getInstance().client.sendTCP(game.createRoomMessage);
				}
				else {
					CreateRoomForm.this.screen.ui.chatWindow.textPane.addText("The room name is too short..", Color.RED);
				}
			}
		});

		this.cancelButton = new TextButton("Cancel", game.skin);
		this.cancelButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				CreateRoomForm.this.cancelButton.setTouchable(Touchable.disabled);
				CreateRoomForm.this.close();
			}
		});

		this.window.row().padTop(10);
		this.window.bottom();
		this.window.add(this.okButton).width(100);
		this.window.row();
		this.window.bottom();
		this.window.add(this.cancelButton).width(100);

		this.setVisible(false);
		this.setPosition(-400, Gdx.graphics.getHeight() / 2 - 100);
	}

	public void init() {
		// Clear textfields
		this.nameTextField.setText("");
		this.passwordTextField.setText("");

		// Enable buttons
		this.okButton.setTouchable(Touchable.enabled);
		this.cancelButton.setTouchable(Touchable.enabled);

		this.screen.ui.chatWindow.addAction(Actions.alpha(0.4f));
		this.screen.ui.roomWindow.addAction(Actions.alpha(0.4f, 1.0f));

		this.setVisible(true);
		this.setPosition(-400, Gdx.graphics.getHeight() / 2 - 100);
		// For example, on a 1280 by 720 screen the form moves from (-400, 260) to (440, 260) over
		// one second, and swingOut overshoots slightly before it settles.
		this.addAction(Actions.moveTo(Gdx.graphics.getWidth() / 2 - (400 / 2), Gdx.graphics.getHeight() / 2 - 100, 1.0f, Interpolation.swingOut));
	}

	public void close() {
		this.screen.ui.chatWindow.addAction(Actions.alpha(1.0f));
		this.screen.ui.roomWindow.addAction(Actions.alpha(1.0f, 1.0f));

		this.setPosition(Gdx.graphics.getWidth() / 2 - (400 / 2), Gdx.graphics.getHeight() / 2 - 100);
		// visible(false) comes after the move in the sequence, so the form is hidden only once it
		// has slid off-screen.
		this.addAction(Actions.sequence(Actions.moveTo(-400, Gdx.graphics.getHeight() / 2 - 100, 1.0f, Interpolation.swingOut), Actions.visible(false)));
	}

	public void dispose() {
		this.window.clear();

		this.nameTextField = null;
		this.passwordTextField = null;
		this.amountBox = null;
		this.okButton = null;
		this.cancelButton = null;
	}
}

/*
 * Provides a chat panel with a fixed-size text pane above one input line, and turns what the user
 * types into shout, whisper or plain text messages sent over TCP. The listener acts only on Enter,
 * then reads and clears the field and picks the message kind by its prefix. Each kind reuses a
 * message object held on game, with target set to 0. Invalid whispers are reported in the pane and
 * nothing is sent.
 */
package com.allelix.opencards.ui.lobby;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.allelix.opencards.Game;
import com.allelix.opencards.net.NetworkManager;
import com.allelix.opencards.ui.TextPane;

public class LobbyChatWindow extends Group {
	private Game game;
	public Window window;
	public TextPane textPane;
	public TextField textField;
	
	private float width, height;

	public LobbyChatWindow(final Game game, float w, float h, String name, int max) {
		this.game = game;
		
		this.width = w;
		this.height = h;

		this.window = new Window(name, game.skin);
		this.window.setMovable(false);
		this.window.defaults().spaceBottom(2);
		this.window.setBounds(0, 0, this.width, this.height);

		this.textPane = new TextPane(game, this.width, this.height, max);
		this.window.row().fill().expandX();
		this.window.add(textPane).size(this.width, this.height);

		this.textField = new TextField("", game.skin);
		this.textField.setMessageText("Type in a message..");
		this.textField.setTextFieldListener(new TextField.TextFieldListener() {
			@Override
			public void keyTyped(TextField textField, char key) {
				if (key == '\r' || key == '\n') {
					String s = textField.getText();
					if (s.length() > 0) {
						textField.setText("");

						// "/s hi" sends the shout "hi"; a bare "/s " fails the length check and
						// falls through to the last branch, so it is sent as plain text.
						if (s.startsWith("/s ") && s.length() > 3) {
							game.shoutMessage.target = 0;
							game.shoutMessage.text = s.replaceFirst("/s ", "");
							NetworkManager.getInstance().client.sendTCP(game.shoutMessage);
						}
						else if (s.startsWith("/w ")) {
							String[] part = s.split(" ");
							// A whisper needs a non-empty name, at least one word and a receiver
							// other than the local username; a double space after "/w" leaves
							// part[1] empty and is rejected.
							if (part.length >= 3 && part[1].length() > 0 && !part[1].equals(NetworkManager.getInstance().username)) {
								game.whisperMessage.target = 0;
								game.whisperMessage.receiverName = part[1];

								String message = "";
								// Words are rejoined with a space after each, so "/w bob hi there"
								// sends "hi there " to "bob", with a trailing space.
								for (int i = 2; i < part.length; i++) {
									message += part[i] + " ";
								}
								game.whisperMessage.text = message;
								NetworkManager.getInstance().client.sendTCP(game.whisperMessage);
							}
							else {
								LobbyChatWindow.this.textPane.addText("Invalid whisper message..", Color.RED);
							}
						}
						else {
							game.textMessage.target = 0;
							game.textMessage.text = s;
							NetworkManager.getInstance().client.sendTCP(game.textMessage);								
						}
					}
				}
			}
		});

		this.window.row();
		this.window.add(textField).width(250);
		this.window.pack();
		this.addActor(window);
		this.setBounds(0, 0, this.width, this.height);
		
	}

	public void dispose() {
		this.window.clear();
		this.textPane.dispose();
		this.textField = null;
	}
}

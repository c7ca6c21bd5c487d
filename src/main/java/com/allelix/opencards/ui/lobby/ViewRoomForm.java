/*
 * A modal "View Room" window lists up to four players of a lobby room and lets the user join with
 * a password or cancel. The constructor builds the window and leaves the group hidden, off-screen
 * to the left. init fills it for one room, dims the lobby's chat and room windows and slides it to
 * screen centre. update refreshes the player labels while it is open. close restores the dimmed
 * windows, then slides the form out and hides it.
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
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.allelix.opencards.Game;
import com.allelix.opencards.net.NetworkManager;
import com.allelix.opencards.screens.LobbyScreen;

public class ViewRoomForm extends Group {
	
	private Window		window;

	private Game		game;
	
	private LobbyScreen screen;
	
	public int		roomNumber;
	public Button	okButton;
	public Button	cancelButton;
	public TextField passwordTextField;
	public TextButton[] playerButtons;
	
	public ViewRoomForm(final Game game, LobbyScreen ls) {
		this.game = game;
		this.screen = ls;

		window = new Window( "View Room", game.skin);
		window.defaults().spaceBottom( 2f);
		window.setModal( true);
		window.setBounds( 0, 0, 400, 300);
		addActor( window);
		
		// There are four fixed slots, so init and update accept at most four names; a longer array
		// throws ArrayIndexOutOfBoundsException.
		playerButtons = new TextButton[4];
		for ( int i = 0; i < playerButtons.length; i++) {
			playerButtons[i] = new TextButton("test", game.skin);
			playerButtons[i].setTouchable( Touchable.disabled);
			playerButtons[i].setColor( Color.BLACK);
			playerButtons[i].setVisible( false);
			window.row().padTop( 3);
			window.top();
			window.add( playerButtons[i]).width( 380);
		}

		okButton = new TextButton( "Join", game.skin);
		okButton.addListener( new ClickListener() {
			@Override
			public void clicked( InputEvent event, float x, float y) {
				// Disabling the button stops repeated clicks from sending several join requests;
				// only init enables it again.
				okButton.setTouchable( Touchable.disabled);
				// The join message is one shared object on game, so each click overwrites its
				// fields before sending.
				game.joinMessage.roomNumber = roomNumber;
				game.joinMessage.roomPassword = passwordTextField.getText();
				
				NetworkManager.getInstance().client.sendTCP( game.joinMessage);
			}
		});
		cancelButton = new TextButton( "Cancel", game.skin);
		cancelButton.addListener( new ClickListener() {
			@Override
			public void clicked( InputEvent event, float x, float y) {
				cancelButton.setTouchable( Touchable.disabled);
				close();
			}
		});
		passwordTextField = new TextField("", game.skin);
		passwordTextField.setMessageText( "Room password");
		passwordTextField.setPasswordCharacter( '*');
		passwordTextField.setPasswordMode( true);
		window.row().padTop( 3);
		window.top();
		window.add( passwordTextField).width( 380);
		window.row().padTop( 10);
		window.bottom();
		window.add( okButton).width( 100);
		window.row();
		window.bottom();
		window.add( cancelButton).width( 100);

		setVisible( false);
		// x of -400 puts the 400-wide window just past the left edge; y centres the 300-high
		// window, e.g. a screen 720 high gives 210.
		setPosition( -400, Gdx.graphics.getHeight() / 2 - 150);
	}
	
	public void init(int number, String title, String[] players, String master) {

		window.setTitle( "[" + number + "]: " + title);
		this.roomNumber = number;
		for (int i = 0; i < playerButtons.length; i++) {
			playerButtons[i].setVisible( false);
		}
		// Every name must be non-null; a name equal to master gets " [M]" appended.
		for (int i = 0; i < players.length; i++) {
			if (players[i].equals(master))
				playerButtons[i].setText(players[i] + " [M]");
			else
				playerButtons[i].setText(players[i]);
			playerButtons[i].setVisible( true);
		}
		this.passwordTextField.setText( "");
		this.okButton.setTouchable( Touchable.enabled);
		this.cancelButton.setTouchable( Touchable.enabled);
		
		// The chat window fades to 0.4 at once, while the room window takes one second; close
		// reverses both.
		screen.ui.chatWindow.addAction( Actions.alpha( 0.4F));
		screen.ui.roomWindow.addAction( Actions.alpha( 0.4F, 1));
		
		// A slide-out still running from close would hide the form again when it ends.
		clearActions();
		setVisible( true);
		setPosition( -400, Gdx.graphics.getHeight() / 2	- 150);
		// On an 800-wide screen the target x is 400 - 200 = 200, which centres the window.
		addAction( Actions.moveTo( Gdx.graphics.getWidth() / 2 - 200, Gdx.graphics.getHeight() / 2	- 150, 1f, Interpolation.swingOut));
	}
	
	public void update(String[] players, String master) {
		for (int i = 0; i < playerButtons.length; i++) {
			playerButtons[i].setVisible( false);
		}
		for (int i = 0; i < players.length; i++) {
			if (players[i].equals(master))
				playerButtons[i].setText(players[i] + " [M]");
			else
				playerButtons[i].setText(players[i]);
			playerButtons[i].setVisible( true);
		}
	}
	
	public void close() {
		for (int i = 0; i < playerButtons.length; i++) {
			playerButtons[i].setVisible( false);
		}
		screen.ui.chatWindow.addAction( Actions.alpha( 1F));
		screen.ui.roomWindow.addAction( Actions.alpha( 1F, 1));
		// The form snaps to centre first, so the slide-out starts there even if the opening slide
		// had not finished.
		setPosition( Gdx.graphics.getWidth() / 2 - 200, Gdx.graphics.getHeight() / 2	- 150);
		addAction( Actions.sequence( Actions.moveTo( -400, Gdx.graphics.getHeight() / 2	- 150, 1f, Interpolation.swingOut), Actions.visible( false)));
	}
	
	public void dispose() {
		window.clear();
		
		// Once these fields are null, init, update and close would throw, so the form must not be
		// reused after dispose.
		okButton = null;
		cancelButton = null;
		passwordTextField = null;
		playerButtons = null;
	}
}

/*
 * Turns one message received in the lobby into changes on the lobby screen: chat lines, the room
 * list, the view-room form, error feedback and the player count, plus the move into a game. Each
 * listener is built around a single message, and run hands the work to Gdx.app.postRunnable, so
 * every UI change happens on the libGDX render thread instead of the thread that calls run. The
 * posted code tests the message type with an instanceof chain and handles only the first match.
 */
package com.allelix.opencards.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.allelix.opencards.Game;
import com.allelix.opencards.net.messages.AddRoomMessage;
import com.allelix.opencards.net.messages.ErrorMessage;
import com.allelix.opencards.net.messages.GetAllRoomsMessage;
import com.allelix.opencards.net.messages.PlayerCountMessage;
import com.allelix.opencards.net.messages.RequestMessage;
import com.allelix.opencards.net.messages.ShoutTextMessage;
import com.allelix.opencards.net.messages.TextMessage;
import com.allelix.opencards.net.messages.UpdateRoomMessage;
import com.allelix.opencards.net.messages.ViewRoomMessage;
import com.allelix.opencards.net.messages.WhisperTextMessage;
import com.allelix.opencards.screens.GameScreen;
import com.allelix.opencards.screens.LobbyScreen;
import com.allelix.opencards.ui.lobby.RoomButton;

public class LobbyNetworkListener implements Runnable    
{
	private Game game;
	private LobbyScreen screen;
	
	private Object message = null;
	
	public LobbyNetworkListener(final Game game, LobbyScreen screen, Object message)
	{
		this.game = game;
		this.screen = screen;
		this.message = message;
	}
	
	public void run() 
	{		
		Gdx.app.postRunnable( new Runnable() 
		{
			public void run() 
			{
				// A null message is ignored, and so is one that runs after its screen was left and
				// disposed.
				if ( message != null && game.getCurrentScreen() == screen )
				{
					
					if ( message instanceof TextMessage )
					{
						TextMessage tm = (TextMessage)message;
						Color c = Color.WHITE;
						
						// Here and in the shout and whisper branches below, only target 0 is
						// handled; a message with any other target is dropped with no chat line
						// and no sound.
						switch ( tm.target )
						{
							case 0:
								screen.ui.chatWindow.textPane.addText(tm.senderName + ": " + tm.text, c);
								
								// Each chat kind plays its own sound: drip for plain text, pop for
								// shouts and blip3 for whispers. Each sound is skipped while
								// game.mute is set.
								if ( !game.mute )
									game.dripSound.play();
							break;
						}
					}
					
					else if ( message instanceof ShoutTextMessage )
					{
						ShoutTextMessage tm = (ShoutTextMessage)message;
						Color c = Color.YELLOW;
						
						switch ( tm.target )
						{
							case 0:
								screen.ui.chatWindow.textPane.addText(tm.senderName + " [Room " + tm.roomNumber + "]: " + tm.text, c);
								
								if ( !game.mute )
									game.popSound.play();
							break;
						}
					}
					
					else if ( message instanceof WhisperTextMessage )
					{
						WhisperTextMessage tm = (WhisperTextMessage)message;
						Color c = Color.MAGENTA;
						
						switch ( tm.target )
						{
							case 0:
								screen.ui.chatWindow.textPane.addText(tm.receiverName + " from " + tm.senderName + ": " + tm.text, c);
								if ( !game.mute )
									game.blip3Sound.play();
							break;
						}
					}
					
					else if ( message instanceof RequestMessage )
					{
						RequestMessage rm = (RequestMessage)message;
						
						// Type 1 opens a game screen with this client's own connection id as room
						// master, and type 2 uses -1 instead. Both only store the new screen and
						// set goToGame; the screen change itself is not made here. Other types are
						// ignored.
						switch ( rm.type )
						{
							case 1:
								screen.gameScreen = new GameScreen(game);
								screen.gameScreen.roomMasterId = NetworkManager.getInstance().connectionid;
								screen.gameScreen.roomId = rm.data;
								screen.goToGame = true;
							break;
							case 2:
								screen.gameScreen = new GameScreen(game);
								screen.gameScreen.roomMasterId = -1;
								screen.gameScreen.roomId = rm.data;
								screen.goToGame = true;
							break;
						}
					}
					
					else if ( message instanceof AddRoomMessage )
					{
						AddRoomMessage arm = (AddRoomMessage)message;
						// A newly added room is listed with a player count of 1.
						screen.ui.roomWindow.addRoom(arm.roomNumber, arm.roomName, 1, arm.hasPassword);
					}
					
					else if ( message instanceof PlayerCountMessage )
					{
						PlayerCountMessage pcm = (PlayerCountMessage)message;
						screen.ui.numPlayersLabel.setText("Players Online: " + pcm.numPlayers);
						// Besides updating the label, the count is stored on the NetworkManager
						// singleton.
						NetworkManager.getInstance().numPlayers = pcm.numPlayers;
					}
					
					else if ( message instanceof ErrorMessage )
					{
						ErrorMessage em = (ErrorMessage)message;
						screen.ui.chatWindow.textPane.addText(em.message, Color.RED);
						
						// Type 1 and type 2 re-enable the OK button of the create-room form or the
						// view-room form and clear its name or password field, so the user can try
						// again. Any other type only shows the red text and plays the sound.
						if ( em.type == 1 )
						{
							screen.ui.createRoomForm.okButton.setTouchable(Touchable.enabled);
							screen.ui.createRoomForm.nameTextField.setText("");
						}
						else if ( em.type == 2 )
						{
							screen.ui.viewRoomForm.okButton.setTouchable(Touchable.enabled);
							screen.ui.viewRoomForm.passwordTextField.setText("");
						}
						
						if ( !game.mute )
							game.blip1Sound.play();
					}
					
					else if ( message instanceof GetAllRoomsMessage )
					{
						GetAllRoomsMessage garm = (GetAllRoomsMessage)message;
						
						// Rooms are added only when the amounts, names and numbers arrays are all
						// present; otherwise this message changes nothing.
						if ( garm.roomAmounts != null && garm.roomNames != null && garm.roomNumbers != null )
							screen.ui.roomWindow.addRooms(garm.roomNumbers, garm.roomNames, garm.roomAmounts, garm.hasPasswords);
					}
					
					else if ( message instanceof ViewRoomMessage )
					{
						ViewRoomMessage vrm = (ViewRoomMessage)message;
						
						// Without a player list the form is left as it is.
						if ( vrm.players != null )
							screen.ui.viewRoomForm.init(vrm.roomNumber, vrm.roomName, vrm.players, vrm.roomMaster);
						
					}
					
					else if ( message instanceof UpdateRoomMessage )
					{
						UpdateRoomMessage urm = (UpdateRoomMessage)message;
						
						if ( urm.deleted )
						{
							screen.ui.roomWindow.removeRoom(urm.roomNumber);
						}
						else  // else attempt to update room
						{
							if ( screen.ui.roomWindow != null && screen.ui.roomWindow.roomButtons != null )
							{
								// The button is looked up by room number, and a room that is not
								// listed gets no update, so its view-room form is not refreshed
								// either. For example, a roomAmount of 3 shows as 3/4.
								RoomButton rb = screen.ui.roomWindow.roomButtons.get(urm.roomNumber);
								
								if ( rb != null )
								{
									// Room capacity is shown as a fixed 4. The view-room form follows only
									// the room it shows.
									rb.amountLabel.setText(urm.roomAmount + "/4");
									if ( urm.roomNumber == screen.ui.viewRoomForm.roomNumber )
										screen.ui.viewRoomForm.update(urm.players, urm.roomMaster);
								}
							}
						}
					}
					
				}
			}
		});
	}
}

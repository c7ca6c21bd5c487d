/*
 * Shows a fixed chat panel: a Window with a TextPane history over a TextField. Pressing Enter
 * sends the typed text over the NetworkManager TCP client, reusing the shout, whisper and text
 * message objects held on Game. Five colored TextButtons sit beside the window. init() shows
 * button 0 for general chat and one button per other player whose color equals a button's color.
 * Clicking a button sets currentChannel, which decides where plain text goes. reset() hides the
 * buttons again, and init() must run after screen.playerMap is filled.
 */
package com.allelix.opencards.ui.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.allelix.opencards.Game;
import com.allelix.opencards.entity.Player;
import com.allelix.opencards.net.NetworkManager;
import com.allelix.opencards.screens.GameScreen;
import com.allelix.opencards.ui.TextPane;

public class GameChatWindow extends Group {
	public Window window;
	public TextField textField;
	public TextPane textPane;
	private Game game;
	private GameScreen screen;
	private float width, height;
	private Button[] chatButtons;
	private String[] playerButtonNames;
	/**
	 * -1 means general chat; any other value is an index into chatButtons and playerButtonNames,
	 * set only by the player-button listeners in init().
	 */
	private int currentChannel = -1;
	
	public GameChatWindow(final Game game, Color[] colors, GameScreen gs, float w, float h, String name, int max){
		this.game = game;
		this.screen = gs;
		this.width = w;
		this.height = h;
		window = new Window(name, game.skin);
		window.setMovable(false);
		window.defaults().spaceBottom(2);
		window.setBounds(0, 0, width, height);
		
		textPane = new TextPane(game,width,height, max);
		window.row().fill().expandX();
		window.add(textPane).size(width, height);
		
		textField = new TextField("", game.skin);
		textField.setMessageText("Type in a message..");
		textField.setTextFieldListener(new TextField.TextFieldListener() {
			public void keyTyped (TextField textField, char key) {
				if(key == '\r' || key == '\n'){
					String s = textField.getText();
					
					// Empty input is ignored. The field is cleared before sending, so the text is
					// gone even when the message is dropped below.
					if(s.length() > 0){
						textField.setText("");
						// "/s <text>" shouts, "/w <name> <text>" whispers, anything else goes to the current channel
						if(s.startsWith("/s ") && s.length() > 3){
							game.shoutMessage.target = 0;
							// Only the leading prefix is removed: "/s hi /s" becomes "hi /s".
							game.shoutMessage.text = s.replaceFirst("/s ", "");
							NetworkManager.getInstance().client.sendTCP(game.shoutMessage);
						} else if(s.startsWith("/w ")){
							// For "/w bob hi there" the parts are ["/w","bob","hi","there"], so
							// the receiver is "bob" and the text is "hi there ", with a trailing
							// space from the loop. Whispering to your own username is rejected.
							String [] part = s.split(" ");
							if(part.length >= 3 && part[1].length() > 0 && !part[1].equals(NetworkManager.getInstance().username)){
								game.whisperMessage.target = 0;
								game.whisperMessage.receiverName = part[1];
								String message = "";
								for(int i = 2;i < part.length;i++)
									message += part[i]+" ";
								game.whisperMessage.text = message;
								NetworkManager.getInstance().client.sendTCP(game.whisperMessage);
							} else {
								textPane.addText("Invalid whisper message..", Color.RED);
							}
						} else {
							if(currentChannel == -1){
								game.textMessage.target = 0;
								game.textMessage.text = s;
								NetworkManager.getInstance().client.sendTCP(game.textMessage);
							} else {
								game.whisperMessage.target = 0;
								// A name is stored before its button's listener can set
								// currentChannel. If the name is null, nothing is sent.
								game.whisperMessage.receiverName = playerButtonNames[currentChannel];
								if(game.whisperMessage.receiverName != null){
									game.whisperMessage.text = s;
									NetworkManager.getInstance().client.sendTCP(game.whisperMessage);
								}	
							}
						}
						
					}
				}
			}
		});
		window.row();
		// The input width is a fixed 250 px whatever the window width. pack() then sizes the
		// window to its cells.
		window.add(textField).width(250);
		window.pack();
		addActor(window);
		setBounds(0, 0, width, height);

		// colors must have at least five entries. Each button's starting color is the key init()
		// uses to match players.
		chatButtons = new TextButton[5];
		playerButtonNames = new String[chatButtons.length];
		for(int i = 0;i < chatButtons.length;i++){
			chatButtons[i] = new TextButton(" ", game.skin);
			chatButtons[i].setColor(colors[i]);
			chatButtons[i].setVisible(false);
			chatButtons[i].setTouchable(Touchable.disabled);
			playerButtonNames[i] = null;
			addActor(chatButtons[i]);
		}
	}
	
	public void init(){
		// With one player or fewer, no channel buttons appear.
		if(screen.playerMap.size > 1){
			chatButtons[0].setPosition(width+10, height-10);
			// Button 0 turns white and always means general chat. The matching loop starts at 1,
			// so button 0 never takes a player.
			chatButtons[0].setColor(Color.WHITE);
			chatButtons[0].setVisible(true);
			chatButtons[0].setTouchable(Touchable.enabled);
			playerButtonNames[0] = null;
			chatButtons[0].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					currentChannel = -1;
					textField.setColor(Color.WHITE);
					textField.setMessageText("Type in a message..");
				}
			});

			// match every other player to the button with the same color
			int yp = 1;
			// Each matched button stacks 40 px lower: the first at height-50, the second at
			// height-90. The break gives each button at most one player.
			for(int i = 1;i < chatButtons.length;i++){
				for(Player p: screen.playerMap.values()){
					if(p == null || p.id == NetworkManager.getInstance().connectionid)
						continue;
					if(p.color.equals(chatButtons[i].getColor())){
						chatButtons[i].setPosition(width+10, height-(10+yp*40));
						chatButtons[i].setVisible(true);
						chatButtons[i].setTouchable(Touchable.enabled);
						playerButtonNames[i] = p.name;
						yp += 1;
						
						// A final copy of the index is needed for the anonymous listener to
						// capture it.
						final int t = i;
						chatButtons[i].addListener(new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								currentChannel = t;
								textField.setColor(chatButtons[t].getColor());
								textField.setMessageText("Chat with "+playerButtonNames[t]+"..");
							}
						});
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Returns to general chat and hides and disables every button. init() must run again to show
	 * them.
	 */
	public void reset(){
		currentChannel = -1;
		textField.setColor(Color.WHITE);
		textField.setMessageText("Type in a message..");
		for(int i = 0;i < chatButtons.length;i++){
			chatButtons[i].setVisible(false);
			chatButtons[i].setTouchable(Touchable.disabled);
			playerButtonNames[i] = null;
		}
	}
	
	public void dispose(){
		window.clear();
		textPane.dispose();
		textField = null;
	}
}

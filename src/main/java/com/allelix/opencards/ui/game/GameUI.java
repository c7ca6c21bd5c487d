/*
 * Builds the whole in-game HUD as one Group. Four seat slots (bottom, left, top, right) each hold
 * a name label and a text field that sends text with targets 2 to 5. Chat, log, score and item
 * windows slide in and out, driven by toggle buttons along the top edge. A close toggle moves all
 * four windows at once. Exit and reset buttons send request messages to the server. The
 * constructor builds everything once, init() restores the per-game state, and dispose() releases
 * the sub-windows and drops the references.
 */
package com.allelix.opencards.ui.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.allelix.opencards.Game;
import com.allelix.opencards.net.NetworkManager;
import com.allelix.opencards.screens.GameScreen;
import com.allelix.opencards.screens.TitleScreen;

public class GameUI extends Group {
	private Game game;
	private GameScreen screen;
	public GameChatWindow chatWindow;
	public GameLogWindow logWindow;
	public ScoreWindow scoreWindow;
	public ItemWindow itemWindow;
	public RoomSetupForm roomSetupForm;
	
	public Label[] playerLabels;
	public TextField[] textFields;
	/**
	 * Passed to the chat window, where index i colors chat button i. Player colors are matched
	 * against these values.
	 */
	public Color[] colors = {Color.BLACK, Color.GREEN, Color.RED, Color.CYAN, Color.YELLOW};
	public Group leftGroup = new Group(), rightGroup = new Group();
	

	public Button chatButton, logButton, scoreButton, itemButton, closeButton, exitButton, resetButton;
	
	/**
	 * Last text sent per seat field. Pressing Enter again on unchanged text sends nothing.
	 */
	private String prevText[];
	public Image loaderImage;
	public GameUI(Game game, GameScreen gs){
		super();
		this.game = game;
		this.screen = gs;

		prevText = new String[4];
		playerLabels = new Label[4];
		textFields = new TextField[4];
		for(int i = 0;i < playerLabels.length;i++){
			playerLabels[i] = new Label("Test", game.skin);
			playerLabels[i].setVisible(false);
			
			
			textFields[i] = new TextField("", game.skin);
			textFields[i].setVisible(false);
			// Fields 1 and 3 are added to the side groups below, and scene2d's addActor moves an
			// actor out of its old parent, so only fields 0 and 2 stay here.
			addActor(textFields[i]);
			prevText[i] = "";
			
			// message target of this field; targets start at 2
			final short t = (short)(i+2);
			textFields[i].setTextFieldListener(new TextField.TextFieldListener() {
				@Override
				public void keyTyped (TextField textField, char key) {
					if(key == '\r' || key == '\n'){
						String s = textField.getText();
						
						// t-2 maps the target back to the array index: target 2 is index 0.
						if(s.length() > 0 && !s.equals(prevText[t-2])){
							game.textMessage.target = t;
							game.textMessage.text = s;
							NetworkManager.getInstance().client.sendTCP(game.textMessage);
							prevText[t-2] = s;
						}
					}
				}
			});
		}
		// Centers the bottom label by its text width and sets the field directly above it.
		playerLabels[0].setPosition(Gdx.graphics.getWidth()/2-playerLabels[0].getTextBounds().width/2, 0);
		addActor(playerLabels[0]);
		textFields[0].setPosition(Gdx.graphics.getWidth()/2-textFields[0].getWidth()/2, playerLabels[0].getHeight());
		
		leftGroup.addActor(playerLabels[1]);
		leftGroup.addActor(textFields[1]);
		playerLabels[1].setPosition(0, 0);
		textFields[1].setPosition(-textFields[1].getWidth()/2 +10, playerLabels[1].getHeight());
		// Rotating the group 270 degrees lays the label and field along the left edge. Adding half
		// the text width to the y position centers them vertically.
		leftGroup.setRotation(270);
		leftGroup.setPosition(0, Gdx.graphics.getHeight()/2+playerLabels[1].getTextBounds().width/2);
		addActor(leftGroup);
		
		// The top label touches the top edge. Its field sits one more label height lower, with a 5
		// px gap.
		playerLabels[2].setPosition(Gdx.graphics.getWidth()/2-playerLabels[2].getTextBounds().width/2,
				Gdx.graphics.getHeight()-playerLabels[2].getHeight());
		addActor(playerLabels[2]);
		textFields[2].setPosition(Gdx.graphics.getWidth()/2-textFields[2].getWidth()/2
				,Gdx.graphics.getHeight()-playerLabels[2].getHeight()*2-5);
		
		rightGroup.addActor(playerLabels[3]);
		rightGroup.addActor(textFields[3]);
		playerLabels[3].setPosition(0, 0);
		textFields[3].setPosition(-textFields[3].getWidth()/2+10, playerLabels[3].getHeight());
		// Mirrors the left seat: a 90-degree rotation anchored at the right edge, moved down by
		// half the text width.
		rightGroup.setRotation(90);
		rightGroup.setPosition(Gdx.graphics.getWidth(),
				Gdx.graphics.getHeight()/2-playerLabels[3].getTextBounds().width/2);
		addActor(rightGroup);
		
		chatWindow = new GameChatWindow(game, colors, screen, 300, 150, "Chat", 100);
		// Alpha 150/255 is about 0.59, so the game shows through the chat window.
		chatWindow.setColor(1,1,1,150/255f);
		chatWindow.setPosition(-300, 0);
		// It starts 300 px off the left edge and slides right by 300 over 2 seconds with an
		// elastic ease, ending at x = 0.
		chatWindow.addAction(Actions.moveBy(300, 0,2, Interpolation.elasticOut));
		addActor(chatWindow);
		logWindow = new GameLogWindow(game, screen, 300, 150, "Game Log", 100);
		// Starts past the right edge and hidden; init() shows it and slides it in.
		logWindow.setPosition(Gdx.graphics.getWidth()+logWindow.getWidth(), 0);
		logWindow.setColor(1,1,1,150/255f);
		logWindow.setVisible(false);
		addActor(logWindow);
		scoreWindow = new ScoreWindow(game, screen, colors, 300, 150, "Score Box");
		scoreWindow.setPosition(Gdx.graphics.getWidth()+scoreWindow.getWidth(), 180);
		scoreWindow.setVisible(false);
		addActor(scoreWindow);
		itemWindow = new ItemWindow(game, screen, 300, 150, "Item Box");
		// Parked at -310, 10 px beyond its 300 px width, the same off-screen spot the item toggle
		// uses.
		itemWindow.setPosition(-310, 210);
		itemWindow.setVisible(false);
		addActor(itemWindow);
		chatButton = new Button(new Image(game.atlas.findRegion("chat")),game.skin, "toggle");
		// The toolbar buttons sit along the top edge at x = 10, 55, 100, 145 and 190, each 45 px
		// apart. The loader image follows at 255.
		chatButton.setPosition(10, Gdx.graphics.getHeight()-chatButton.getHeight());
		chatButton.setChecked(true);
		addActor(chatButton);
		chatButton.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(!chatButton.isChecked()){
					chatWindow.addAction(Actions.moveTo(-310, 0,1,Interpolation.sineOut));
				} else {
					chatWindow.addAction(Actions.moveTo(0, 0,1,Interpolation.sineOut));
				}
			}
		});
		logButton = new Button(new Image(game.atlas.findRegion("log")),game.skin, "toggle");
		logButton.setPosition(55, Gdx.graphics.getHeight()-logButton.getHeight());
		logButton.setChecked(true);
		addActor(logButton);
		logButton.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(!logButton.isChecked()){
					// The window's group is 300 wide, so the hidden x equals the screen width,
					// just off the right edge. On an 800 px screen it hides at 800 and shows at
					// 490, 10 px from the edge.
					logWindow.addAction(Actions.moveTo(Gdx.graphics.getWidth()-logWindow.getWidth()+300, 0,1,Interpolation.sineOut));
				} else {
					logWindow.addAction(Actions.moveTo(Gdx.graphics.getWidth()-logWindow.getWidth()-10, 0,1,Interpolation.sineOut));
				}
			}
		});
		scoreButton = new Button(new Image(game.atlas.findRegion("score")),game.skin, "toggle");
		scoreButton.setPosition(100, Gdx.graphics.getHeight()-scoreButton.getHeight());
		scoreButton.setChecked(false);
		addActor(scoreButton);
		scoreButton.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(!scoreButton.isChecked()){
					// The same right-edge hide and show positions as the log window, but at y =
					// 180 so it sits above the log.
					scoreWindow.addAction(Actions.moveTo(Gdx.graphics.getWidth()-scoreWindow.getWidth()+300, 180,1,Interpolation.sineOut));
				} else {
					scoreWindow.addAction(Actions.moveTo(Gdx.graphics.getWidth()-scoreWindow.getWidth()-10, 180,1,Interpolation.sineOut));
				}
			}
		});
		itemButton = new Button(new Image(game.atlas.findRegion("item")),game.skin, "toggle");
		itemButton.setPosition(145, Gdx.graphics.getHeight()-itemButton.getHeight());
		itemButton.setChecked(false);
		addActor(itemButton);
		itemButton.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(!itemButton.isChecked()){
					itemWindow.addAction(Actions.moveTo(-310, 210,1,Interpolation.sineOut));
				} else {
					itemWindow.addAction(Actions.moveTo(0, 210,1,Interpolation.sineOut));
				}
			}
		});
		closeButton = new Button(new Image(game.atlas.findRegion("cancel")),game.skin, "toggle");
		closeButton.setPosition(190, Gdx.graphics.getHeight()-closeButton.getHeight());
		closeButton.setChecked(false);
		addActor(closeButton);
		// Checking it hides all four windows and unchecks their toggles; unchecking shows them all
		// and checks the toggles. Each setChecked that flips a toggle also fires that toggle's
		// listener, which adds a moveTo with the same target.
		closeButton.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(closeButton.isChecked()){
					chatWindow.addAction(Actions.moveTo(-310, 0,1,Interpolation.sineOut));
					logWindow.addAction(Actions.moveTo(Gdx.graphics.getWidth()-logWindow.getWidth()+300, 0,1,Interpolation.sineOut));
					scoreWindow.addAction(Actions.moveTo(Gdx.graphics.getWidth()-scoreWindow.getWidth()+300, 180,1,Interpolation.sineOut));
					itemWindow.addAction(Actions.moveTo(-310, 210,1,Interpolation.sineOut));
					chatButton.setChecked(false); logButton.setChecked(false);
					scoreButton.setChecked(false); itemButton.setChecked(false);
				} else {
					chatWindow.addAction(Actions.moveTo(0, 0,1,Interpolation.sineOut));
					logWindow.addAction(Actions.moveTo(Gdx.graphics.getWidth()-logWindow.getWidth()-10, 0,1,Interpolation.sineOut));
					scoreWindow.addAction(Actions.moveTo(Gdx.graphics.getWidth()-scoreWindow.getWidth()-10, 180,1,Interpolation.sineOut));
					itemWindow.addAction(Actions.moveTo(0, 210,1,Interpolation.sineOut));
					chatButton.setChecked(true); logButton.setChecked(true);
					scoreButton.setChecked(true); itemButton.setChecked(true);
				}
			}
		});
		exitButton = new Button(new Image(game.atlas.findRegion("exit")), game.skin);
		exitButton.setPosition(Gdx.graphics.getWidth()-exitButton.getWidth()-10, Gdx.graphics.getHeight()-exitButton.getHeight());
		addActor(exitButton);
		exitButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Disabled at once so repeated clicks send nothing more; nothing here enables it
				// again.
				exitButton.setTouchable(Touchable.disabled);
				// When online, request type 1 is sent to the server. Offline, the screen is told
				// directly to switch to a new title screen.
				if(NetworkManager.getInstance().connected){
					game.requestMessage.type = 1;
					NetworkManager.getInstance().client.sendTCP(game.requestMessage);
				} else {
					GameUI.this.screen.titleScreen = new TitleScreen(game);
					GameUI.this.screen.goToTitle = true;
				}
			}
		});
		resetButton = new Button(new Image(game.atlas.findRegion("reset")), game.skin);
		// Placed left of the exit button with a 10 px gap. It starts hidden and disabled, and
		// nothing here shows it.
		resetButton.setPosition(exitButton.getX()-resetButton.getWidth() - 10, Gdx.graphics.getHeight()-resetButton.getHeight());
		addActor(resetButton);
		resetButton.setVisible(false);
		resetButton.setTouchable(Touchable.disabled);
		resetButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Disabled on click, then request type 2 is sent.
				resetButton.setTouchable(Touchable.disabled);
				game.requestMessage.type = 2;
				NetworkManager.getInstance().client.sendTCP(game.requestMessage);
			}
		});
		roomSetupForm = new RoomSetupForm(game, screen);
		roomSetupForm.init();
		addActor(roomSetupForm);
		loaderImage = new Image(game.atlas.findRegion("reset"));
		// The origin is set to the center so a rotation spins the image in place.
		loaderImage.setOrigin(loaderImage.getWidth()/2, loaderImage.getHeight()/2);
		loaderImage.setPosition(255, Gdx.graphics.getHeight()-closeButton.getHeight());
		loaderImage.setVisible(false);
		addActor(loaderImage);
	}
	
	/**
	 * Hides every seat label and field and resets their text. It also re-initializes the score and
	 * item windows, slides the log window in and hides the tip pane. It must not run after
	 * dispose(), because the arrays are then null.
	 */
	public void init() {
		for(int i = 0;i < playerLabels.length;i++){
			playerLabels[i].setText("Test");
			playerLabels[i].setVisible(false);
			textFields[i].setText("");
			textFields[i].setVisible(false);
		}
		scoreWindow.init(); scoreWindow.setVisible(true);
		logWindow.setVisible(true);
		logWindow.addAction(Actions.moveTo(Gdx.graphics.getWidth()-logWindow.getWidth()-10,
				0,1,Interpolation.sineOut));
		itemWindow.setVisible(true); itemWindow.init();
		screen.tipPane.hide();
		// setChecked fires a change only when the state flips. The close button goes first, as
		// its change checks all four buttons again. The item and score moves below are therefore
		// added explicitly, so those windows are parked even when their buttons were already
		// unchecked.
		closeButton.setChecked(false); itemButton.setChecked(false); scoreButton.setChecked(false);
		chatButton.setChecked(true); logButton.setChecked(true);
		itemWindow.addAction(Actions.moveTo(-310, 210,1,Interpolation.sineOut));
		scoreWindow.addAction(Actions.moveTo(Gdx.graphics.getWidth()-scoreWindow.getWidth()+300,
				180,1,Interpolation.sineOut));
	}
	
	/**
	 * Disposes each sub-window first, then drops the references. Clearing the side groups removes
	 * seat labels and fields 1 and 3.
	 */
	public void dispose() {
		chatWindow.dispose();
		logWindow.dispose();
		scoreWindow.dispose();
		itemWindow.dispose();
		roomSetupForm.dispose();
		
		playerLabels = null;
		textFields = null;
		colors = null;
		leftGroup.clear(); rightGroup.clear();
		chatButton = null;
		logButton = null; scoreButton = null; itemButton = null;
		closeButton = null; exitButton = null; resetButton = null;
		prevText = null;
	}
}

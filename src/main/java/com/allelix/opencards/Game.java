/*
 * Acts as the libGDX application listener that owns the assets every screen shares and forwards
 * lifecycle calls to whichever screen is current. create loads the atlas, UI skin, two bitmap
 * fonts, seven sounds and a preferences store, so those public fields stay null until it has run.
 * render, pause and resume go to the current screen. With no screen set, render clears to white,
 * and pause and resume do nothing. switchScreen installs the next screen and builds it, and
 * dispose releases the assets and the current screen.
 */
package com.allelix.opencards;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.allelix.opencards.net.messages.AddItemMessage;
import com.allelix.opencards.net.messages.CreateRoomMessage;
import com.allelix.opencards.net.messages.GetAllRoomsMessage;
import com.allelix.opencards.net.messages.GetRoomPlayersMessage;
import com.allelix.opencards.net.messages.GroupDragMessage;
import com.allelix.opencards.net.messages.GroupFlingMessage;
import com.allelix.opencards.net.messages.GroupFlipMessage;
import com.allelix.opencards.net.messages.GroupSelectionMessage;
import com.allelix.opencards.net.messages.JoinMessage;
import com.allelix.opencards.net.messages.ModifyHandMessage;
import com.allelix.opencards.net.messages.OrganizeDeckMessage;
import com.allelix.opencards.net.messages.OrganizeMessage;
import com.allelix.opencards.net.messages.RemoveItemMessage;
import com.allelix.opencards.net.messages.RequestMessage;
import com.allelix.opencards.net.messages.ReturnToPackMessage;
import com.allelix.opencards.net.messages.SelectionMessage;
import com.allelix.opencards.net.messages.ShoutTextMessage;
import com.allelix.opencards.net.messages.StartMessage;
import com.allelix.opencards.net.messages.TextMessage;
import com.allelix.opencards.net.messages.ViewRoomMessage;
import com.allelix.opencards.net.messages.WhisperTextMessage;
import com.allelix.opencards.screens.Screen;

public class Game implements ApplicationListener {
	public OrthographicCamera camera;
	public SpriteBatch batch;
	private Screen currentScreen;
	public TextureAtlas atlas;
	/**
	 * Preferences store named jambprefs, opened in create.
	 */
	public Preferences prefs;
	public Skin skin;
	/**
	 * Flags initialized here but never read or changed by this class.
	 */
	public boolean mute = false;
	public boolean paused = false;
	public boolean tips = true;
	public BitmapFont font1;
	public BitmapFont font2;
	
	//Public facing networking message objects
	public SelectionMessage selectionMessage = new SelectionMessage();
	public GroupSelectionMessage groupSelectionMessage = new GroupSelectionMessage();
	public GroupDragMessage groupDragMessage = new GroupDragMessage();
	public GroupFlingMessage groupFlingMessage = new GroupFlingMessage();
	public GroupFlipMessage groupFlipMessage = new GroupFlipMessage();
	public ReturnToPackMessage returnToPackMessage = new ReturnToPackMessage();
	public OrganizeMessage organizeMessage = new OrganizeMessage();
	public ModifyHandMessage modifyMessage = new ModifyHandMessage();
	public TextMessage textMessage = new TextMessage();
	public AddItemMessage addItemMessage = new AddItemMessage();
	public RemoveItemMessage removeItemMessage = new RemoveItemMessage();
	public OrganizeDeckMessage organizeDeckMessage = new OrganizeDeckMessage();
	public CreateRoomMessage createRoomMessage = new CreateRoomMessage();
	public GetAllRoomsMessage getAllRoomsMessage = new GetAllRoomsMessage();
	public ViewRoomMessage viewRoomMessage = new ViewRoomMessage();
	public JoinMessage joinMessage = new JoinMessage();
	public GetRoomPlayersMessage getRoomPlayersMessage = new GetRoomPlayersMessage();
	public RequestMessage requestMessage = new RequestMessage();
	public StartMessage startMessage = new StartMessage();
	public ShoutTextMessage shoutMessage = new ShoutTextMessage();
	public WhisperTextMessage whisperMessage = new WhisperTextMessage();
	
	//Sound effect objects
	public Sound dripSound = null;
	public Sound popSound = null;
	public Sound blip1Sound = null;
	public Sound blip3Sound = null;
	public Sound blip5Sound = null;
	public Sound clickSound = null;
	public Sound flipSound = null;

	public void create() {
        float w = Gdx.graphics.getWidth();
        float h = Gdx.graphics.getHeight();

        // The viewport is one unit wide and h/w units tall, which keeps the screen's aspect ratio;
        // at 1024x600 the height is 600/1024 = 0.5859375.
        camera = new OrthographicCamera(1f, h / w);
        batch = new SpriteBatch();
        atlas = new TextureAtlas(Gdx.files.internal("data/pack.atlas"));
		prefs = Gdx.app.getPreferences("jambprefs");
		skin = new Skin(Gdx.files.internal("data/uiskin.json"));
		font1 = new BitmapFont(Gdx.files.internal("data/arial12.fnt"), false);
		font2 = new BitmapFont(Gdx.files.internal("data/arial15.fnt"), false);
		dripSound = Gdx.audio.newSound(Gdx.files.internal("data/drip.mp3"));
		popSound = Gdx.audio.newSound(Gdx.files.internal("data/pop.mp3"));
		blip1Sound = Gdx.audio.newSound(Gdx.files.internal("data/blip1.mp3"));
		blip3Sound = Gdx.audio.newSound(Gdx.files.internal("data/blip3.mp3"));
		blip5Sound = Gdx.audio.newSound(Gdx.files.internal("data/blip5.mp3"));
		clickSound = Gdx.audio.newSound(Gdx.files.internal("data/click.mp3"));
		flipSound = Gdx.audio.newSound(Gdx.files.internal("data/flip.mp3"));
	}

	public void dispose() {
		batch.dispose();
		atlas.dispose();
		// The null check covers shutdown before switchScreen was ever called.
		if (currentScreen != null) currentScreen.dispose();
		skin.dispose();
		if (font1 != null) font1.dispose();
		// Clearing the reference after disposing stops a second dispose call from releasing the
		// font again.
		font1 = null;
		if (font2 != null) font2.dispose();
		font2 = null;
		dripSound.dispose();
		popSound.dispose();
		blip1Sound.dispose();
		blip3Sound.dispose();
		blip5Sound.dispose();
		clickSound.dispose();
		flipSound.dispose();
	}

	public void render() {
        // Passes the frame's delta time in seconds; without a screen the frame is only cleared to
        // opaque white.
        if (currentScreen != null) currentScreen.render(Gdx.graphics.getDeltaTime());
        else {
        	Gdx.gl.glClearColor(1, 1, 1, 1);
        	Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        }
	}

	/**
	 * Resizing is ignored, so the camera keeps the viewport sizes computed in create.
	 */
	public void resize(int width, int height) {
	}

	public void pause() {
		// Forwarded only when a screen exists; otherwise pausing has no effect.
		if (currentScreen != null) currentScreen.pause();
	}

	public void resume() {
		if (currentScreen != null) currentScreen.resume();
	}

	public void switchScreen(Screen screen) {
		// The field is assigned before createScreen, so the new screen is already current while it
		// builds itself; a null screen throws at the createScreen call.
		currentScreen = screen;
		currentScreen.createScreen();
	}
	
	public Screen getCurrentScreen () {
		// Returns null until the first switchScreen call.
		return currentScreen;
	}
}

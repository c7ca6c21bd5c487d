/*
 * Builds the lobby's stage: a full-screen background that fades in, plus a LobbyUI whose player
 * count is read from the NetworkManager singleton. When a client exists, a threaded listener is
 * attached to it once. That listener wraps each received object in a LobbyNetworkListener and
 * passes it to queue, and the lobby then asks the server for all rooms. The public goToGame and
 * goToTitle flags, each paired with a target screen, are checked at the end of every render.
 * Either one disposes this screen before switching.
 */
package com.allelix.opencards.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.allelix.opencards.Game;
import com.allelix.opencards.net.LobbyNetworkListener;
import com.allelix.opencards.net.NetworkManager;
import com.allelix.opencards.ui.lobby.LobbyUI;

public class LobbyScreen extends Screen {
    public LobbyUI ui;
    /**
     * Set first in dispose so that render stops acting on and drawing a stage that has already
     * been disposed.
     */
    private boolean disposing = false;
	private Listener listener;
    public boolean goToGame = false;
    public boolean goToTitle = false;
    public GameScreen gameScreen;
    public TitleScreen titleScreen;

    public LobbyScreen(Game game) {
        super(game);
    }

    public void createScreen() {
        stage = new Stage();

        TextureAtlas.AtlasRegion reg = game.atlas.findRegion("lobbybg");
        Image img = new Image(reg);
        img.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // The image is already screen-sized, so this centring works out to (0, 0). For example, an
        // 800-pixel width gives 400 - 400.
        img.setPosition(Gdx.graphics.getWidth() / 2 - img.getWidth() / 2, Gdx.graphics.getHeight() / 2 - img.getHeight() / 2);
        img.setOrigin(img.getWidth() / 2, img.getHeight() / 2);
        // Starts fully transparent and fades in over two seconds. scaleTo(1, 1, 1) keeps the scale
        // at 1.
        img.addAction(Actions.parallel(Actions.alpha(0), Actions.scaleTo(1, 1, 1), Actions.fadeIn(2)));
        stage.addActor(img);

        ui = new LobbyUI(game, this);
        stage.addActor(ui);
        ui.numPlayersLabel.setText("Players Online: " + NetworkManager.getInstance().numPlayers);

        if (NetworkManager.getInstance().client != null) {
        	// Skipping an existing listener avoids adding a second one when createScreen runs
        	// again before dispose.
        	if(listener == null) {
				listener = new Listener.ThreadedListener(new Listener()) {
					@Override
					public void received(Connection c, Object obj) {
						// The connection ID and receive time are stored on the shared singleton
						// before the object is queued.
						NetworkManager.getInstance().connectionid = c.getID();
						NetworkManager.getInstance().timeMessageReceived = System.currentTimeMillis();
			            queue(new LobbyNetworkListener(game, LobbyScreen.this, obj));
					}
					
					@Override
					public void disconnected(Connection c){
						// ui may be null if the connection drops before createScreen has set it.
						if(ui != null)
							ui.chatWindow.textPane.addText("Connection to server lost..", Color.RED);
						NetworkManager.getInstance().connected = false;
					}
				};
				NetworkManager.getInstance().client.addListener(listener);
        	}
            NetworkManager.getInstance().client.sendTCP(game.getAllRoomsMessage);
        }
        
        Gdx.input.setInputProcessor(stage);
    }

    public void dispose() {
    	disposing = true;
        ui.dispose();
        stage.clear();
        stage.dispose();
        // Runs before the client is closed and cleared. The listener is built again when the
        // screen is shown again.
        if (NetworkManager.getInstance().client != null)
            NetworkManager.getInstance().client.removeListener(listener);
        listener = null;
    }

    public void render(float dt) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (stage != null && !disposing) {
            stage.act(Gdx.graphics.getDeltaTime());
            stage.draw();
        }
        // A flag without its target screen stays set, so the switch is retried on each following
        // frame.
        if (goToGame && gameScreen != null) {
            goToGame = false;
            dispose();
            game.switchScreen(gameScreen);
        } else if (goToTitle && titleScreen != null) {
            goToTitle = false;
            dispose();
            // Runs after dispose, so the listener is already removed before the client is dropped
            // and left null for the next session.
            NetworkManager.getInstance().connected = false;
            if (NetworkManager.getInstance().client != null)
                NetworkManager.getInstance().client.close();
            NetworkManager.getInstance().client = null;
            game.switchScreen(titleScreen);
        }
    }
}

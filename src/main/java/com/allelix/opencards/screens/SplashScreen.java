/*
 * Shows a logo centred slightly above the middle of the screen. The logo fades in while shrinking
 * from ten times its size to normal, and a sound plays once. After a tap, or once more than five
 * seconds have built up in the timer, the screen disposes itself and switches to a new
 * TitleScreen.
 */
package com.allelix.opencards.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.allelix.opencards.Game;

public class SplashScreen extends Screen {
	private float timer = 0f;
	private Sound gp;
    private boolean disposing = false;

	public SplashScreen(Game game) {
		super(game);
	}
	
	public void createScreen() {
		stage = new Stage();
		
		TextureAtlas.AtlasRegion reg = game.atlas.findRegion("logo");
		Image img = new Image(reg);
		img.setPosition(Gdx.graphics.getWidth() / 2 - img.getWidth() / 2, Gdx.graphics.getHeight() / 2 - img.getHeight() / 2 + 30);
		img.setOrigin(img.getWidth() / 2, img.getHeight() / 2);
		// Because the origin is set to the centre, scaleTo shrinks the logo around its middle,
		// from 10x to 1x over one second.
		img.setScale(10f);
		img.addAction(Actions.parallel(Actions.alpha(0), Actions.scaleTo(1, 1, 1), Actions.fadeIn(2)));
		stage.addActor(img);
		
		gp = Gdx.audio.newSound(Gdx.files.internal("data/gp.mp3"));
		gp.play();
	}
    
    public void dispose() {
    	disposing = true;
    	stage.dispose();
        gp.dispose();
    }
    
    public void render(float dt) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The disposing flag keeps render from acting on or drawing the stage once it has been
        // disposed.
        if(!disposing) {
        	stage.act(Gdx.graphics.getDeltaTime());
        	stage.draw();
        	// The timer adds up the dt passed to render, while the stage is advanced with
        	// Gdx.graphics.getDeltaTime().
        	timer += dt;
	        if(Gdx.input.justTouched() || (timer > 5f)) {
	            timer = 0f;
	            dispose();
	            game.switchScreen(new TitleScreen(game));
	        }
        }
    }
    
}

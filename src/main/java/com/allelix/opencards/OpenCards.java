package com.allelix.opencards;

import com.allelix.opencards.screens.SplashScreen;

/**
 * The game as the launchers start it: once Game has loaded the shared resources, the splash
 * screen is shown, and it goes on to the title screen by itself.
 */
public class OpenCards extends Game {

	@Override
	public void create() {
		super.create();
		switchScreen(new SplashScreen(this));
	}
}

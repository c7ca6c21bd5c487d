package com.allelix.opencards;

import com.allelix.opencards.screens.LobbyScreen;
import com.allelix.opencards.screens.TitleScreen;
import com.badlogic.gdx.Gdx;

import standin.AppletHost;

/** Runs MainApplet in the stand-in host, in a JVM of its own, as far as the lobby. */
public class AppletProbe {
	public static final String REACHED = "applet reached the lobby";

	public static void main(String[] args) throws Exception {
		AppletHost.main(args);
		Harness.attach();
		Harness.waitFor("the title screen", () -> Harness.screen() instanceof TitleScreen);
		if (Harness.onRender(() -> Gdx.graphics.getWidth() != 1024 || Gdx.graphics.getHeight() != 600)) System.exit(2);
		Harness.clickButton("Login as Guest");
		Harness.waitFor("the lobby", () -> Harness.screen() instanceof LobbyScreen);
		System.out.println(REACHED);
		System.exit(0);
	}
}

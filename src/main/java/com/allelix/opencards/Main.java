/*
 * Launches the desktop build in a 1024x600 window titled Card Pyong, running an OpenCards
 * listener.
 */
package com.allelix.opencards;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

public class Main {
       public static void main (String[] argv) {
           LwjglApplicationConfiguration cfg = new LwjglApplicationConfiguration();
           cfg.title = "Card Pyong";
           // GL 1.x, matching the GL10 constants used in Game.
           cfg.useGL20 = false;
		   cfg.width = 1024;
           cfg.height = 600;
           new LwjglApplication (new OpenCards (), cfg);
       }
}

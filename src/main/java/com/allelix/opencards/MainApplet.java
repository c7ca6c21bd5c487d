/*
 * Runs the same OpenCards listener as a browser applet, without GL 2.0.
 */
package com.allelix.opencards;

import com.badlogic.gdx.backends.lwjgl.LwjglApplet;

public class MainApplet extends LwjglApplet {
    private static final long serialVersionUID = 1L;

    public MainApplet () { super(new OpenCards(), false); }
}

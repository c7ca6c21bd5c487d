/*
 * STAND-IN APPLET HOST. No browser plug-in runs here, and the JDK has no applet viewer left, so
 * this plain stand-in does the host's part for MainApplet and no more: it loads the native
 * libraries as an applet loader does, puts the applet into a 1024x600 frame and calls init() and
 * start(); closing the frame calls stop() and destroy().
 */
package standin;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import com.allelix.opencards.MainApplet;
import com.badlogic.gdx.backends.lwjgl.LwjglNativesLoader;

public class AppletHost {
	public static Frame frame;
	public static MainApplet applet;

	public static void main(String[] args) {
		LwjglNativesLoader.load();
		applet = new MainApplet();
		applet.setPreferredSize(new Dimension(1024, 600));
		frame = new Frame("MainApplet");
		frame.add(applet);
		frame.pack();
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				frame.dispose();
			}
		});
		frame.setVisible(true);
		applet.init();
		applet.start();
	}
}

/*
 * Creates the canvas and its frame-loop thread only on the first startApp, then makes the canvas
 * current on every start or resume. destroyApp stops the loop by clearing the canvas's running
 * flag.
 */
package pack;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The game's start: shows the canvas and runs its frame loop.
 */
public final class GameMIDlet extends MIDlet {
	SceneCanvas canvas;
	Thread loop;

	protected void startApp() throws MIDletStateChangeException {
		if (this.canvas == null) {
			try {
				this.canvas = new SceneCanvas();
			} catch (IOException e) {
				// A missing image resource fails the start here, so the game never runs without
				// its canvas.
				throw new MIDletStateChangeException(e.toString());
			}
			this.loop = new Thread(this.canvas);
			this.loop.start();
		}
		Display.getDisplay(this).setCurrent(this.canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (this.canvas != null) {
			this.canvas.running = false;
		}
	}
}

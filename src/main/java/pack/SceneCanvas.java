/*
 * Hands each pointer press, drag and release to SceneController.handleEvent as kinds 0, 1 and 2,
 * and runs a loop that updates the controller, tracks how long the current screen has been shown,
 * and repaints. AppState.state picks the screen that paint draws. The controller and the soft-key
 * commands both change it, and the next step notices the change by comparing it with shownState.
 */
package pack;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Joins SceneController to the phone: sends it the screen's touches, steps the scene about 25
 * times a second and draws each screen. The soft-key menu opens the screens that no tap reaches.
 */
public final class SceneCanvas extends Canvas implements CommandListener, Runnable {
	private static final String[] MENU = { "Play", "Next level", "Level", "Page 1", "Page 2", "Page 3" };
	/**
	 * MENU_STATES[i] is the screen that MENU[i] opens, so the arrays must keep the same length and
	 * order; for example "Level" at index 2 sets state 12.
	 */
	private static final int[] MENU_STATES = { 8, 11, 12, 7, 13, 15 };

	final GameState game;
	final SceneController controller;
	volatile boolean running = true;
	/**
	 * Starts equal to the opening screen, so the first step counts frameCount up instead of
	 * resetting it.
	 */
	private int shownState = AppState.state;

	SceneCanvas() throws IOException {
		this.game = new GameState(getWidth(), getHeight());
		this.controller = new SceneController(this.game);
		for (int i = 0; i < MENU.length; i++) {
			// In MIDP a lower priority number ranks higher, so "Play" comes first and "Page 3"
			// last.
			addCommand(new Command(MENU[i], Command.SCREEN, i + 1));
		}
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		for (int i = 0; i < MENU.length; i++) {
			// Commands are matched by label, not by Command object, and the loop does not stop at
			// a match.
			if (MENU[i].equals(command.getLabel())) {
				AppState.state = MENU_STATES[i];
			}
		}
	}

	protected void pointerPressed(int x, int y) {
		this.controller.handleEvent(0, x, y);
	}

	protected void pointerDragged(int x, int y) {
		this.controller.handleEvent(1, x, y);
	}

	protected void pointerReleased(int x, int y) {
		this.controller.handleEvent(2, x, y);
	}

	public void run() {
		while (this.running) {
			step();
			try {
				// A 40 ms sleep after each step gives at most 25 frames a second; the time the
				// step itself takes makes each frame longer.
				Thread.sleep(40);
			} catch (InterruptedException e) {
				// An interrupt ends the loop at once, the same as clearing running.
				return;
			}
		}
	}

	/**
	 * One frame. frameCount counts the frames since the screen last changed, so that each screen
	 * ignores taps in its first 30.
	 */
	void step() {
		// The update runs before the screen check. A switch made in this update is therefore seen
		// in the same step, and the new screen starts at frameCount 0.
		this.controller.update();
		if (AppState.state != this.shownState) {
			this.shownState = AppState.state;
			this.controller.frameCount = 0;
		} else {
			this.controller.frameCount++;
		}
		// repaint only asks for a paint, which later reads the same GameState that update changes.
		repaint();
	}

	protected void paint(Graphics g) {
		// Clearing to black means the menu (state 3) and any state without a case show an empty
		// screen.
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		SceneController c = this.controller;
		GameState s = this.game;
		switch (AppState.state) {
		case 5:
			// The player and the three lane buttons are drawn after the items, so they stay on top
			// of them.
			c.drawCentered(g, s.itemImages[0], s.itemX0, s.itemY0);
			c.drawCentered(g, s.itemImages[1], s.itemX1, s.itemY1);
			c.drawCentered(g, s.itemImages[0], s.itemX2, s.itemY2);
			c.drawCentered(g, s.itemImages[0], s.itemX3, s.itemY3);
			c.drawCentered(g, s.itemImages[0], s.itemX4, s.itemY4);
			c.drawCentered(g, s.itemImages[1], s.itemX5, s.itemY5);
			c.drawCentered(g, s.itemImages[0], s.itemX6, s.itemY6);
			c.drawCentered(g, s.itemImages[0], s.itemX7, s.itemY7);
			c.drawCentered(g, s.itemImages[0], s.itemX8, s.itemY8);
			c.drawCentered(g, s.itemImages[0], s.itemX9, s.itemY9);
			c.drawCentered(g, s.itemImages[0], s.itemX10, s.itemY10);
			c.drawCentered(g, s.itemImages[0], s.itemX11, s.itemY11);
			c.drawCentered(g, s.itemImages[0], s.itemX12, s.itemY12);
			c.drawCentered(g, s.itemImages[0], s.itemX13, s.itemY13);
			c.drawCentered(g, s.itemImages[0], s.itemX14, s.itemY14);
			c.drawCentered(g, s.itemImages[0], s.itemX15, s.itemY15);
			c.drawCentered(g, s.itemImages[0], s.itemX16, s.itemY16);
			c.drawCentered(g, s.itemImages[0], s.itemX17, s.itemY17);
			c.drawCentered(g, s.itemImages[0], s.itemX18, s.itemY18);
			c.drawCentered(g, s.playerImage, s.playerX, s.playerY);
			c.drawCentered(g, s.leftButtonImage, -.8f, -.85f);
			c.drawCentered(g, s.centerButtonImage, 0f, -.85f);
			c.drawCentered(g, s.rightButtonImage, .8f, -.85f);
			// The score sits at the top centre; the sound and quit buttons are tested at the same
			// height.
			c.drawNumber(g, s.score, 0f, .86f);
			break;
		case 11:
			c.drawNumber(g, s.level, 0f, .4f);
			// Screen 11 shows the same two icons as the ready screen.
		case 8:
			c.drawCentered(g, s.leftIcons[0], -.3f, -.3f);
			c.drawCentered(g, s.rightIcons[0], .3f, -.3f);
			break;
		case 12:
			// The level screen shows the level number with only the left icon, which is its one
			// tap target.
			c.drawNumber(g, s.level, 0f, .4f);
			c.drawCentered(g, s.leftIcons[0], -.2f, -.1f);
			break;
		case 7:
		case 13:
		case 15:
			// All three pages share one corner button at (.8, -.8), near the bottom right.
			c.drawCentered(g, s.cornerImages[0], .8f, -.8f);
		}
	}
}

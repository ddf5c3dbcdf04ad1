/*
 * Boots the MIDlet once in the headless emulator, stops its frame loop, and then drives the shared
 * canvas by hand. Commands pick screens, steps advance frames, and taps turn scene coordinates
 * into pixels through the controller's own mapping. All tests share one canvas, one controller,
 * one GameState and the static AppState, so each test first puts itself on a screen with choose,
 * open or startRun. The one exception reads the state captured at startup. Other helpers paint a
 * frame into an off-screen image to check what was drawn.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the game as the README does, headless, and plays it through the canvas: its pointer
 * methods, its soft-key commands and its frame step.
 */
public class GameTest {
	static SceneCanvas canvas;
	static SceneController controller;
	static GameState game;
	static int openingState;

	@BeforeClass
	public static void startTheGame() throws Exception {
		// The casts to GameMIDlet and SceneCanvas, and the reads of AppState, need the MIDlet to
		// be loaded by the test's own class loader.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "pack.GameMIDlet" });
		// Captured before any test can change the shared screen state.
		openingState = AppState.state;
		GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		// The emulator shows the canvas from its event queue.
		Display display = Display.getDisplay(midlet);
		while (display.getCurrent() == null) {
			Thread.sleep(10);
		}
		canvas = (SceneCanvas) display.getCurrent();
		controller = canvas.controller;
		game = canvas.game;
		// The tests step the frames themselves.
		midlet.destroyApp(true);
		// destroyApp only clears running, so the thread leaves its loop after its current 40 ms
		// sleep; join waits at most ten seconds for that.
		midlet.loop.join(10000);
		assertFalse("destroyApp left the loop running", midlet.loop.isAlive());
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Chooses a command of the canvas's soft-key menu, as the emulator does. */
	static void choose(String label) {
		// The command is chosen from the emulator's list for the current screen, so it must be one
		// that the canvas really added.
		Vector commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			CommandUI command = (CommandUI) commands.elementAt(i);
			if (command.getCommand().getLabel().equals(label)) {
				display().commandAction(command.getCommand(), canvas);
				return;
			}
		}
		// An unknown label fails the test here instead of leaving the screen unchanged.
		throw new AssertionError("no command " + label);
	}

	static void steps(int frames) {
		for (int i = 0; i < frames; i++) {
			canvas.step();
		}
	}

	/** Chooses a screen and waits out the 30 frames in which it ignores taps. */
	static void open(String label) {
		choose(label);
		// The first step either sees the new state and sets frameCount to 0, or finds it unchanged
		// and counts on. In both cases 31 steps leave frameCount at 30 or more, which
		// readyScreenIgnoresTaps shows is enough for a tap to be taken.
		steps(31);
	}

	static void tap(float x, float y) {
		// Scene coordinates run from -1 to 1 with y up; converting them through the controller
		// makes taps land where paint draws.
		tapAt(controller.toScreenX(x), controller.toScreenY(y));
	}

	static void tapAt(int x, int y) {
		// Both events go to handleEvent, as kinds 0 and 2, at the same pixel.
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
	}

	static void startRun() {
		open("Play");
		// (-.3, -.3) is the ready screen's left icon, which starts the run.
		tap(-.3f, -.3f);
		assertEquals(5, AppState.state);
	}

	@Test
	public void opensOnTheMenuWithItsCommands() {
		// 3 is the menu, from AppState's initializer.
		assertEquals(3, openingState);
		// Six commands, one for each entry in SceneCanvas's MENU.
		assertEquals(6, display().getCurrentUI().getCommandsUI().size());
	}

	@Test
	public void eachCommandOpensItsScreen() {
		String[] labels = { "Play", "Next level", "Level", "Page 1", "Page 2", "Page 3" };
		// These pairs mirror MENU and MENU_STATES. No frames are stepped, so only the command
		// listener changes the state.
		int[] screens = { 8, 11, 12, 7, 13, 15 };
		for (int i = 0; i < labels.length; i++) {
			choose(labels[i]);
			assertEquals(labels[i], screens[i], AppState.state);
		}
	}

	@Test
	public void readyScreenResetsTheBoardAndStartsTheRunOrGoesBack() {
		open("Play");
		// The board is dirtied first, so that one step can show that the ready screen reset it.
		game.score = 70;
		game.playerX = .6f;
		game.spinRight = true;
		steps(1);
		assertEquals(0, game.score);
		assertEquals(0f, game.playerX, 0f);
		// Row partners share a y value, and item 0 starts at row(0), which is exactly 1.
		assertTrue(game.itemY1 == game.itemY3 && game.itemY5 == game.itemY15 && game.itemY0 == 1f);
		long before = System.currentTimeMillis();
		tap(-.3f, -.3f);
		assertEquals(5, AppState.state);
		assertTrue(game.spinning && game.scrolling);
		// While a run is going, elapsedMillis holds the time the run started.
		assertTrue(game.elapsedMillis >= before);

		open("Play");
		// The right icon goes back to the menu instead of starting a run.
		tap(.3f, -.3f);
		assertEquals(3, AppState.state);
	}

	@Test
	public void readyScreenIgnoresTapsInItsFirstThirtyFrames() {
		// choose is used instead of open so the test can count the frames itself: 30 steps are not
		// enough and the 31st is.
		choose("Play");
		steps(30);
		tap(-.3f, -.3f);
		assertEquals(8, AppState.state);
		steps(1);
		tap(-.3f, -.3f);
		assertEquals(5, AppState.state);
	}

	@Test
	public void laneButtonsMoveThePlayerOneMoveAtATime() {
		startRun();
		steps(10);
		// Ten frames are enough for the first step-down to finish, so a lane move is taken again.
		assertFalse(game.spinning);
		float top = game.itemY0;
		tap(.8f, -.85f);
		// A second press before the items wrap is not taken.
		tap(-.8f, -.85f);
		steps(1);
		assertEquals(.6f, game.playerX, 0f);
		// Each accepted move adds 10, and that frame steps every item down .018.
		assertEquals(10, game.score);
		assertEquals(top - .018f, game.itemY0, 1e-6f);
		// Waits up to 20 frames for the step-down that the move started to finish.
		for (int i = 0; i < 20 && game.spinning; i++) {
			steps(1);
		}
		assertFalse(game.spinning);
		// From the right lane the left button lands on -.6, so the buttons pick a lane outright
		// instead of moving one lane sideways.
		tap(-.8f, -.85f);
		steps(1);
		assertEquals(-.6f, game.playerX, 0f);
		// The steps are not checked; the test relies on the step-down ending within 20 frames, as
		// it did above.
		steps(20);
		tap(0f, -.85f);
		steps(1);
		assertEquals(0f, game.playerX, 0f);
		// Three accepted moves at 10 each.
		assertEquals(30, game.score);
	}

	@Test
	public void anItemOverThePlayerSetsItsHitFlag() {
		startRun();
		game.itemHit13 = game.itemHit12 = false;
		// After eight frames of the first step-down, item 13 has reached the player.
		steps(8);
		// Item 13 comes down the player's centre lane, item 12 the left one.
		assertTrue(game.itemHit13);
		assertFalse(game.itemHit12);

		// The boxes are centred: an item that reaches the player from above or below sets its
		// flag, one whose edge only touches the player's does not.
		steps(2);
		assertFalse(game.spinning);
		// reach is the sum of the two half heights, for example 10 / 2 + 20 / 2 = 15. Centres
		// exactly reach pixels apart only touch; centres one pixel closer overlap.
		int reach = game.itemImages[0].getHeight() / 2 + game.playerImage.getHeight() / 2;
		int y = controller.toScreenY(game.playerY);
		game.itemHit11 = game.itemHit13 = game.itemHit14 = false;
		game.itemX11 = game.itemX13 = game.itemX14 = game.playerX;
		// Item 11 is placed with its top edge on the player's bottom edge, item 13 one pixel into
		// the player from above, and item 14 one pixel into it from below.
		game.itemY11 = yAt(y + reach);
		game.itemY13 = yAt(y - reach + 1);
		game.itemY14 = yAt(y + reach - 1);
		steps(1);
		assertTrue(game.itemHit13 && game.itemHit14);
		assertFalse(game.itemHit11);
	}

	/** The position that toScreenY maps to this pixel row. */
	static float yAt(int row) {
		// Each row spans 2 / screenHeight and the .5 aims at the middle of the row. For example,
		// row 0 of a 320-pixel screen gives 1 - 1/320.
		return 1f - 2f * (row + .5f) / game.screenHeight;
	}

	@Test
	public void wrappedItemsComeBackAtTheTopInALaneAndRowPartnersFollow() {
		startRun();
		// Sixty wraps give the random lane and variant choices room to show different cases.
		for (int i = 0; i < 60; i++) {
			// -1.1 is where items wrap, so the next step must send these items back to the top.
			game.itemY0 = game.itemY1 = game.itemY2 = game.itemY3 = -1.1f;
			game.itemY5 = game.itemY10 = game.itemY15 = -1.1f;
			steps(1);
			assertEquals(1f, game.itemY0, 0f);
			assertTrue(game.itemX0 == -.6f || game.itemX0 == 0f || game.itemX0 == .6f);
			assertRowPartners(game.itemVariant1, game.itemX1, game.itemY1, game.itemX2, game.itemY2,
					game.itemX3, game.itemY3);
			assertRowPartners(game.itemVariant5, game.itemX5, game.itemY5, game.itemX10,
					game.itemY10, game.itemX15, game.itemY15);
		}
	}

	static void assertRowPartners(int variant, float x, float y, float x2, float y2, float x3, float y3) {
		assertTrue(y == 1f && y2 == 1f && y3 == 1f);
		if (variant <= 3) {
			// The three items fill the three lanes.
			assertEquals(0f, x + x2 + x3, 1e-6f);
			assertTrue(x != x2 && x != x3 && x2 != x3);
		} else {
			// At least one partner is put outside the lanes.
			assertTrue(x2 == 1.2f || x3 == 1.2f);
		}
	}

	@Test
	public void soundButtonFlipsTheSound() {
		startRun();
		boolean sound = AppState.soundEnabled;
		// The sound button sits at the top left, level with the score.
		tap(-.8f, .86f);
		assertEquals(!sound, AppState.soundEnabled);
		// Toggling the sound leaves the run screen in place.
		assertEquals(5, AppState.state);
		tap(-.8f, .86f);
		assertEquals(sound, AppState.soundEnabled);
	}

	@Test
	public void quitButtonEndsTheRunWithItsLength() {
		long before = System.currentTimeMillis();
		startRun();
		steps(5);
		// The quit button sits at the top right.
		tap(.8f, .86f);
		long length = System.currentTimeMillis() - before;
		assertEquals(3, AppState.state);
		assertTrue(game.sessionEnded);
		// The start time has now been turned into the run's length, which cannot exceed the time
		// measured around the whole test.
		assertTrue(game.elapsedMillis >= 0 && game.elapsedMillis <= length);
	}

	@Test
	public void cornerButtonGoesBackToTheMenu() {
		String[] pages = { "Page 1", "Page 2", "Page 3" };
		for (int i = 0; i < pages.length; i++) {
			choose(pages[i]);
			// The pages take a tap one step after opening, without the 30-frame wait that open
			// allows for.
			steps(1);
			tap(.8f, -.8f);
			assertEquals(pages[i], 3, AppState.state);
		}
	}

	@Test
	public void tapsJustOutsideAButtonDoNothing() {
		choose("Page 2");
		steps(1);
		// The corner button counts 5 pixels past its edge.
		tapAt(controller.toScreenX(.8f) - game.cornerImages[0].getWidth() / 2 - 6, controller.toScreenY(-.8f));
		assertEquals(13, AppState.state);

		startRun();
		steps(10);
		int score = game.score;
		// One pixel past the centre button's right edge. The lane buttons get no margin, unlike
		// the corner button.
		tapAt(controller.toScreenX(0f) + game.centerButtonImage.getWidth() / 2 + 1, controller.toScreenY(-.85f));
		assertEquals(score, game.score);
		assertFalse(game.spinCenter);
	}

	@Test
	public void nextLevelRaisesTheLevelUpToTenAndSpinsOrGoesBack() {
		open("Next level");
		game.level = 9;
		game.spinning = false;
		// With the level at 9, the left icon raises it to 10 and starts a step-down on this
		// screen.
		tap(-.3f, -.3f);
		assertEquals(10, game.level);
		assertTrue(game.spinning);
		assertEquals(11, AppState.state);
		// At 10 the level stays where it is, and the screen stays on 11.
		tap(-.3f, -.3f);
		assertEquals(10, game.level);
		tap(.3f, -.3f);
		assertEquals(3, AppState.state);
	}

	@Test
	public void levelScreenRaisesTheLevelUpToEleven() {
		open("Level");
		game.level = 10;
		// The level screen raises the level one past the cap of the next-level screen, to 11, and
		// no further.
		tap(-.2f, -.1f);
		assertEquals(11, game.level);
		tap(-.2f, -.1f);
		assertEquals(11, game.level);
	}

	static Image frame() {
		// paint is called directly on an off-screen image, so no repaint or UI thread is involved.
		Image frame = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(frame.getGraphics());
		return frame;
	}

	static int colourAt(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		// The alpha byte is masked off, so only colours are compared.
		return pixel[0] & 0xFFFFFF;
	}

	static void assertDrawn(Image frame, Image image, float x, float y) {
		assertEquals(colourAt(image, 0, 0), colourAt(frame, controller.toScreenX(x), controller.toScreenY(y)));
	}

	@Test
	public void eachScreenDrawsWhatItsHandlerHitTests() {
		startRun();
		Image frame = frame();
		assertDrawn(frame, game.playerImage, game.playerX, game.playerY);
		assertDrawn(frame, game.leftButtonImage, -.8f, -.85f);
		assertDrawn(frame, game.centerButtonImage, 0f, -.85f);
		assertDrawn(frame, game.rightButtonImage, .8f, -.85f);
		assertDrawn(frame, game.itemImages[1], game.itemX5, game.itemY5);
		assertDrawn(frame, game.itemImages[0], game.itemX8, game.itemY8);
		// The score of 0 shows as the digit 0 at the score's place.
		assertDrawn(frame, game.digitImages[0], 0f, .86f);

		open("Next level");
		frame = frame();
		assertDrawn(frame, game.leftIcons[0], -.3f, -.3f);
		assertDrawn(frame, game.rightIcons[0], .3f, -.3f);
		assertDrawn(frame, game.digitImages[0], 0f, .4f);
		open("Level");
		frame = frame();
		assertDrawn(frame, game.leftIcons[0], -.2f, -.1f);
		assertDrawn(frame, game.digitImages[0], 0f, .4f);
		choose("Page 3");
		assertDrawn(frame(), game.cornerImages[0], .8f, -.8f);

		// The menu has no case in paint, so the left icon's spot stays black.
		AppState.state = 3;
		frame = frame();
		assertEquals(0, colourAt(frame, controller.toScreenX(0f), controller.toScreenY(-.3f)));
	}

	@Test
	public void backgroundSwayAndBobStepAndWrapDuringARun() {
		startRun();
		// Each frame moves the background scroll down .1, and the sway and bob down .018.
		float scroll = game.scrollY3, sway = game.swayOffset, bob = game.bobOffset;
		steps(1);
		assertEquals(scroll - .1f, game.scrollY3, 1e-6f);
		assertEquals(sway - .018f, game.swayOffset, 1e-6f);
		assertEquals(bob - .018f, game.bobOffset, 1e-6f);

		// These values are pushed past their wrap points: scrollY0 comes back at 1.9, and sway and
		// bob, taken below -2, restart at exactly 2.
		game.scrollY0 = -2.05f;
		game.swayOffset = -1.99f;
		game.bobOffset = -1.99f;
		steps(1);
		assertEquals(1.9f, game.scrollY0, 1e-6f);
		assertEquals(2f, game.swayOffset, 0f);
		assertEquals(2f, game.bobOffset, 0f);
	}

	@Test
	public void scaleImageKeepsEveryPixelItPicksWithItsAlpha() {
		int[] pixels = new int[100];
		for (int i = 0; i < 100; i++) {
			// Opaque and half-transparent pixels alternate, and the low bits hold the index, so
			// each output pixel shows which source pixel it came from and whether its alpha was
			// kept.
			pixels[i] = (i % 2 == 0 ? 0xFF000000 : 0x80000000) | i;
		}
		// With these arguments the 10-by-10 image comes back 8 by 8.
		Image scaled = SceneController.scaleImage(Image.createRGBImage(pixels, 10, 10, true), 0, 0);
		assertEquals(8, scaled.getWidth());
		assertEquals(8, scaled.getHeight());
		int[] out = new int[64];
		scaled.getRGB(out, 0, 8, 0, 0, 8, 8);
		// Nearest neighbour drops the fifth and tenth column and row.
		int[] kept = { 0, 1, 2, 3, 5, 6, 7, 8 };
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 8; x++) {
				// Hex strings put the alpha byte in the failure message.
				assertEquals(Integer.toHexString(pixels[kept[y] * 10 + kept[x]]),
						Integer.toHexString(out[y * 8 + x]));
			}
		}
	}
}

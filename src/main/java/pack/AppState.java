package pack;

/**
 * The screen on show and the sound setting, shared by the whole game.
 */
public final class AppState {
	// The game opens on the menu.
	static int state = 3;

	static boolean soundEnabled = true;
}

/*
 * Turns pointer events into changes on a shared GameState and the static AppState, advances the
 * falling-item scene once per frame, and maps the scene's normalised coordinates to pixels for
 * drawing and hit tests. handleEvent picks its behaviour from AppState.state and the event type:
 * type 0 only records where a gesture began, and type 2 triggers buttons. The spin buttons it
 * handles set direction and motion flags that update then reads and, once an item passes the
 * bottom, clears again. update moves the player between lanes, scrolls and respawns nineteen
 * items, and records overlaps with the player. handleEvent, update, drawCentered and drawNumber
 * all go through toScreenX and toScreenY, so GameState's screen size and images must be set before
 * any of them runs.
 */
package pack;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneController {
	/**
	 * Shared mutable state. This class reads and writes its fields directly, so other holders of
	 * the same GameState see every change made here.
	 */
	GameState game;
	
	SceneController(GameState game) {
		this.game = game;
	}

	/**
	 * Converts the normalised position to pixels and anchors the image at its centre, so the same
	 * x and y place the middle of the image whatever its size.
	 */
	final void drawCentered(Graphics g, Image image, float x, float y) {
		g.drawImage(image, this.toScreenX(x), this.toScreenY(y), Graphics.VCENTER | Graphics.HCENTER);
	}

	/**
	 * Axis-aligned test of whether the point lies inside a box given by its centre and half sizes,
	 * grown by margin on every side. A point exactly on the grown edge counts as near, because
	 * only a strictly larger distance returns false. Example: centre x 100, half width 20 and
	 * margin 5 make point x 125 near and 126 not.
	 */
	static boolean isNear(float centerX, float centerY, float halfWidth, float halfHeight, float pointX,
			float pointY, float margin) {
		if (Math.abs(pointX - centerX) > halfWidth + margin
				|| Math.abs(pointY - centerY) > halfHeight + margin)
			return false;
		return true;
	}

	/**
	 * Screen position recorded on event type 0 in state 5. The type 2 handling in that state
	 * measures the drag from here.
	 */
	float startX, startY;

	/**
	 * Reset to 0 in handleEvent whenever the highlighted icon changes between events. This class
	 * never increments it.
	 */
	int pressCount;
	
	/**
	 * This class only reads it: states 8, 11 and 12 ignore input until it reaches 30.
	 */
	int frameCount = 0;

	/**
	 * Makes a new Random on each call. nextInt() % 2 is -1, 0 or 1, so after Math.abs the result
	 * is true for odd values and false for even ones.
	 */
	public static boolean randomBoolean() {
		if (Math.abs(new Random().nextInt() % 2) <= 0)
			return false;
		return true;
	}

	int counter;

	@SuppressWarnings("incomplete-switch")
	public final boolean handleEvent(int type, int x, int y) {
		switch (AppState.state) {
		case 5:
			// Spin buttons sit along y = -0.85 at x -0.8, 0 and 0.8, and each hit area is the size
			// of its image with no margin. A tap is accepted only while buttonsDisabled is false
			// and no direction is already set, so a spin in progress cannot be redirected or
			// scored twice.
			if (type == 2) {
				{
					if (!this.game.buttonsDisabled && isNear(this.toScreenX(-0.8f), this.toScreenY(-0.85f),
							this.game.leftButtonImage.getWidth() / 2,
							this.game.leftButtonImage.getHeight() / 2, x, y, 0f)) {
						if (!this.game.spinLeft && !this.game.spinRight && !this.game.spinCenter) {
							// Exactly one direction is set and the other two are cleared. update
							// moves the player by this flag and scrolls the items while spinning
							// is true. Each accepted spin adds 10 to score.
							this.game.spinLeft = true;
							this.game.spinRight = false;
							this.game.spinCenter = false;
							this.game.spinning = true;
							this.game.swaying = true;
							this.game.bobbing = true;
							this.game.score += 10;
						}
					}
					if (!this.game.buttonsDisabled && isNear(this.toScreenX(0.8f), this.toScreenY(-0.85f),
							this.game.rightButtonImage.getWidth() / 2,
							this.game.rightButtonImage.getHeight() / 2, x, y, 0f)) {
						if (!this.game.spinLeft && !this.game.spinRight && !this.game.spinCenter) {
							this.game.spinRight = true;
							this.game.spinLeft = false;
							this.game.spinCenter = false;
							this.game.spinning = true;
							this.game.swaying = true;
							this.game.bobbing = true;
							this.game.score += 10;
						}
					}
					if (!this.game.buttonsDisabled && isNear(this.toScreenX(0f), this.toScreenY(-0.85f),
							this.game.centerButtonImage.getWidth() / 2,
							this.game.centerButtonImage.getHeight() / 2, x, y, 0f)) {
						if (!this.game.spinLeft && !this.game.spinRight && !this.game.spinCenter) {
							this.game.spinCenter = true;
							this.game.spinLeft = false;
							this.game.spinRight = false;
							this.game.spinning = true;
							this.game.swaying = true;
							this.game.bobbing = true;
							this.game.score += 10;
						}
					}
				}
			}
			// This second switch runs after the button checks for the same event, so a type 2
			// event on a spin button also reaches case 2 below.
			switch (type) {
			case 0:
				this.startX = x;
				this.startY = y;
				break;
			case 2: {
				// Sound toggle near the top-left. isWithinRadius compares against its third
				// argument plus 15, so this accepts taps closer than 30 pixels. The break stops
				// the same tap from also being treated as the exit control or a drag.
				if (isWithinRadius(this.toScreenX(-.8f),
						this.toScreenY(.86f), 15.0D, x, y, 15.0D)) {
					AppState.soundEnabled = !AppState.soundEnabled;
					break;
				}
	
				// Exit control near the top-right, accepting taps closer than 35 pixels (20 + 15).
				if (isWithinRadius(this.toScreenX(.8f),
						this.toScreenY(.86f), 20.0D, x, y, 15.0D)) {
					AppState.state = 3;
					this.game.sessionEnded = true;
					this.game.pressedButton = 0;
					// These two lines turn elapsedMillis into the current time minus its previous
					// value. Example: a stored 1000 with the clock at 4000 gives 1000 - 4000 =
					// -3000, negated to 3000.
					this.game.elapsedMillis -= System.currentTimeMillis();
					this.game.elapsedMillis = -this.game.elapsedMillis;
					break;
				}
				// Drag vector from the type 0 position to this one, in pixels, with y growing
				// downward.
				double startXOffset = -(this.startX - x);
				double startYOffset = -(this.startY - y);
				double angle;
				// Angle of the drag is measured from the positive y axis toward positive x, using
				// MathHelper.atan of dx/dy plus π when dy is negative, so drags in the other
				// half-plane are not folded onto the first. A dy of zero is handled on its own to
				// avoid the division: rightward or no movement gives π/2 and leftward gives -π/2.
				// Example: dx 10, dy 10 gives atan(1), and dx 10, dy -10 gives atan(-1) + π.
				if (startYOffset == 0.0D)
					if (startXOffset >= 0.0D)
						angle = Math.PI / 2;
					else
						angle = -Math.PI / 2;
				else if (startYOffset > 0.0D)
					angle = MathHelper.atan(startXOffset / startYOffset);
				else
					angle = MathHelper.atan(startXOffset / startYOffset) + Math.PI;
				double sin = Math.sin(angle);
				double cos = Math.cos(angle);
				break;
			}
	
			}
			break;
		// States 7 and 13 have no break, so after this block they run on into the state 15 code,
		// which repeats the same corner test and state change.
		case 7:
		case 13:
			// Corner control at (0.8, -0.8) with a 5-pixel margin. pressedButton is cleared first
			// so that it reflects only whether this event lies on the control.
			this.game.pressedButton = 0;
			if (isNear(toScreenX(.8F), toScreenY(-.8F),
					this.game.cornerImages[0].getWidth() / 2,
					this.game.cornerImages[0].getHeight() / 2, x, y, 5f)) {
				this.game.pressedButton = 1;
			}
			// Only a type 2 event on the control switches AppState.state to 3. Other event types
			// just update the highlight.
			if ((type == 2) && (this.game.pressedButton == 1)) {
				AppState.state = 3;
				this.game.pressedButton = 0;
			}
		case 15:
			this.game.pressedButton = 0;
			if (isNear(toScreenX(.8F), toScreenY(-.8F),
					this.game.cornerImages[0].getWidth() / 2,
					this.game.cornerImages[0].getHeight() / 2, x, y, 5f)) {
				this.game.pressedButton = 1;
			}
			if ((type == 2) && (this.game.pressedButton == 1)) {
				AppState.state = 3;
				this.game.pressedButton = 0;
			}
			break;
		case 11:
		case 8:
			if (this.frameCount < 30)
				break;
			// The previous highlight is kept so that pressCount is reset only when the pointer
			// moves onto a different icon, not on every event over the same one.
			int oldPressedButton = this.game.pressedButton;

			this.game.pressedButton = 0;
			// Two icons sit at (-0.3, -0.3) and (0.3, -0.3), with hit areas sized from
			// leftIcons[0] and rightIcons[0] plus 2 pixels. The right icon is tested second, so it
			// wins where both areas overlap.
			if (isNear(toScreenX(-.3f), toScreenY(-.3f),
					this.game.leftIcons[0].getWidth() / 2,
					this.game.leftIcons[0].getHeight() / 2, x, y, 2f)) {
				if (oldPressedButton != 1) {
					this.pressCount = 0;
				}
				this.game.pressedButton = 1;
			}

			if (isNear(toScreenX(.3f), toScreenY(-.3f),
					this.game.rightIcons[0].getWidth() / 2,
					this.game.rightIcons[0].getHeight() / 2, x, y, 2f)) {
				if (oldPressedButton != 2) {
					this.pressCount = 0;
				}

				this.game.pressedButton = 2;
			}
			// On type 2, icon 1 calls game.spin(). In state 8 it also switches to state 5;
			// otherwise level first rises by one up to 10, so 9 becomes 10 and 10 stays 10. Icon 2
			// switches to state 3. The highlight is cleared afterwards either way.
			if (type == 2) {
				switch (this.game.pressedButton) {
				case 1:
					if (AppState.state == 8) {
						this.game.spin();
						AppState.state = 5;
						break;
					}

					if (this.game.level < 10)
						this.game.level += 1;
					this.game.spin();
					break;
				case 2:
					AppState.state = 3;
				}
				this.game.pressedButton = 0;
			}
			break;
		case 12:
			if (this.frameCount < 30)
				break;
			int pressedButton = this.game.pressedButton;

			this.game.pressedButton = 0;
			// One icon at (-0.2, -0.1). Its vertical half size is a third of the image height, so
			// the hit area is shorter than the image.
			if (isNear(toScreenX(-0.2F), toScreenY(-0.1F),
					this.game.leftIcons[0].getWidth() / 2,
					(this.game.leftIcons[0].getHeight() / 3), x, y, 2.0F)) {
				if (pressedButton != 1) {
					this.pressCount = 0;
				}
				this.game.pressedButton = 1;
			}
			// Inside this case AppState.state is 12, so the state 8 check never blocks. A type 2
			// event on the icon raises level by one up to 11 (10 becomes 11) without spinning or
			// changing state.
			if (type == 2) {
				switch (this.game.pressedButton) {
				case 1:
					if (AppState.state != 8)
						if (this.game.level < 11) {
							this.game.level += 1;
						}
					break;
				}
				this.game.pressedButton = 0;
			}
			break;
		}
		return true;
	}

	/**
	 * Advances the scene by one frame. Later steps rely on this order. Lane moves read the spin
	 * flags before any respawn clears them. Leader items 1 and 5 set their followers' variants
	 * before items 2, 3, 10 and 15 respawn. Collisions use the positions after this frame's
	 * scroll.
	 */
	final void update() {
		if (AppState.state == 8) {
			// This runs on every frame while the state stays 8, not only once on entry.
			this.game.resetBoard();
		}
		
		// After this assignment grid and gridTemplate refer to the same array, so any write
		// through grid also changes gridTemplate.
		this.game.grid = this.game.gridTemplate;
		
		// The grid size is set again on every frame, replacing any other value.
		this.game.gridRows = 7;
		this.game.gridCols = 10;
		
		// Move the player between the three lanes (-0.6, 0, 0.6).
		if (this.game.playerX == 0.0f && this.game.spinRight) {
			this.game.playerX += .6f;
		}
		// These checks run in order, each on the value left by the ones before, and use exact
		// float equality, so playerX must hold exactly 0, 0.6f or -0.6f to move. A flag with no
		// rule for the current lane leaves the player in place. That is what stops a flag that
		// stays set from moving the player again next frame. Example: at 0 with spinRight the
		// player goes to 0.6 and stays; at 0.6 with spinLeft it subtracts 1.2, passing the centre
		// lane.
		if (this.game.playerX == .6f && this.game.spinLeft) {
			this.game.playerX -= 1.2f;
		}
		if (this.game.playerX == .6f && this.game.spinCenter) {
			this.game.playerX = 0.0f;
		}
		if (this.game.playerX == -.6f && this.game.spinCenter) {
			this.game.playerX = 0.0f;
		}
		if (this.game.playerX == -.6f && this.game.spinRight) {
			this.game.playerX += 1.2f;
		}
		if (this.game.playerX == 0.0f && this.game.spinLeft) {
			this.game.playerX -= .6f;
		}
		
		
		// All nineteen items fall 0.018 per frame while spinning, but the gate checks only itemY0,
		// so item 0 alone decides when the column stops falling.
		if (this.game.spinning && this.game.itemY0 <= 1.3f) {
			this.game.itemY0 -= .018f;
			this.game.itemY1 -= .018f;
			this.game.itemY2 -= .018f;
			this.game.itemY3 -= .018f;
			this.game.itemY4 -= .018f;
			this.game.itemY5 -= .018f;
			this.game.itemY6 -= .018f;
			this.game.itemY7 -= .018f;
			this.game.itemY8 -= .018f;
			this.game.itemY9 -= .018f;
			this.game.itemY10 -= .018f;
			this.game.itemY11 -= .018f;
			this.game.itemY12 -= .018f;
			this.game.itemY13 -= .018f;
			this.game.itemY14 -= .018f;
			this.game.itemY15 -= .018f;
			this.game.itemY16 -= .018f;
			this.game.itemY17 -= .018f;
			this.game.itemY18 -= .018f;
		}
		// Exact float comparison: this stop fires only if itemY0 lands on exactly this value after
		// its decrements. Otherwise the spin goes on until an item passes -1.1.
		if (this.game.itemY0 == -.7880001f) {
			this.game.spinning = false;
			this.game.swaying = false;
			this.game.bobbing = false;
			this.game.spinCenter = false;
			this.game.spinRight = false;
			this.game.spinLeft = false;
		}
		
		// Items that scrolled off the bottom reappear at the top in a random lane.
		if (this.game.itemY0 <= -1.1F) {
			// Any item passing -1.1 ends the current spin by clearing every motion and direction
			// flag, so the column moves again only after new spin input. The item then restarts at
			// y = 1 in a lane from randomInRange(1, 4), which yields 1 to 3: 1 is the centre, 2 is
			// -0.6 and 3 is 0.6.
			this.game.spinning = false;
			this.game.swaying = false;
			this.game.bobbing = false;
			this.game.spinCenter = false;
			this.game.spinRight = false;
			this.game.spinLeft = false;
			this.game.itemY0 = 1f;
			this.game.itemVariant0 = randomInRange(1, 4);
			switch (this.game.itemVariant0) {
			case 1:
				this.game.itemX0 = 0f;
				break;
			case 2:
				this.game.itemX0 = -.6f;
				break;
			case 3:
				this.game.itemX0 = .6f;
			}
		}
		
		// Same pattern as item 0. The order of these blocks matters only for the leader and
		// follower items below.
		if (this.game.itemY4 <= -1.1F) {
			this.game.spinning = false;
			this.game.swaying = false;
			this.game.bobbing = false;
			this.game.spinCenter = false;
			this.game.spinRight = false;
			this.game.spinLeft = false;
			this.game.itemY4 = 1f;
			this.game.itemVariant4 = randomInRange(1, 4);
			switch (this.game.itemVariant4) {
			case 1:
				this.game.itemX4 = 0f;
				break;
			case 2:
				this.game.itemX4 = -.6f;
				break;
			case 3:
				this.game.itemX4 = .6f;
			}
		}

		if (this.game.itemY1 <= -1.1F) {
			this.game.spinning = false;
			this.game.swaying = false;
			this.game.bobbing = false;
			this.game.spinCenter = false;
			this.game.spinRight = false;
			this.game.spinLeft = false;
			this.game.itemY1 = 1f;
			// Item 1 leads items 2 and 3. Its variant, from 1 to 10, sets its own lane and the
			// variants those two use when they next respawn, and cycleCount restarts at 0.
			// Example: variant 2 puts item 1 at -0.6 and gives items 2 and 3 variants 1 and 3, the
			// centre and 0.6, so the three fill all lanes. Variants 4 to 6 send both followers to
			// variant 4.
			this.game.cycleCount = 0;
			this.game.itemVariant1 = randomInRange(1, 11);
			switch (this.game.itemVariant1) {
			case 1:
				this.game.itemX1 = 0f;
				this.game.itemVariant2 = 2;
				this.game.itemVariant3 = 3;
				break;
			case 2:
				this.game.itemX1 = -.6f;
				this.game.itemVariant2 = 1;
				this.game.itemVariant3 = 3;
				break;
			case 3:
				this.game.itemX1 = .6f;
				this.game.itemVariant2 = 1;
				this.game.itemVariant3 = 2;
				break;
			case 4:
				this.game.itemX1 = .6f;
				this.game.itemVariant2 = 4;
				this.game.itemVariant3 = 4;
				break;
			case 5:
				this.game.itemX1 = -.6f;
				this.game.itemVariant2 = 4;
				this.game.itemVariant3 = 4;
				break;
			case 6:
				this.game.itemX1 = 0f;
				this.game.itemVariant2 = 4;
				this.game.itemVariant3 = 4;
				break;
			case 7:
				this.game.itemX1 = 0f;
				this.game.itemVariant2 = 3;
				this.game.itemVariant3 = 4;
				break;
			case 8:
				this.game.itemX1 = 0f;
				this.game.itemVariant2 = 2;
				this.game.itemVariant3 = 4;
				break;
			case 9:
				this.game.itemX1 = .6f;
				this.game.itemVariant2 = 2;
				this.game.itemVariant3 = 4;
				break;
			case 10:
				this.game.itemX1 = -.6f;
				this.game.itemVariant2 = 3;
				this.game.itemVariant3 = 4;
			}
		}

		if (this.game.itemY2 <= -1.1F) {
			this.game.spinning = false;
			this.game.swaying = false;
			this.game.bobbing = false;
			this.game.spinCenter = false;
			this.game.spinRight = false;
			this.game.spinLeft = false;
			this.game.itemY2 = 1f;
			// Item 2 draws no random value; it reads the variant stored by item 1. Variants 4 and
			// 5 map to x = ±1.2, outside the player's lanes. With a 240-pixel width,
			// toScreenX(1.2) is 264, past the right edge.
			switch (this.game.itemVariant2) {
			case 1:
				this.game.itemX2 = 0f;
				break;
			case 2:
				this.game.itemX2 = -.6f;
				break;
			case 3:
				this.game.itemX2 = .6f;
				break;
			case 4:
				this.game.itemX2 = 1.2f;
				break;
			case 5:
				this.game.itemX2 = -1.2f;
			}
		}

		if (this.game.itemY3 <= -1.1F) {
			this.game.spinning = false;
			this.game.swaying = false;
			this.game.bobbing = false;
			this.game.spinCenter = false;
			this.game.spinRight = false;
			this.game.spinLeft = false;
			this.game.itemY3 = 1f;
			// Same lookup as item 2, using the itemVariant3 stored by item 1.
			switch (this.game.itemVariant3) {
			case 1:
				this.game.itemX3 = 0f;
				break;
			case 2:
				this.game.itemX3 = -.6f;
				break;
			case 3:
				this.game.itemX3 = .6f;
				break;
			case 4:
				this.game.itemX3 = 1.2f;
				break;
			case 5:
				this.game.itemX3 = -1.2f;
			}
		}

		if (this.game.itemY5 <= -1.1F) {
			this.game.spinning = false;
			this.game.swaying = false;
			this.game.bobbing = false;
			this.game.spinCenter = false;
			this.game.spinRight = false;
			this.game.spinLeft = false;
			this.game.itemY5 = 1f;
			// Item 5 leads items 10 and 15 with the same table as item 1, and it also restarts
			// cycleCount.
			this.game.cycleCount = 0;
			this.game.itemVariant5 = randomInRange(1, 11);
			switch (this.game.itemVariant5) {
			case 1:
				this.game.itemX5 = 0f;
				this.game.itemVariant10 = 2;
				this.game.itemVariant15 = 3;
				break;
			case 2:
				this.game.itemX5 = -.6f;
				this.game.itemVariant10 = 1;
				this.game.itemVariant15 = 3;
				break;
			case 3:
				this.game.itemX5 = .6f;
				this.game.itemVariant10 = 1;
				this.game.itemVariant15 = 2;
				break;
			case 4:
				this.game.itemX5 = .6f;
				this.game.itemVariant10 = 4;
				this.game.itemVariant15 = 4;
				break;
			case 5:
				this.game.itemX5 = -.6f;
				this.game.itemVariant10 = 4;
				this.game.itemVariant15 = 4;
				break;
			case 6:
				this.game.itemX5 = 0f;
				this.game.itemVariant10 = 4;
				this.game.itemVariant15 = 4;
				break;
			case 7:
				this.game.itemX5 = 0f;
				this.game.itemVariant10 = 3;
				this.game.itemVariant15 = 4;
				break;
			case 8:
				this.game.itemX5 = 0f;
				this.game.itemVariant10 = 2;
				this.game.itemVariant15 = 4;
				break;
			case 9:
				this.game.itemX5 = .6f;
				this.game.itemVariant10 = 2;
				this.game.itemVariant15 = 4;
				break;
			case 10:
				this.game.itemX5 = -.6f;
				this.game.itemVariant10 = 3;
				this.game.itemVariant15 = 4;
			}
		}

		if (this.game.itemY10 <= -1.1F) {
			this.game.spinning = false;
			this.game.swaying = false;
			this.game.bobbing = false;
			this.game.spinCenter = false;
			this.game.spinRight = false;
			this.game.spinLeft = false;
			this.game.itemY10 = 1f;
			// Follower of item 5, placed by the variant that item 5 last stored.
			switch (this.game.itemVariant10) {
			case 1:
				this.game.itemX10 = 0f;
				break;
			case 2:
				this.game.itemX10 = -.6f;
				break;
			case 3:
				this.game.itemX10 = .6f;
				break;
			case 4:
				this.game.itemX10 = 1.2f;
				break;
			case 5:
				this.game.itemX10 = -1.2f;
			}
		}

		if (this.game.itemY15 <= -1.1F) {
			this.game.spinning = false;
			this.game.swaying = false;
			this.game.bobbing = false;
			this.game.spinCenter = false;
			this.game.spinRight = false;
			this.game.spinLeft = false;
			this.game.itemY15 = 1f;
			switch (this.game.itemVariant15) {
			case 1:
				this.game.itemX15 = 0f;
				break;
			case 2:
				this.game.itemX15 = -.6f;
				break;
			case 3:
				this.game.itemX15 = .6f;
				break;
			case 4:
				this.game.itemX15 = 1.2f;
				break;
			case 5:
				this.game.itemX15 = -1.2f;
			}
		}

		// Items 6 to 9, 11 to 14 and 16 to 18 each respawn on their own random lane, like item 0.
		if (this.game.itemY6 <= -1.1F) {
			this.game.spinning = false;
			this.game.swaying = false;
			this.game.bobbing = false;
			this.game.spinCenter = false;
			this.game.spinRight = false;
			this.game.spinLeft = false;
			this.game.itemY6 = 1f;
			this.game.itemVariant6 = randomInRange(1, 4);
			switch (this.game.itemVariant6) {
			case 1:
				this.game.itemX6 = 0f;
				break;
			case 2:
				this.game.itemX6 = -.6f;
				break;
			case 3:
				this.game.itemX6 = .6f;
			}
		}

		if (this.game.itemY7 <= -1.1F) {
			this.game.spinning = false;
			this.game.swaying = false;
			this.game.bobbing = false;
			this.game.spinCenter = false;
			this.game.spinRight = false;
			this.game.spinLeft = false;
			this.game.itemY7 = 1f;
			this.game.itemVariant7 = randomInRange(1, 4);
			switch (this.game.itemVariant7) {
			case 1:
				this.game.itemX7 = 0f;
				break;
			case 2:
				this.game.itemX7 = -.6f;
				break;
			case 3:
				this.game.itemX7 = .6f;
			}
		}

		if (this.game.itemY8 <= -1.1F) {
			this.game.spinning = false;
			this.game.swaying = false;
			this.game.bobbing = false;
			this.game.spinCenter = false;
			this.game.spinRight = false;
			this.game.spinLeft = false;
			this.game.itemY8 = 1f;
			this.game.itemVariant8 = randomInRange(1, 4);
			switch (this.game.itemVariant8) {
			case 1:
				this.game.itemX8 = 0f;
				break;
			case 2:
				this.game.itemX8 = -.6f;
				break;
			case 3:
				this.game.itemX8 = .6f;
			}
		}

		if (this.game.itemY9 <= -1.1F) {
			this.game.spinning = false;
			this.game.swaying = false;
			this.game.bobbing = false;
			this.game.spinCenter = false;
			this.game.spinRight = false;
			this.game.spinLeft = false;
			this.game.itemY9 = 1f;
			this.game.itemVariant9 = randomInRange(1, 4);
			switch (this.game.itemVariant9) {
			case 1:
				this.game.itemX9 = 0f;
				break;
			case 2:
				this.game.itemX9 = -.6f;
				break;
			case 3:
				this.game.itemX9 = .6f;
			}
		}

		if (this.game.itemY11 <= -1.1F) {
			this.game.spinning = false;
			this.game.swaying = false;
			this.game.bobbing = false;
			this.game.spinCenter = false;
			this.game.spinRight = false;
			this.game.spinLeft = false;
			this.game.itemY11 = 1f;
			this.game.itemVariant11 = randomInRange(1, 4);
			switch (this.game.itemVariant11) {
			case 1:
				this.game.itemX11 = 0f;
				break;
			case 2:
				this.game.itemX11 = -.6f;
				break;
			case 3:
				this.game.itemX11 = .6f;
			}
		}

		if (this.game.itemY12 <= -1.1F) {
			this.game.spinning = false;
			this.game.swaying = false;
			this.game.bobbing = false;
			this.game.spinCenter = false;
			this.game.spinRight = false;
			this.game.spinLeft = false;
			this.game.itemY12 = 1f;
			this.game.itemVariant12 = randomInRange(1, 4);
			switch (this.game.itemVariant12) {
			case 1:
				this.game.itemX12 = 0f;
				break;
			case 2:
				this.game.itemX12 = -.6f;
				break;
			case 3:
				this.game.itemX12 = .6f;
			}
		}

		if (this.game.itemY13 <= -1.1F) {
			this.game.spinning = false;
			this.game.swaying = false;
			this.game.bobbing = false;
			this.game.spinCenter = false;
			this.game.spinRight = false;
			this.game.spinLeft = false;
			this.game.itemY13 = 1f;
			this.game.itemVariant13 = randomInRange(1, 4);
			switch (this.game.itemVariant13) {
			case 1:
				this.game.itemX13 = 0f;
				break;
			case 2:
				this.game.itemX13 = -.6f;
				break;
			case 3:
				this.game.itemX13 = .6f;
			}
		}

		if (this.game.itemY14 <= -1.1F) {
			this.game.spinning = false;
			this.game.swaying = false;
			this.game.bobbing = false;
			this.game.spinCenter = false;
			this.game.spinRight = false;
			this.game.spinLeft = false;
			this.game.itemY14 = 1f;
			this.game.itemVariant14 = randomInRange(1, 4);
			switch (this.game.itemVariant14) {
			case 1:
				this.game.itemX14 = 0f;
				break;
			case 2:
				this.game.itemX14 = -.6f;
				break;
			case 3:
				this.game.itemX14 = .6f;
			}
		}

		if (this.game.itemY16 <= -1.1F) {
			this.game.spinning = false;
			this.game.swaying = false;
			this.game.bobbing = false;
			this.game.spinCenter = false;
			this.game.spinRight = false;
			this.game.spinLeft = false;
			this.game.itemY16 = 1f;
			this.game.itemVariant16 = randomInRange(1, 4);
			switch (this.game.itemVariant16) {
			case 1:
				this.game.itemX16 = 0f;
				break;
			case 2:
				this.game.itemX16 = -.6f;
				break;
			case 3:
				this.game.itemX16 = .6f;
			}
		}

		if (this.game.itemY17 <= -1.1F) {
			this.game.spinning = false;
			this.game.swaying = false;
			this.game.bobbing = false;
			this.game.spinCenter = false;
			this.game.spinRight = false;
			this.game.spinLeft = false;
			this.game.itemY17 = 1f;
			this.game.itemVariant17 = randomInRange(1, 4);
			switch (this.game.itemVariant17) {
			case 1:
				this.game.itemX17 = 0f;
				break;
			case 2:
				this.game.itemX17 = -.6f;
				break;
			case 3:
				this.game.itemX17 = .6f;
			}
		}

		if (this.game.itemY18 <= -1.1F) {
			this.game.spinning = false;
			this.game.swaying = false;
			this.game.bobbing = false;
			this.game.spinCenter = false;
			this.game.spinRight = false;
			this.game.spinLeft = false;
			this.game.itemY18 = 1f;
			this.game.itemVariant18 = randomInRange(1, 4);
			switch (this.game.itemVariant18) {
			case 1:
				this.game.itemX18 = 0f;
				break;
			case 2:
				this.game.itemX18 = -.6f;
				break;
			case 3:
				this.game.itemX18 = .6f;
			}
		}

		// swayOffset moves down 0.018 per frame while swaying and wraps from -2 back to 2, a cycle
		// of about 222 frames (4 / 0.018). The wrap sits inside the swaying check, so a stopped
		// sway keeps its value.
		if (this.game.swaying) {
			if (this.game.swayOffset <= 2f) {
				this.game.swayOffset -= .018f;
			}
			if (this.game.swayOffset <= -2f) {
				this.game.swayOffset = 2f;
			}
		}
		// bobOffset follows the same pattern, but its wrap runs even when bobbing is false.
		if (this.game.bobbing && this.game.bobOffset <= 2f) {
			this.game.bobOffset -= .018f;
		}
		if (this.game.bobOffset <= -2f) {
			this.game.bobOffset = 2f;
		}
		
		// Collision is tested in pixels, with each box centred on its position and sized by half
		// its image. Items 1 and 5 use the size of itemImages[1], and every other item uses
		// itemImages[0]. This class sets the hit flags but never clears them.
		if (rectsOverlap(toScreenX(this.game.itemX0), toScreenY(this.game.itemY0),
				this.game.itemImages[0].getWidth() / 2,
				this.game.itemImages[0].getHeight() / 2,
				toScreenX(this.game.playerX), toScreenY(this.game.playerY),
				this.game.playerImage.getWidth() / 2,
				this.game.playerImage.getHeight() / 2)) {
			this.game.itemHit0 = true;
		}

		if (rectsOverlap(toScreenX(this.game.itemX1),
				toScreenY(this.game.itemY1),
				this.game.itemImages[1].getWidth() / 2,
				this.game.itemImages[1].getHeight() / 2,
				toScreenX(this.game.playerX), toScreenY(this.game.playerY),
				this.game.playerImage.getWidth() / 2,
				this.game.playerImage.getHeight() / 2)) {
			this.game.itemHit1 = true;
		}

		if (rectsOverlap(toScreenX(this.game.itemX2),
				toScreenY(this.game.itemY2),
				this.game.itemImages[0].getWidth() / 2,
				this.game.itemImages[0].getHeight() / 2,
				toScreenX(this.game.playerX), toScreenY(this.game.playerY),
				this.game.playerImage.getWidth() / 2,
				this.game.playerImage.getHeight() / 2)) {
			this.game.itemHit2 = true;
		}

		if (rectsOverlap(toScreenX(this.game.itemX3),
				toScreenY(this.game.itemY3),
				this.game.itemImages[0].getWidth() / 2,
				this.game.itemImages[0].getHeight() / 2,
				toScreenX(this.game.playerX), toScreenY(this.game.playerY),
				this.game.playerImage.getWidth() / 2,
				this.game.playerImage.getHeight() / 2)) {
			this.game.itemHit3 = true;
		}

		if (rectsOverlap(toScreenX(this.game.itemX4),
				toScreenY(this.game.itemY4),
				this.game.itemImages[0].getWidth() / 2,
				this.game.itemImages[0].getHeight() / 2,
				toScreenX(this.game.playerX), toScreenY(this.game.playerY),
				this.game.playerImage.getWidth() / 2,
				this.game.playerImage.getHeight() / 2)) {
			this.game.itemHit4 = true;
		}

		if (rectsOverlap(toScreenX(this.game.itemX5),
				toScreenY(this.game.itemY5),
				this.game.itemImages[1].getWidth() / 2,
				this.game.itemImages[1].getHeight() / 2,
				toScreenX(this.game.playerX), toScreenY(this.game.playerY),
				this.game.playerImage.getWidth() / 2,
				this.game.playerImage.getHeight() / 2)) {
			this.game.itemHit5 = true;
		}

		if (rectsOverlap(toScreenX(this.game.itemX6),
				toScreenY(this.game.itemY6),
				this.game.itemImages[0].getWidth() / 2,
				this.game.itemImages[0].getHeight() / 2,
				toScreenX(this.game.playerX), toScreenY(this.game.playerY),
				this.game.playerImage.getWidth() / 2,
				this.game.playerImage.getHeight() / 2)) {
			this.game.itemHit6 = true;
		}

		if (rectsOverlap(toScreenX(this.game.itemX7),
				toScreenY(this.game.itemY7),
				this.game.itemImages[0].getWidth() / 2,
				this.game.itemImages[0].getHeight() / 2,
				toScreenX(this.game.playerX), toScreenY(this.game.playerY),
				this.game.playerImage.getWidth() / 2,
				this.game.playerImage.getHeight() / 2)) {
			this.game.itemHit7 = true;
		}

		if (rectsOverlap(toScreenX(this.game.itemX8),
				toScreenY(this.game.itemY8),
				this.game.itemImages[0].getWidth() / 2,
				this.game.itemImages[0].getHeight() / 2,
				toScreenX(this.game.playerX), toScreenY(this.game.playerY),
				this.game.playerImage.getWidth() / 2,
				this.game.playerImage.getHeight() / 2)) {
			this.game.itemHit8 = true;
		}

		if (rectsOverlap(toScreenX(this.game.itemX9),
				toScreenY(this.game.itemY9),
				this.game.itemImages[0].getWidth() / 2,
				this.game.itemImages[0].getHeight() / 2,
				toScreenX(this.game.playerX), toScreenY(this.game.playerY),
				this.game.playerImage.getWidth() / 2,
				this.game.playerImage.getHeight() / 2)) {
			this.game.itemHit9 = true;
		}

		if (rectsOverlap(toScreenX(this.game.itemX10),
				toScreenY(this.game.itemY10),
				this.game.itemImages[0].getWidth() / 2,
				this.game.itemImages[0].getHeight() / 2,
				toScreenX(this.game.playerX), toScreenY(this.game.playerY),
				this.game.playerImage.getWidth() / 2,
				this.game.playerImage.getHeight() / 2)) {
			this.game.itemHit10 = true;
		}

		if (rectsOverlap(toScreenX(this.game.itemX11),
				toScreenY(this.game.itemY11),
				this.game.itemImages[0].getWidth() / 2,
				this.game.itemImages[0].getHeight() / 2,
				toScreenX(this.game.playerX), toScreenY(this.game.playerY),
				this.game.playerImage.getWidth() / 2,
				this.game.playerImage.getHeight() / 2)) {
			this.game.itemHit11 = true;
		}

		if (rectsOverlap(toScreenX(this.game.itemX12),
				toScreenY(this.game.itemY12),
				this.game.itemImages[0].getWidth() / 2,
				this.game.itemImages[0].getHeight() / 2,
				toScreenX(this.game.playerX), toScreenY(this.game.playerY),
				this.game.playerImage.getWidth() / 2,
				this.game.playerImage.getHeight() / 2)) {
			this.game.itemHit12 = true;
		}

		if (rectsOverlap(toScreenX(this.game.itemX13),
				toScreenY(this.game.itemY13),
				this.game.itemImages[0].getWidth() / 2,
				this.game.itemImages[0].getHeight() / 2,
				toScreenX(this.game.playerX), toScreenY(this.game.playerY),
				this.game.playerImage.getWidth() / 2,
				this.game.playerImage.getHeight() / 2)) {
			this.game.itemHit13 = true;
		}

		if (rectsOverlap(toScreenX(this.game.itemX14),
				toScreenY(this.game.itemY14),
				this.game.itemImages[0].getWidth() / 2,
				this.game.itemImages[0].getHeight() / 2,
				toScreenX(this.game.playerX), toScreenY(this.game.playerY),
				this.game.playerImage.getWidth() / 2,
				this.game.playerImage.getHeight() / 2)) {
			this.game.itemHit14 = true;
		}

		if (rectsOverlap(toScreenX(this.game.itemX15),
				toScreenY(this.game.itemY15),
				this.game.itemImages[0].getWidth() / 2,
				this.game.itemImages[0].getHeight() / 2,
				toScreenX(this.game.playerX), toScreenY(this.game.playerY),
				this.game.playerImage.getWidth() / 2,
				this.game.playerImage.getHeight() / 2)) {
			this.game.itemHit15 = true;
		}

		if (rectsOverlap(toScreenX(this.game.itemX16),
				toScreenY(this.game.itemY16),
				this.game.itemImages[0].getWidth() / 2,
				this.game.itemImages[0].getHeight() / 2,
				toScreenX(this.game.playerX), toScreenY(this.game.playerY),
				this.game.playerImage.getWidth() / 2,
				this.game.playerImage.getHeight() / 2)) {
			this.game.itemHit16 = true;
		}

		if (rectsOverlap(toScreenX(this.game.itemX17),
				toScreenY(this.game.itemY17),
				this.game.itemImages[0].getWidth() / 2,
				this.game.itemImages[0].getHeight() / 2,
				toScreenX(this.game.playerX), toScreenY(this.game.playerY),
				this.game.playerImage.getWidth() / 2,
				this.game.playerImage.getHeight() / 2)) {
			this.game.itemHit17 = true;
		}

		if (rectsOverlap(toScreenX(this.game.itemX18),
				toScreenY(this.game.itemY18),
				this.game.itemImages[0].getWidth() / 2,
				this.game.itemImages[0].getHeight() / 2,
				toScreenX(this.game.playerX), toScreenY(this.game.playerY),
				this.game.playerImage.getWidth() / 2,
				this.game.playerImage.getHeight() / 2)) {
			this.game.itemHit18 = true;
		}

		// While scrolling is set and phase is below 6, five layers move down 0.1 per frame. The
		// wrap is tested before the step, so a layer at -2.1 becomes 2 and then 1.9 in the same
		// frame, while one at -2.0 just steps to -2.1 first.
		if ((this.game.scrolling) && (this.game.phase < 6)) {
			if (this.game.scrollY0 < -2.03F) {
				this.game.scrollY0 = 2f;
			}
			this.game.scrollY0 -= .1F;

			if (this.game.scrollY1 < -2.03F) {
				this.game.scrollY1 = 2f;
			}
			this.game.scrollY1 -= .1F;

			if (this.game.scrollY2 < -2.03F) {
				this.game.scrollY2 = 2f;
			}
			this.game.scrollY2 -= .1F;

			if (this.game.scrollY3 < -2.03F) {
				this.game.scrollY3 = 2f;
			}
			this.game.scrollY3 -= .1F;

			if (this.game.scrollY4 < -2.03F) {
				this.game.scrollY4 = 2f;
			}
			this.game.scrollY4 -= .1F;
		}
	}

	/**
	 * For min < max this returns a value from min to max - 1, so (1, 4) gives 1, 2 or 3. For min >
	 * max it counts down instead, from min to max + 1. Equal arguments pass 0 to nextInt, which
	 * throws IllegalArgumentException. A new Random is made on each call.
	 */
	public static int randomInRange(int min, int max) {
		if (min < max) {
			return min + new Random().nextInt(Math.abs(max - min));
		}
		return min - new Random().nextInt(Math.abs(max - min));
	}

	/**
	 * Maps -1 to the left edge and 1 to the right edge, and the cast truncates toward zero.
	 * Example with screenWidth 240: -1 gives 0, 0 gives 120 and 0.5 gives 180.
	 */
	final int toScreenX(float x) {
		return (int) (game.screenWidth * (x + 1f) / 2f);
	}

	/**
	 * Flips the axis so that positive y is up: 1 is the top row and -1 the bottom. Example with
	 * screenHeight 320: 0 gives 160, 0.86 gives 22 (22.4 truncated) and -1 gives 320.
	 */
	final int toScreenY(float y) {
		return (int) (game.screenHeight * (1f - y) / 2f);
	}

	/**
	 * Draws the decimal digits of number left to right. The first digit is centred on (x, y) and
	 * each next one is one digit-0 width further right, so the number grows rightward from x
	 * rather than being centred on it. Example: 205 with 10-pixel digits at screen x 100 puts the
	 * centres at 100, 110 and 120.
	 */
	final void drawNumber(Graphics g, int number, float x, float y) {
		float digitWidth = game.digitImages[0].getWidth();

		String numberString = number + "";
		for (int i = 0; i < numberString.length(); i++) {
			// A minus sign fails the range check and draws nothing, but it still takes one slot and
			// shifts the digits right. All digits are spaced by the width of digit 0.
			int digit = numberString.charAt(i) - '0';
			if ((digit >= 0) && (digit < this.game.digitImages.length)) {
				g.drawImage(this.game.digitImages[digit], (int) (toScreenX(x)
						+ i * digitWidth), this.toScreenY(y),
						Graphics.VCENTER | Graphics.HCENTER);
			}
		}
	}

	private static boolean rectsOverlap(float x1, float y1, float w1,
			float h1, float x2, float y2, float w2, float h2) {
		// Each box is its centre and half size. Boxes whose edges only touch count as apart,
		// because the tests use <=.
		if ((x1 + w1 <= x2 - w2) || (y1 + h1 <= y2 - h2) || (x2 + w2 <= x1 - w1)
				|| (y2 + h2 <= y1 - h1))
			return false;
		return true;
	}

	/**
	 * Compares the Euclidean distance between the two points, rounded to float, against r1 + 15
	 * with a strict less-than; r2 is not read. Example: r1 of 15 accepts distances below 30, so a
	 * point exactly 30 away is rejected.
	 */
	private static boolean isWithinRadius(double x1, double y1, double r1,
			double x2, double y2, double r2) {
		float dist = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2)
				* (y1 - y2));
		if (dist < r1 + 15.0D)
			return true;
		return false;
	}

	// Nearest-neighbour downscale to 80% of the original size.
	public static Image scaleImage(Image image, double dx, double dy) {
		// dx and dy are not read. The scale is fixed at 0.8 both ways and the new sizes truncate,
		// so a 3-pixel side becomes 2. An image 1 pixel wide or tall gets a new size of 0, and the
		// division and remainder below then throw ArithmeticException.
		int cx = image.getWidth();
		int cy = image.getHeight();
		double scale_x = 0.8D;
		double scale_y = 0.8D;
		int new_cx = (int) (scale_x * cx);
		int new_cy = (int) (scale_y * cy);
		int[] rgb_src = new int[cx * cy];
		image.getRGB(rgb_src, 0, cx, 0, 0, cx, cy);
		int[] rgb_dst = new int[new_cx * new_cy];

		// Source stepping works like a line-drawing error term. Each destination pixel advances j
		// by cx / new_cx whole pixels and adds x_frac to x_err, taking one extra source pixel
		// whenever the error reaches new_cx. Over a row these add up to exactly cx, so j ends at
		// the start of the next source row. y_int and y_frac then skip whole rows the same way.
		// Example: 100 by 50 becomes 80 by 40 with x_frac 20, so every fourth destination pixel
		// skips one source column and every fourth row skips a source row.
		int x_frac = cx % new_cx;
		int y_int = cy / new_cy * cx - cx;
		int y_frac = cy % new_cy;
		int i = 0;
		int j = 0;
		int y_err = 0;
		for (int y = new_cy; y > 0; y--) {
			int x_err = 0;
			for (int x = new_cx; x > 0; x--) {
				rgb_dst[(i++)] = rgb_src[j];
				j += (cx / new_cx);
				if ((x_err += x_frac) >= new_cx) {
					x_err -= new_cx;
					j++;
				}
			}
			j += y_int;
			if ((y_err += y_frac) >= new_cy) {
				y_err -= new_cy;
				j += cx;
			}
		}
		// The last argument makes the new image keep the alpha channel read by getRGB.
		return Image.createRGBImage(rgb_dst, new_cx, new_cy, true);
	}
}

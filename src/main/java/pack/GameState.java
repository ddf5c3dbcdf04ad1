package pack;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The board, the run and the images that SceneController reads and changes.
 */
public final class GameState {
	int screenWidth, screenHeight;

	Image playerImage, leftButtonImage, rightButtonImage, centerButtonImage;
	// Items 1 and 5 use itemImages[1], all others itemImages[0].
	Image[] itemImages = new Image[2];
	Image[] digitImages = new Image[10];
	Image[] cornerImages = new Image[1];
	Image[] leftIcons = new Image[1];
	Image[] rightIcons = new Image[1];

	// The player stands a fixed height above the lane buttons (-0.85).
	float playerX, playerY = -.55f;
	boolean spinLeft, spinRight, spinCenter, spinning, swaying, bobbing, scrolling;
	boolean buttonsDisabled, sessionEnded;
	int score, level = 1, pressedButton, phase, cycleCount;
	long elapsedMillis;

	float itemX0, itemX1, itemX2, itemX3, itemX4, itemX5, itemX6, itemX7, itemX8, itemX9, itemX10,
			itemX11, itemX12, itemX13, itemX14, itemX15, itemX16, itemX17, itemX18;
	float itemY0, itemY1, itemY2, itemY3, itemY4, itemY5, itemY6, itemY7, itemY8, itemY9, itemY10,
			itemY11, itemY12, itemY13, itemY14, itemY15, itemY16, itemY17, itemY18;
	int itemVariant0, itemVariant1, itemVariant2, itemVariant3, itemVariant4, itemVariant5,
			itemVariant6, itemVariant7, itemVariant8, itemVariant9, itemVariant10, itemVariant11,
			itemVariant12, itemVariant13, itemVariant14, itemVariant15, itemVariant16,
			itemVariant17, itemVariant18;
	boolean itemHit0, itemHit1, itemHit2, itemHit3, itemHit4, itemHit5, itemHit6, itemHit7,
			itemHit8, itemHit9, itemHit10, itemHit11, itemHit12, itemHit13, itemHit14, itemHit15,
			itemHit16, itemHit17, itemHit18;

	float swayOffset, bobOffset, scrollY0, scrollY1, scrollY2, scrollY3, scrollY4;
	int[][] grid;
	int[][] gridTemplate = new int[7][10];
	int gridRows, gridCols;

	GameState(int screenWidth, int screenHeight) throws IOException {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.playerImage = Image.createImage("/player.png");
		this.leftButtonImage = Image.createImage("/leftButton.png");
		this.rightButtonImage = Image.createImage("/rightButton.png");
		this.centerButtonImage = Image.createImage("/centerButton.png");
		this.itemImages[0] = Image.createImage("/item0.png");
		this.itemImages[1] = Image.createImage("/item1.png");
		for (int i = 0; i < this.digitImages.length; i++) {
			this.digitImages[i] = Image.createImage("/digit" + i + ".png");
		}
		this.cornerImages[0] = Image.createImage("/corner.png");
		this.leftIcons[0] = Image.createImage("/left.png");
		this.rightIcons[0] = Image.createImage("/right.png");
	}

	/**
	 * Puts the board at its start. The ready screen calls it every frame, so it only assigns.
	 */
	void resetBoard() {
		this.playerX = 0f;
		this.score = 0;
		this.spinLeft = this.spinRight = this.spinCenter = false;
		this.spinning = this.swaying = this.bobbing = this.scrolling = false;
		// Fifteen rows spaced evenly over the 2.1 an item travels from the top (1) to its wrap
		// (-1.1). Items 1, 2, 3 and items 5, 10, 15 share a row, as update() picks their lanes
		// together.
		this.itemY0 = row(0);
		this.itemY1 = this.itemY2 = this.itemY3 = row(1);
		this.itemY4 = row(2);
		this.itemY5 = this.itemY10 = this.itemY15 = row(3);
		this.itemY6 = row(4);
		this.itemY7 = row(5);
		this.itemY8 = row(6);
		this.itemY9 = row(7);
		this.itemY11 = row(8);
		this.itemY12 = row(9);
		this.itemY13 = row(10);
		this.itemY14 = row(11);
		this.itemY16 = row(12);
		this.itemY17 = row(13);
		this.itemY18 = row(14);
		// The lane follows the item number modulo 3, so the items of a shared row take all three.
		this.itemX0 = this.itemX3 = this.itemX6 = this.itemX9 = this.itemX12 = this.itemX15 = this.itemX18 = -.6f;
		this.itemX1 = this.itemX4 = this.itemX7 = this.itemX10 = this.itemX13 = this.itemX16 = 0f;
		this.itemX2 = this.itemX5 = this.itemX8 = this.itemX11 = this.itemX14 = this.itemX17 = .6f;
	}

	private static float row(int n) {
		return 1f - n * .14f;
	}

	/**
	 * Starts a run: the items step down until the next wrap, and elapsedMillis holds the start
	 * time until the quit button turns it into the run's length.
	 */
	void spin() {
		this.elapsedMillis = System.currentTimeMillis();
		this.sessionEnded = false;
		this.spinning = this.swaying = this.bobbing = this.scrolling = true;
	}
}

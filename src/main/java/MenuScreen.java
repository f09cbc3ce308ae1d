/*
 * Runs the game's menu front end as a state machine kept in state: four icon rows slide in, a
 * highlighted menu takes up, down, fire and back input, the rows slide out, and then either a race
 * starts through RaceGame and FrameLock or a help, best-record, credits or standings page stays up
 * until back is pressed. update advances the state from Input and a per-call slide distance, then
 * asks FrameLock for a partial or full redraw. render paints the current state and, when
 * fullRedraw is false, repaints only the areas that changed. init allocates the arrays and fonts
 * and then loads the assets; unloadAssets drops the images, and loadAssets must run again before
 * the next render. The width 240 is used throughout as the screen width for clipping and
 * centering.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuScreen
{

	private static final String[] menuIconPaths = {
		"/play.png",
		"/help.png",
		"/score.png",
		"/credit.png"
	};

	private static final String[] menuIconOverPaths = {
		"/play_over.png",
		"/help_over.png",
		"/score_over.png",
		"/credit_over.png"
	};

	private static final String[] helpLines = {
		"The race begins with a",
		"rolling start at the end",
		"of the pace lap.",
		"",
		"Each race includes 10 laps",
		"and features 7 opponents.",
		"",
		"During the race your",
		"position is displayed at",
		"the top of the screen.",
		"",
		"Your best performance is",
		"automatically recorded.",
		"",
		"Commands:",
		"",
		"-Up/down keys (or 2/8)",
		"to accelerate/brake;",
		"",
		"-Left/right keys (or",
		"4/6) to turn."
	};

	private static final String[] creditLines = {
		"© ACME WATCHES 2005",
		"",
		"© Sample Games Studio",
		"contact@samplegames.example"
	};

	/**
	 * Menu state as update and render treat it: 0 slide in, 1 idle menu, 2 slide out, 3 standings,
	 * 4 help, 5 best records, 6 credits.
	 */
	static volatile int state;
	/**
	 * Milliseconds as read by formatTime; 0xfffffff marks that no record exists, and loadAssets
	 * then shows "No Best Time".
	 */
	static int bestTime;
	static int bestLap;
	/**
	 * The trailing digit that formatTime appends after the milliseconds.
	 */
	static int bestTimeSuffix;
	static int bestLapSuffix;

	/**
	 * Horizontal x of each of the four menu rows: negative is off to the left and 0 is in place.
	 */
	private static int[] slideOffsets;
	/**
	 * Eight standings slots filled by placePlayer; slot playerIndex holds bestTime.
	 */
	private static int[] opponentTimes;

	private static Image[] menuIcons;
	private static Image[] menuIconsSelected;

	private static Font titleFont;
	private static Font bodyFont;
	private static Font listFont;
	private static int titleFontHeight;
	private static int bodyFontHeight;
	private static int listFontHeight;

	private static Image background;
	private static Image topBorder;
	private static Image bottomBorder;
	private static Image alphaBackground;

	private static Image fontImage;
	private static Image backButton;
	private static Image standingsBanner;
	private static Image arrowUp;
	private static Image arrowDown;
	private static Image bestTimeLabel;
	private static Image bestLapLabel;

	private static DigitFont digitDisplay;

	/**
	 * Set when the menu becomes idle; the on-screen clock counts from here.
	 */
	private static long startTime;
	private static int elapsedTime;
	/**
	 * Fourth sub-second digit on the clock, redrawn with a new Assets.randomInt(10) value on each
	 * idle update.
	 */
	private static int extraDigit;

	private static int selectedItem;
	/**
	 * Row whose highlight must be removed on the next partial redraw; -1 means none.
	 */
	private static int previousItem;
	/**
	 * Index of the first help line shown, kept in 0..helpLines.length-10.
	 */
	private static int helpScroll;
	private static int playerIndex;

	private static String bestTimeText;
	private static String bestLapText;

	/**
	 * Must run before loadAssets, which fills the arrays allocated here.
	 */
	static final void init()
	{
		slideOffsets = new int[4];
		opponentTimes = new int[8];
		menuIcons = new Image[4];
		menuIconsSelected = new Image[4];

		titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		titleFontHeight = titleFont.getHeight();

		bodyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		bodyFontHeight = bodyFont.getHeight();

		listFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		listFontHeight = listFont.getHeight();

		bestLap = bestTime = 0xfffffff;

		RaceGame.initRace();
		loadAssets();
	}

	/**
	 * Reverses init: assets first, then the race, then the arrays, which leaves them null until
	 * init runs again.
	 */
	static final void release()
	{
		unloadAssets();
		RaceGame.releaseRace();
		listFont = null;
		bodyFont = null;
		titleFont = null;
		menuIcons = menuIconsSelected = null;
		slideOffsets = null;
		opponentTimes = null;
	}

	static final void loadAssets()
	{
		// Start offsets are -240, -300, -360 and -420, so the rows arrive one after another and
		// row 3 arrives last.
		for (int i = 0; i < 4; i++)
		{
			slideOffsets[i] = -((i + 4) * 240) / 4;
		}
		for (int i = 0; i < 4; i++)
		{
			menuIcons[i] = Assets.loadImage(menuIconPaths[i]);
			menuIconsSelected[i] = Assets.loadImage(menuIconOverPaths[i]);
		}
		background = Assets.loadImage("/basic_back.png");
		topBorder = Assets.loadImage("/menu_up.png");
		bottomBorder = Assets.loadImage("/menu_bottom.png");
		alphaBackground = Assets.loadImage("/alpha_back.png");
		fontImage = Assets.loadImage("/menu_font.png");
		backButton = Assets.loadImage("/back.png");
		standingsBanner = Assets.loadImage("/final_standings.png");
		arrowUp = Assets.loadImage("/arrow_up.png");
		arrowDown = Assets.loadImage("/arrow_down.png");
		bestTimeLabel = Assets.loadImage("/best_time.png");
		bestLapLabel = Assets.loadImage("/best_lap.png");
		digitDisplay = new DigitFont(fontImage, 18, 22);
		extraDigit = 0;
		elapsedTime = 0;
		helpScroll = 0;
		// The texts are built only here, so a new record written to bestTime shows after the next
		// loadAssets.
		bestTimeText = (bestTime < 0xfffffff) ? formatTime(bestTime, bestTimeSuffix) : "No Best Time";
		bestLapText = (bestLap < 0xfffffff) ? formatTime(bestLap, bestLapSuffix) : "No Best Time";
		// Music restarts and state returns to 0, so every return to the menu replays the slide-in.
		MusicPlayer.play();
		state = 0;
	}

	static final void unloadAssets()
	{
		MusicPlayer.stop();
		digitDisplay = null;
		background = null;
		topBorder = null;
		bottomBorder = null;
		alphaBackground = null;
		fontImage = null;
		backButton = null;
		standingsBanner = null;
		arrowUp = null;
		arrowDown = null;
		bestTimeLabel = null;
		bestLapLabel = null;
		// The arrays stay allocated so that loadAssets can refill them without calling init.
		for (int i = 3; i >= 0; i--)
		{
			menuIcons[i] = null;
			menuIconsSelected[i] = null;
		}
	}

	/**
	 * deltaScaled is the slide distance in pixels for this call; (1024 * deltaScaled) >> 10 equals
	 * deltaScaled unless the product overflows.
	 */
	static final void update(int deltaScaled)
	{

		switch (state)
		{
		case 0:
			extraDigit = 0;
			elapsedTime = 0;
			// Row 3 starts farthest left, so when it reaches 0 every row has; each row is clamped
			// at 0 so it cannot overshoot.
			if (slideOffsets[3] == 0)
			{
				selectedItem = 0;
				previousItem = -1;
				state = 1;
				startTime = System.currentTimeMillis();
				FrameLock.requestFullRedraw();
				Input.clear();
			}
			else
			{
				for (int i = 0; i < 4; i++)
				{
					if ((slideOffsets[i] += (1024 * deltaScaled) >> 10) >= 0)
					{
						slideOffsets[i] = 0;
					}
				}
				FrameLock.requestRedraw();
			}
			break;

		case 1:
			elapsedTime = (int) (System.currentTimeMillis() - startTime);
			extraDigit = Assets.randomInt(10);
			if (Input.pressed)
			{
				// Gives -1, 0 or 1; for example, pressing up at row 0 gives -1, which wraps to row
				// 3.
				int dir = Input.down - Input.up;
				previousItem = selectedItem;
				if ((selectedItem += dir) < 0)
				{
					selectedItem = 3;
				}
				else if (selectedItem >= 4)
				{
					selectedItem = 0;
				}
				if (Input.fire != 0)
				{
					// Outgoing offsets are 0, 60, 120 and 180; render clamps positive values to 0,
					// so row 0 leaves at once and each later row waits 60 pixels more.
					for (int i = 0; i < slideOffsets.length; i++)
					{
						slideOffsets[i] = i * 240 / 4;
					}
					state = 2;
				}
				// Back is checked after fire, so pressing both quits; Input is not cleared on that
				// path.
				if (Input.back != 0)
				{
					FrameLock.quit();
					return;
				}
				else
				{
					Input.clear();
				}
			}
			FrameLock.requestRedraw();
			break;

		case 2:
			// Row 3 starts at 180 and travels farthest, so once it is at or below -240 every row
			// is off screen.
			if (slideOffsets[3] <= -240)
			{
				switch (selectedItem)
				{
				case 0:
					// Starting a race drops the menu assets, which also stops the music, and
					// leaves state at 2.
					FrameLock.screen = 0;
					unloadAssets();
					RaceGame.resetRace();
					FrameLock.screen = 2;
					break;
				case 1:
					state = 4;
					break;
				case 2:
					state = 5;
					break;
				case 3:
					state = 6;
					break;
				default:
					break;
				}
				// The chosen page is then painted in full.
				FrameLock.requestFullRedraw();
				Input.clear();
			}
			else
			{
				for (int i = 0; i < 4; i++)
				{
					slideOffsets[i] -= ((1024 * deltaScaled) >> 10);
				}
				FrameLock.requestRedraw();
			}
			break;

		case 3:
			if (Input.pressed)
			{
				// Any other key is discarded; only back leaves the standings.
				if (Input.back != 0)
				{
					for (int i = 0; i < 4; i++)
					{
						slideOffsets[i] = -((i + 4) * 240) / 4;
					}
					state = 0;
					FrameLock.requestFullRedraw();
				}
				else
				{
					Input.clear();
				}
			}
			break;

		case 4:
			if (Input.pressed)
			{
				// With 21 help lines, helpScroll stays in 0..11; pressing up and down together
				// cancels out except at either end.
				if (Input.up != 0 && helpScroll != 0)
				{
					helpScroll -= 1;
				}
				if (Input.down != 0 && helpScroll != helpLines.length - 10)
				{
					helpScroll += 1;
				}
				if (Input.back != 0)
				{
					for (int i = 0; i < 4; i++)
					{
						slideOffsets[i] = -((i + 4) * 240) / 4;
					}
					state = 0;
					FrameLock.requestFullRedraw();
				}
				else
				{
					FrameLock.requestRedraw();
					Input.clear();
				}
			}
			break;

		case 6:
		case 5:
			// These pages react only to back; other input is not cleared here.
			if (Input.pressed && Input.back != 0)
			{
				for (int i = 0; i < 4; i++)
				{
					slideOffsets[i] = -((i + 4) * 240) / 4;
				}
				state = 0;
				FrameLock.requestFullRedraw();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * With fullRedraw set, the backdrop and borders are repainted; otherwise only moving or
	 * changed areas are.
	 */
	static final void render(Graphics g, boolean fullRedraw)
	{
		switch (state)
		{
		case 0:

			if (fullRedraw)
			{
				g.drawImage(background, 0, 47, Graphics.TOP | Graphics.LEFT);
				g.drawImage(topBorder, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(bottomBorder, 0, 258, Graphics.TOP | Graphics.LEFT);
			}
			int rowY = 70;
			for (int i = 0; i < 4; i++)
			{
				int offset = slideOffsets[i];
				// The clip starts at the row's offset, so the strip and the icon slide in
				// together. Rows sit at y 70, 110, 150 and 190 and are 25 high; icons below row 0
				// are drawn 2 pixels lower.
				g.setClip(offset, rowY, 240, 25);
				g.drawImage(alphaBackground, 0, 47, Graphics.TOP | Graphics.LEFT);
				g.drawImage(menuIcons[i], offset + ((240 - menuIcons[i].getWidth()) >> 1), (i > 0) ? rowY + 2 : rowY,
						Graphics.TOP | Graphics.LEFT);
				rowY += 40;
			}
			break;

		case 1:
			if (fullRedraw)
			{
				g.drawImage(background, 0, 47, Graphics.TOP | Graphics.LEFT);
				g.drawImage(topBorder, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(bottomBorder, 0, 258, Graphics.TOP | Graphics.LEFT);
				for (int i = 0, y = 70; i < 4; i++, y += 40)
				{
					g.setClip(0, y, 240, 25);
					g.drawImage(alphaBackground, 0, 47, Graphics.TOP | Graphics.LEFT);
					Image icon = (i == selectedItem) ? menuIconsSelected[i] : menuIcons[i];
					g.drawImage(icon, (240 - icon.getWidth()) >> 1, (i > 0) ? y + 2 : y,
							Graphics.TOP | Graphics.LEFT);
				}
			}
			else
			{
				// Only the rows whose highlight changed are redrawn
				for (int i = 0, y = 70; i < 4; i++, y += 40)
				{
					if (i == previousItem || i == selectedItem)
					{
						g.setClip(0, y, 240, 25);
						g.drawImage(alphaBackground, 0, 47, Graphics.TOP | Graphics.LEFT);
						Image icon = (i == selectedItem) ? menuIconsSelected[i] : menuIcons[i];
						g.drawImage(icon, (240 - icon.getWidth()) >> 1, (i > 0) ? y + 2 : y,
								Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			// Cleared after painting so that a later partial redraw does not repaint the old row
			// again.
			previousItem = -1;
			break;

		case 2:
			if (fullRedraw)
			{
				g.drawImage(background, 0, 47, Graphics.TOP | Graphics.LEFT);
				g.drawImage(topBorder, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(bottomBorder, 0, 258, Graphics.TOP | Graphics.LEFT);
			}
			rowY = 70;
			for (int i = 0; i < 4; i++)
			{
				// Plain background over the whole row first erases the previous frame's strip
				// before the strip is drawn at its new offset.
				g.setClip(0, rowY, 240, 25);
				g.drawImage(background, 0, 47, Graphics.TOP | Graphics.LEFT);
				int offset;
				if ((offset = slideOffsets[i]) > 0)
				{
					offset = 0;
				}
				g.setClip(offset, rowY, 240, 25);
				g.drawImage(alphaBackground, 0, 47, Graphics.TOP | Graphics.LEFT);
				g.drawImage(menuIcons[i], offset + ((240 - menuIcons[i].getWidth()) >> 1), (i > 0) ? rowY + 2 : rowY,
						Graphics.TOP | Graphics.LEFT);
				rowY += 40;
			}
			break;

		case 3:
			g.drawImage(alphaBackground, 0, 47, Graphics.TOP | Graphics.LEFT);
			g.drawImage(topBorder, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(bottomBorder, 0, 258, Graphics.TOP | Graphics.LEFT);
			g.drawImage(backButton, 0, 293, Graphics.TOP | Graphics.LEFT);
			g.drawImage(standingsBanner, 32, 80, Graphics.TOP | Graphics.LEFT);
			g.setFont(listFont);
			g.setColor(0);
			// The player's row is drawn in red; opponent rows get a fresh random extra digit on
			// every render.
			for (int y = 100, i = 0; i < 8; i++, y += listFontHeight)
			{
				int rank = i + 1;
				if (i == playerIndex)
				{
					g.setColor(0xff0000);
					String timeStr = formatTime(bestTime, bestTimeSuffix);
					g.drawString(rank + " Player", 42, y, Graphics.TOP | Graphics.LEFT);
					g.drawString(timeStr, 112, y, Graphics.TOP | Graphics.LEFT);
					g.setColor(0);
				}
				else
				{
					String timeStr = formatTime(opponentTimes[i], Assets.randomInt(10));
					g.drawString(rank + " Computer", 42, y, Graphics.TOP | Graphics.LEFT);
					g.drawString(timeStr, 112, y, Graphics.TOP | Graphics.LEFT);
				}
			}
			break;

		case 4:
			if (fullRedraw)
			{
				g.drawImage(alphaBackground, 0, 47, Graphics.TOP | Graphics.LEFT);
				g.drawImage(topBorder, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(bottomBorder, 0, 258, Graphics.TOP | Graphics.LEFT);
				g.drawImage(backButton, 0, 293, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				// A partial redraw wipes only the ten-line text area before the scrolled text is
				// drawn again.
				g.setClip(0, 70, 240, 10 * bodyFontHeight);
				g.drawImage(alphaBackground, 0, 47, Graphics.TOP | Graphics.LEFT);
			}
			rowY = 70;
			g.setColor(0);
			g.setFont(bodyFont);
			for (int i = 0, line = helpScroll; i < 10; rowY += bodyFontHeight, line += 1, i += 1)
			{
				int lineX = (240 - bodyFont.stringWidth(helpLines[line])) >> 1;
				g.drawString(helpLines[line], lineX, rowY, Graphics.TOP | Graphics.LEFT);
			}
			if (helpScroll != 0)
			{
				g.drawImage(arrowUp, 5, 70, Graphics.TOP | Graphics.LEFT);
			}
			if (helpScroll != helpLines.length - 10)
			{
				// After the loop, rowY is one line past the tenth line, so the arrow sits beside
				// the last visible line.
				g.drawImage(arrowDown, 5, rowY - bodyFontHeight, Graphics.TOP | Graphics.LEFT);
			}
			break;

		case 5:
			g.drawImage(alphaBackground, 0, 47, Graphics.TOP | Graphics.LEFT);
			g.drawImage(topBorder, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(bottomBorder, 0, 258, Graphics.TOP | Graphics.LEFT);
			g.drawImage(backButton, 0, 293, Graphics.TOP | Graphics.LEFT);
			g.setColor(0);
			// Centering uses (240 - width) >> 1; for example, a width of 100 gives x 70.
			int labelX = (240 - bestTimeLabel.getWidth()) >> 1;
			int labelY = 70;
			g.drawImage(bestTimeLabel, labelX, labelY, Graphics.TOP | Graphics.LEFT);
			g.setFont(bodyFont);
			labelX = (240 - bodyFont.stringWidth(bestTimeText)) >> 1;
			labelY = 85;
			g.drawString(bestTimeText, labelX, labelY, Graphics.TOP | Graphics.LEFT);
			labelX = (240 - bestLapLabel.getWidth()) >> 1;
			labelY = 120;
			g.drawImage(bestLapLabel, labelX, labelY, Graphics.TOP | Graphics.LEFT);
			g.setFont(bodyFont);
			labelX = (240 - bodyFont.stringWidth(bestLapText)) >> 1;
			labelY = 135;
			g.drawString(bestLapText, labelX, labelY, Graphics.TOP | Graphics.LEFT);
			break;

		case 6:
			g.drawImage(alphaBackground, 0, 47, Graphics.TOP | Graphics.LEFT);
			g.drawImage(topBorder, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(bottomBorder, 0, 258, Graphics.TOP | Graphics.LEFT);
			g.drawImage(backButton, 0, 293, Graphics.TOP | Graphics.LEFT);
			rowY = 70;
			g.setColor(0);
			g.setFont(titleFont);
			for (int i = 0; i < creditLines.length; rowY += titleFontHeight, i += 1)
			{
				int creditX = (240 - titleFont.stringWidth(creditLines[i])) >> 1;
				g.drawString(creditLines[i], creditX, rowY, Graphics.TOP | Graphics.LEFT);
			}
			break;

		default:
			break;
		}

		// Only the menu states show the running clock. Example: 83456 ms with extraDigit 7 draws
		// 01, 23, 4567.
		if (state < 3)
		{
			// The clip limits the background repaint to the clock area. The clock shows 0 in state
			// 0, and in state 2 it keeps its last value because elapsedTime is no longer updated.
			g.setClip(6, 263, 162, 22);
			g.drawImage(background, 0, 47, Graphics.TOP | Graphics.LEFT);
			int remainder = elapsedTime % 60000;
			digitDisplay.draw(g, 6, 263, 2, elapsedTime / 60000);
			digitDisplay.draw(g, 54, 263, 2, remainder / 1000);
			digitDisplay.draw(g, 94, 263, 4, (remainder % 1000) * 10 + extraDigit);
		}
	}

	// Opponents placed before the player get faster times, those after get slower ones
	static final void placePlayer(int index)
	{
		// index must be in 0..7. For example, with bestTime 90000, index 2 and draws of 500 and
		// 300, slot 1 gets 89500 and slot 0 gets 89200; slots 3 to 7 climb the same way.
		int i = index;
		int t;
		for (t = bestTime; --i >= 0; )
		{
			opponentTimes[i] = t -= Assets.randomInt(2000);
		}
		i = index;
		for (t = bestTime; ++i < 8; )
		{
			opponentTimes[i] = t += Assets.randomInt(2000);
		}
		// Both loops skip index, so this is the line that fills the player's own slot.
		opponentTimes[index] = bestTime;
		playerIndex = index;
	}

	// Formats milliseconds as mm:ss.mmm followed by one extra digit
	private static String formatTime(int millis, int extra)
	{
		// Example: 83456 and 7 give "01:23.4567". Minutes and seconds are padded to two digits and
		// milliseconds to three, and 100 or more minutes prints three minute digits.
		StringBuffer sb = new StringBuffer();
		int rem = millis % 60000;
		int minutes;
		if ((minutes = millis / 60000) < 10)
		{
			sb.append(0);
		}
		sb.append(minutes);
		sb.append(":");
		int seconds;
		if ((seconds = rem / 1000) < 10)
		{
			sb.append(0);
		}
		sb.append(seconds);
		sb.append(".");
		int sub;
		if ((sub = rem % 1000) < 10)
		{
			sb.append("00");
		}
		else if (sub < 100)
		{
			sb.append("0");
		}
		sb.append(sub);
		sb.append(extra);
		return sb.toString();
	}

}

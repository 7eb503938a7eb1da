/*
 * Runs the game's menu screens as a state machine keyed by `type`. setActive picks a screen, fills
 * `items` with item codes and resets the cursor. draw renders the current screen each frame into
 * gameScreen's graphics, and keyPressed moves the cursor or runs activateItem. The fields
 * `cursor`, `timer` and `slot` are shared between screens and mean different things on each, so
 * every screen change must go through setActive, which resets them. Nothing is drawn until
 * setActive has run at least once, because `type` starts at -1.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu {
	

	/**
	 * Owning screen; all drawing, sound, records and game flags go through it, and the menu writes
	 * many of its public fields directly.
	 */
	private GameScreen gameScreen = null;
	
	private static final int ANCHOR_CENTER = Graphics.HCENTER | Graphics.VCENTER;
	private static final int ANCHOR_TOP_LEFT = Graphics.TOP | Graphics.LEFT;
	
	/**
	 * Item codes stored in `items`; they are distinct tags matched by itemLabel and activateItem,
	 * not positions in any list.
	 */
	private static final byte ITEM_CONTINUE = 0;
	private static final byte ITEM_BACK = 7;
	private static final byte ITEM_INTRO = 14;
	private static final byte ITEM_EXIT = 4;
	private static final byte ITEM_RETURN = 8;
	private static final byte ITEM_VIBRATE = 12;
	private static final byte ITEM_CLASSICS = 17;
	private static final byte ITEM_HELP = 1;
	private static final byte ITEM_SOUNDS = 5;
	private static final byte ITEM_OPTIONS = 2;
	private static final byte ITEM_ABOUT = 3;
	private static final byte ITEM_NEW_GAMES = 6;
	private static final byte ITEM_HI_SCORES = 13;
	
	private static final byte ITEM_PERFORMANCE = 16;
	private static final byte ITEM_ON_TIME = 15;
	private static final byte ITEM_MELODY = 9;
	
	/**
	 * Row selected in list menus, step number in the logo sequence, scroll position in help pages
	 * and character index 0..4 while entering a name.
	 */
	private byte cursor = 0;
	/**
	 * Screen codes; the help pages 4..8 are consecutive so keyPressed can step between them with
	 * type + 1 and type - 1.
	 */
	public static final byte TYPE_LOGO = 0;
	public static final byte TYPE_MAIN = 1;
	public static final byte TYPE_OPTIONS = 2;
	public static final byte TYPE_INGAME = 3;
	public static final byte TYPE_HELP_0 = 4;
	public static final byte TYPE_HELP_1 = 5;
	public static final byte TYPE_HELP_2 = 6;
	public static final byte TYPE_HELP_3 = 7;
	public static final byte TYPE_HELP_4 = 8;
	public static final byte TYPE_SCORES = 10;
	public static final byte TYPE_NEWGAMES = 11;
	public static final byte TYPE_CONTINUE = 12;
	public static final byte TYPE_ENTER_NAME = 13;
	public static final byte TYPE_LOADING = 14;
	public static final byte TYPE_REZHIM = 15;
	/**
	 * -1 until setActive is first called; draw's default branch then draws nothing.
	 */
	public byte type = -1;
	
	
	/**
	 * Capacity 9; the largest list built by setActive is the main menu with up to 6 entries.
	 */
	private byte[] items = new byte[9];
	private byte itemCount = 0;
	/**
	 * Direction of the timer bounce in drawEnterName: false counts up, true counts down.
	 */
	private boolean bobDown = false;
	public Image logo = null;
	
	
	/**
	 * When true, drawHelp uses the orange stripe palette; cleared by the in-game Exit item.
	 */
	public boolean izigri = false;
	
	private boolean catForward = true;
	
	/**
	 * Cat x position, starting at the right screen edge so the first walk goes leftward.
	 */
	private int catX = GameScreen.scrW;
	private byte catTick = 0;
	private byte candyFrame = 0;
	private boolean candyUp = false;
	
	
	/**
	 * Set by setActive for every screen it configures; when false, draw renders only if `dirty`
	 * asks for a single frame.
	 */
	private boolean drawable = false;
	/**
	 * Gate for keyPressed and setActive; cleared only while activateItem toggles the melody.
	 */
	private boolean ready = true;
	/**
	 * One-shot redraw request, consumed by draw only when `drawable` is false.
	 */
	private boolean dirty = false;
	



	/**
	 * Time of the last digit press in name entry, or -1 when no letter is waiting for the timeout.
	 */
	private long keyTime = 0;
	private static final int KEY_TIMEOUT_MS = 1000;
	private int lastKey = 0;
	
	/**
	 * Frame counter reused as logo delay, help-arrow bob phase (0..9) and name-entry bounce value.
	 */
	private int timer = 0;
	/**
	 * High-score row being named; during the logo slide it holds the logo's y position instead.
	 */
	private int slot = 0;
	/**
	 * Per-character vertical offsets for the wave animation of the selected label, covering labels
	 * of up to 15 characters.
	 */
	private byte[] letterOffset = new byte[15];
	private boolean[] letterUp = new boolean[15];
	/**
	 * Main-menu text origin and row spacing; CHAR_WIDTH serves both as glyph advance and as line
	 * height.
	 */
	private static final byte TEXT_X = 83;
	private static final byte TEXT_Y = 88;
	private static final byte LINE_STEP = 12;
	private static final byte CHAR_WIDTH = 9;
	
	
	/**
	 * Six walking frames: indices 0..2 while moving left, 3..5 while moving right.
	 */
	private Image cats[];
	private static final byte CAT_HEIGHT =64;
	/**
	 * How far past each screen edge the cat walks before turning.
	 */
	private static final byte CAT_TRAVEL = 68;
	private Image candy[];
	
	
	/**
	 * Timing for the candy swing, measured in wall-clock time rather than frames.
	 */
	private long nowMs = 0;
	private long lastCandyMs = 0;
	private static final int CANDY_INTERVAL_MS = 300;
	
	/**
	 * Only the cat frames are loaded here; the menu background and candy frames are loaded by
	 * loadimages when the logo sequence ends or is skipped.
	 */
	public Menu(GameScreen screen) {
		gameScreen = screen;
		resetLetters();
		
		loadCats();
	}
	

	// Phone keypad input: each digit key cycles through its letters, then the digit itself
	private void selectDigit(int digit) {
		// The defaults apply to non-digit input, but keyPressed only calls this with '0'..'9'.
		int min = 32;
		int max = 32;
		int baseDigit = '0';
		switch (digit) {
		case '0':
			min = ' ';
			max = ' ';
			baseDigit = '0';
			break;
		case '1':
			min = ' ';
			max = ' ';
			baseDigit = '1';
			break;
		case '2':
			min = 'A';
			max = 'C';
			baseDigit = '2';
			break;
		case '3':
			min = 'D';
			max = 'F';
			baseDigit = '3';
			break;
		case '4':
			min = 'G';
			max = 'I';
			baseDigit = '4';
			break;
		case '5':
			min = 'J';
			max = 'L';
			baseDigit = '5';
			break;
		case '6':
			min = 'M';
			max = 'O';
			baseDigit = '6';
			break;
		case '7':
			min = 'P';
			max = 'S';
			baseDigit = '7';
			break;
		case '8':
			min = 'T';
			max = 'V';
			baseDigit = '8';
			break;
		case '9':
			min = 'W';
			max = 'Z';
			baseDigit = '9';
			break;
		default:
			break;
		}

		// Position in the flat Names array: five characters per slot, so slot 2 and cursor 3 give
		// index 13.
		boolean wrapped = (gameScreen.Names[slot * 5 + cursor] == max);
		// After the last letter the key gives its digit, e.g. key '2': '-' becomes '.', which is
		// outside A..C, so it is set to 'A'; further presses give 'B', 'C', then '2'; the next
		// press gives '3', which is out of range, so it wraps back to 'A'.
		if (wrapped) {
			gameScreen.Names[slot * 5 + cursor] = (char) baseDigit;
		} else {
			// For '0' and '1' the range is just a space, so presses alternate between ' ' and the
			// digit.
			gameScreen.Names[slot * 5 + cursor]++;
			if (gameScreen.Names[slot * 5 + cursor] < min
					|| gameScreen.Names[slot * 5 + cursor] > max) {
				gameScreen.Names[slot * 5 + cursor] = (char) min;
			}
		}
	}

	/**
	 * Only the false case with no game created does anything: it returns to the main menu.
	 */
	public void commandAction(boolean key) {
		if (!key && !gameScreen.gameCreated()) {
			setActive(TYPE_MAIN);
			return;
		}
	}



	public int draw() {
		try {
		
		// A non-drawable screen still gets exactly one frame after each dirty request.
		if (!drawable) {
			if (!dirty)
				return 0;
			dirty = false;
		}
		
		
		switch (type) {
			// Only the logo path falls through to return 30; every other screen returns 0.
			case TYPE_LOGO:{
				drawLogoSequence();
				break;
			}
		
			case TYPE_MAIN:
			case TYPE_OPTIONS:
			case TYPE_NEWGAMES:
			case TYPE_REZHIM:
				drawMain();
				return 0;
		
			case TYPE_INGAME:
				drawInGame();
				return 0;

			case TYPE_HELP_0:
			case TYPE_HELP_1:
			case TYPE_HELP_2:
			case TYPE_HELP_3:
			case TYPE_HELP_4:
				drawHelp();
				return 0;
		
			
			case TYPE_SCORES:
				drawScores();
				return 0;
		
			case TYPE_ENTER_NAME:
				// After a pause the cursor moves on to the next letter
				if (keyTime != -1 && (System.currentTimeMillis()-keyTime) > KEY_TIMEOUT_MS) {
					// Wraps across the five name characters set by setActive(TYPE_ENTER_NAME).
					cursor++;
					if (cursor >= itemCount) {
						cursor = 0;
					}
					keyTime = -1;
				}
				drawEnterName();
				return 0;
				
			default:
				return 0;
		}
		
		return 30;
		} catch (Exception exception) {
			// Any failure while drawing replaces the display with an error alert that shows the
			// exception text.
			Alert alert = new Alert("draw", "=" + exception, null,
					AlertType.ERROR);
			Display.getDisplay(gameScreen.br).setCurrent(alert);			
		}
		return 0;
	}
	
	
	public int helplen;
	public static final int helpx0 = 11;
	public int helpy;
	public int helpy0;
	public int helpyn;
	
	/**
	 * Draws a striped background, the page title, a window of text lines that scrolls with
	 * `cursor`, and bobbing scroll arrows, then forces an immediate repaint.
	 */
	public void drawHelp() {
		try {
			// 16 + 18 + 2 + 2 = 38: top of the text area; helpyn is the bottom limit, 295 on a
			// 320-pixel-high screen.
			helpy0 = 16 + CHAR_WIDTH*2 + 2 + 2;
			helpyn = GameScreen.scrH - 16 - CHAR_WIDTH;
			
			int clr1 = 0xD5BE35;
			int clr2 = 0xF6F2A8;
			if (izigri) {
				clr1 = 0xFF918A;
				clr2 = 0xFE7018;
			}

			// 24 stripes of 10 pixels cover 240 pixels of width, alternating the two colours.
			for (byte i = 0; i < 24; i++) {
				if ((i & 0x01) == 0) {
					gameScreen.scrGrap.setColor(clr1);
				} else if ((i & 0x01) == 1) {
					gameScreen.scrGrap.setColor(clr2);
				}
				gameScreen.scrGrap.fillRect(0 + i * 10, 0,
						10, GameScreen.scrH);
			}
			
			// Помощь 
			if (type == TYPE_HELP_0) {
				gameScreen.drawString(gameScreen.st.get("Help"), 0, 14, true, false);
			}
			// Классика
			else if (type == TYPE_HELP_1) {
				gameScreen.drawString(gameScreen.st.get("Classics"), 0, 14, true, false);
			}
			// На Время
			else if (type == TYPE_HELP_2) {
				gameScreen.drawString(gameScreen.st.get("On Time"), 0, 14, true, false);
			}
			// На Результат
			else if (type == TYPE_HELP_3) {
				gameScreen.drawString(gameScreen.st.get("Performance"), 0, 14, true, false);
			} else if (type == TYPE_HELP_4) {
				gameScreen.drawString(gameScreen.st.get("Management"), 0, 14, true, false);
			}
			
			int helpyk = helpy0 - cursor * CHAR_WIDTH - CHAR_WIDTH;
		
			// The number of lines comes from the page's text for the current locale, but the
			// scroll limit is the fixed itemCount set by setActive.
			switch (type) {
				case TYPE_HELP_0: {
					helplen = gameScreen.st.help1[gameScreen.st.locint].length;
					break;
				}
				case TYPE_HELP_1: {
					helplen = gameScreen.st.mode1[gameScreen.st.locint].length;
					break;
				}
				case TYPE_HELP_2: {
					helplen = gameScreen.st.mode2[gameScreen.st.locint].length;
					break;
				}
				case TYPE_HELP_3: {
					helplen = gameScreen.st.mode3[gameScreen.st.locint].length;
					break;
				}
				case TYPE_HELP_4: {
					helplen = gameScreen.st.control1[gameScreen.st.locint].length;
					break;
				}
			}
			
			
			for (int i = 0; i < helplen; i++) {
				// Интервал
				helpyk += 3 + CHAR_WIDTH; 
				// Следим за верхней границей прорисовки
				if(helpyk < helpy0 - CHAR_WIDTH) {
					continue;
				}
				// Следим за нижней границей прорисовки
				if(helpyk > helpyn) {
					break;
				}
				
				
				gameScreen.scrGrap.setColor(0xFFFFFF);
				switch (type) {
					case TYPE_HELP_0: {
						gameScreen.drawString(gameScreen.st.help1[gameScreen.st.locint][i], helpx0, helpyk, false, false);
						break;
					}
					case TYPE_HELP_1: {
						gameScreen.drawString(gameScreen.st.mode1[gameScreen.st.locint][i], helpx0, helpyk, false, false);
						break;
					}
					case TYPE_HELP_2: {
						gameScreen.drawString(gameScreen.st.mode2[gameScreen.st.locint][i], helpx0, helpyk, false, false);
						break;
					}
					case TYPE_HELP_3: {
						gameScreen.drawString(gameScreen.st.mode3[gameScreen.st.locint][i], helpx0, helpyk, false, false);
						break;
					}
					case TYPE_HELP_4: {
						gameScreen.drawString(gameScreen.st.control1[gameScreen.st.locint][i], helpx0, helpyk, false, false);
						break;
					}
				}
				
			}

			gameScreen.scrGrap.setColor(0x000000);
			// Up arrow only once scrolled; down arrow while cursor can still advance, so pages
			// with itemCount 0 show no arrows.
			if (cursor > 0 && itemCount > 0) {
				gameScreen.drawTriagle(
						(GameScreen.scrW >> 1),
						5 - (timer >> 1),
						0, 5);
			}
			if (cursor < itemCount - 1) {
				gameScreen.drawTriagle(
						(GameScreen.scrW >> 1),
						GameScreen.scrH - 10 + (timer >> 1),
						1, 5);
			}

			timer++;
			if (timer >= 10) {
				timer = 0;
			}
		} catch (Exception exception) {
		
		}
	
		// Runs even if drawing above failed, because the catch block swallows the exception.
		gameScreen.repaint();
		gameScreen.serviceRepaints();
	
	}

	

	/**
	 * Draws the pause menu as a centred orange box, 110 pixels wide, with one centred label per
	 * row and a black frame drawn over it.
	 */
	private void drawInGame() {
		// With 5 items on a 320-pixel-high screen: shiftpm2 = 60, y starts at 130, and the box
		// runs from 128 with height 66.
		final int shift_x = 110;
		
		// Размер каждого пункта - высота символов + 3 пикселя промежуток
		final int shiftpm = CHAR_WIDTH + 3;
		// Общий размер текста на экране
		final int shiftpm2 = itemCount * shiftpm;

		// Смещение по оси Y
		int y = (GameScreen.scrH - shiftpm2) >> 1;


		try {
			// Рамка прямоугольника с текстом меню = половина ширины/высоты экрана минус половина смещения по x/y
			gameScreen.scrGrap.setColor(0xFE7018);
			gameScreen.scrGrap.fillRect((GameScreen.scrW - shift_x) >> 1,
					((GameScreen.scrH - shiftpm2) >> 1) - 2,
					shift_x, shiftpm2 + 6);

			// начинаем пробегаться по элементам (строкам) меню
			for (byte i = 0; i < itemCount; i++) {
				
				//Если элемент(строка) меню отмечена курсором и разрешено дальнейшее выполнение
				if (i == cursor && ready) {
				
					// Размер текущей строки
					int len = itemLabel(i).length();
					// Анимация волны букв
					updateLetters();
					
					// Centres by character count: an 8-character label on a 240-pixel-wide screen
					// starts at 120 - 36 = 84.
					int x = (GameScreen.scrW >> 1) - ((len*CHAR_WIDTH) >> 1);
					
					for (byte j = 0; j < len; j++) {
						gameScreen.drawString("" + itemLabel(i).charAt(j),
								x + j * CHAR_WIDTH, y + letterOffset[j] + 2,
								false, false);
					}
					
					// The selected row is drawn at the row's y + 2 before advancing; other rows
					// advance first and draw at y - 9, so both land near the same baseline.
					y += shiftpm;
				} else {
					y += shiftpm;
					
					int len = itemLabel(i).length();
					int x = (GameScreen.scrW >> 1) - ((len*CHAR_WIDTH) >> 1);
					for (byte j = 0; j < len; j++) {
						gameScreen.drawString("" + itemLabel(i).charAt(j),
								x + j * CHAR_WIDTH, y - CHAR_WIDTH, false,
								false);
					}
				}
			}
			
			gameScreen.scrGrap.setColor(0x000000);
			gameScreen.scrGrap.drawRect(
					(GameScreen.scrW - shift_x) >> 1,
					((GameScreen.scrH - shiftpm2) >> 1) - 2, shift_x,
					shiftpm2 + 6);
			
		} catch (Exception e) {
			Alert alert = new Alert("DrawinGame", "=" + e,
					null, AlertType.ERROR);
			Display.getDisplay(gameScreen.br).setCurrent(alert);
		}
	}
	


	/**
	 * Splash sequence driven by `cursor` as a step counter, advancing one step per draw call: show
	 * the first image for 100 frames, slide the logo up from below the screen to the centre one
	 * pixel per frame, load the title image, wait 20 frames, draw it once, wait 100 frames, then
	 * load the menu images and open the main menu.
	 */
	private void drawLogoSequence() {
		switch (cursor) {
			case 0: {
				try {
					logo = Image.createImage("/images/games--240x320.png");
				} catch (Exception exception) {
				}
				cursor++;
				break;
			}
			case 1: {
				gameScreen.scrGrap.drawImage(logo, 0, 0, ANCHOR_TOP_LEFT);
				timer++;
				if (timer >= 100) {
					cursor++;
				}
				break;
			}
			case 2: {
				try {
					logo = Image.createImage("/images/logo.png");
				} catch (Exception exception) {
				}
				gameScreen.scrGrap.setColor(0x000000);
				gameScreen.scrGrap.fillRect(0, 0, GameScreen.scrW,
						GameScreen.scrH);
				// Starts the logo centre half its height below the bottom edge, so it slides in
				// fully hidden at first.
				slot = GameScreen.scrH + (logo.getHeight() >> 1);
				cursor++;
				break;
			}
			case 3: {
				gameScreen.scrGrap.drawImage(logo,
						(GameScreen.scrW >> 1), slot, ANCHOR_CENTER);
				slot--;
				// Stops when the centre reaches mid-screen, e.g. 160 on a 320-pixel-high screen.
				if (slot <= (GameScreen.scrH >> 1)) {
					logo = null;
					cursor++;
				}
				break;
			}
			case 4: {
				try {
					logo = Image.createImage("/images/zastavka.png");
				} catch (Exception exception) {
				}
				// Resets timer so the 20-frame wait counts from zero.
				timer = 0;
				cursor++;
				break;
			}
			case 5: {
				timer++;
				if (timer >= 20) {
					cursor++;
				}
				break;
			}
			case 6: {
				gameScreen.scrGrap.drawImage(logo, 0, 0, ANCHOR_TOP_LEFT);
				timer = 0;
				cursor++;
				break;
			}
			case 7: {
				timer++;
				if (timer >= 100) {
					logo = null;
					loadimages();
					setActive(TYPE_MAIN);
				}
				break;
			}
		}
	}

	/**
	 * Draws the background, each label (the selected one letter by letter with wave offsets), the
	 * candy marker beside the selection and the walking cat.
	 */
	private void drawMain() {
		
		int len;
		int y = 0;


		// Advances the candy frame before drawing, based on elapsed time.
		updateCandy();
		
		try {
			gameScreen.scrGrap.drawImage(logo, 0, 0, ANCHOR_TOP_LEFT);
			
			for (byte i = 0; i < itemCount; i++) {
				// Смещение по оси Y
				y = TEXT_Y + LINE_STEP * i;
				// Если строка в которую установлен курсор
				if (i == cursor) {
					// Размер тукущей строки
					len = itemLabel(i).length();
					// Анимация волны букв
					updateLetters();
					
					for (byte j = 0; j < len; j++) {
						gameScreen.drawString("" + itemLabel(i).charAt(j),
								TEXT_X + j * CHAR_WIDTH, y + letterOffset[j],
								false, false);
					}
				} else {
					// Рисуем несфокусированные строки
					gameScreen.drawString(itemLabel(i), TEXT_X, y, false, false);
				}
				
				
			}
			
			
			y = TEXT_Y + LINE_STEP * cursor;
			// The candy sprite sits to the left of the selected line, 2 pixels from the text,
			// with its bottom 10 pixels below the line's y.
			gameScreen.scrGrap.drawImage(candy[candyFrame], TEXT_X - candy[candyFrame].getWidth() - 2, y - candy[candyFrame].getHeight() + 10, ANCHOR_TOP_LEFT);

			drawCats();
		 
		} catch (Exception exception) {
			Alert alert = new Alert("drawMain", "=" + exception, null,
					AlertType.ERROR);
			Display.getDisplay(gameScreen.br).setCurrent(alert);
		}
	}



	/**
	 * Draws the background, bounces timer between 0 and just over half the screen width in steps
	 * of 3, then draws the records.
	 */
	private void drawEnterName() {
		try {
			gameScreen.scrGrap.drawImage(logo, 0, 0, ANCHOR_TOP_LEFT);
			if (!bobDown) {
				timer += 3;
			} else {
				timer -= 3;
			}
			if (timer > (GameScreen.scrW >> 1)) {
				bobDown = true;
			} else if (timer <= 0) {
				bobDown = false;
			}
			gameScreen.drawRecords();
		} catch (Exception exception) {
		}
	}

	private void drawScores() {
		try {
			gameScreen.scrGrap.drawImage(logo, 0, 0, ANCHOR_TOP_LEFT);
		} catch (Exception e) {
		}

		gameScreen.drawRecords();
	}

	/**
	 * Returns the localized label for the code in row `item`; toggle items pick the ON or OFF text
	 * from the current setting, and codes with no case give null.
	 */
	private String itemLabel(byte item) {
		switch (items[item]) {
		case ITEM_CONTINUE:
			return  gameScreen.st.get("Continue");
		case ITEM_ON_TIME:
			return  gameScreen.st.get("On Time");
		case ITEM_CLASSICS:
			return  gameScreen.st.get("Classics");
		case ITEM_ABOUT:
			return  gameScreen.st.get("About");
		case ITEM_EXIT:
			return  gameScreen.st.get("Exit");
		case ITEM_HELP:
			return  gameScreen.st.get("Help");
		case ITEM_OPTIONS:
			return  gameScreen.st.get("Options");
		case ITEM_NEW_GAMES:
			return  gameScreen.st.get("New Games");
		case ITEM_BACK:
			return  gameScreen.st.get("Back");
		case ITEM_RETURN:
			return  gameScreen.st.get("Return");
		case ITEM_HI_SCORES:
			return  gameScreen.st.get("HI-Scores");
		case ITEM_PERFORMANCE:
			return  gameScreen.st.get("Performance");
		case ITEM_SOUNDS:
			return  (gameScreen.Sounds)?gameScreen.st.get("Sounds ON"):gameScreen.st.get("Sounds OFF");
		case ITEM_MELODY:
			return  (gameScreen.Melody)?gameScreen.st.get("Melody ON"):gameScreen.st.get("Melody OFF");
		case ITEM_VIBRATE:
			return  (gameScreen.Vibrate)?gameScreen.st.get("Vibrate ON"):gameScreen.st.get("Vibrate OFF");
		case ITEM_INTRO:
			return  (gameScreen.Intro)?gameScreen.st.get("Intro. ON"):gameScreen.st.get("Intro. OFF");
		}
		return null;
	}

	/**
	 * Runs the item under the cursor: screen changes go through setActive, toggles flip gameScreen
	 * flags, and the three mode items start a new game that differs only in the value stored in
	 * rezhim (1, 2 or 3).
	 */
	private void activateItem() {
		switch (items[cursor]) {
		case ITEM_ON_TIME: {
			gameScreen.levels = 1;
			gameScreen.newgame = false;
			gameScreen.Sgame = false;
			// The game is created first; the score reset and the mode assignments that follow are
			// applied to it afterwards.
			gameScreen.gameAction(GameScreen.GAME_CREATE);
			gameScreen.plScores = 0;
			gameScreen.gm.mode = Game.history;
			gameScreen.rezhim = 2;
			break;
		}
		case ITEM_ABOUT:
			setActive(TYPE_LOGO);
			break;
		case ITEM_CONTINUE:
			gameScreen.gameAction(GameScreen.GAME_CREATE);
			gameScreen.gm.mode = Game.history;
			break;
		case ITEM_RETURN:
			gameScreen.gameAction(GameScreen.GAME_CREATE);
			break;
    	case ITEM_SOUNDS:
    		gameScreen.Sounds = !gameScreen.Sounds;
    		break;
		case ITEM_MELODY:
			// While the sound call runs, keyPressed and setActive return early.
			ready = false;
			gameScreen.Melody = !gameScreen.Melody;
			if (gameScreen.Melody) {
				gameScreen.sndStart();
			} else {
				gameScreen.sndStop();
			}
			ready = true;
			break;
		case ITEM_VIBRATE:
			gameScreen.Vibrate = !gameScreen.Vibrate;
			break;
		case ITEM_INTRO:
			gameScreen.Intro = !gameScreen.Intro;
			break;
		case ITEM_BACK:
			setActive(TYPE_MAIN);
			break;
    	case ITEM_NEW_GAMES:
    		setActive(TYPE_REZHIM);
    		break;
	    case ITEM_HELP:
    		setActive(TYPE_HELP_0);
    		break;
    	case ITEM_HI_SCORES:
    		setActive(TYPE_SCORES);
    		break;
    	case ITEM_OPTIONS:
    		setActive(TYPE_OPTIONS);
    		break;
    	case ITEM_CLASSICS:
    		gameScreen.levels = 1;
    		gameScreen.newgame = false;
    		gameScreen.Sgame = false;
            gameScreen.gameAction(GameScreen.GAME_CREATE);
			gameScreen.plScores = 0;
			gameScreen.gm.mode = Game.history;
			gameScreen.rezhim = 1;
			break;
		case ITEM_PERFORMANCE: {
			gameScreen.levels = 1;
			gameScreen.newgame = false;
			gameScreen.Sgame = false;
			gameScreen.gameAction(GameScreen.GAME_CREATE);
			gameScreen.plScores = 0;
			gameScreen.gm.mode = Game.history;
			gameScreen.rezhim = 3;
			break;
		}
		case ITEM_EXIT:
			// From the pause menu Exit saves with Sgame set true, deletes the game and returns;
			// from other menus it saves only when newgame is set, and then quits.
			if (type == TYPE_INGAME) {
				gameScreen.Sgame = true;
				gameScreen.writeRecords();
				izigri = false;
				gameScreen.gameAction(GameScreen.GAME_DELETE);
				return;
			} else {
				if (gameScreen.newgame) {
					gameScreen.Sgame = false;
					gameScreen.writeRecords();
				}
				gameScreen.quit();
			}
			break;
		}
	}

    /**
     * Handles one key press: any key skips the logo, digits type name letters, left and right flip
     * help pages, and the remaining keys move the cursor or activate the selection; every handled
     * press that reaches the end marks the menu dirty.
     */
    public void keyPressed(int gameAction, int keyCode) {

    	if (!ready) {
    		return;
    	}
    	
        if (type == TYPE_LOGO) {
        	logo = null;
        	loadimages();
        	setActive(TYPE_MAIN);
        	return;
        }
    	
        if (type == TYPE_ENTER_NAME) {
        	// A non-digit cancels the pending letter and falls through to normal navigation, so
        	// FIRE confirms the name and the arrow keys move between characters.
        	if (keyCode < '0' || keyCode > '9') {
            	keyTime = -1;
            } else {
        		// A different key pressed before the timeout moves on first; pressing 2, 2, 3
        		// quickly gives 'B' in position 0 and then 'D' in position 1.
        		if (keyTime != -1 && keyCode != lastKey) {
	        		cursor++;
					if (cursor >= itemCount) {
						cursor = 0;
					}
				}
	    		lastKey = keyCode;
				keyTime = System.currentTimeMillis();
				selectDigit(keyCode);
    			dirty = true;
    			return;
            }
        } else if (type == TYPE_HELP_0 || type == TYPE_HELP_1 || type == TYPE_HELP_2 || type == TYPE_HELP_3 || type == TYPE_HELP_4) {
            switch (gameAction) {
	        // LEFT goes to the next help page and wraps from 4 to 0, RIGHT goes back and wraps
	        // from 0 to 4; up and down fall through to scroll the page.
	        case Canvas.LEFT: 
	        	if (type == TYPE_HELP_4) {
	        		setActive(TYPE_HELP_0);
	        	} else {
	        		setActive((byte) (type + 1));
	        	}
	        	return;
	        case Canvas.RIGHT: 
	        	if (type == TYPE_HELP_0) {
	        		setActive(TYPE_HELP_4);
	        	} else {
	        		setActive((byte) (type - 1));
	        	}
        		return;
            }
		}
        
        switch (gameAction) {
        case Canvas.UP: 
        case Canvas.LEFT:
            // Either order restarts the wave, so the newly selected label always starts from the
            // same pattern.
            resetLetters();
            moveCursor(false);
			break;
        case Canvas.RIGHT: 
        case Canvas.DOWN:
            moveCursor(true);
			resetLetters();
            break;

        case Canvas.FIRE:
            switch (type) {

            	case Menu.TYPE_MAIN:
            	case TYPE_INGAME:
            	case TYPE_OPTIONS:
            	case TYPE_NEWGAMES:
            	case TYPE_CONTINUE:
            	case TYPE_REZHIM:
            		activateItem();
            		break;

            	
            	case Menu.TYPE_SCORES:
            		// Starts the sound only if it is not already present, whereas leaving name
            		// entry always starts it.
            		if (gameScreen.sndSplash == null) {
                		gameScreen.sndStart();
            		}
            		setActive(TYPE_MAIN);
            		break;
            	case Menu.TYPE_ENTER_NAME:
            		gameScreen.sndStart();
            		setActive(TYPE_MAIN);
            		break;


            	case Menu.TYPE_HELP_0:
            	case Menu.TYPE_HELP_1:
            	case Menu.TYPE_HELP_2:
            	case Menu.TYPE_HELP_3:
            	case Menu.TYPE_HELP_4:
            		// Help opened from a game returns to the pause menu after gm.draw; otherwise
            		// it returns to the main menu.
            		if (gameScreen.game) {
            			gameScreen.gm.draw();
            			setActive(TYPE_INGAME);
        	        } else {
        	        	setActive(TYPE_MAIN);
        	        }
            	break;
            }
        }
        dirty = true;
    }
    
	/**
	 * Moves the cat 3 pixels per frame between -68 and screen width + 68, turning at each end;
	 * catTick cycles 0..5, so catTick/2 picks each of three frames for two ticks.
	 */
	private void drawCats() {
		
		try {
			catTick++;
			if (catTick > 5) {
				catTick = 0;
			}
			
			if (catForward) {
				catX -= 3;
				if (catX < -CAT_TRAVEL) {
					catX = -CAT_TRAVEL;
					catForward = false;
				}
				// Drawn with its bottom on the screen's lower edge, since the cat is 64 pixels
				// high.
				gameScreen.scrGrap.drawImage(cats[catTick/2], catX, GameScreen.scrH-CAT_HEIGHT, ANCHOR_TOP_LEFT);
			} else {
				catX += 3;
				if (catX > GameScreen.scrW + CAT_TRAVEL) {
					catX = GameScreen.scrW + CAT_TRAVEL;
					catForward = true;

				}
				gameScreen.scrGrap.drawImage(cats[(catTick/2) + 3], catX, GameScreen.scrH-CAT_HEIGHT, ANCHOR_TOP_LEFT);
			}
		} catch (Exception exception) {
			Alert alert = new Alert("kotbrodit", "=" + exception, null,
					AlertType.ERROR);
			Display.getDisplay(gameScreen.br).setCurrent(alert);
		}
	}
	
	/**
	 * Loads the menu background into `logo` and the three candy frames; a failure shows an error
	 * alert, and drawMain will then fail on missing images.
	 */
	public void loadimages() {
		try {
		logo = Image.createImage("/images/menu.png");
		candy = new Image[3];
		for (byte i = 0; i < 3; i++) {
			candy[i] = Image.createImage("/images/konfetka" + i + ".png");
		}
		} catch (Exception exception) {
			Alert alert = new Alert("loadimages", "=" + exception, null,
					AlertType.ERROR);
			Display.getDisplay(gameScreen.br).setCurrent(alert);
		}
	}

	/**
	 * A missing frame is ignored here; drawCats reports it as an alert when it draws.
	 */
	private void loadCats() {
		try {
			cats = new Image[6];
			for (byte i = 0; i < 6; i++) {
				cats[i] = Image.createImage("/images/kot" + i + ".png");
			}
		} catch (Exception exception) {

		}
	}

	
	
	/**
	 * Moves the cursor one step, clamped to 0..itemCount-1 without wrapping.
	 */
	private void moveCursor(boolean action) {
		if (action) {
			if (cursor < itemCount - 1) {
				cursor++;
			}
		} else if (cursor > 0) {
			cursor--;
		}
	}


	/**
	 * Seeds the wave: offsets follow 0,1,2,1,0,-1,-2,-1 with period 8, and the direction flags
	 * match, so neighbouring letters stay one step apart in phase as they animate.
	 */
	private void resetLetters() {
		try {
			for (byte i = 0; i < 15; i++) {
				switch (i) {
					case 0: {
						letterOffset[i] = 0;
						letterUp[i] = true;
						break;
					}
					case 1: {
						letterOffset[i] = 1;
						letterUp[i] = true;
						break;
					}
					case 2: {
						letterOffset[i] = 2;
						letterUp[i] = true;
						break;
					}
					case 3: {
						letterOffset[i] = 1;
						letterUp[i] = false;
						break;
					}
					case 4: {
						letterOffset[i] = 0;
						letterUp[i] = false;
						break;
					}
					case 5: {
						letterOffset[i] = -1;
						letterUp[i] = false;
						break;
					}
					case 6: {
						letterOffset[i] = -2;
						letterUp[i] = false;
						break;
					}
					case 7: {
						letterOffset[i] = -1;
						letterUp[i] = true;
						break;
					}
					case 8: {
						letterOffset[i] = 0;
						letterUp[i] = true;
						break;
					}
					case 9: {
						letterOffset[i] = 1;
						letterUp[i] = true;
						break;
					}
					case 10: {
						letterOffset[i] = 2;
						letterUp[i] = true;
						break;
					}
					case 11: {
						letterOffset[i] = 1;
						letterUp[i] = false;
						break;
					}
					case 12: {
						letterOffset[i] = 0;
						letterUp[i] = false;
						break;
					}
					case 13: {
						letterOffset[i] = -1;
						letterUp[i] = false;
						break;
					}
					case 14: {
						letterOffset[i] = -2;
						letterUp[i] = false;
						break;
					}
				}
			}
		} catch (Exception exception) {
			Alert alert = new Alert("obnulbukv", "="+exception, null, AlertType.ERROR);
			Display.getDisplay(gameScreen.br).setCurrent(alert);
		}
	}

	/**
	 * Switches to a screen and builds its item list; does nothing while `ready` is false.
	 */
	public void setActive(byte typeActive) {
		if (!ready)
			return;

		ready = true;
		dirty = true;
		drawable = false;
		type = typeActive;
		itemCount = 0;
		// Every screen starts with the first row selected, and help pages start scrolled to the
		// top.
		cursor = 0;
		switch (typeActive) {
			case TYPE_LOGO: {
				drawable = true;
				break;
			}
			case TYPE_MAIN: {
				timer = 1;
				slot = 2;
				int x = 0;
				// Continue is listed first only when Sgame is set, giving 6 items instead of 5.
				if (gameScreen.Sgame) {
					items[x] = ITEM_CONTINUE;
					x++;
				}
				items[x] = ITEM_NEW_GAMES;
				x++;
				items[x] = ITEM_OPTIONS;
				x++;
				items[x] = ITEM_HELP;
				x++;
				items[x] = ITEM_HI_SCORES;
				x++;
				items[x] = ITEM_ABOUT;
				x++;
				items[x] = ITEM_EXIT;
				x++;
				itemCount = (byte) x;
				drawable = true;
			break;
		}
			
		case TYPE_INGAME: {
			int x = 0;
			{
				items[x++] = ITEM_RETURN;
	        	items[x++] = ITEM_SOUNDS;
				items[x++] = ITEM_VIBRATE;
				items[x++] = ITEM_HELP;
				items[x++] = ITEM_EXIT;
			}
			itemCount = (byte) x;
			drawable = true;
		break;
	}
		case TYPE_OPTIONS: {
			timer = 1;
			slot = 2;
			int x = 0;
			items[x++] = ITEM_MELODY;
        	items[x++] = ITEM_SOUNDS;
			items[x++] = ITEM_VIBRATE;
			items[x++] = ITEM_INTRO;
			items[x++] = ITEM_BACK;
			itemCount = (byte) x;
			drawable = true;
		break;
	}
        
		case TYPE_HELP_0: {
			drawable = true;
			timer = 0;
			// Fixed scroll limits per help page, not derived from the text length.
			itemCount = 11;
			break;
		}
		case TYPE_HELP_1: {
			drawable = true;
			timer = 0;
			itemCount = 5;
			break;
		}
		case TYPE_HELP_2: {
			drawable = true;
			timer = 0;
			itemCount = 0;
			break;
		}
		case TYPE_HELP_3: {
			drawable = true;
			timer = 0;
			itemCount = 0;
			break;
		}
		case TYPE_HELP_4: {
			drawable = true;
			timer = 0;
			itemCount = 0;
			break;
			}
		case TYPE_SCORES: {
			drawable = true;
			// Ten rows for the score table, so cursor keys move within 0..9.
			itemCount = 10;
			break;
		}
		
		case TYPE_REZHIM: {
			timer = 1;
			slot = 2;
			items[0] = ITEM_CLASSICS;
			items[1] = ITEM_ON_TIME;
			items[2] = ITEM_PERFORMANCE;
			items[3] = ITEM_BACK;

			itemCount = 4;
			drawable = true;
		break;
	}
        
		case TYPE_ENTER_NAME: {
			drawable = true;
			// Five positions, matching the five name characters per slot in Names.
			itemCount = 5;
			keyTime = -1;
			lastKey = 0;
			break;
		}
		}// switch
	}

	/**
	 * place -1 means no new record and shows the score table; any other value becomes the slot
	 * whose five name characters selectDigit edits, starting from placeholder dashes.
	 */
	public void setPlace(int place) {
		if (place != -1) {
			slot = place;
			for (int i = 0; i < 5; i++) {
				gameScreen.Names[slot * 5 + i] = '-';
			}
			setActive(TYPE_ENTER_NAME);
		} else {
			setActive(TYPE_SCORES);
		}
	}
	
	/**
	 * Frames step 0,1,2,1,0 every CANDY_INTERVAL_MS, so one full swing takes 1200 ms regardless
	 * of draw rate.
	 */
	private void updateCandy() {
		// lastCandyMs starts at 0, so the first call steps the frame immediately.
		nowMs = System.currentTimeMillis();
		if ((nowMs - lastCandyMs) >= CANDY_INTERVAL_MS) {
			lastCandyMs = nowMs;
			if (candyUp) {
				candyFrame++;
				if (candyFrame >= 2) {
					candyFrame = 2;
					candyUp = false;
				}
			} else {
				candyFrame--;
				if (candyFrame <= 0) {
					candyFrame = 0;
					candyUp = true;
				}
			}
		}
	}

	/**
	 * Moves every offset one pixel per call, bouncing between -2 and 2: an offset of 1 going up
	 * becomes 0, then -1, then -2, where it turns and climbs back.
	 */
	private void updateLetters() {
		try {
			for (byte i = 0; i < 15; i++) {
				if (letterUp[i]) {
					letterOffset[i]--;
					if (letterOffset[i] <= -2) {
						letterOffset[i] = -2;
						letterUp[i] = false;
					}
				} else {
					letterOffset[i]++;
					if (letterOffset[i] >= 2) {
						letterOffset[i] = 2;
						letterUp[i] = true;
					}
				}
			}
		} catch (Exception exception) {
			Alert alert = new Alert("volni", "="+exception, null, AlertType.ERROR);
			Display.getDisplay(gameScreen.br).setCurrent(alert);
		}
	}
}

/*
 * Runs a conveyor-fed matching game: it loads images and MIDI sounds, plays an intro cut-scene
 * and, on each draw() call, advances and paints one frame chosen by State. The board pole holds 8
 * columns by 9 rows of coded values. keyPressed fires the piece waiting in the chosen conveyor
 * slot into its row, pushing that row right. movePieces, launchSlot, checkFalling, findMatches and
 * countMatches then settle gravity, mark matches and score them. runTimer counts seconds toward
 * the danger shake and the loss, and a finished level passes through a wipe into startNextLevel.
 * All drawing and shared counters go through the GameScreen in gs.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Methods pass almost nothing as parameters and share state through fields, so call order matters:
 * in GS_PLAYING, drawGame runs first and clearingStep or runTimer follows in the same frame.
 */
public class Game {

	// константы для определения состояния игры

	public static final byte GS_LOADING = 0;
	public static final byte GS_PLAYING = 1;
	public static final byte GS_COMPLETE = 2;
	public static final byte GS_LOSE = 3;
	/**
	 * draw() has no branch for GS_GAMEOVER, so nothing is painted while State holds this value.
	 */
	public static final byte GS_GAMEOVER = 4;
	public static final byte GS_INTRO = 5;
	public static final byte GS_READY = 6;

	private static final int SPEED = 3; // скорость прокрутки конвейера
	/**
	 * A launching slot piece moves right by SLIDE_STEP per frame until slotX reaches LAUNCH_LIMIT
	 * + 15 = 35, the x of board column 0. Starting from 2, that takes 5 frames (9, 16, 23, 30,
	 * 37).
	 */
	private static final int LAUNCH_LIMIT = 20;
	/**
	 * Current screen. draw() dispatches on it, and loadResources, runTimer, clearingStep and the
	 * phase handlers move it between the GS_ values.
	 */
	public byte State;
	private Image[] mascotImages; // массив изображений героя.
	private static final byte PORTRAIT_W = 45; // ширина изображений героя.
	private static final byte PORTRAIT_H = 45; // высота изображения героя.
	private byte bgColorIndex; // индекс текущего цвета неба в заставке
	private int stripeColor; // цвет бегущих полосок
	private int skyColor; // цвет неба

	private boolean showEffect; // флаг показа эффекта дыма
	private Image[] effectImages; // массив с картинками эффекта
	private byte effectFrame; // текущий кадр в массиве


	private Image introBackground; // фоновая картинка для вступлений
	private Image[] gajkiImages;
	public GameScreen gs = null;


	private byte introPhase; // переменная для фаз вступления
	private byte mascotIndex; // переменная для текущего вида героя

	/**
	 * Jingle players created by playJingle: sndConec for the win tune, sndConec2 for the loss
	 * tune.
	 */
	public Player sndConec = null;
	public Player sndConec2 = null;
	/**
	 * Effect players created by sndLoad. Index 0 is played from addScore and index 1 from runTimer
	 * during the danger phase.
	 */
	public Player sndShoot0 = null;
	public Player sndShoot1 = null;
	public Player sndShoot2 = null;

	/**
	 * Minutes and seconds split from gs.time for the rezhim 2 clock display.
	 */
	private int timeMinutes;
	private int timeSeconds;

	private long nowMillis = 0; // текущее время для отсчета секунд
	private long lastSecondMillis = 0; // последнее время для отсчета секунд

	private Image[] selectorImages; // массив с изображениями селектора
	private byte selectedLane; // текущая выбранная дорожка
	private byte selectorIndex; // текущий вид селектора
	private byte animCounter; // счетчик кадров для смены вида селектора
	/**
	 * Vertical scroll offset of the belt tiles. It starts at SPEED and, after the first scroll,
	 * updateScroll keeps it between minus one tile height and 0.
	 */
	private int conveyorY;
	/**
	 * Horizontal shake offset of the conveyor. It moves by 2 px each frame in danger and is set
	 * back to 0 when a piece is fired.
	 */
	private int conveyorX;
	/**
	 * Per slot, true while the slot's piece slides right into the board. launchSlot clears it.
	 */
	private boolean[] launching;
	/**
	 * Piece colour waiting in each conveyor slot, 1..pieceKinds, or 0 when empty. Slot j sits
	 * level with board row j, and the top slot (index rowCount) is refilled at random.
	 */
	private byte[] slotPiece;
	/**
	 * Board cells indexed [column][row] with row 0 at the bottom. 0 is empty, 1..pieceKinds is a
	 * colour, colour + 20 is a piece marked in a match, colour + 40 is collected for removal, and
	 * 100 is a star being cleared. drawGame subtracts 20 or 40 to pick the image.
	 */
	public byte[][] pole;
	/**
	 * True while a launch or a fall animates. It blocks firing, and it stops draw() from running
	 * the per-second timer.
	 */
	private boolean moving;
	/**
	 * Board size, set in the constructor to 9 rows and 8 columns.
	 */
	private byte rowCount;
	private byte colCount;
	private Image backgroundImage; // изображение фона
	private Image scoreboardImage; // изображение табло
	/**
	 * Screen y of row 0, the bottom row: (9 - 1) * 25 = 200. Row r is drawn at baseY - r * 25, so
	 * row 8 is at y 0.
	 */
	private int baseY;
	private byte loadPhase; // переменная для фаз загрузки
	/**
	 * Step counter shared by drawLevelComplete and drawReady. Each sets it back to 0 when it hands
	 * over to the next state.
	 */
	private byte transitionPhase;

	// игровые фигуры
	private Image[] pieceImages;
	/**
	 * Per slot, true while its piece drops one slot lower because the slot below is empty.
	 */
	private boolean[] dropping;
	/**
	 * Pixel position of each slot's piece. resetSlots puts slot j at x 2, y baseY - j * 25.
	 */
	private int[] slotX;
	private int[] slotY;



	private static final byte ANIM_LIMIT = 20;
	/**
	 * Frame counter for the belt image and the vibration. runTimer advances it only in danger and
	 * wraps it after 8, so animTick / 3 picks belt image 0, 1 or 2.
	 */
	private byte animTick;
	/**
	 * One slot more than there are rows, so the top slot (index 9) waits above row 8 at y -25.
	 */
	private byte slotCount;
	private boolean levelComplete; // флаг для указания, что уровень пройден.

	/**
	 * Cells and slots share the same 25 px pitch, which is why slot j lines up with row j.
	 */
	private static final byte CELL_SIZE = 25;
	private static final byte SLOT_SIZE = 25;

	// переменные для координат хранения и отрисовки эффектов
	private int animX;
	private int animY;
	/**
	 * Pixels moved per frame by falling cells, sliding cells, dropping slots and launching slots.
	 */
	private static final byte SLIDE_STEP = 7;
	private static final byte FRAME_LIMIT = 3;



	/**
	 * Number of pieces fillPole puts into the row it is filling. fillPole increments it row by
	 * row, so it must be 0 before each fill.
	 */
	private byte fillStep;
	private byte matchCount; // счетчик для числа соединенных фигур
	private boolean matchFound; // флаг для отслеживания нахождения фигурок для
								// проверки.
	private boolean clearing;

	// переменные для позиций фигур
	private int[][] pieceX;
	private int[][] pieceY;

	/**
	 * Cells falling by one row. movePieces moves them down and clears the flag when they land.
	 */
	private boolean[][] fallingCell;
	/**
	 * Cells being pushed right by a launch. markSlide sets a run starting at column 0, and
	 * launchSlot clears it.
	 */
	private boolean[][] slideCell;

	/**
	 * Mascot animation: 0 is idle, 1 plays after a score, 2 plays during danger. updateMascot
	 * returns to 0 at the end of the sequences for 1 and 2.
	 */
	private byte mascotState;
	private byte mascotTimer;

	/**
	 * updateScroll uses SHAKE_LIMIT - 20 = 15 and SHAKE_LIMIT - 26 = 9 as preset values for
	 * timerTicks.
	 */
	private static final byte SHAKE_LIMIT = 35;
	/**
	 * Seconds counted by runTimer. Above 10 the danger effects start, and above 20 the game is
	 * lost. Firing resets it in rezhim 1, and updateScroll overrides it in rezhim 2 and 3.
	 */
	private byte timerTicks;
	/**
	 * Two-way toggle shared by the intro flashes and by updateScroll, where it alternates the
	 * conveyor shake between +2 and -2.
	 */
	private boolean flashFlag;
	/**
	 * Goal-coloured pieces collected in the current clear in rezhim 3. addScore compares it with
	 * goalData[1] and resets it.
	 */
	private byte goalHits;
	/**
	 * Rezhim 3 goal: [0] is the colour to collect, [1] is how many of it one clear must contain.
	 */
	private byte[] goalData;

	/**
	 * Slot drawn raised by 2 px. moveConveyor cycles it once per frame through 0..slotCount - 2.
	 */
	private byte selectedSlot;
	/**
	 * Direction of the star animation: true while starFrame counts up to 2, false while it counts
	 * down.
	 */
	private boolean starRising;
	private Image[] starImages;
	private byte starFrame;
	/**
	 * Vertical offset of the floating score text above the stars. It moves up 4 px per clearing
	 * frame.
	 */
	private int textOffsetY;
	/**
	 * X position of the moving figure in the intro. Each intro phase sets its own start value.
	 */
	private int introX;
	private byte introFrame; // переменная для кадров вступления
	/**
	 * Number of piece colours for the current level. Every random colour pick uses it as the
	 * modulus.
	 */
	private byte pieceKinds;
	/**
	 * True until the top row first fills in a level. updateScroll uses it to preset the countdown
	 * only once.
	 */
	private boolean firstTick;
	private Image barFrame;

	private Image barMarker;
	/**
	 * Pixel offset of the progress bar marker. In rezhim 1 and 2 it reaches 70 exactly at the
	 * level target.
	 */
	private int barProgress;

	// координаты бегущих полосок в заставке
	private int stripeX1;
	private int stripeX2;


	private int frameCounter; // переменная, которую можно использовать для
								// подсчета кадров

	private static final int MAX_HITS = 5;

	private static final int SCOREBOARD_Y = 225;
	/**
	 * Set by loadResources. drawGame runs in GS_PLAYING only once it is true.
	 */
	public boolean mozhno;

	/**
	 * Values for mode. drawLoading tests history and game, and loadResources and drawLevelComplete
	 * set perehod before entering GS_READY.
	 */
	public static final byte history = 1;
	public static final byte game = 2;
	public static final byte intro = 3;
	public static final byte perehod = 4;
	public byte mode;
	/**
	 * Which of the 11 drawWipe variants ends the level, picked at random.
	 */
	private byte wipeType;
	private Image[] conveyorImages;
	private Image[] introImages;

	/**
	 * Sets only scalar state. Arrays and images stay null until loadResources, which is why the
	 * game starts in GS_LOADING. introX starts 64 px left of the right edge for intro phase 1.
	 */
	public Game(GameScreen screen) {
		mode = 0;

		State = GS_LOADING;
		mozhno = false;
		transitionPhase = 0;
		loadPhase = 0;
		frameCounter = 0;
		introBackground = null;
		introFrame = 0;
		flashFlag = false;
		introPhase = 0;
		bgColorIndex = 0;
		colCount = 8;
		rowCount = 9;
		effectFrame = 0;
		starFrame = 0;

		backgroundImage = null;
		scoreboardImage = null;
		barFrame = null;
		barMarker = null;

		selectedSlot = 0;
		firstTick = true;

		goalHits = 0;
		timeMinutes = 0;
		timeSeconds = 0;

		mascotState = 0;
		mascotTimer = 0;
		mascotIndex = 0;
		wipeType = 0;

		animX = 0;
		animY = 0;
		levelComplete = false;
		timerTicks = 0;
		textOffsetY = 0;

		showEffect = false;
		starRising = true;
		clearing = false;
		matchFound = false;

		matchCount = 0;
		moving = false;
		baseY = (rowCount - 1) * CELL_SIZE;

		pieceKinds = 4;

		slotCount = (byte) (rowCount + 1);
		fillStep = 0;

		selectedLane = 0;
		animTick = 0;
		animCounter = 0;
		selectorIndex = 0;
		barProgress = 0;

		conveyorX = 0;

		conveyorY = SPEED;

		stripeX1 = 27;
		stripeX2 = 114;
		gs = screen;
		introX = gs.width - 64;
	}

	/**
	 * Called from countMatches only when more than 2 pieces were collected. It starts mascot state
	 * 1 and may set levelComplete, which clearingStep acts on after the stars finish. The outer
	 * catch swallows any failure.
	 */
	private void addScore() {
		
		try{

			switch (gs.rezhim) {
			case 1:
				// The first two pieces score nothing: 3 pieces give 10 points, 5 give 30.
				// matchCount keeps the reduced value so the floating text shows the same amount.
				matchCount -= 2;

				gs.zarabscore += matchCount * 10;
				gs.plScores += matchCount * 10;

				mascotState = 1;

				// The target grows with the level: level 1 completes above 140 points, level 3
				// above 420. No scoring sound plays on the match that ends the level.
				if (gs.zarabscore > gs.levels * 140) {
					levelComplete = true;
				} else
					try {
						System.out.println("dolzhen bitj play sbor");
						// Plays only if the player is not already running. A null player throws,
						// and the catch skips the sound.
						if (sndShoot0.getState() != Player.STARTED)
							sndPlay(0);
					} catch (Exception e) {
						System.out.println("Error v addscore sound 1");
					}

				break;

			case 2:
				matchCount -= 2;

				gs.zarabscore += matchCount * 10;
				gs.plScores += matchCount * 10;

				mascotState = 1;

				// Rezhim 2 has a fixed target, and completing it resets the clock to 120 seconds.
				if (gs.zarabscore >= 210) {
					levelComplete = true;
					gs.time = 120;
				} else
					try {
						System.out.println("dolzhen bitj play sbor");
						if (sndShoot0.getState() != Player.STARTED)
							sndPlay(0);
					} catch (Exception e) {
						System.out.println("Error v addscore sound 2");
					}

				break;

			case 3:
				// Scores only when this clear held at least goalData[1] pieces of the goal colour.
				// matchCount then becomes the goal size so the text shows goal * 10, and a new
				// goal is set. setGoal also increments skzadan, so each goal met adds 2 to it.
				if (goalHits >= goalData[1]) {
					gs.skzadan++;
					matchCount = goalData[1];
					gs.plScores += goalData[1] * 10;
					mascotState = 1;
					setGoal((byte) Math.abs(gs.rnd.nextInt() % 4));
					try {
						if (sndShoot0.getState() != Player.STARTED && gs.skzadan <= 10)
							sndPlay(0);
					} catch (Exception e) {
						System.out.println("Error v addscore sound 3");
					}
				} else
					matchCount = 0;

				// goalHits is counted per clear, so a goal must be met within a single clear.
				goalHits = 0;
				// skzadan starts each level at 0 and rises by 2 per goal met, so the sixth goal
				// (12) ends the level.
				if (gs.skzadan > 10)
					levelComplete = true;

				break;

			default:
				break;
			}
		}
			catch (Exception e) {}
			
		}
	

	/**
	 * Advances the mascot by one frame. State 0 shows image 1 on ticks 16 to 30 and image 0
	 * otherwise. States 1 and 2 show images 2–4 or 5–7 on ticks 11–19, 21–29 and 41–49, then
	 * return to idle after tick 50. On ticks 10, 20, 30–40 and 50 the previous image stays.
	 */
	private void updateMascot() {
		switch (mascotState) {
		case 0:

			++mascotTimer;
			if (mascotTimer > 15)
				mascotIndex = 1;
			if (mascotTimer > 30) {
				mascotIndex = 0;
				mascotTimer = 0;
			}
			break;

		case 1:
			++mascotTimer;
			if (mascotTimer > 10 && mascotTimer < 20)
				mascotIndex = 2;
			else if (mascotTimer > 20 && mascotTimer < 30)
				mascotIndex = 3;
			else if (mascotTimer > 40 && mascotTimer < 50)
				mascotIndex = 4;
			else if (mascotTimer > 50) {
				mascotIndex = 0;
				mascotTimer = 0;
				mascotState = 0;
			}
			break;

		case 2:
			++mascotTimer;
			if (mascotTimer > 10 && mascotTimer < 20)
				mascotIndex = 5;
			else if (mascotTimer > 20 && mascotTimer < 30)
				mascotIndex = 6;
			else if (mascotTimer > 40 && mascotTimer < 50)
				mascotIndex = 7;
			else if (mascotTimer > 50) {
				mascotIndex = 0;
				mascotTimer = 0;
				mascotState = 0;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Paints one frame for the current State. In GS_PLAYING the board is drawn first; only then
	 * does the star clearing advance or, when nothing moves, the timer run, so seconds never count
	 * during animations. Always returns 0.
	 */
	public int draw() {
		switch (State) {
		case GS_LOADING:

			drawLoading();
			break;

		case GS_PLAYING:

			if (mozhno) {
				drawGame();

				if (clearing)
					clearingStep();
				else if (!moving)
					runTimer();
			}
			break;

		case GS_COMPLETE:

			drawLevelComplete();
			break;

		case GS_LOSE:

			drawLose();
			break;


		case GS_INTRO:

			drawIntro();
			break;

		case GS_READY:

			drawReady();
			break;

		default:
			break;

		}
		return 0;
	}

	/**
	 * Runs the level-end sequence one step per frame. Phase 0 picks a wipe and starts the win
	 * jingle, 1 repeats drawWipe until it reports done, 2 slides the banner until
	 * drawCompleteBanner advances the phase, 3 loads the next level, and 4 hands over to the ready
	 * prompt.
	 */
	private void drawLevelComplete() {
		switch (transitionPhase) {
		case 0:

			// nextInt() % 11 lies in -10..10, so its absolute value is already 0..10.
			wipeType = (byte) Math.abs(gs.rnd.nextInt() % 11);
			if (wipeType > 10) 
				wipeType = 10;
			playJingle(0); // проигрываем звук победы
			frameCounter = 0;
			// The wipes grow animX and animY from 0, so values left over from the star jitter are
			// cleared here.
			animX = 0;
			animY = 0;
			transitionPhase++;
			break;

		case 1:

			if (drawWipe()) { // если анимация готова
				transitionPhase++;
				// Reset again so drawCompleteBanner slides its text in from 0.
				animX = 0;
				animY = 0;
				

			}
			break;

			
		case 2:

			drawCompleteBanner(); 
			break;

		case 3:

			startNextLevel(); // готовим следующий уровень
			transitionPhase++;
			break;

		case 4:

			mode = perehod;
			transitionPhase = 0;
			State = GS_READY;
			
			break;

		default:
			break;

		}
	}

	/**
	 * Three-step loader driven by loadPhase. Step 1 either starts the intro (history mode with
	 * gs.Intro set) or loads the game resources. loadResources ends by setting State to GS_READY,
	 * so step 2 runs only when step 1 left State at GS_LOADING. Step 2 then holds the full bar for
	 * 11 frames before switching state.
	 */
	public void drawLoading() {
		switch (loadPhase) {
		case 0:

			gs.svet();
			gs.scrGrap.setColor(0x000000);
			gs.scrGrap.fillRect(0, 0, gs.width, gs.height);
			gs.drawLoading((byte) 5);
			loadPhase++;
			break;

		case 1:
            gs.drawLoading((byte) 10);
			if (mode == history) {
				if (gs.Intro) {
                System.out.println("drawloading phase 1 mode history");
					State = GS_INTRO;
					frameCounter = 0;
					loadPhase = 0;
					introPhase = 0;
				} else {
                System.out.println("drawloading phase 1 mode game");
					// Without the intro, history mode falls through to a direct game load.
					mode = game;
					loadResources();
				}
			}

			else if (mode == game) {
				loadResources();
			}
			// In the intro branch loadPhase was just set to 0, so this leaves it at 1. drawIntro's
			// last phase and the intro skip key set it back to 0.
			loadPhase++;
			break;

		case 2:

			gs.drawLoading((byte) 100);
			if (frameCounter > 9) {
				if (mode == history) {
                System.out.println("drawloading phase 2 mode history");
					State = GS_INTRO;
					frameCounter = 0;
					loadPhase = 0;
					introPhase = 0;
				}

				else {
                System.out.println("drawloading phase 2 GS_PLAY");
					State = GS_PLAYING;
					frameCounter = 0;
					loadPhase = 0;
				}
			} else
				frameCounter++;
			break;

		default:
			break;
		}
	}

	/**
	 * Loss screen. Step 0 silences sound and clears the screen, step 1 draws the centred image
	 * once, and step 2 waits 41 frames and then reports game over to the screen. runTimer sets
	 * loadPhase to 0 before entering GS_LOSE so this starts at step 0.
	 */
	private void drawLose() {
		switch (loadPhase) {
		case 0:
			obnulsound();
			gs.scrGrap.setColor(0x000000);
			gs.scrGrap.fillRect(0, 0, gs.width, gs.height);
			// playJingle also calls obnulsound, so the loss tune ends up as the only player.
			playJingle(1); // играем звук проигрыша
			frameCounter = 0;
			loadPhase++;
			break;

		case 1:

			try {
				backgroundImage = null;
				// The reference is cleared before loading and again after the wait, so the image
				// is held only while this screen shows.
				backgroundImage = Image.createImage("/images/looser.png");
				gs.scrGrap.drawImage(backgroundImage, gs.width >> 1,
						gs.height >> 1, Graphics.VCENTER | Graphics.HCENTER);
			} catch (Exception e) {
				System.out.println("Error DrawLose 1");
			}
			loadPhase++;
			break;

		case 2:

			++frameCounter;
			if (frameCounter > 40) {
				loadPhase = 0;
				frameCounter = 0;
				backgroundImage = null;
				gs.gameAction(GameScreen.GAME_GAMEOVER);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Paints the play screen in a fixed order: background, conveyor, pieces, stars with score
	 * text, slot pieces, selector, scoreboard, mascot, score and smoke. It also advances the
	 * selector and the mascot. Outside GS_READY it moves pieces and the conveyor, so the board
	 * stays frozen during the ready prompt. Any exception is shown in an error Alert.
	 */
	private void drawGame() {

		try {
			gs.scrGrap.drawImage(backgroundImage, 35, 0,
					Graphics.TOP | Graphics.LEFT);

			animateSelector();
			updateMascot();

			if (State != GS_READY) {
				movePieces();
				moveConveyor();
			}

			// 11 belt tiles stacked vertically. The first column scrolls down with conveyorY, the
			// second moves the opposite way, and both shift sideways by conveyorX while shaking.
			for (byte j = 0; j < 11; j++) {

				gs.scrGrap.drawImage(conveyorImages[animTick / 3], 1 + conveyorX,
						0 + j * conveyorImages[0].getHeight() + conveyorY,
						Graphics.TOP | Graphics.LEFT);
				gs.scrGrap.drawImage(conveyorImages[4], 30 + conveyorX, 0 + j
						* conveyorImages[4].getHeight() - conveyorY - 10,
						Graphics.TOP | Graphics.LEFT);
			}

			// Every non-empty cell is drawn with its colour image whatever its mark. Star cells
			// (100 and above) are not drawn here but are emptied once their animation peaks.
			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < colCount; j++) {

					if (pole[j][i] > 0) {

						if (pole[j][i] > 0 && pole[j][i] < 20) {
							gs.scrGrap.drawImage(pieceImages[pole[j][i]],
									pieceX[j][i], pieceY[j][i],
									Graphics.TOP | Graphics.LEFT);

						} else if (pole[j][i] > 19 && pole[j][i] < 40) {
							gs.scrGrap.drawImage(pieceImages[pole[j][i] - 20],
									pieceX[j][i], pieceY[j][i],
									Graphics.TOP | Graphics.LEFT);
						} else if (pole[j][i] > 39 && pole[j][i] < 100) {
							gs.scrGrap.drawImage(pieceImages[pole[j][i] - 40],
									pieceX[j][i], pieceY[j][i],
									Graphics.TOP | Graphics.LEFT);
						} else if (pole[j][i] > 99) {
							// This is the frame after clearingStep capped starFrame at 2 and
							// turned back. So each star shows images 0, 1 and 2 once, and the cell
							// empties before the second pass can draw it again.
							if (!starRising && starFrame == 2)
								pole[j][i] = 0;
						}
					}
				}
			}

			// A second pass, so stars and their score text draw over all pieces. Each star gets a
			// fresh random jitter of 0..14 px.
			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < colCount; j++) {

					if (pole[j][i] > 99) {
						randomizeOffset();

						gs.scrGrap.drawImage(starImages[starFrame], pieceX[j][i]
								+ animX, pieceY[j][i] + animY,
								Graphics.TOP | Graphics.LEFT);
						// In rezhim 3, matchCount is 0 when no goal was met, and then no text is
						// shown.
						if (gs.rezhim < 3)
							gs.drawString("+" + matchCount * 10, pieceX[j][i],
									pieceY[j][i] + textOffsetY, false, false);
						else if (matchCount > 0)
							gs.drawString("+" + matchCount * 10, pieceX[j][i],
									pieceY[j][i] + textOffsetY, false, false);
					}
				}
			}

			// Slot pieces. The slot at selectedSlot is drawn 2 px up and left, and since that
			// index advances every frame, the raised piece runs up the conveyor.
			for (byte j = 0; j < slotCount; j++) {
				if (slotPiece[j] > 0) {
					if (j == selectedSlot)
						gs.scrGrap.drawImage(pieceImages[slotPiece[j]],
								slotX[j] - 2, slotY[j] - 2,
								Graphics.TOP | Graphics.LEFT);
					else
						gs.scrGrap.drawImage(pieceImages[slotPiece[j]],
								slotX[j], slotY[j],
								Graphics.TOP | Graphics.LEFT);
				}
			}

			// The selector sits at the left edge, level with the chosen lane: lane 0 at y 200,
			// lane 8 at y 0.
			gs.scrGrap.drawImage(selectorImages[selectorIndex], 2, baseY
					- selectedLane * SLOT_SIZE, Graphics.TOP
					| Graphics.LEFT);

			gs.scrGrap.drawImage(scoreboardImage, 0, SCOREBOARD_Y,
					Graphics.TOP | Graphics.LEFT);

			switch (gs.rezhim) {

			case 1:
				// The marker reaches 70 at the target: level 1 needs 140 points, and 140 / (1 * 2)
				// = 70.
				barProgress = gs.zarabscore / (gs.levels * 2);
				gs.scrGrap.drawImage(barFrame, 5, SCOREBOARD_Y + 9 + 31,
						Graphics.TOP | Graphics.LEFT);
				gs.scrGrap.drawImage(barMarker, 5 + barProgress, SCOREBOARD_Y
						+ 9 + 30, Graphics.TOP | Graphics.LEFT);
				gs.drawString(gs.st.get("level ") + gs.levels, 2, SCOREBOARD_Y + 10,
						false, false);
				break;

			case 2:
				
				// Example: gs.time 75 gives 1 minute 15 seconds and shows 01.15; 65 shows 01.05.
				timeMinutes = gs.time / 60; // получаем оставшиеся минуты
				timeSeconds = gs.time % 60; // получаем оставшиеся секунды

				// 210 points, the rezhim 2 target, puts the marker at 70.
				barProgress = gs.zarabscore / 3;
				gs.scrGrap.drawImage(barFrame, 5, SCOREBOARD_Y + 9 + 21,
						Graphics.TOP | Graphics.LEFT);
				gs.scrGrap.drawImage(barMarker, 5 + barProgress, SCOREBOARD_Y
						+ 9 + 20, Graphics.TOP | Graphics.LEFT);

				if (timeMinutes > 0 && timeSeconds >= 10)
					gs.drawString(gs.st.get("Time ") + "0" + timeMinutes + "." + timeSeconds, 2, 280,
							false, false);
				else if (timeMinutes > 0 && timeSeconds < 10)
					gs.drawString(gs.st.get("Time ") + "0" + timeMinutes + "." + "0" + timeSeconds, 2, 280,
							false, false);
				else if (timeMinutes <= 0 && timeSeconds >= 10)
					gs.drawString(gs.st.get("Time ") + "00" + "." + timeSeconds, 2, 280, false,
							false);
				else if (timeMinutes <= 0 && timeSeconds < 10)
					gs.drawString(gs.st.get("Time ") + "00" + "." + "0" + timeSeconds, 2, 280, false,
							false);
				gs.drawString(gs.st.get("level ") + gs.levels, 2, SCOREBOARD_Y + 3, false,
						false);
				break;

			case 3:
				gs.drawString(gs.st.get("level ") + gs.levels, 2, SCOREBOARD_Y + 3, false,
						false);
				// 7 px per skzadan step, which is 14 px per goal met.
				barProgress = gs.skzadan * 7;
				gs.scrGrap.drawImage(barFrame, 5, SCOREBOARD_Y + 27,
						Graphics.TOP | Graphics.LEFT);
				gs.scrGrap.drawImage(barMarker, 5 + barProgress, SCOREBOARD_Y
						+ 26, Graphics.TOP | Graphics.LEFT);

				// Shows the goal as goalData[1] copies of the goal colour image, 25 px apart.
				for (byte i = 0; i < goalData[1]; ++i)
					gs.scrGrap.drawImage(pieceImages[goalData[0]], 2 + i * 25,
							SCOREBOARD_Y + 46, Graphics.TOP
									| Graphics.LEFT);
				break;

			default:
				break;

			}
			gs.scrGrap.drawImage(mascotImages[mascotIndex], gs.width
					- PORTRAIT_W, gs.height - PORTRAIT_H, Graphics.TOP
					| Graphics.LEFT);

			gs.drawString(gs.st.get("scores ") + gs.plScores, 2, gs.height - GameScreen.strH - 5, false,
					false);


			// Smoke frames 0..5 map to images 0..2 and rise 10 px per frame from (20, 155). The
			// second image shows only on frames 0..2.
			if (showEffect) {
				gs.scrGrap.drawImage(effectImages[effectFrame >> 1], 20
						+ effectFrame * 5, 155 - effectFrame * 10,
						Graphics.TOP | Graphics.LEFT);
				if (effectFrame < 3)
					gs.scrGrap.drawImage(gajkiImages[effectFrame >> 1], 20,
							155, Graphics.TOP | Graphics.LEFT);
			}
		} catch (Exception e) {
			Alert a = new Alert("draw game", ("=" + e), null,
					AlertType.ERROR);

			Display.getDisplay(gs.br).setCurrent(a);
		}
	}

	/**
	 * Plays the intro cut-scene one frame per call, in timed phases driven by introPhase and
	 * frameCounter. Each phase loads the images the next one needs and drops the previous ones,
	 * and phase 8 hands over to GS_LOADING in game mode. Every phase catches its own failures, so
	 * a missing image only stops drawing for that phase. Phases 1 to 7 last 21, 41, 21, 36, 26, 16
	 * and 36 frames.
	 */
	private void drawIntro() {
		switch (introPhase) {

		case 0:
			try {
				introImages = new Image[1];
				introBackground = Image.createImage("/images/fabrika.png");
				gs.drawLoading((byte) 20);
				introImages[0] = Image.createImage("/images/sun.png");
				gs.drawLoading((byte) 50);
			} catch (Exception e) {
				System.out.println("Error drawIntro = " + introPhase);
			}
			frameCounter = 0;
			introPhase++;

			break;

		case 1:
			try {
				// Moves the image loaded from sun.png left 1 px per frame over the fixed
				// background.
				introX -= 1;

				gs.scrGrap.drawImage(introBackground, 0, 0, Graphics.TOP
						| Graphics.LEFT);
				gs.scrGrap.drawImage(introImages[0], introX, 0,
						Graphics.TOP | Graphics.LEFT);
				frameCounter++;
				if (frameCounter > 20) {
					frameCounter = 0;
					// Start position for phase 2, which moves its frames left 3 px per frame.
					introX = gs.width - 50;

					loadIntroImages(1);
					introFrame = 0;
					introPhase++;
				}
			} catch (Exception e) {
				System.out.println("Error drawIntro = " + introPhase);
			}
			break;

		case 2:
			try {
				introX -= 3;

				// Cycles frames 0..2 of set 1 from loadIntroImages.
				if (introFrame > 2) {
					introFrame = 0;
				}

				gs.scrGrap.setColor(0xA5A5A5);
				gs.scrGrap.fillRect(0, (gs.height >> 1) + 10, gs.width,
						(gs.height >> 1) - 10); // дорога

				gs.scrGrap.setColor(0xE59C00);
				gs.scrGrap.fillRect(0, 0, gs.width, (gs.height >> 1) + 10); // Небо

				gs.scrGrap.drawImage(introImages[introFrame], introX,
						gs.height >> 1, Graphics.VCENTER | Graphics.HCENTER);

				gs.scrGrap.setColor(0x004A74);
				gs.scrGrap.fillRect(0, 0, 26, 52);

				gs.scrGrap.fillRect(110, 0, 52, 52);

				introFrame++;

				frameCounter++;
				if (frameCounter > 40) {

					try {
						introImages = null;
						introBackground = null;
						introBackground = Image
								.createImage("/images/elshit.png");
					} catch (Exception e) {
					}

					frameCounter = 0;
					introPhase++;
				}
			} catch (Exception e) {
				System.out.println("Error drawIntro = " + introPhase);
			}
			break;

		case 3:
			try {
				gs.scrGrap.setColor(0x000000);
				gs.scrGrap.fillRect(0, 0, gs.width, gs.height);

				gs.scrGrap.drawImage(introBackground, gs.width >> 1,
						gs.height >> 1, Graphics.VCENTER | Graphics.HCENTER);
				frameCounter++;
				if (frameCounter > 20) {

					introBackground = null;

					introImages = null;
					introFrame = 0;
					loadIntroImages(2);
					introPhase++;
				}
			} catch (Exception e) {
				System.out.println("Error drawIntro = " + introPhase);
			}
			break;

		case 4:
			try {
				// Every third frame, both overlays flash in for one frame together with a
				// vibration.
				if (introFrame > 2) // если кадры закончились
				{
					introFrame = 0; // обнуляем

					flashFlag = true; // включаем эффект вспышки

					gs.Vibra(); // запускаем вибрацию

				}

				gs.scrGrap.setColor(0x000000);
				gs.scrGrap.fillRect(0, 0, gs.width, gs.height);

				gs.scrGrap.drawImage(introImages[0], gs.width >> 1,
						gs.height >> 1, Graphics.VCENTER | Graphics.HCENTER);

				if (flashFlag) {
					gs.scrGrap.drawImage(introImages[1], gs.width >> 1,
							gs.height >> 1, Graphics.VCENTER
									| Graphics.HCENTER);
					gs.scrGrap.drawImage(introImages[2], gs.width >> 1,
							gs.height >> 1, Graphics.VCENTER
									| Graphics.HCENTER);
					flashFlag = false;
				}

				// From frame 26 the mjau image is drawn beside the centre. It is created again on
				// every such frame.
				if (frameCounter > 25) {

					try {
						introBackground = Image.createImage("/images/mjau.png");
					} catch (Exception e) {
					}

					gs.scrGrap.drawImage(introBackground,
							(gs.width >> 1) - 35, (gs.height >> 1) - 33,
							Graphics.VCENTER | Graphics.HCENTER);

					gs.scrGrap.setColor(0x000000);
					gs.scrGrap.setFont(gs.fs);

				}
				introFrame++;
				frameCounter++;
				// Loads the sfab set for phase 5 before advancing.
				if (frameCounter > 35) {
					frameCounter = 0;
					try {
						introBackground = Image
								.createImage("/images/fabrika.png");
						loadIntroImages(3);
					} catch (Exception e) {
					}
					introPhase++;
				}
			} catch (Exception e) {
				System.out.println("Error drawIntro = " + introPhase);
			}
			break;

		case 5:
			try {
				gs.scrGrap.drawImage(introBackground, 0, 0, Graphics.TOP
						| Graphics.LEFT);
				gs.scrGrap.drawImage(introImages[2], 63, 264, Graphics.TOP
						| Graphics.LEFT);
				// introFrame runs 0..5 here. Frames 0 and 1 draw image 1, and frame 5 resets the
				// count and flashes image 0 with a vibration.
				if (introFrame > 4) // если кадры закончились
				{
					introFrame = 0; // обнуляем

					flashFlag = true; // включаем эффект вспышки

					gs.Vibra(); // запускаем вибрацию

				} else if (introFrame < 2)
					gs.scrGrap.drawImage(introImages[1], 0, 0, Graphics.TOP
							| Graphics.LEFT);

				if (flashFlag) {
					gs.scrGrap.drawImage(introImages[0], 0, 0,
							Graphics.TOP | Graphics.LEFT);

					flashFlag = false;
				}
				introFrame++;
				frameCounter++;
				if (frameCounter > 25) {
					frameCounter = 0;
					try {
						introBackground = null;
						introImages = null; // обнуляем предыдущие картинки
						introBackground = Image
								.createImage("/images/upakovka.png");
					} catch (Exception e) {
					}
					introPhase++;
				}
			} catch (Exception e) {
				System.out.println("Error drawIntro = " + introPhase);
			}
			break;
		case 6:
			try {
				gs.scrGrap.drawImage(introBackground, 0, 0, Graphics.TOP
						| Graphics.LEFT);
				frameCounter++;
				// Vibrates on frames 1, 5, 9 and 13.
				if (frameCounter % 4 == 1)
					gs.Vibra();
				if (frameCounter > 15) {
					loadIntroImages(4);
					frameCounter = 0;
					introPhase++;
					introX = 10;
					introFrame = 0;
				}
			} catch (Exception e) {
				System.out.println("Error drawIntro = " + introPhase);
			}
			break;

		case 7:
			try {
				drawSky();

				introX += 3;
				// Four walking frames, 0..3. flashFlag flips each cycle, so the mjau2 image shows
				// for four frames out of every eight.
				if (introFrame > 3) {
					introFrame = 0;
					flashFlag = !flashFlag;

				}

				gs.scrGrap.drawImage(introImages[introFrame], introX,
						(gs.height >> 1) - 45, Graphics.VCENTER
								| Graphics.HCENTER);
				if (flashFlag) {
					gs.scrGrap.setColor(0x000000);
					gs.scrGrap.drawImage(introImages[4], introX + 31,
							(gs.height >> 1) - 75, Graphics.VCENTER
									| Graphics.HCENTER);
				}

				introFrame++;
				frameCounter++;
				if (frameCounter > 35) {

					introImages = null;
					introBackground = null;
					frameCounter = 0;
					introPhase++;
				}
			} catch (Exception e) {
				System.out.println("Error drawIntro = " + introPhase);
			}

			break;
		case 8:
			// Intro finished: the game loads exactly as if the intro had been skipped.
			mode = game;
			introPhase = 0;
			loadPhase = 0;
			State = GS_LOADING;
			break;
		}
	}

	/**
	 * Shows the frozen board under the "Are you ready?!" prompt. It draws one plain frame, then 31
	 * frames with the text off on every third frame, then switches to GS_PLAYING. keyPressed
	 * allows lane changes here but no firing.
	 */
	private void drawReady() {

		switch (transitionPhase) {

		case 0:

			drawGame();
			frameCounter = 0;
			transitionPhase++;
			break;

		case 1:

			drawGame();

			if (frameCounter % 3 != 1)
				gs.drawString(gs.st.get("Are you ready?!"), 64, 9, false, false);

			frameCounter++;
			if (frameCounter > 30) {
				transitionPhase++;
				frameCounter = 0;
			}

			break;

		case 2:

			mode = game;
			transitionPhase = 0;
			State = GS_PLAYING;

			break;

		default:
			break;

		}

	}

	/**
	 * Advances the conveyor by one frame. updateScroll sets scrolling or shaking, then each slot
	 * either drops toward the empty slot below or, if launching, slides right into the board. A
	 * drop ends exactly at the lower slot's y, baseY - (j - 1) * 25, where dropSlot hands the
	 * piece over. markDropping runs after the loop, so newly emptied slots pull pieces down from
	 * the next frame.
	 */
	private void moveConveyor() {
		try {
			updateScroll();

			for (byte j = 0; j < slotCount; ++j) {
				if (dropping[j]) {
					slotY[j] += SLIDE_STEP;
					if (slotY[j] >= baseY - (j - 1) * CELL_SIZE) {
						slotY[j] = baseY - (j - 1) * CELL_SIZE;
						dropSlot(j);
					}
				} else if (launching[j]) {
					slotX[j] += SLIDE_STEP;
					if (slotX[j] >= LAUNCH_LIMIT + 15) {
						slotX[j] = (j + 1) * CELL_SIZE;
						launchSlot(j);
					}
				}

				// Runs once per frame after the last slot, so the raised slot climbs one step each
				// frame.
				if (j == slotCount - 1) {
					selectedSlot++;
					if (selectedSlot >= slotCount - 1)
						selectedSlot = 0;
				}
			}
		} catch (Exception e) {
			System.out.println("Error dvigkonveer");
		}

		markDropping();
	}

	/**
	 * Animates board cells, bottom row first, right to left within a row. Falling cells move down
	 * 7 px until they reach the row below; there moveCell shifts the value and checkFalling looks
	 * for more falls or matches. Sliding cells move right 7 px and are committed later by
	 * launchSlot.
	 */
	private void movePieces() {

		try {

			for (byte i = 0; i < rowCount; ++i) {
				for (byte j = (byte) (colCount - 1); j > -1; --j) {

					if (fallingCell[j][i]) {
						// falling
						pieceY[j][i] += SLIDE_STEP;
						if (pieceY[j][i] >= baseY - (i - 1) * CELL_SIZE) {
							// stop falling
							fallingCell[j][i] = false;
							// moving is cleared before checkFalling. That way, when no cell is
							// left to fall, checkFalling goes on to look for matches.
							moveCell(j, i, true);
							moving = false;
							checkFalling();
						}
					} else if (slideCell[j][i]) {
						// сдвигаем клетку вправо
						pieceX[j][i] += SLIDE_STEP;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Decides per rezhim whether the conveyor scrolls or shakes, based on whether the top board
	 * row is full. Rezhim 1: the first fill of the top row sets timerTicks to 15, already past
	 * danger. Rezhim 2: the first fill drops the clock to 15 seconds; with 18 or fewer left it
	 * shakes, otherwise timerTicks is held at 1. Rezhim 3: it shakes while the top row is full;
	 * otherwise timerTicks is held at 9, so runTimer cannot pass 10.
	 */
	private void updateScroll() {

		boolean full = true;
		for (byte i = 0; i < colCount; ++i) {
			if (pole[i][rowCount - 1] <= 0)
				full = false;
		}

		switch (gs.rezhim) {

		case 1:

			if (full && firstTick) {
				timerTicks = SHAKE_LIMIT - 20;
				firstTick = false;
			}

			if (timerTicks <= 10) {
				conveyorY += SPEED;

				if (conveyorY >= 0)
					conveyorY -= conveyorImages[0].getHeight();

			} else {
				if (mascotState != 2)
					mascotState = 2;

				// Alternating ±2 each frame makes the conveyor shake around its rest position.
				// Firing resets conveyorX to 0.
				if (flashFlag) {
					conveyorX += 2;
					flashFlag = false;
				} else {
					conveyorX -= 2;
					flashFlag = true;
				}
			}

			break;

		case 2:

			if (full && firstTick) {
				timerTicks = SHAKE_LIMIT - 20;
				firstTick = false;
				gs.time = SHAKE_LIMIT - 20;
			}

			if (gs.time <= 18) {
				if (mascotState != 2)
					mascotState = 2;

				if (flashFlag) {
					conveyorX += 2;
					flashFlag = false;
				} else {
					conveyorX -= 2;
					flashFlag = true;
				}

			} else {
				timerTicks = 1;
				conveyorY += SPEED;

				if (conveyorY >= 0)
					conveyorY -= conveyorImages[0].getHeight();
			}

			break;

		case 3:

			if (full) {
				if (firstTick) {
					timerTicks = SHAKE_LIMIT - 20;
					firstTick = false;
				}

				if (mascotState != 2)
					mascotState = 2;

				if (flashFlag) {
					conveyorX += 2;
					flashFlag = false;
				} else {
					conveyorX -= 2;
					flashFlag = true;
				}
			} else {
				timerTicks = SHAKE_LIMIT - 26;
				conveyorY += SPEED;

				if (conveyorY >= 0)
					conveyorY -= conveyorImages[0].getHeight();
			}
			break;

		default:
			break;

		}

	}

	/**
	 * Handles the game actions UP, DOWN and FIRE and the number keys 2, 8 and 5. downHit stops the
	 * keyCode switch from acting again when the same press already matched a game action. UP
	 * raises the lane number because lane 0 is the bottom row. A piece fires only when nothing
	 * moves or clears, the lane has an empty cell and its slot holds a piece.
	 */
	public void keyPressed(int gameKey, int keyCode) {

		if (State == Game.GS_PLAYING || State == Game.GS_READY) {
			boolean downHit = false;

			switch (gameKey) {

			case Canvas.UP:
				downHit = true;
				selectedLane++;
				break;

			case Canvas.DOWN:
				downHit = true;
				selectedLane--;
				break;

			case Canvas.FIRE:

				if (State != Game.GS_READY) // во время «Are you ready?!» не стреляем

				{
					downHit = true;

					if (!moving && !clearing && hasEmptyCell(selectedLane)
							&& slotPiece[selectedLane] > 0) {

						// In rezhim 1, firing resets the countdown and stops the danger sound. In
						// rezhim 2 and 3, updateScroll sets timerTicks instead.
						if (gs.rezhim < 2) {
							timerTicks = 0;
							try {
								if (sndShoot1.getState() == Player.STARTED)
									sndShoot1.stop();
							} catch (Exception e) {
							}
						}

						animTick = 0;
						conveyorX = 0;

						// From here moveConveyor slides the slot piece and movePieces pushes the
						// marked run. launchSlot commits both once the slot piece reaches the
						// board.
						launching[selectedLane] = true;
						markSlide(selectedLane);
						moving = true;
						showEffect = false;

					}
				}
				break;

			default:
				break;
			}
			switch (keyCode) {

			case Canvas.KEY_NUM8:

				if (!downHit)
					selectedLane--;

				break;

			case Canvas.KEY_NUM2:

				if (!downHit)
					selectedLane++;

				break;

			case Canvas.KEY_NUM5:

				if (!downHit && State != Game.GS_READY) { // во время «Are you
															// ready?!» не стреляем

					if (!moving && !clearing && hasEmptyCell(selectedLane)
							&& slotPiece[selectedLane] > 0) {

						if (gs.rezhim < 2) {
							timerTicks = 0;
							try {
								if (sndShoot1.getState() == Player.STARTED)
									sndShoot1.stop();
							} catch (Exception e) {
							}
						}

						animTick = 0;
						conveyorX = 0;
						launching[selectedLane] = true;

						markSlide(selectedLane);
						moving = true;
						showEffect = false;
					}
				}
				break;

			default:
				break;
			}

			// Clamps the lane to the 9 rows, 0..8.
			if (selectedLane < 0)
				selectedLane = 0;
			else if (selectedLane > rowCount - 1)
				selectedLane = (byte) (rowCount - 1);

		}

		else if (State == Game.GS_INTRO) {

			// During the intro, key 5 or FIRE skips straight to loading the game.
			switch (keyCode) {

			case Canvas.KEY_NUM5:
				frameCounter = 0;
				loadPhase = 0;
				mode = game;
				State = GS_LOADING;
				break;

			default:
				switch (gameKey) {
				case Canvas.FIRE:

					frameCounter = 0;
					loadPhase = 0;
					mode = game;
					State = GS_LOADING;
					break;

				}
			}

		}
	}

	/**
	 * Receives key releases but takes no action for any key.
	 */
	public void keyReleased(int gameKey, int keyCode) {
		switch (keyCode) {

		default:
			switch (gameKey) {

			default:
				break;
			}
		}
	}

	/**
	 * Replaces introImages with one numbered image set. Sets 1 to 3 hold three images; set 4 holds
	 * four numbered images plus mjau2 at index 4. A failed load leaves the later entries null.
	 */
	private void loadIntroImages(int set) {
		try {
			switch (set) {
			case 1:
				introImages = new Image[3];
				for (byte i = 0; i < 3; ++i)
					introImages[i] = Image.createImage("/images/kot" + i
							+ ".png");
				break;
			case 2:
				introImages = new Image[3];
				for (byte i = 0; i < 3; ++i)
					introImages[i] = Image.createImage("/images/kotzam" + i
							+ ".png");
				break;
			case 3:
				introImages = new Image[3];
				for (byte i = 0; i < 3; ++i)
					introImages[i] = Image.createImage("/images/sfab" + i
							+ ".png");
				break;
			case 4:
				introImages = new Image[5];
				for (byte i = 0; i < 4; ++i)
					introImages[i] = Image.createImage("/images/chel" + i
							+ ".png");

				introImages[4] = Image.createImage("/images/mjau2.png");

				break;
			}
		} catch (Exception e) {
			System.out.println("Error loadkot");
		}
	}

	/**
	 * Loads everything a game needs and resets the board, reporting progress from 15 to 95 through
	 * gs.drawLoading. The cell arrays are allocated before fillPole because fillPole writes
	 * positions and flags into them. When gs.Sgame is set, the saved board in gs.spole is copied
	 * and the saved counters are kept; otherwise a fresh board starts with 120 seconds and zero
	 * scores. It always ends in GS_READY with mozhno set, even after an image failed and an Alert
	 * was shown.
	 */
	private void loadResources() {

		gs.sndStop();
		gs.drawLoading((byte) 15);

		try {

			backgroundImage = Image.createImage("/images/gamefon1.png");

			scoreboardImage = Image.createImage("/images/tablo.png");
			gs.drawLoading((byte) 20);
			barFrame = Image.createImage("/images/level.png");
			barMarker = Image.createImage("/images/begunok.png");
			gs.drawLoading((byte) 25);

			conveyorImages = new Image[5];

			for (byte i = 0; i < 5; ++i)
				conveyorImages[i] = Image.createImage("/images/konvejer"
						+ (i + 1) + ".png");
			gs.drawLoading((byte) 30);

			selectorImages = new Image[3];

			for (byte i = 0; i < 3; ++i)
				selectorImages[i] = Image.createImage("/images/vibor" + (i + 1)
						+ ".png");
			gs.drawLoading((byte) 35);

			starImages = new Image[3];

			for (byte i = 0; i < 3; ++i)
				starImages[i] = Image.createImage(
						"/images/zvezda" + i + ".png");

			gs.drawLoading((byte) 45);

			mascotImages = new Image[8];

			gs.drawLoading((byte) 50);

			for (byte i = 0; i < 8; ++i)
				mascotImages[i] = Image.createImage("/images/chudak" + i
						+ ".png");
			gs.drawLoading((byte) 55);


			// Sets pieceKinds for this level, which fillPole, fillSlots and setGoal need. If an
			// earlier image fails, this call is skipped and pieceKinds keeps its constructor value
			// of 4.
			loadPieceImages();
			gs.drawLoading((byte) 60);

			effectImages = new Image[4];

			for (byte i = 0; i < 4; ++i)
				effectImages[i] = Image.createImage("/images/dim" + i + ".png");
			gs.drawLoading((byte) 65);
			
			gajkiImages = new Image[3];

			for (byte i = 0; i < 3; ++i)
				gajkiImages[i] = Image.createImage("/images/gajki" + i + ".png");
			
			
			
		} catch (Exception e) {
			System.out.println("Error loadresurs");

			Alert a = new Alert("loadResources", ("=" + e), null,
					AlertType.ERROR);

			Display.getDisplay(gs.br).setCurrent(a);

		}

		gs.drawLoading((byte) 70);

		slotPiece = new byte[slotCount];
		slotX = new int[slotCount];
		slotY = new int[slotCount];

		gs.drawLoading((byte) 75);

		dropping = new boolean[slotCount];
		launching = new boolean[slotCount];

		fallingCell = new boolean[colCount][rowCount];
		slideCell = new boolean[colCount][rowCount];

		gs.drawLoading((byte) 80);

		pieceX = new int[colCount][rowCount];
		pieceY = new int[colCount][rowCount];

		// setGoal reads the old goal colour, so goalData must exist first. A new array holds 0,
		// which no colour equals, so any first colour is accepted.
		if (gs.rezhim == 3) {
			goalData = new byte[2];
			setGoal((byte) 0);
		}

		gs.drawLoading((byte) 85);

		textOffsetY = 0;
		matchCount = 0;
		fillStep = 0;

         pole = new byte[colCount][rowCount];
		
		if (gs.Sgame)
			for (byte i = 0; i < rowCount; ++i) { // проходимся по всем рядам
				for (byte j = 0; j < colCount; ++j) { // проходимся по всем
														// колонкам

					pole[j][i] = gs.spole[j][i]; // копируем сохранённое поле
					setCellPos(j, i); // пересчитываем позиции фигурки
					fallingCell[j][i] = false; // ставим все как не падающие
					slideCell[j][i] = false; // ставим все как не сползающие
				}
			}

		else {
			fillPole();
			gs.time = 120;
			// Resets the counter that setGoal just incremented, so a new rezhim 3 game starts at
			// 0.
			gs.skzadan = 0;
			gs.zarabscore = 0;
			gs.plScores = 0;

		}

		fillSlots();
		gs.drawLoading((byte) 90);

		// All slots were just filled, so no slot drops yet. resetSlots then puts them at their
		// rest positions.
		markDropping();
		resetSlots();
		firstTick = true;

		gs.drawLoading((byte) 95);

		sndLoad(0);
		sndLoad(1);
		sndLoad(2);
		State = GS_READY;
		mode = perehod;
		mozhno = true;
	}

	/**
	 * Piece kinds grow with the level and are capped at 14: level 1 gives 6 kinds, loaded from
	 * konf0..konf6. The array has one more entry than the loop fills, so the last entry stays null.
	 */
	private void loadPieceImages() throws IOException {
		pieceKinds = (byte) (5 + gs.levels);

		if (pieceKinds > 14)
			pieceKinds = 14;

		pieceImages = null;

		pieceImages = new Image[pieceKinds + 2];

		for (byte i = 0; i < pieceKinds + 1; ++i)
			pieceImages[i] = Image.createImage("/images/konf" + i + ".png");
	}

	/**
	 * True when any cell of the row is empty (0 or below). A full row cannot take another piece.
	 */
	private boolean hasEmptyCell(byte cLane) {
		boolean ans = false;

		for (byte i = 0; i < colCount; ++i) {
			if (pole[i][cLane] <= 0)
				ans = true;
		}

		return ans;
	}

	/**
	 * Puts every slot at rest, level with its row: slot j at y baseY - 25 * j (slot 0 at 200, slot
	 * 9 at -25) and x 2. It also stops any drop.
	 */
	private void resetSlots() {
		try {
			for (byte j = 0; j < slotCount; ++j) {
				dropping[j] = false;

				slotY[j] = baseY - j * CELL_SIZE;
				slotX[j] = 2;
			}
		} catch (Exception e) {
			System.out.println("Error obnulkonvkoord");
		}
	}

	/**
	 * Empties the board. The fillPole that follows resets positions and flags.
	 */
	private void clearPole() {
		for (byte row = 0; row < rowCount; ++row) {
			for (byte col = 0; col < colCount; ++col) {
				pole[col][row] = 0;

			}
		}
	}

	/**
	 * Stops and closes all five players. Each one has its own try, so a null or failing player
	 * does not keep the others from being released.
	 */
	public void obnulsound() {
		try {
			sndShoot0.stop();
			sndShoot0.close();
			sndShoot0 = null;
		} catch (Exception e) {
		}

		try {
			sndShoot1.stop();
			sndShoot1.close();
			sndShoot1 = null;
		} catch (Exception e) {
		}

		try {
			sndShoot2.stop();
			sndShoot2.close();
			sndShoot2 = null;
		} catch (Exception e) {
		}

		try {
			sndConec.stop();
			sndConec.close();
			sndConec = null;
		} catch (Exception e) {

		}

		try {
			sndConec2.stop();
			sndConec2.close();
			sndConec2 = null;
		} catch (Exception e) {

		}
	}

	/**
	 * One pass of chain growth. Every marked cell (20..39) spreads its mark to same-coloured
	 * unmarked neighbours and then promotes itself to collected (40 and above). When a pass marks
	 * nothing new, the chain is complete: countMatches turns collected cells into stars and
	 * clearing starts. findMatches repeats the pass while matchFound is set.
	 */
	private void resolveChains() {

		for (byte i = 0; i < rowCount; ++i) {
			for (byte j = 0; j < colCount; ++j) {
				if (pole[j][i] > 19 && pole[j][i] < 40) {
					// Pattern 4, which promotes the cell itself, runs last so that patterns 0..3
					// still see its marked value.
					for (byte p = 0; p < 5; ++p)
						propagateMatch(p, j, i);

				}
			}
		}

		if (!matchFound) {
			countMatches();
			clearing = true;
		}

	}

	/**
	 * Checks one three-cell shape anchored at (x, y) and marks all three cells with +20 when their
	 * values are equal. Shape 0 is three in a row, 1 three in a column, and 2 to 5 are the L
	 * shapes inside a 2 by 2 block (5 reaches one row down). Values are compared raw, so a cell
	 * already marked matches only cells marked from the same colour. Bounds checks keep each shape
	 * inside the board.
	 */
	private void markMatch(byte pattern, byte x, byte y) {

		switch (pattern) {

		case 0:
			try {
				if (x < colCount - 2 && pole[x][y] == pole[x + 1][y]
						&& pole[x + 2][y] == pole[x][y]) {
					if (pole[x][y] < 20)
						pole[x][y] += 20;
					if (pole[x + 1][y] < 20)
						pole[x + 1][y] += 20;
					if (pole[x + 2][y] < 20)
						pole[x + 2][y] += 20;

					matchFound = true;
				}
			} catch (Exception e) {
				System.out.println("Error oprfiguru =" + pattern);

			}
			break;

		case 1:
			try {
				if (y < rowCount - 2 && pole[x][y] == pole[x][y + 1]
						&& pole[x][y] == pole[x][y + 2]) {
					if (pole[x][y] < 20)
						pole[x][y] += 20;
					if (pole[x][y + 1] < 20)
						pole[x][y + 1] += 20;
					if (pole[x][y + 2] < 20)
						pole[x][y + 2] += 20;
					matchFound = true;
				}
			} catch (Exception e) {
				System.out.println("Error oprfiguru =" + pattern);
			}
			break;
		case 2:
			try {
				if (x < colCount - 1 && y < rowCount - 1
						&& pole[x][y] == pole[x][y + 1]
						&& pole[x][y] == pole[x + 1][y]) {
					if (pole[x][y] < 20)
						pole[x][y] += 20;
					if (pole[x][y + 1] < 20)
						pole[x][y + 1] += 20;
					if (pole[x + 1][y] < 20)
						pole[x + 1][y] += 20;
					matchFound = true;
				}
			} catch (Exception e) {
				System.out.println("Error oprfiguru =" + pattern);
			}
			break;
		case 3:
			// proverka 3
			try {
				if (x < colCount - 1 && y < rowCount - 1
						&& pole[x][y] == pole[x + 1][y + 1]
						&& pole[x][y] == pole[x + 1][y]) {
					if (pole[x][y] < 20)
						pole[x][y] += 20;
					if (pole[x + 1][y + 1] < 20)
						pole[x + 1][y + 1] += 20;
					if (pole[x + 1][y] < 20)
						pole[x + 1][y] += 20;
					matchFound = true;
				}
			} catch (Exception e) {
				System.out.println("Error oprfiguru =" + pattern);
			}
			break;
		case 4:
			// proverka 4
			try {
				if (x < colCount - 1 && y < rowCount - 1
						&& pole[x][y] == pole[x][y + 1]
						&& pole[x][y] == pole[x + 1][y + 1]) {
					if (pole[x][y] < 20)
						pole[x][y] += 20;
					if (pole[x][y + 1] < 20)
						pole[x][y + 1] += 20;
					if (pole[x + 1][y + 1] < 20)
						pole[x + 1][y + 1] += 20;
					matchFound = true;
				}
			} catch (Exception e) {
				System.out.println("Error oprfiguru =" + pattern);
			}
			break;

		case 5:
			// proverka 5
			try {
				if (y > 0 && x < colCount - 1
						&& pole[x][y] == pole[x + 1][y - 1]
						&& pole[x][y] == pole[x + 1][y]) {
					if (pole[x][y] < 20)
						pole[x][y] += 20;
					if (pole[x + 1][y - 1] < 20)
						pole[x + 1][y - 1] += 20;
					if (pole[x + 1][y] < 20)
						pole[x + 1][y] += 20;
					matchFound = true;
				}
			} catch (Exception e) {
				System.out.println("Error oprfiguru =" + pattern);
			}

		default:
			break;
		}

	}

	/**
	 * Tries all six shapes on every non-empty cell, then repeats resolveChains while it keeps
	 * marking. If no shape matched, matchFound stays false and nothing is cleared.
	 */
	private void findMatches() {

		try {
			for (byte y = 0; y < rowCount; ++y)
			{
				for (byte x = 0; x < colCount; ++x) {
					for (byte i = 0; i < 6; i++) {
						if (pole[x][y] > 0) {

							markMatch(i, x, y);
						}
					}
				}
			}

			while (matchFound) {
				matchFound = false;
				resolveChains();
			}
		} catch (Exception e) {
			System.out.println("Error oprkuchki");
		}
	}

	/**
	 * Marks a slot to drop when it holds a piece and the slot below is empty. Slot 0 has nothing
	 * below it, so the loop starts at 1.
	 */
	private void markDropping() {
		try {
			for (byte j = 1; j < slotCount; ++j) {
				if (!dropping[j]) {
					if (slotPiece[j] > 0 && slotPiece[j - 1] <= 0)
						dropping[j] = true;
				}
			}
		} catch (Exception e) {
			System.out.println("Error oprnizkonv");
		}
	}

	/**
	 * Marks every piece with an empty cell directly below it as falling. If none falls and nothing
	 * else is moving, it counts any collected cells and then searches for new matches, which lets
	 * chain reactions continue after pieces settle.
	 */
	private void checkFalling() {

		try {
			for (byte y = 1; y < rowCount; ++y) {
				for (byte x = 0; x < colCount; ++x) {

					// Row 0 is the bottom, so only rows 1 and up can fall.
					if (pole[x][y] > 0 && pole[x][y - 1] <= 0) {
						fallingCell[x][y] = true;

						moving = true;
					}
				}
			}

			if (!moving) {
				countMatches();
				findMatches();
			}
		} catch (Exception e) {
			System.out.println("Error oprnizpolja");
		}

	}

	/**
	 * Marks the run of pieces that starts at column 0 of the lane and stops at the first gap, so
	 * only the pieces the new piece pushes will slide. Example: a row of 1, 3, 0, 2 marks columns
	 * 0 and 1 only.
	 */
	private void markSlide(byte cLane) {

		try {
			for (byte j = 0; j < colCount; ++j) {
				if (j != 0) {
					if (pole[j][cLane] > 0 && pole[j - 1][cLane] > 0
							&& slideCell[j - 1][cLane]) {
						slideCell[j][cLane] = true;

					}
				} else if (pole[j][cLane] > 0) {
					slideCell[j][cLane] = true;

				}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Spreads a mark from a marked cell to one neighbour: pattern 0 left, 1 up, 2 right, 3 down.
	 * The neighbour is marked when it is still unmarked (below 20) and equals the cell minus 20,
	 * meaning the same colour. Pattern 4 promotes the cell itself from marked to collected.
	 */
	private void propagateMatch(byte pattern, byte posX, byte posY) {
		switch (pattern) {

		case 0:
			try { // Check left.
				if (posX > 0 && pole[posX - 1][posY] < 20) // If an unmarked
															// piece of the
															// same colour is
															// next to it.
				{
					if (pole[posX][posY] - 20 == pole[posX - 1][posY]) {
						pole[posX - 1][posY] += 20; // Mark this piece.
						matchFound = true;
					}
				}
			} catch (Exception e) {
				System.out.println("Error oprrjadom 0");
			}

			break;

		case 1:

			try { // Check above.
				if (posY < rowCount - 1 && pole[posX][posY + 1] < 20) {
					if (pole[posX][posY] - 20 == pole[posX][posY + 1]) {
						pole[posX][posY + 1] += 20;
						matchFound = true;
					}
				}
			} catch (Exception e) {
				System.out.println("Error oprrjadom 1");
			}

			break;

		case 2:
			try { // Check right.
				if (posX < colCount - 1 && pole[posX + 1][posY] < 20) {
					if (pole[posX][posY] - 20 == pole[posX + 1][posY]) {
						pole[posX + 1][posY] += 20;
						matchFound = true;
					}
				}
			} catch (Exception e) {
				System.out.println("Error oprrjadom 2");
			}

			break;
		case 3:
			try { // Check below.
				if (posY > 0 && pole[posX][posY - 1] < 20) {
					if (pole[posX][posY] - 20 == pole[posX][posY - 1]) {
						pole[posX][posY - 1] += 20;
						matchFound = true;
					}
				}

			} catch (Exception e) {
				System.out.println("Error oprrjadom 3");
			}

			break;
		case 4:
			try { // Mark the piece itself as collected.
				if (pole[posX][posY] > 19 && pole[posX][posY] < 40)

					pole[posX][posY] += 20;
			} catch (Exception e) {
				System.out.println("Error oprrjadom 0");
			}
		default:
			break;

		}
	}

	/**
	 * True only in GS_PLAYING. The ready prompt and the transitions count as not playing.
	 */
	public boolean play() {
		return (State == Game.GS_PLAYING);
	}

	/**
	 * Turns every cell at 40 or above into the star value 100 and counts it into matchCount. In
	 * rezhim 3 it also counts goal-coloured cells into goalHits. It then scores through addScore
	 * when more than 2 cells were collected, and restarts the star animation at frame 0.
	 */
	private void countMatches() {
		try {
			starFrame = 0;
			starRising = true;

			for (byte i = 0; i < rowCount; ++i) {
				for (byte j = 0; j < colCount; ++j) {
					if (pole[j][i] > 39) {
						if (gs.rezhim == 3 && pole[j][i] - 40 == goalData[0]) {
							goalHits++;
						}
						pole[j][i] = 100;
						matchCount++;
					}
				}
			}

			if (matchCount > 2)
				addScore();
		} 
		
		catch (Exception e) {
			System.out.println("Error podschetscores");
		}
	}

	/**
	 * Example: column 2, row 3 gives (35 + 50, 200 - 75) = (85, 125).
	 */
	private void setCellPos(byte cellX, byte cellY) {
		try{
		pieceX[cellX][cellY] = 35 + cellX * CELL_SIZE;

		pieceY[cellX][cellY] = baseY - cellY * CELL_SIZE;
		}
		
		
		 catch (Exception e) {
			System.out.println("Error polekoord");
		 }
	}

	/**
	 * Cuts one frame out of a horizontal strip. A new largura by altura image receives source
	 * drawn at x = -quadro * largura and y = linha. With largura 20 and quadro 3, source columns
	 * 60..79 fill the new image.
	 */
	public Image razrezka(Image source, int largura, int altura, int quadro,
			int linha) {
		Image ss = Image.createImage(largura, altura);

		ss.getGraphics().drawImage(source, (-quadro * largura), linha,
				Graphics.TOP | Graphics.LEFT);
		return ss;
	}

	/**
	 * Paints the backdrop for intro phase 7. It draws black bands above y 39 and from y 159 down,
	 * and a sky band whose colour cycles through 16 entries, climbing to index 8 and retracing the
	 * same values back. Two stripes move left 3 px per frame and wrap to the right edge, and a
	 * grey band covers y 137..160.
	 */
	private void drawSky() {

		int speed = 3;
		stripeColor = 0xDF0011; // цвет полосок
		switch (bgColorIndex) { // цвет неба переливается по кругу

		case 0:
			skyColor = 0xE5E5E5;
			break;
		case 1:
			skyColor = 0xFFD7D8;
			break;
		case 2:
			skyColor = 0xFFAAB0;
			break;
		case 3:
			skyColor = 0xFF8891;
			break;
		case 4:
			skyColor = 0xFF6C77;
			break;
		case 5:
			skyColor = 0xFF4250;
			break;
		case 6:
			skyColor = 0xFF061A;
			break;
		case 7:
			skyColor = 0xEC0012;
			break;
		case 8:
			skyColor = 0xDF0011;
			break;
		case 9:
			skyColor = 0xEC0012;
			break;
		case 10:
			skyColor = 0xFF061A;
			break;
		case 11:
			skyColor = 0xFF4250;
			break;
		case 12:
			skyColor = 0xFF6C77;
			break;
		case 13:
			skyColor = 0xFF8891;
			break;
		case 14:
			skyColor = 0xFFAAB0;
			break;
		case 15:
			skyColor = 0xFFD7D8;
			break;
		}
		bgColorIndex++;
		if (bgColorIndex > 15)

			bgColorIndex = 0;

		stripeX1 -= speed;
		stripeX2 -= speed;

		if (stripeX1 < 0)
			stripeX1 = gs.width;
		if (stripeX2 < 0)
			stripeX2 = gs.width;

		gs.scrGrap.setColor(0x000000); // черный цвет
		gs.scrGrap.fillRect(0, 0, gs.width, 39);
		gs.scrGrap.fillRect(0, 159, gs.width, gs.height);
		gs.scrGrap.setColor(skyColor);
		gs.scrGrap.fillRect(0, 39, gs.width, 100);

		gs.scrGrap.setColor(stripeColor);

		gs.scrGrap.fillRect(stripeX1, 39, 20, 7); // рисуем полоски
		gs.scrGrap.fillRect(stripeX2, 39, 20, 7);

		gs.scrGrap.setColor(0xCBCBCB);
		gs.scrGrap.fillRect(0, 137, gs.width, 24);

	}

	/**
	 * Random offsets of 0..14 px. It is called once per star, so each star jitters separately.
	 */
	private void randomizeOffset() {
		animX = Math.abs(gs.rnd.nextInt() % 15);
		animY = Math.abs(gs.rnd.nextInt() % 15);
	}

	/**
	 * Moves the start of the current second to the last time runTimer sampled the clock, so the
	 * next decrement of gs.time comes a full second after that sample.
	 */
	public void sbros() {
		lastSecondMillis = nowMillis;
	}

	/**
	 * Draws one frame of the chosen wipe over the current screen and returns true once the screen
	 * is covered. animX and animY are its growing sizes and must start at 0. The strip loops cover
	 * 240 px across (24 strips of 10 px) and 320 px down (32 strips).
	 */
	private boolean drawWipe() {
		boolean complete = false;

		try {
			switch (wipeType) {

			case 0:
				animX++;

				// 24 columns, 10 px apart, each widened by 1 px per frame, so the screen is solid
				// after 10 frames.
				for (byte j = 0; j < 24; ++j) {
					gs.scrGrap.setColor(0x000000);
					gs.scrGrap.fillRect(0 + j * 10, 0, animX,
							gs.height);
				}

				if (animX >= 10)
					complete = true;

				break;

			case 1:

				animY++;

				for (byte i = 0; i < 32; ++i) {
					gs.scrGrap.setColor(0x000000);
					gs.scrGrap.fillRect(0, 0 + i * 10, gs.width,
							animY);
				}

				if (animY >= 10)
					complete = true;

				break;

			case 2:
				animY += 10;
				animX += 10;

				for (byte i = 0; i < 32; ++i) {
					gs.scrGrap.setColor(0x000000);

					gs.scrGrap.fillRect(0 + i * 10, 0 + i
							* 10, animX, animY);
					gs.scrGrap.fillRect(0 + i * 10, 0 + i
							* 10, animX, animY);
				}

				if (animX >= 240)
					complete = true;

				break;

			case 3:
				animY += 3;
				animX += 3;

				// A 12 by 16 grid of 20 px cells, each filled from its corner by 3 px per frame.
				// After 7 frames animX reaches 21 and the wipe ends.
				for (byte i = 0; i < 16; ++i) {
					for (byte j = 0; j < 12; ++j) {

						gs.scrGrap.setColor(0x000000);

						gs.scrGrap.fillRect(0 + j * 20, 0 + i
								* 20, animX, animY);
					}
				}

				if (animX >= 20)
					complete = true;

				break;

			case 4:

				animY += 10;
				animX += 10;

				// Even columns fill black from the top and odd ones white from the bottom, 10 px
				// per frame, until the white reaches the full height.
				for (byte i = 0; i < 24; ++i) {
					if (i % 2 == 0) {

						gs.scrGrap.setColor(0x000000);

						gs.scrGrap.fillRect(0 + i * 10, 0, 10,
								animY);
					} else if (i % 2 == 1) {
						gs.scrGrap.setColor(0xFFFFFF);
						gs.scrGrap.fillRect(0 + i * 10, gs.height
								- animX, 10, animX);
					}

					if (animX >= gs.height)
						complete = true;
				}

				break;

			case 5:

				animY += 10;
				animX += 10;

				for (byte i = 0; i < 32; ++i) {
					if (i % 2 == 0) {

						gs.scrGrap.setColor(0x000000);
						gs.scrGrap.fillRect(0, 0 + i * 10, animY,
								10);
					} else if (i % 2 == 1) {
						gs.scrGrap.setColor(0xFFFFFF);
						gs.scrGrap.fillRect(gs.width - animX, 0 + i * 10,
								animX, 10);
					}
				}

				if (animX >= gs.height)
					complete = true;

				break;

			case 6:
				animY += 10;

				gs.scrGrap.setColor(0x000000);

				// Two black bands grow up and down from the middle row until they reach the edges.
				gs.scrGrap.fillRect(0, gs.height >> 1, gs.width, animY);
				gs.scrGrap.fillRect(0, (gs.height >> 1) - animY, gs.width,
						animY);

				if (animY >= gs.height >> 1)
					complete = true;

				break;

			case 7:
				animX += 10;

				gs.scrGrap.setColor(0x000000);
				gs.scrGrap.fillRect(gs.width >> 1, 0, animX, gs.height);
				gs.scrGrap.fillRect((gs.width >> 1) - animX, 0, animX,
						gs.height);

				if (animX >= gs.width >> 1)
					complete = true;

				break;

			case 8:
				animX += 10;
				animY += 10;

				gs.scrGrap.setColor(0x000000);
				// Four corner rectangles grow by 10 px per frame until each reaches half the
				// height.
				gs.scrGrap.fillRect(0, 0, animX, animY);
				gs.scrGrap.fillRect(gs.width - animX, 0, animX, animY);
				gs.scrGrap.fillRect(0, gs.height - animY, animX, animY);
				gs.scrGrap
						.fillRect(gs.width - animX, gs.height - animY, animX,
								animY);

				if (animX >= gs.height >> 1)
					complete = true;

				break;

			case 9:
				animY += 10;
				// White columns grow 10 px per frame and black ones 8, so the black columns lag
				// behind.
				animX += 8;

				for (byte i = 0; i < 24; ++i) {
					if (i % 2 == 0) {
						gs.scrGrap.setColor(0xFFFFFF);

						gs.scrGrap.fillRect(0 + i * 10, 0, 10,
								animY);
					} else if (i % 2 == 1) {
						gs.scrGrap.setColor(0x000000);

						gs.scrGrap.fillRect(0 + i * 10, 0, 10,
								animX);

					}
				}

				if (animY >= gs.height)
					complete = true;
				break;

			case 10:
				animX += 10;
				animY += 10;
				gs.scrGrap.setColor(0x000000);

				// Two triangles sweep in from the left and right edges until the left one reaches
				// the full width.
				gs.scrGrap.fillTriangle(0, 0, 0, gs.height, animX, gs.height);
				gs.scrGrap.fillTriangle(gs.width - animX, 0, gs.width, 0,
						gs.width, gs.height);

				if (animX >= gs.width)
					complete = true;

				break;

			}
		} catch (Exception e) {

			System.out.println("Error smenalevela");
		}

		return complete;
	}

	/**
	 * Moves the piece of slot id down into slot id - 1, empties slot id and returns it to its rest
	 * y; the top slot refills at random. It is called only once the drop has reached the lower
	 * slot, so the y copied into slot id - 1 is that slot's rest position.
	 */
	private void dropSlot(byte id) {
		try {
			slotPiece[id - 1] = slotPiece[id];

			if (id == slotCount - 1) {
				slotPiece[id] = 0;
				refillLastSlot();
			} else
				slotPiece[id] = 0;

			slotY[id - 1] = slotY[id];

			slotY[id] = baseY - id * CELL_SIZE;
			dropping[id] = false;
		} catch (Exception e) {
			System.out.println("Error smenaznach");
		}
	}

	/**
	 * Commits one cell move. With down set, it copies the value one row down, empties the source
	 * and resets both positions. Otherwise it copies the left neighbour's value into this cell
	 * without emptying the neighbour. launchSlot relies on this by working right to left and then
	 * overwriting column 0.
	 */
	private void moveCell(byte cellX, byte cellY, boolean down) {

		try {
			if (down) {
				if (cellY != 0) {
					pole[cellX][cellY - 1] = pole[cellX][cellY];
					pole[cellX][cellY] = 0;
					pieceX[cellX][cellY] = cellX * CELL_SIZE + 35;
					pieceY[cellX][cellY] = baseY - cellY * CELL_SIZE;
					pieceX[cellX][cellY - 1] = cellX * CELL_SIZE + 35;
					pieceY[cellX][cellY - 1] = baseY - (cellY - 1) * CELL_SIZE;
				}
			} else if (cellX != 0) {
				pole[cellX][cellY] = pole[cellX - 1][cellY];

				pieceX[cellX][cellY] = cellX * CELL_SIZE + 35;
				pieceY[cellX][cellY] = baseY - cellY * CELL_SIZE;

				slideCell[cellX][cellY] = false;
			}
		} catch (Exception e) {
			System.out.println("Error smenaznachpole");
		}
	}

	/**
	 * Commits a launch. Every sliding cell shifts one column right, starting from the rightmost so
	 * no value is overwritten before it is copied. The slot piece then lands in column 0 and the
	 * slot empties (the top slot refills). checkFalling starts gravity and matching.
	 */
	private void launchSlot(byte slotIndex) {
		try {
			for (byte col = (byte) (colCount - 1); col > -1; --col) {
				if (slideCell[col][slotIndex])
					moveCell((byte) (col + 1), slotIndex, false);
			}

			// Cleared before checkFalling, which sets it again if any cell must fall.
			moving = false;

			pole[0][slotIndex] = slotPiece[slotIndex];

			pieceX[0][slotIndex] = 35;

			pieceY[0][slotIndex] = baseY - slotIndex * CELL_SIZE;

			slotPiece[slotIndex] = 0;

			slideCell[0][slotIndex] = false;

			if (slotIndex == slotCount - 1)
				refillLastSlot();

			slotX[slotIndex] = 2;
			launching[slotIndex] = false;

			checkFalling();
		} catch (Exception e) {
			System.out.println("Error smenaznach");
		}
	}

	/**
	 * Plays the win (0) or loss (1) MIDI tune when gs.Sounds is on, after releasing every other
	 * player. If creating the player fails, it stays null; the following prefetch throws into the
	 * outer catch and the tune is skipped.
	 */
	private void playJingle(int id) {
		if (gs.Sounds){
		obnulsound();
		try {
			switch (id) {
			case 0:
				try {
					sndConec = Manager.createPlayer(this.getClass()
							.getResourceAsStream("/sounds/pobeda.mid"),
							"audio/midi");
				} catch (Exception e) {

				}
				sndConec.prefetch();
				sndConec.start();

				break;

			case 1:

				try {
					sndConec2 = Manager.createPlayer(this.getClass()
							.getResourceAsStream("/sounds/proigrishj.mid"),
							"audio/midi");
				} catch (Exception e) {

				}
				sndConec2.prefetch();
				sndConec2.start();

				break;
			default:
				break;

			}

		} catch (Exception e) {
		}

	}
	}

	/**
	 * Releases both jingle players and creates the effect player for sndId 0, 1 or 2 without
	 * starting it. If creation fails, the field keeps its previous reference.
	 */
	public void sndLoad(int sndId) {
		try {

			sndConec.close();
			sndConec = null;

		} catch (Exception e) {
		}

		try {

			sndConec2.close();
			sndConec2 = null;

		} catch (Exception e) {
		}
		try {

			switch (sndId) {
			case 0:
				sndShoot0 = Manager.createPlayer(this.getClass()
						.getResourceAsStream("/sounds/sbor.mid"), "audio/midi");
				break;

			case 1:
				sndShoot1 = Manager.createPlayer(this.getClass()
						.getResourceAsStream("/sounds/grohot.mid"), "audio/midi");
				break;

			case 2:
				sndShoot2 = Manager.createPlayer(this.getClass()
						.getResourceAsStream("/sounds/pip.mid"), "audio/midi");
				break;

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Every effect sound is created fresh before it plays, since obnulsound closes and clears
	 * all players first.
	 */
	public void sndPlay(int sndId) {
		if (gs.Sounds){
		obnulsound();
		try {
			switch (sndId) {
			case 0:
				sndLoad(sndId);
				sndShoot0.prefetch();
				sndShoot0.start();
				break;

			case 1:
				sndLoad(sndId);
				sndShoot1.prefetch();
				sndShoot1.start();
				break;

			case 2:
				sndLoad(sndId);
				sndShoot2.prefetch();
				sndShoot2.start();
				break;

			}
		} catch (Exception e) {
		}
	}
	}


	/**
	 * Runs the star animation one frame: up through images 0..2, then back down. When it passes
	 * below 0, it resets the text, matchCount and flags, lets pieces fall into the emptied cells
	 * through checkFalling and, if addScore flagged the level as done, switches to GS_COMPLETE.
	 * One clear takes six frames from countMatches to checkFalling.
	 */
	private void clearingStep() {
		if (starRising) {
			++starFrame;

			if (starFrame > 2) {
				starFrame = 2;
				starRising = false;
			}
		} else {
			--starFrame;

			if (starFrame < 0) {
				textOffsetY = 0;
				matchCount = 0;
				starFrame = 0;
				starRising = true;
				clearing = false;

				checkFalling();

				if (levelComplete) {
					State = GS_COMPLETE;
					levelComplete = false;
				}
			}
		}

		// The score text climbs 4 px on every clearing frame, 24 px over one clear.
		floatText();
	}

	/**
	 * Counts whole seconds since lastSecondMillis; each one lowers gs.time and raises timerTicks.
	 * Above 10 ticks the danger phase runs every frame: the explosion sound restarts when stopped,
	 * the device vibrates every ninth frame, the smoke cycles, and animTick steps the belt image.
	 * Above 20 the game is lost. Example in rezhim 1: 11 seconds without a shot starts the danger
	 * phase, and 21 seconds brings the loss screen.
	 */
	private void runTimer() {
		nowMillis = System.currentTimeMillis();

		if (nowMillis - lastSecondMillis >= 1000) {
			gs.time--;
			lastSecondMillis = nowMillis;

			timerTicks++;
		}
		if(timerTicks > 10 )
		{
		try {

			  System.out.println("dolzhen bitj play vzriv");
			if (sndShoot1 == null || sndShoot1.getState() != Player.STARTED)
				sndPlay(1);
		} catch (Exception e) {
			System.out.println("Error v timerkonvejere sound");
		}
		
		
		animTick++;

		if (animTick > 8) // раз в несколько кадров включаем вибрацию
		{
			animTick = 0;

			gs.Vibra();

		}

		if (timerTicks > 10) {
			
			effectFrame++;

			if (effectFrame > 50 / 10) // зацикливаем кадры дыма
			{
				effectFrame = 0;

			}
			showEffect = true;

		}

		if (timerTicks > 20) {
			// drawLose steps through loadPhase, so it must start at 0.
			loadPhase = 0;
			State = GS_LOSE;

		}
		}

	}

	/**
	 * Alternates selector images 0 and 1, switching every 6 frames.
	 */
	private void animateSelector() {
		animCounter++;

		if (animCounter > 5) {
			animCounter = 0;
			selectorIndex++;
			if (selectorIndex > 1)

				selectorIndex = 0;

		}
	}

	
	
	/**
	 * Slides "Level N" in from the left and " Complete" from the right, 10 px per frame, until
	 * they meet at the centre. It then holds for 21 more frames and advances transitionPhase.
	 */
	private void drawCompleteBanner() {
		gs.scrGrap.setColor(0x000000);
		gs.scrGrap.fillRect(0, 0, gs.width, gs.height);

		animX += 10;

		
		if (animX > gs.width >> 1) {

			animX = gs.width >> 1;
			animY++;
			
			if (animY > 20)
				transitionPhase++;
		}

		gs.drawString(gs.st.get("Level ")  + gs.levels, animX - 7 * gs.strW - 5, 0,
				false, true);
		gs.drawString(gs.st.get(" Complete"), gs.width - animX - 5, 0, false, true);

	}

	/**
	 * Prepares the next level in place. It raises gs.levels, picks a random background, reloads
	 * piece images for the new colour count, refills the board and the conveyor and clears the
	 * level score, while plScores carries over. fillStep must return to 0 before fillPole runs. In
	 * rezhim 3 a new goal is set, and skzadan is reset after setGoal increments it.
	 */
	private void startNextLevel() {
		try {
			++gs.levels;

			backgroundImage = null;

			int offset = 1;
			// nextInt() % 3 lies in -2..2, so back is 0..2 and the file is gamefon1 to gamefon3.
			byte back = (byte) Math.abs(gs.rnd.nextInt() % (2 + offset));

			if (back >= 2 + offset)
				back = (byte) (2 + offset - 1);

			backgroundImage = Image.createImage("/images/gamefon" + (back + 1) 
					+ ".png");

			loadPieceImages();
			
			clearPole();

			fillStep = 0;
			fillPole();
			fillSlots();
			resetSlots();

			moving = false;
			clearing = false;

			gs.zarabscore = 0;
			firstTick = true;

			obnulsound();
			sndLoad(0);
			sndLoad(1);
			sndLoad(2);

			if (gs.rezhim == 3) {
				setGoal((byte) Math.abs(gs.rnd.nextInt() % 4));
				gs.skzadan = 0;
			}

		} catch (Exception e) {
			System.out.println("Error zabivka levela");
		}
	}

	/**
	 * Gives every slot a random colour 1..pieceKinds, from the top slot down.
	 */
	private void fillSlots() {

		try {
			for (byte j = (byte) (slotCount - 1); j > -1; --j) {
				byte ch = (byte) Math.abs(gs.rnd.nextInt() % pieceKinds);
				slotPiece[j] = (byte) (ch + 1);

				System.out.println("ch=" + ch);

			}
		} catch (Exception e) {
			System.out.println("Error zabkonv");
		}
	}

	private void floatText() {

		try {
			textOffsetY -= 4;
		} catch (Exception e) {
			System.out.println("Error poletbukv");
		}
	}

	/**
	 * Refills only an empty top slot, so a piece is always waiting to enter from above.
	 */
	private void refillLastSlot() {

		try {
			if (slotPiece[slotCount - 1] <= 0) {
				byte ch = (byte) Math.abs(gs.rnd.nextInt() % pieceKinds);
				slotPiece[slotCount - 1] = (byte) (ch + 1);

			}
		} catch (Exception e) {
			System.out.println("Error zabkonv");
		}

	}

	/**
	 * Builds the starting staircase: rows 7 down to 0 get 1, 2, ... 8 pieces from column 0, so row
	 * 0 is full and row 8 is empty. Then every cell gets its position set and its fall and slide
	 * flags cleared.
	 */
	private void fillPole() {
		try {
			for (byte row = (byte) (rowCount - 2); row > -1; --row) {
				++fillStep;
				for (byte col = 0; col < fillStep; ++col) {

					byte val = (byte) Math.abs(gs.rnd.nextInt() % pieceKinds);
					pole[col][row] = (byte) (val + 1);
					setCellPos(col, row);

				}
			}
		} catch (Exception e) {
			System.out.println("Error zabpole");
		}

		for (byte i = 0; i < rowCount; ++i)

		{ // проходимся по всем рядам
			for (byte j = 0; j < colCount; ++j) { // проходимся по всем колонкам
				setCellPos(j, i); // пересчитываем позиции фигурки
				fallingCell[j][i] = false; // ставим все как не падающие
				slideCell[j][i] = false; // ставим все как не сползающие
			}
		}
	}

	/**
	 * Picks a goal colour different from the current one and a required count from goalType (0
	 * gives 3, 1 gives 4, 2 gives 5, 3 or 4 gives 6). The count is capped at 4 before level 3 and
	 * at 5 on level 3. It always increments skzadan. Example: goalType 3 on level 2 asks for 4
	 * pieces.
	 */
	private void setGoal(byte goalType)

	{
		gs.skzadan++;
		byte oldColor = goalData[0];

		// Draws again until the colour differs from the previous goal.
		while ((oldColor == goalData[0])) {
			goalData[0] = (byte) (1 + Math.abs(gs.rnd.nextInt() % pieceKinds));
		}

		switch (goalType) {
		case 0:
			goalData[1] = 3;

			break;

		case 1:

			goalData[1] = 4;
			break;

		case 2:

			goalData[1] = 5;
			break;

		case 3:
		case 4:
			goalData[1] = 6;
			break;

		default:
			break;
		}

		// делаем сложность зависящей от уровня
		if (gs.levels < 4) {
			if (gs.levels < 3) {
				if (goalData[1] > 4)
					goalData[1] = 4;
			} else {
				if (goalData[1] > 5) {
					goalData[1] = 5;

				}

			}
		}

	}
}

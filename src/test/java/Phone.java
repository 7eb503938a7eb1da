import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts bigboom in MicroEmulator with no window, in this JVM, and presses keys on it. Each test
 * class runs in its own JVM (see pom.xml), so each starts a fresh MIDlet and an empty record store.
 */
public class Phone {
	public static final int SOFT_RIGHT = -7;

	public static GameScreen start() {
		// Loading the MIDlet in this class loader makes the cast to GameScreen and the reflective
		// field access work on the same classes.
		Headless.main(new String[] {"--usesystemclassloader", "bigboom"});
		final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		waitFor("GameScreen shown", () -> Display.getDisplay(midlet).getCurrent() instanceof GameScreen, 10000);
		return (GameScreen) Display.getDisplay(midlet).getCurrent();
	}

	/** Starts the MIDlet, skips the logo sequence with a key and turns the intro cartoon off. */
	public static GameScreen toMenu() {
		GameScreen gs = start();
		press(gs, Canvas.KEY_NUM0);
		// With the intro off, a new game goes straight to loading.
		gs.Intro = false;
		return gs;
	}

	/** From the main menu: New Games, then mode 0..2 (Classics, On Time, Performance); waits for play. */
	public static void newGame(GameScreen gs, int mode) {
		// A saved game puts Continue first, which pushes New Games one place down.
		if (gs.Sgame) {
			down(gs, 1);
		}
		fire(gs);
		down(gs, mode);
		fire(gs);
		// Play follows the ready prompt with no key, so the second wait needs no press.
		waitFor("ready prompt", () -> gs.gm != null && gs.gm.State == Game.GS_READY, 20000);
		waitFor("play", () -> gs.gm.State == Game.GS_PLAYING, 20000);
	}

	/** From play: the in-game menu's Exit, which saves the game, then a key to skip the logo. */
	public static void saveAndExit(GameScreen gs) {
		press(gs, SOFT_RIGHT);
		// Exit is the fifth item of the in-game menu.
		choose(gs, 4);
		press(gs, Canvas.KEY_NUM0);
	}

	/** Sets the overflow timer past its limit, so the game is lost within a second. */
	public static void lose(GameScreen gs, int score) {
		gs.plScores = score;
		set(gs.gm, "timerTicks", Byte.valueOf((byte) 20));
		waitFor("game over", () -> gs.gm == null, 15000);
	}

	/** Fills lane 0 from column 0 with n - 1 candies of the kind on its conveyor slot and launches it. */
	public static void pack(GameScreen gs, int n) {
		byte kind = ((byte[]) get(gs.gm, "slotPiece"))[0];
		// The launched candy lands in column n - 1, which makes a run of n.
		for (int x = 0; x < n - 1; x++) {
			gs.gm.pole[x][0] = kind;
		}
		fire(gs);
		// 100 marks a star, and a star at the launched cell shows the whole run matched.
		waitFor("stars", () -> gs.gm.pole[n - 1][0] == 100, 5000);
	}

	/** The 8 x 9 board out of pole or spole (10 x 11), as a copy. */
	public static byte[][] board(byte[][] pole) {
		// Only the 8 x 9 cells are copied, so later changes to pole do not reach the copy.
		byte[][] board = new byte[8][9];
		for (int x = 0; x < 8; x++) {
			System.arraycopy(pole[x], 0, board[x], 0, 9);
		}
		return board;
	}

	public static void clearBoard(Game gm) {
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 9; y++) {
				gm.pole[x][y] = 0;
			}
		}
	}

	/** Moves the menu cursor down and selects the item. */
	public static void choose(GameScreen gs, int downs) {
		down(gs, downs);
		fire(gs);
	}

	public static void down(GameScreen gs, int times) {
		for (int i = 0; i < times; i++) {
			press(gs, gs.getKeyCode(Canvas.DOWN));
		}
	}

	/** Presses a key and waits until the timer thread has applied it. */
	public static void press(GameScreen gs, int keyCode) {
		// keyPressed only posts the key. Waiting for pendingKey to return to 0 keeps the next
		// press from arriving before this one is applied.
		gs.keyPressed(keyCode);
		waitFor("key " + keyCode + " applied", () -> ((Integer) get(gs, "pendingKey")).intValue() == 0, 5000);
	}

	public static void fire(GameScreen gs) {
		press(gs, gs.getKeyCode(Canvas.FIRE));
	}

	public static void waitFor(String what, BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// fail throws, which ends the loop.
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static Object get(Object o, String name) {
		try {
			return field(o, name).get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(Object o, String name, Object value) {
		try {
			field(o, name).set(o, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object o, String name) throws NoSuchFieldException {
		// getDeclaredField sees only fields declared on the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		// Needed to read and write private fields.
		f.setAccessible(true);
		return f;
	}
}

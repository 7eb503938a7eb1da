/*
 * Saves an On Time game at level 11 with 30 points through Exit. Continue, the first menu item,
 * brings back the same board, mode, level and score. A new GameScreen over the same record store
 * then sees the saved game, and ending the MIDlet from its menu keeps that game stored.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SaveContinueTest {
	@Test
	public void exitSavesTheGameThatContinueResumesAndAStartKeeps() {
		GameScreen gs = Phone.toMenu();
		Phone.newGame(gs, 1);
		gs.plScores = 30;
		gs.levels = 11;
		byte[][] board = Phone.board(gs.gm.pole);
		Phone.saveAndExit(gs);
		assertEquals(Menu.TYPE_MAIN, gs.mn.type);
		assertNull(gs.gm);
		assertEquals("Continue first", 0, ((byte[]) Phone.get(gs.mn, "items"))[0]);

		Phone.fire(gs);
		Phone.waitFor("play", () -> gs.gm != null && gs.gm.State == Game.GS_PLAYING, 20000);
		// The Display still showing gs means no Alert replaced it.
		assertSame("no Alert: level 11 has its candy pictures", gs, Display.getDisplay(gs.br).getCurrent());
		assertArrayEquals(board, Phone.board(gs.gm.pole));
		assertEquals(2, gs.rezhim);
		assertEquals(11, gs.levels);
		assertEquals(30, gs.plScores);

		// a new start over the same record store, as bigboom.startApp makes it, then Exit
		Phone.saveAndExit(gs);
		GameScreen again = new GameScreen(gs.br);
		Display.getDisplay(gs.br).setCurrent(again);
		Phone.press(again, Canvas.KEY_NUM0);
		assertTrue(again.Sgame);
		// With Continue on top, six downs reach the item that ends the MIDlet.
		Phone.choose(again, 6);
		Phone.waitFor("MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != gs.br, 5000);
		// This reads the record store written at exit, so the asserts see what was stored.
		again.readRecords();
		assertTrue("the saved game is kept", again.Sgame);
		assertArrayEquals(board, Phone.board(again.spole));
	}
}

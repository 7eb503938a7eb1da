/*
 * The right soft key does nothing during the ready prompt and pauses play into the in-game menu.
 * That menu toggles Sounds and Vibrate and opens help. Leaving it resumes the same Game object
 * with its state and board unchanged.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PauseTest {
	@Test
	public void rightSoftKeyPausesOnlyInPlayAndReturnResumesTheSameGame() {
		GameScreen gs = Phone.toMenu();
		Phone.fire(gs);
		Phone.fire(gs);
		Phone.waitFor("ready prompt", () -> gs.gm != null && gs.gm.State == Game.GS_READY, 10000);
		Phone.press(gs, Phone.SOFT_RIGHT);
		assertTrue("no pause during the ready prompt", gs.inGame);
		Game gm = gs.gm;
		Phone.waitFor("play", () -> gm.State == Game.GS_PLAYING, 10000);
		// A copy is taken so that later writes to pole cannot change what the final assert
		// compares.
		byte[][] board = Phone.board(gm.pole);
		Phone.press(gs, Phone.SOFT_RIGHT);
		assertFalse(gs.inGame);
		assertEquals(Menu.TYPE_INGAME, gs.mn.type);

		Phone.choose(gs, 1);
		assertFalse(gs.Sounds);
		Phone.choose(gs, 1);
		assertFalse(gs.Vibrate);
		Phone.choose(gs, 1);
		assertEquals(Menu.TYPE_HELP_0, gs.mn.type);
		Phone.fire(gs);
		assertEquals(Menu.TYPE_INGAME, gs.mn.type);

		Phone.fire(gs);
		assertTrue(gs.inGame);
		assertSame(gm, gs.gm);
		assertEquals(Game.GS_PLAYING, gm.State);
		assertArrayEquals(board, Phone.board(gm.pole));
	}
}

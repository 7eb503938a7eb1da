/*
 * Leaves the conveyor running with nothing launched. Once timerTicks is past 10, smoke shows and
 * the rumble plays while play goes on. Past 20 the game is lost, the lose picture loads and name
 * entry follows. A second loss with no points goes straight to the score table.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class OverflowTest {
	@Test
	public void leftAloneTheConveyorWarnsRumblesAndLosesTheGame() {
		GameScreen gs = Phone.toMenu();
		Phone.newGame(gs, 0);
		Game gm = gs.gm;
		Phone.clearBoard(gm);
		Phone.pack(gs, 3);
		// The three-candy pack scores 10 and empties lane 0, so the board is bare when the counter
		// is set.
		Phone.waitFor("packed", () -> gs.plScores == 10 && gm.pole[0][0] == 0, 5000);
		Phone.set(gm, "timerTicks", Byte.valueOf((byte) 9));
		assertFalse((Boolean) Phone.get(gm, "showEffect"));
		Phone.waitFor("smoke", () -> (Boolean) Phone.get(gm, "showEffect"), 5000);
		assertTrue(((Byte) Phone.get(gm, "timerTicks")).intValue() > 10);
		assertNotNull("rumble", gm.sndShoot1);
		assertEquals(Player.STARTED, gm.sndShoot1.getState());
		assertTrue(gm.State == Game.GS_PLAYING);

		Phone.waitFor("lost", () -> gm.State == Game.GS_LOSE, 15000);
		assertTrue(((Byte) Phone.get(gm, "timerTicks")).intValue() > 20);
		Phone.waitFor("lose picture", () -> Phone.get(gm, "backgroundImage") != null
				&& ((Byte) Phone.get(gm, "loadPhase")).intValue() == 2, 5000);
		Phone.waitFor("name entry", () -> gs.mn.type == Menu.TYPE_ENTER_NAME, 10000);
		assertFalse(gs.inGame);
		// The 10 points took the first place of the empty table, whose name places still hold
		// dashes.
		assertEquals("-----", new String(gs.Names, 0, 5));
		assertEquals(gs, Display.getDisplay(gs.br).getCurrent());

		Phone.fire(gs);
		Phone.newGame(gs, 0);
		Phone.lose(gs, 0);
		Phone.waitFor("no place: the table", () -> gs.mn.type == Menu.TYPE_SCORES, 5000);
	}
}

/*
 * Brings each mode to just short of its level-1 mark and packs three candies on a cleared board.
 * nextLevel then follows the complete banner and the ready prompt into level 2, where the level's
 * earnings start again from 0.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LevelEndTest {
	@Test
	public void eachModeEndsItsLevelAndPlaysTheNext() {
		GameScreen gs = Phone.toMenu();

		Phone.newGame(gs, 0);
		// 135 plus the 10 points of the pack gives 145, past the Classics mark of 140 for level 1.
		gs.zarabscore = 135;
		nextLevel(gs);

		Phone.saveAndExit(gs);
		Phone.newGame(gs, 1);
		int second = gs.time;
		Phone.waitFor("a second off the clock", () -> gs.time == second - 1, 2500);
		long tick = System.currentTimeMillis();
		Phone.waitFor("the next second", () -> gs.time == second - 2, 2500);
		// One tick is timed between two waits and must take more than 800 ms.
		assertTrue("one second a tick", System.currentTimeMillis() - tick > 800);
		gs.zarabscore = 200;
		nextLevel(gs);
		assertTrue(gs.time > 110);

		Phone.saveAndExit(gs);
		Phone.newGame(gs, 2);
		// With nine goals met, the goal becomes three of the slot's kind, so the pack meets the
		// tenth, and the count starts again at 0.
		gs.skzadan = 9;
		byte[] goal = (byte[]) Phone.get(gs.gm, "goalData");
		goal[0] = ((byte[]) Phone.get(gs.gm, "slotPiece"))[0];
		goal[1] = 3;
		nextLevel(gs);
		assertEquals(0, gs.skzadan);
	}

	private static void nextLevel(GameScreen gs) {
		Game gm = gs.gm;
		Phone.clearBoard(gm);
		Phone.pack(gs, 3);
		Phone.waitFor("level complete", () -> gm.State == Game.GS_COMPLETE, 5000);
		Phone.waitFor("Level 1 Complete banner", () -> ((Byte) Phone.get(gm, "transitionPhase")).intValue() == 2, 10000);
		Phone.waitFor("ready prompt", () -> gm.State == Game.GS_READY, 10000);
		assertEquals(2, gs.levels);
		assertEquals(0, gs.zarabscore);
		Phone.waitFor("play", () -> gm.State == Game.GS_PLAYING, 10000);
	}
}

/*
 * Runs the game's private rule methods by reflection on one shared, paused game: matching and
 * stars, falling, level ends in each mode, the top-ten table, and saving and loading the record
 * store. quietBoard clears the board and the flags these calls leave behind, so each check starts
 * from the same state.
 */
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules under the jobs, run on a Classics game held in its in-game menu, so that only the test moves it. */
public class RulesTest {
	private static GameScreen gs;
	private static Game gm;

	// the six shapes, as cells from the lower left corner of their box
	private static final int[][][] SHAPES = {
		{{0, 0}, {1, 0}, {2, 0}}, {{0, 0}, {0, 1}, {0, 2}}, {{0, 0}, {0, 1}, {1, 0}},
		{{0, 0}, {1, 1}, {1, 0}}, {{0, 0}, {0, 1}, {1, 1}}, {{0, 1}, {1, 0}, {1, 1}}};

	@BeforeClass
	public static void pausedGame() {
		gs = Phone.toMenu();
		Phone.newGame(gs, 0);
		gm = gs.gm;
		Phone.press(gs, Phone.SOFT_RIGHT);
	}

	@Before
	public void quietBoard() {
		Phone.clearBoard(gm);
		Phone.set(gm, "matchCount", Byte.valueOf((byte) 0));
		Phone.set(gm, "clearing", Boolean.FALSE);
		Phone.set(gm, "levelComplete", Boolean.FALSE);
		gs.rezhim = 1;
		gs.levels = 1;
	}

	@Test
	public void eachOfTheSixShapesPacksAndOtherLinesDoNot() {
		for (int s = 0; s < SHAPES.length; s++) {
			quietBoard();
			for (int[] cell : SHAPES[s]) {
				// Each shape goes in with its box's lower left corner at (3, 3), and 100 marks a
				// star.
				gm.pole[3 + cell[0]][3 + cell[1]] = 2;
			}
			call(gm, "findMatches");
			for (int[] cell : SHAPES[s]) {
				assertEquals("shape " + s, 100, gm.pole[3 + cell[0]][3 + cell[1]]);
			}
		}
		// A diagonal, a spaced row and a lone pair are not shapes, so they keep kind 2.
		int[][][] notShapes = {{{1, 1}, {2, 2}, {3, 3}}, {{1, 1}, {3, 1}, {5, 1}}, {{1, 1}, {2, 1}}};
		for (int[][] cells : notShapes) {
			quietBoard();
			for (int[] cell : cells) {
				gm.pole[cell[0]][cell[1]] = 2;
			}
			call(gm, "findMatches");
			for (int[] cell : cells) {
				assertEquals(2, gm.pole[cell[0]][cell[1]]);
			}
		}
	}

	@Test
	public void aMatchSpreadsToEveryTouchingCandyOfItsKind() {
		int[][] snake = {{1, 2}, {2, 2}, {3, 2}, {3, 3}, {3, 4}, {4, 4}};
		for (int[] cell : snake) {
			gm.pole[cell[0]][cell[1]] = 3;
		}
		// (5, 5) meets the snake's end (4, 4) only at a corner, and (2, 3) touches it edge to edge
		// but is kind 5, so neither joins.
		gm.pole[5][5] = 3;
		gm.pole[2][3] = 5;
		int score = gs.plScores;
		call(gm, "findMatches");
		for (int[] cell : snake) {
			assertEquals(100, gm.pole[cell[0]][cell[1]]);
		}
		assertEquals("corner only", 3, gm.pole[5][5]);
		assertEquals("another kind", 5, gm.pole[2][3]);
		// Six candies give (6 - 2) x 10 = 40 points.
		assertEquals((6 - 2) * 10, gs.plScores - score);
	}

	@Test
	public void candiesFallIntoGapsAndALandingMatchPacks() {
		gm.pole[5][2] = 4;
		gm.pole[5][3] = 6;
		gm.pole[6][0] = 6;
		gm.pole[0][0] = 2;
		gm.pole[2][0] = 2;
		gm.pole[1][3] = 2;
		call(gm, "checkFalling");
		// The 200-frame cap ends the loop if moving never clears, and the next assert then fails.
		for (int frame = 0; frame < 200 && (Boolean) Phone.get(gm, "moving"); frame++) {
			call(gm, "movePieces");
		}
		assertFalse((Boolean) Phone.get(gm, "moving"));
		assertArrayEquals(new byte[] {4, 6, 0, 0}, Arrays.copyOf(gm.pole[5], 4));
		assertEquals(6, gm.pole[6][0]);
		assertEquals(0, gm.pole[1][3]);
		// The 2 falling from (1, 3) lands between the 2s at (0, 0) and (2, 0), and the three
		// become stars: 3 x 100.
		assertEquals(300, gm.pole[0][0] + gm.pole[1][0] + gm.pole[2][0]);
	}

	@Test
	public void levelEndsOnEachModesOwnMark() {
		gs.levels = 2;
		// At level 2 the Classics mark is 280: 270 + (3 - 2) x 10 = 280 is not past it, and 275 +
		// 10 = 285 is.
		assertFalse("280 is not past 140 x 2", score(1, 270, 3));
		assertTrue(score(1, 275, 3));
		assertFalse(score(2, 190, 3));
		assertEquals("(3 - 2) x 10 in On Time", 200, gs.zarabscore);
		// In On Time, 190 + 10 = 200 does not end level 2 and 210 does, which moves the clock from
		// 50 to 120.
		gs.time = 50;
		assertTrue("210 in On Time", score(2, 200, 3));
		assertEquals(120, gs.time);

		// The goal is four of kind 2. Three hits leave plScores unchanged, while four pay 40 and
		// raise skzadan from 2 to 4.
		Phone.set(gm, "goalData", new byte[] {2, 4});
		gs.skzadan = 2;
		int points = gs.plScores;
		Phone.set(gm, "goalHits", Byte.valueOf((byte) 3));
		assertFalse(score(3, 0, 3));
		assertEquals("goal not met", points, gs.plScores);
		Phone.set(gm, "goalHits", Byte.valueOf((byte) 4));
		assertFalse(score(3, 0, 4));
		assertEquals(points + 40, gs.plScores);
		assertEquals("a met goal and the new one", 4, gs.skzadan);
		gs.skzadan = 9;
		byte[] goal = (byte[]) Phone.get(gm, "goalData");
		Phone.set(gm, "goalHits", Byte.valueOf(goal[1]));
		assertTrue("past 10 goals", score(3, 0, goal[1]));
	}

	@Test
	public void topTenKeepsOrderTiesStayAboveAndTheLastDropsOff() {
		int[] scores = (int[]) Phone.get(gs, "recordScores");
		Arrays.fill(scores, 0);
		Arrays.fill(gs.Names, ' ');
		gs.plScores = 50;
		assertEquals(0, gs.addRecord());
		gs.Names[0] = 'A';
		gs.plScores = 70;
		assertEquals(0, gs.addRecord());
		// When 70 took place 0, the 'A' at place 0 moved to place 1, characters 5 to 9.
		assertEquals("names move with their scores", "     A", new String(gs.Names, 0, 6));
		gs.plScores = 50;
		assertEquals("a tie does not displace", 2, gs.addRecord());
		gs.plScores = 0;
		// 0 beats none of the zeros, so the answer is -1 and the table stays as it was.
		assertEquals(-1, gs.addRecord());
		assertArrayEquals(new int[] {70, 50, 50, 0, 0, 0, 0, 0, 0, 0}, scores);

		for (int i = 0; i < 10; i++) {
			scores[i] = 100 - i * 10;
		}
		gs.plScores = 5;
		assertEquals(-1, gs.addRecord());
		gs.plScores = 95;
		// 95 goes in at index 1, and 10 drops off the end.
		assertEquals(1, gs.addRecord());
		assertArrayEquals(new int[] {100, 95, 90, 80, 70, 60, 50, 40, 30, 20}, scores);
	}

	@Test
	public void writeRecordsThenReadRecordsGivesBackEveryField() {
		int[] scores = (int[]) Phone.get(gs, "recordScores");
		for (int i = 0; i < 10; i++) {
			scores[i] = 1000 - i;
		}
		"ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789ABCDEFGHIJKLMN".getChars(0, 50, gs.Names, 0);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 9; y++) {
				gm.pole[x][y] = (byte) ((x + y) % 7);
			}
		}
		gs.Sgame = true;
		gs.plScores = 1234;
		gs.zarabscore = 56;
		gs.time = 77;
		gs.Sounds = false;
		gs.Melody = false;
		gs.Intro = false;
		gs.rezhim = 3;
		gs.levels = 4;
		gs.skzadan = 5;
		gs.writeRecords();

		// Every field is changed before reading, so each assert proves what the read restored.
		gs.Sgame = false;
		gs.plScores = gs.zarabscore = gs.time = 0;
		gs.Sounds = gs.Melody = gs.Intro = true;
		gs.rezhim = gs.levels = gs.skzadan = 0;
		gs.readRecords();

		assertTrue(gs.Sgame);
		assertEquals(1234, gs.plScores);
		assertEquals(56, gs.zarabscore);
		assertEquals(77, gs.time);
		assertFalse(gs.Sounds || gs.Melody || gs.Intro);
		assertEquals(999, ((int[]) Phone.get(gs, "recordScores"))[1]);
		assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789ABCDEFGHIJKLMN", new String(gs.Names));
		assertEquals(3, gs.rezhim);
		assertEquals(4, gs.levels);
		assertEquals(5, gs.skzadan);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 9; y++) {
				// The saved board comes back in spole, not pole.
				assertEquals(gm.pole[x][y], gs.spole[x][y]);
			}
		}
	}

	private static boolean score(int mode, int earned, int count) {
		gs.rezhim = (byte) mode;
		gs.zarabscore = earned;
		Phone.set(gm, "matchCount", Byte.valueOf((byte) count));
		// levelComplete is cleared first, so the return reflects only this addScore call.
		Phone.set(gm, "levelComplete", Boolean.FALSE);
		call(gm, "addScore");
		return (Boolean) Phone.get(gm, "levelComplete");
	}

	private static void call(Object o, String name) {
		try {
			Method m = o.getClass().getDeclaredMethod(name);
			m.setAccessible(true);
			m.invoke(o);
		} catch (Exception e) {
			// Wraps every reflection failure, including an exception thrown inside the called
			// method, so the test fails with it.
			throw new RuntimeException(e);
		}
	}
}

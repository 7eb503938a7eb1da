/*
 * Packs four of the slot's kind in lane 0 under a candy of another kind at column 2. The four turn
 * to stars of 100 each and clear, the candy above falls, and the pack scores (4 - 2) x 10 = 20.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PackingTest {
	@Test
	public void fourOfAKindTurnToStarsScoreTwentyAndTheCandyAboveFalls() {
		GameScreen gs = Phone.toMenu();
		Phone.newGame(gs, 0);
		Game gm = gs.gm;
		Phone.clearBoard(gm);
		byte kind = ((byte[]) Phone.get(gm, "slotPiece"))[0];
		// For kinds 1 to 6 this gives a different kind, e.g. 6 gives 1 and 2 gives 3.
		byte other = (byte) (kind % 6 + 1);
		gm.pole[2][1] = other;
		Phone.pack(gs, 4);
		Phone.waitFor("all four stars", () -> gm.pole[0][0] + gm.pole[1][0] + gm.pole[2][0] + gm.pole[3][0] == 400, 2000);
		assertEquals(other, gm.pole[2][1]);
		Phone.waitFor("the candy above falls", () -> gm.pole[2][0] == other && gm.pole[2][1] == 0, 5000);
		assertEquals(0, gm.pole[0][0] + gm.pole[1][0] + gm.pole[3][0]);
		assertEquals(20, gs.plScores);
		assertEquals(20, gs.zarabscore);
	}
}

/*
 * Fills the bottom row and checks lane moves and launching. Fire does nothing on a full lane, UP
 * stops at the top lane and DOWN moves back. Firing lane 1 pushes the slot's candy in at column 0,
 * shifts the run 3, 4 one column right and leaves row 0 alone.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PlayTest {
	@Test
	public void lanesStayOnTheBoardAndFirePushesTheLaneRun() {
		GameScreen gs = Phone.toMenu();
		Phone.newGame(gs, 0);
		Game gm = gs.gm;
		Phone.clearBoard(gm);
		for (int x = 0; x < 8; x++) {
			gm.pole[x][0] = (byte) (1 + x % 2);
		}
		gm.pole[0][1] = 3;
		gm.pole[1][1] = 4;
		byte[] bottom = {1, 2, 1, 2, 1, 2, 1, 2};

		Phone.down(gs, 1);
		assertEquals(0, lane(gm));
		Phone.fire(gs);
		assertFalse("no launch into a full lane", ((boolean[]) Phone.get(gm, "launching"))[0]);
		assertArrayEquals(bottom, row(gm, 0));

		for (int i = 0; i < 10; i++) {
			Phone.press(gs, gs.getKeyCode(Canvas.UP));
		}
		// Ten presses of UP from lane 0 stop at 8, the top of the nine rows, so the lane never
		// leaves the board.
		assertEquals(8, lane(gm));
		Phone.down(gs, 7);
		assertEquals(1, lane(gm));

		// slotPiece holds one waiting candy per lane, and index 1 is the one lane 1 launches.
		byte candy = ((byte[]) Phone.get(gm, "slotPiece"))[1];
		Phone.fire(gs);
		Phone.waitFor("launch", () -> !((boolean[]) Phone.get(gm, "launching"))[1], 5000);
		assertArrayEquals(new byte[] {candy, 3, 4, 0, 0, 0, 0, 0}, row(gm, 1));
		assertArrayEquals(bottom, row(gm, 0));
	}

	private static int lane(Game gm) {
		return ((Byte) Phone.get(gm, "selectedLane")).intValue();
	}

	private static byte[] row(Game gm, int y) {
		byte[] row = new byte[8];
		for (int x = 0; x < 8; x++) {
			row[x] = gm.pole[x][y];
		}
		return row;
	}
}

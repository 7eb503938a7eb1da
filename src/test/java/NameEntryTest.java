/*
 * Loses a Classics game with 50 points and types a name on the keypad. Repeated presses of one key
 * cycle its letters and then its digit. Another key or a pause moves to the next of the five
 * places, and the score table shows the name.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NameEntryTest {
	@Test
	public void keypadLettersCycleAndMoveOnAndTheTableShowsTheName() {
		GameScreen gs = Phone.toMenu();
		Phone.newGame(gs, 0);
		Phone.lose(gs, 50);
		assertEquals(Menu.TYPE_ENTER_NAME, gs.mn.type);
		Phone.press(gs, Canvas.KEY_NUM2);
		Phone.press(gs, Canvas.KEY_NUM2);
		assertEquals('B', gs.Names[0]);
		Phone.press(gs, Canvas.KEY_NUM3);
		assertEquals("another key moves on", "BD---", new String(gs.Names, 0, 5));
		Phone.waitFor("a pause moves on", () -> ((Byte) Phone.get(gs.mn, "cursor")).intValue() == 2, 3000);
		for (int i = 0; i < 4; i++) {
			Phone.press(gs, Canvas.KEY_NUM2);
		}
		// Four presses of 2 give A, B, C and then the digit 2.
		assertEquals("after C the digit", "BD2--", new String(gs.Names, 0, 5));
		Phone.fire(gs);
		assertEquals(Menu.TYPE_MAIN, gs.mn.type);
		Phone.choose(gs, 3);
		assertEquals(Menu.TYPE_SCORES, gs.mn.type);
		assertEquals("BD2--", new String(gs.Names, 0, 5));
		assertEquals(50, ((int[]) Phone.get(gs, "recordScores"))[0]);
	}
}

/*
 * Two Classics losses both score 70. The first name, BD, keeps the top place, and the tie takes
 * second place with its own five name places. Exit from the main menu stores the table, and
 * readRecords brings it back.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;

public class RecordsTest {
	@Test
	public void secondPlaceTypesItsOwnNameAndExitStoresTheTable() {
		GameScreen gs = Phone.toMenu();
		Phone.newGame(gs, 0);
		Phone.lose(gs, 70);
		Phone.press(gs, Canvas.KEY_NUM2);
		Phone.press(gs, Canvas.KEY_NUM2);
		Phone.press(gs, Canvas.KEY_NUM3);
		Phone.fire(gs);
		Phone.newGame(gs, 0);
		Phone.lose(gs, 70);
		assertEquals(Menu.TYPE_ENTER_NAME, gs.mn.type);
		assertEquals("BD--------", new String(gs.Names, 0, 10));
		Phone.press(gs, Canvas.KEY_NUM6);
		// The second place's name begins at index 5, and one press of 6 puts M there.
		assertEquals("BD---M----", new String(gs.Names, 0, 10));
		Phone.fire(gs);

		Phone.choose(gs, 5);
		Phone.waitFor("MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != gs.br, 5000);
		gs.readRecords();
		assertEquals("BD---M----", new String(gs.Names, 0, 10));
		int[] scores = (int[]) Phone.get(gs, "recordScores");
		assertEquals(70, scores[0]);
		assertEquals(70, scores[1]);
	}
}

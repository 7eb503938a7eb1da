/*
 * Opens help as the main menu's third item and checks its five pages. The cursor scrolls only on
 * pages that allow it and stops at the last step. LEFT steps forward and RIGHT steps back through
 * the pages, wrapping both ways, and FIRE returns to the main menu.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HelpTest {
	@Test
	public void fivePagesWrapScrollWhereAllowedAndFireReturns() {
		GameScreen gs = Phone.toMenu();
		Phone.choose(gs, 2);
		assertEquals(Menu.TYPE_HELP_0, gs.mn.type);
		Phone.down(gs, 12);
		assertEquals("scrolls to its last step", 10, cursor(gs));
		Phone.press(gs, gs.getKeyCode(Canvas.UP));
		assertEquals(9, cursor(gs));
		for (int page = 1; page <= 5; page++) {
			Phone.press(gs, gs.getKeyCode(Canvas.LEFT));
			// page % 5 makes the fifth LEFT wrap round: page 5 gives HELP_0 + 0.
			assertEquals(Menu.TYPE_HELP_0 + page % 5, gs.mn.type);
		}
		Phone.press(gs, gs.getKeyCode(Canvas.RIGHT));
		assertEquals(Menu.TYPE_HELP_4, gs.mn.type);
		Phone.press(gs, gs.getKeyCode(Canvas.RIGHT));
		assertEquals(Menu.TYPE_HELP_3, gs.mn.type);
		Phone.down(gs, 1);
		assertEquals("no scrolling on this page", 0, cursor(gs));
		Phone.fire(gs);
		assertEquals(Menu.TYPE_MAIN, gs.mn.type);
	}

	private static int cursor(GameScreen gs) {
		return ((Byte) Phone.get(gs.mn, "cursor")).intValue();
	}
}

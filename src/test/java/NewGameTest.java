/*
 * Starts each of the three modes from the main menu. It checks that no Alert replaced the screen,
 * that rezhim is the mode plus one and that the 8 x 9 board opens with 36 candies. It also checks
 * that Performance has a goal, then saves and exits back to the main menu.
 */
import javax.microedition.lcdui.Display;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

public class NewGameTest {
	@Test
	public void eachModeLoadsAndPlaysAfterTheReadyPrompt() {
		GameScreen gs = Phone.toMenu();
		for (int mode = 0; mode < 3; mode++) {
			Phone.newGame(gs, mode);
			assertSame("no Alert: every picture loaded", gs, Display.getDisplay(gs.br).getCurrent());
			assertEquals(mode + 1, gs.rezhim);
			int candies = 0;
			for (int x = 0; x < 8; x++) {
				for (int y = 0; y < 9; y++) {
					candies += gs.gm.pole[x][y] > 0 ? 1 : 0;
				}
			}
			assertEquals("the staircase board", 36, candies);
			if (mode == 2) {
				assertNotNull("Performance has a goal", Phone.get(gs.gm, "goalData"));
			}
			Phone.saveAndExit(gs);
			assertEquals(Menu.TYPE_MAIN, gs.mn.type);
		}
	}
}

/*
 * Opens the score table as the main menu's fourth item and returns. About, the fifth item, replays
 * the logo sequence until it ends in the main menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ScoresAboutTest {
	@Test
	public void scoresShowAndReturnAndAboutReplaysTheLogoIntoTheMenu() {
		GameScreen gs = Phone.toMenu();
		Phone.choose(gs, 3);
		assertEquals(Menu.TYPE_SCORES, gs.mn.type);
		Phone.fire(gs);
		assertEquals(Menu.TYPE_MAIN, gs.mn.type);
		Phone.choose(gs, 4);
		assertEquals(Menu.TYPE_LOGO, gs.mn.type);
		Phone.waitFor("the logo sequence runs into the main menu", () -> gs.mn.type == Menu.TYPE_MAIN, 60000);
	}
}

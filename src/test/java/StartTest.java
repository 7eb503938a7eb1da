/*
 * Checks that the MIDlet opens on the logo and that one key press skips to the main menu.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest {
	@Test
	public void logoRunsIntoMainMenuAndAnyKeySkipsIt() {
		GameScreen gs = Phone.start();
		assertEquals(Menu.TYPE_LOGO, gs.mn.type);
		gs.keyPressed(Canvas.KEY_NUM0);
		Phone.waitFor("main menu", () -> gs.mn.type == Menu.TYPE_MAIN, 5000);
	}
}

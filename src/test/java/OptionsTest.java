/*
 * Skipping the logo starts the theme. In Options, Melody off stops and drops the theme player and
 * Melody on starts it again. Sounds, Vibrate and Intro are then turned off in turn, and the fifth
 * item goes back to the main menu.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class OptionsTest {
	@Test
	public void melodySoundsVibrateAndIntroToggleAndBackReturns() {
		GameScreen gs = Phone.start();
		Phone.fire(gs);
		assertEquals(Player.STARTED, gs.sndSplash.getState());
		Phone.choose(gs, 1);
		assertEquals(Menu.TYPE_OPTIONS, gs.mn.type);
		Phone.fire(gs);
		assertFalse(gs.Melody);
		assertNull("theme stopped", gs.sndSplash);
		Phone.fire(gs);
		assertEquals(Player.STARTED, gs.sndSplash.getState());
		Phone.choose(gs, 1);
		assertFalse(gs.Sounds);
		Phone.choose(gs, 1);
		assertFalse(gs.Vibrate);
		Phone.choose(gs, 1);
		assertFalse(gs.Intro);
		Phone.choose(gs, 1);
		assertEquals(Menu.TYPE_MAIN, gs.mn.type);
	}
}

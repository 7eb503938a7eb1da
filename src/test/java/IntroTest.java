/*
 * With the intro cartoon on, each pass starts a Classics game and waits until the cartoon is under
 * way with the board still unloaded. It then skips the cartoon with 5 on the first pass and FIRE
 * on the second, and expects play.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertNull;

public class IntroTest {
	@Test
	public void introPlaysBeforeLoadingAndFiveOrFireSkipsIt() {
		GameScreen gs = Phone.start();
		Phone.press(gs, Canvas.KEY_NUM0);
		int[] skipKeys = {Canvas.KEY_NUM5, gs.getKeyCode(Canvas.FIRE)};
		for (int i = 0; i < skipKeys.length; i++) {
			// Once the first pass has saved a game, Continue sits on top, so one down reaches New
			// Games, as Phone.newGame does.
			Phone.down(gs, i);
			Phone.fire(gs);
			Phone.fire(gs);
			Phone.waitFor("intro", () -> gs.gm != null && gs.gm.State == Game.GS_INTRO, 10000);
			Phone.waitFor("cartoon under way", () -> ((Byte) Phone.get(gs.gm, "introPhase")).intValue() >= 2, 10000);
			assertNull("not loaded yet", gs.gm.pole);
			Phone.press(gs, skipKeys[i]);
			Phone.waitFor("play", () -> gs.gm.State == Game.GS_PLAYING, 10000);
			Phone.saveAndExit(gs);
		}
	}
}

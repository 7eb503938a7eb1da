/*
 * Entry point that creates the single GameScreen on the first startApp and makes it current; a
 * later start after a pause keeps the screen that is already shown.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class bigboom extends MIDlet {
	private GameScreen Screen;
  
	public void destroyApp(boolean unconditional) {} 
	
	public void pauseApp() {} 
	
	public void startApp() throws MIDletStateChangeException
	{
		if (Display.getDisplay(this).getCurrent() == null) {
			this.Screen = new GameScreen(this);
			Display.getDisplay(this).setCurrent(this.Screen);
		}
	}
}

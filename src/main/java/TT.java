/**
 * A frame loop that calls GameScreen.draw and sleeps for the returned interval minus the time the
 * frame took: 100 ms minus 30 ms means a 70 ms sleep.
 */
public class TT extends Thread
{
	private GameScreen screen = null;
	
	public TT(GameScreen sc) { 
		this.screen = sc; 
	}
	
	public TT() {}
	
	public void run()
	{
		while (isAlive()) {
			long startTime = System.currentTimeMillis();
			int interval = screen.draw();
			long timeTook = System.currentTimeMillis() - startTime;
			int sleepTime = 0;
			if (timeTook < interval) {
				sleepTime = (int)(interval - timeTook);
			}
			try {
				Thread.sleep(sleepTime);
			} catch (Exception err) {}
		}
	}
}

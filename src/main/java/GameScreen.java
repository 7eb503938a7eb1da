/*
 * Runs a full-screen 240x320 canvas that draws everything into an off-screen image and copies it
 * to the display in paint. A TT thread calls draw() over and over; draw takes the one pending key,
 * sends it to the Game or the Menu, has the active one draw, repaints, and returns the wait in
 * milliseconds before the next frame. A ten-entry score table, the settings and a saved board are
 * kept together in one record of the "Boom_records" store; readRecords and writeRecords must read
 * and write the fields in the same order. Text is drawn from bitmap glyphs, and the menu melody
 * plays on a looping Player.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GameScreen extends Canvas
						{
	public static final byte GAME_CREATE = 0;
	public static final byte GAME_DELETE = 1;
	public static final byte GAME_GAMEOVER = 2;
	public boolean Intro;
	private static final int ANCHOR = Graphics.TOP | Graphics.LEFT;
	public boolean Melody;
	/**
	 * Ten name slots of five characters each: slot k takes chars 5k to 5k+4, matching
	 * recordScores[k].
	 */
	public char[] Names = new char[50];
	public static final byte SK1 = -6;
	public static final byte SK2 = -7;
	/**
	 * Kept in descending order by addRecord, so index 0 is the best score.
	 */
	private int[] recordScores = new int[10];
	public boolean Sgame;
	public boolean Sounds;
	public boolean Vibrate;
	public int plScores = 0;
	public TT tt;
	public Game gm;
	public Menu mn;
	/**
	 * Last key code stored by the event thread and used by draw on the loop thread; 0 means no key
	 * is waiting.
	 */
	private int pendingKey;
	/**
	 * Slots 0-25 hold the letters A-Z, and slots 26-30 hold the glyphs for . , ? ! and -.
	 */
	private Image[] letterImages;
	private Image[] digitImages;
	public Strings st;
	public boolean inGame;
	
	private static final short BAR_WIDTH = 100;
	public boolean newgame;
	public boolean game;
	public static final byte poleH = 9;
	public static final byte poleW = 8;
	public Random rnd;
	public Font fl;
	public Font fm;
	public Font fs;
	public int time; 
	public byte rezhim;
	public byte skzadan;
	public byte levels;
	/**
	 * Indexed [x][y]; the record code uses only x below poleW and y below poleH.
	 */
	public byte[][] spole;
	public int zarabscore;
	public bigboom br;
	public static final int scrW = 240;
	public static final int scrH = 320;
	public int width;
	public int height;
	/**
	 * Pixel step between glyphs in drawString, also used to work out centring.
	 */
	public byte strW;
	/**
	 * Drawing goes to scrGrap on this image; paint only copies it to the screen.
	 */
	public Image scrImg;
	public Graphics scrGrap;
	public static final byte strH = 9;
	private static final int	BAR_X = 70;
	
	public Player sndSplash;
	
	public GameScreen(bigboom br)
	{
		this.rnd = null;
		this.scrImg = null;
		this.scrGrap = null;
		this.tt = null;
		this.gm = null;
		this.mn = null;
		this.st = null;
		this.pendingKey = 0;
		this.letterImages = new Image[31];
		this.digitImages = new Image[10];
		this.Sounds = true;
		this.Melody = true;
		this.Vibrate = true;
		this.Intro = true;
		this.Sgame = false;
		this.newgame = false;
		this.inGame = false;
		this.game = false;
		this.sndSplash = null;
		this.zarabscore = 0;
		this.time = 120;
		this.levels = 1;
		this.skzadan = 0;
		this.rezhim = 1; 
		this.spole = new byte[10][11];
		this.strW = 9;
		this.width = scrW;
		this.height = scrH;
	    this.br = br;
		this.setFullScreenMode(true);
		try {
			// scrGrap must exist before setFont below, and before anything draws.
			this.scrImg = Image.createImage(scrW, scrH);
			this.scrGrap = this.scrImg.getGraphics();
		} catch(Exception e) {}
			this.st = new Strings(this);
			this.mn = new Menu(this);
			this.mn.setActive(Menu.TYPE_LOGO);
			this.fs = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
			this.scrGrap.setFont(this.fs);
			this.tt = new TT(this);
			this.rnd = new Random();
			// Runs before the Sgame check so that a saved game in the store can set Sgame first.
			readRecords();
			loadFont2();
		if (!(this.Sgame)) {
			this.newgame = true;
		}
		// Starts after the glyphs are loaded, so the first draw already has a font to use.
		this.tt.start();
		sndTemaLoad();
		sndStart();
	} 
	
	public void Vibra() {
		if(this.Vibrate)
			try {
				Display.getDisplay(br).vibrate(500); 
			} catch(Exception e) {}
	} 
	
	/**
	 * Inserts plScores into the table and returns its rank, or -1 if it beats no entry; a tie goes
	 * below the equal score. Example: scores 500,300,100,0… and plScores 350 give i=1; entries 1-8
	 * move to 2-9, the old entry 9 is dropped, and slot 1 gets 350 with a blank name.
	 */
	public int addRecord()
	{
		int recordIndex = -1;
		for (int i = 0; i < 10; i++) {
			if (this.plScores > this.recordScores[i]) {
				// shift lower entries down one place to make room
				for (int k = 9; k > i; k--) {
					this.recordScores[k] = this.recordScores[(k - 1)];
					this.Names[(k * 5)] = this.Names[((k - 1) * 5)];
					this.Names[(k * 5 + 1)] = this.Names[((k - 1) * 5 + 1)];
					this.Names[(k * 5 + 2)] = this.Names[((k - 1) * 5 + 2)];
					this.Names[(k * 5 + 3)] = this.Names[((k - 1) * 5 + 3)];
					this.Names[(k * 5 + 4)] = this.Names[((k - 1) * 5 + 4)];
				}
				this.recordScores[i] = this.plScores;
				
				this.Names[(i * 5)] = ' ';
				this.Names[(i * 5 + 1)] = ' ';
				this.Names[(i * 5 + 2)] = ' ';
				this.Names[(i * 5 + 3)] = ' ';
				this.Names[(i * 5 + 4)] = ' ';
				return i;
			}
		}
		return recordIndex;
	} 
	
	public void deleteRecords()
	{
		try {
			RecordStore.deleteRecordStore("Boom_records");
		} catch (Exception e) {}
	} 
	
	/**
	 * Called only from the loop thread. The returned value is the frame interval in ms, and a
	 * result of 0 from the Game or Menu draw means 100.
	 */
	public int draw()
	{
		  int key = this.pendingKey;
		  if (key != 0) {
	        	if (this.inGame) { 
	        		// SK1 and SK2 are the soft-key codes -6 and -7. During play SK1 acts like FIRE
	        		// on key 5.
	        		if (key == SK1) { 
	        			this.gm.keyPressed(FIRE, KEY_NUM5);
		            } else if (key == SK2) { 
		            	// The in-game menu opens only when the Game's play() returns true.
		            	if (this.gm.play()) {
		            		this.inGame = false;
		            		this.mn.izigri = true;
		            		this.mn.setActive(Menu.TYPE_INGAME);
		            	} 
		            } else{ 
		            	this.gm.keyPressed(getGameAction(key), key); 
	        		} 
	            }else if (key == SK1) { 
	            	this.mn.keyPressed(FIRE, key); 
	            } else if (key == SK2) {
	              	this.mn.commandAction(false); 
	            }else	{
	            	this.mn.keyPressed(getGameAction(key), key); 
	            } 
	            // The key is cleared only if it is still the same one, so a key pressed while this
	            // one was handled stays queued.
	            synchronized (this) {
	            	if (this.pendingKey == key) this.pendingKey = 0;
	            }
	    }
        int result = 0;
  		if (this.inGame) { 
  			result = this.gm.draw(); 
  		} else {
  			result = this.mn.draw(); 
  		} 
  		
       repaint();
       serviceRepaints();
  		if (result == 0) {
  			return 100; 
  		}
        return result; 
	} 
	
	/**
	 * n is the filled width in pixels of the 100-pixel bar at x 70, so 0 to 100 covers empty to
	 * full.
	 */
	public void drawLoading(byte n)
	{
		scrGrap.setColor(0);
		scrGrap.fillRect(0, 0, scrW, scrH);
		scrGrap.setColor(0xffffff);
		scrGrap.fillRect(BAR_X, 160, BAR_WIDTH, 2);
		scrGrap.setColor(0xfe7018);
			scrGrap.fillRect(BAR_X, 160, n, 2);
		scrGrap.setColor(0xffffff);
		drawString(st.get("Loading"), 0, 148, true, false);
		repaint();
		serviceRepaints();		
	} 
	
	public void drawRecords() {
		try {
			int y = 72;
			drawString(st.get("HI-Scores"), 0, 31, true, false);
			for (int i = 0; i < 10; i++) {
				String zero = "00000";
				String s = "" + this.recordScores[i];
				// Left-pads to five digits: 42 gives "000"+"42" = "00042". A score of six or more
				// digits gives a negative substring end, which throws, and the catch then shows
				// what was drawn so far.
				String score = zero.substring(0, zero.length()-s.length()) + s;
				drawString(""+(i + 1) + " ", 72, y - 3, false, false); 
			    drawString(score + " ", 93, y - 3, false, false); 
			    String name = new String(this.Names, 5*i, 5);
				drawString(name, 140, y - 3, false, false); 
				zero = null;
				s = null;
				score = null;
				name = null;
				y += 12; 
			}
			return;
			} catch (Exception error) {
				repaint();
				serviceRepaints();
				return;
			} 
		}
		

	/**
	 * Glyphs are placed strW pixels apart, and letters of either case use the same glyph. Any
	 * other character draws nothing but still takes its space.
	 */
	public void drawString(String st, int stX, int stY, boolean center, boolean isMenu)
	{
		try {
			int line = 0;
			int stringX = stX;
			int stringY = stY;
			if (center) {
				// Centring: "Loading" is 7 glyphs, so 240-63=177, and 177>>1 adds 88 to stX.
				line = (scrW - (st.length() * this.strW));
				stX += line >> 1;
				stringX = stX;
				}
			if (isMenu){
				stY += 155;
				stringY = stY;
			}
			for (int i = 0; i < st.length(); i++) { 
				char sim = st.charAt(i);   
				if ((sim >= 'a') && (sim <= 'z')) {
					scrGrap.drawImage(this.letterImages[(sim - 'a')], stringX + strW*i, stringY, ANCHOR);
				}else if ((sim >= 'A') && (sim <= 'Z')) {
					scrGrap.drawImage(this.letterImages[(sim - 'A')], stringX + strW*i, stringY, ANCHOR);
				}else if ((sim >= '0') && (sim <= '9')) { 
					scrGrap.drawImage(this.digitImages[(sim - '0')], stringX + strW*i, stringY, ANCHOR);
				}else if (sim == '.') {
					scrGrap.drawImage(this.letterImages[26], stringX + strW*i, stringY, ANCHOR);
				}else if (sim == ',') {
					scrGrap.drawImage(this.letterImages[27], stringX + strW*i, stringY, ANCHOR);
				}else if (sim == '?') {
					scrGrap.drawImage(this.letterImages[28], stringX + strW*i, stringY, ANCHOR);
				}else if (sim == '!') {
					scrGrap.drawImage(this.letterImages[29], stringX + strW*i, stringY, ANCHOR);
				}else if (sim == '-') {
					scrGrap.drawImage(this.letterImages[30], stringX + strW*i, stringY, ANCHOR);
				}
			}
			}catch(Exception ce) {	System.out.println("Error DrawSting="+ce);}
	}
			
			
	/**
	 * Draws size lines out from the apex (sttX, sttY). p=0 widens downward, 1 upward, 2 rightward
	 * and 3 leftward; any other p draws nothing.
	 */
	public void drawTriagle(int sttX, int sttY, int p, int size) {
		for (byte i = 0; i < size; i++) {
			switch (p) {
			case 0: 
				scrGrap.drawLine(sttX - i, sttY + i, sttX + i, sttY + i); 
				break;
			case 1: 
				scrGrap.drawLine(sttX - i, sttY - i, sttX + i, sttY - i); 
				break;
			case 2: 
				scrGrap.drawLine(sttX + i, sttY - i, sttX + i, sttY + i); 
				break;
			case 3: 
				scrGrap.drawLine(sttX - i, sttY - i, sttX - i, sttY + i);
			}
		}
	} 
		
	public void gameAction(byte kdo){
		switch (kdo) {
		case GAME_CREATE: 
			System.gc(); //kdo=0-go 1-exit 2-gameover
			if (this.gm == null) {
				this.gm = new Game(this);
				// When the game resumes a saved one, the store is read again so the saved fields
				// are current before play starts.
				if(this.Sgame)readRecords();
			}
			this.inGame = true;	
			this.game = true;				
			break;
		case GAME_DELETE: 
			
			// GAME_DELETE and GAME_GAMEOVER both expect a Game to exist.
			this.gm.obnulsound();
			this.gm = null;
			sndStart();
			this.mn.setActive(Menu.TYPE_LOGO);
			this.inGame = false;	
			this.game = false;
			break;
		case GAME_GAMEOVER: 
			
			this.gm.obnulsound();
			this.newgame = true;
			this.Sgame = false;
			serviceRepaints();
			// The rank from addRecord, or -1, goes to the menu before the Game is dropped.
			this.mn.setPlace(addRecord());
			this.mn.izigri = false;
			this.gm = null;
			this.inGame = false;	
			this.game = false;
			}
	}
	
	public boolean gameCreated() {
		if(this.gm==null) return false;
		else return true;
	}
	
	/**
	 * Runs on the event thread and only stores the key. Only the latest key is kept when several
	 * arrive before draw runs.
	 */
	public synchronized void keyPressed(int aKey) {
		this.pendingKey = aKey;
	}

	
	/**
	 * Unlike key presses, releases go to the Game at once, on the event thread.
	 */
	public void keyReleased(int code) {
		if(this.inGame){
			gm.keyReleased(getGameAction(code), code);
		}
	}
	
	public void loadFont2() {
		int npic = 26; 
		try {
			for (byte f = 0; f < npic; f++) {
			this.letterImages[f] = Image.createImage("/shrift/a" + f + ".png"); 
			}
			for (byte ff = 0; ff < 10; ff++) {
				this.digitImages[ff] = Image.createImage("/shrift/n" + ff + ".png"); 
			}
			this.letterImages[npic] = Image.createImage("/images/tck0.png");
			this.letterImages[npic + 1] = Image.createImage("/images/zpt0.png");
			this.letterImages[npic + 2] = Image.createImage("/images/vop0.png");
			this.letterImages[npic + 3] = Image.createImage("/images/vos0.png");
			this.letterImages[npic + 4] = Image.createImage("/images/tir0.png");
		} catch (Exception error) {
			System.out.println("Error Load font=" + error);
		}
	}
	
	protected void paint(Graphics g)
	{
		g.drawImage(this.scrImg, 0, 0, ANCHOR);
		
	}
	
	public void quit()
	{
		this.br.destroyApp(false);
		this.br.notifyDestroyed();
	}
	
	/**
	 * Defaults are set first, with zero scores and blank names, so an empty or unreadable store
	 * leaves a clean table. Data is read only when exactly one record exists.
	 */
	public void readRecords() {
		StringBuffer blanks = new StringBuffer(50);
		for (byte i = 0; i < 10; i++) {
			this.recordScores[i] = 0;
			blanks.append("     ");
		}
		new String(blanks).getChars(0, 50, this.Names, 0);
		RecordStore recordStore = null;
		blanks = null;
		try {
			recordStore = RecordStore.openRecordStore("Boom_records", true);
			if (recordStore.getNumRecords() == 1) {
				RecordEnumeration re = recordStore.enumerateRecords(null, null, true);
				ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(re.nextRecordId()));
				DataInputStream dis = new DataInputStream(bais);
				this.Sgame = dis.readBoolean();
				this.plScores = dis.readInt();
				this.zarabscore = dis.readInt();
				this.time = dis.readInt();
				this.Sounds = dis.readBoolean();
				this.Melody = dis.readBoolean();
				this.Intro = dis.readBoolean();
				for (byte i = 0; i < 10; i++) {
					this.recordScores[i] = dis.readInt();
				}
				// The name string must have at least 50 characters, or getChars throws.
				dis.readUTF().getChars(0, 50, this.Names, 0);
				this.rezhim = dis.readByte();
				this.levels = dis.readByte();
				this.skzadan = dis.readByte();
				// 72 board bytes are read row by row (y outside, x inside), the same order
				// writeRecords uses.
				for(byte y=0; y<poleH; y++){
					for(byte x=0; x<poleW; x++)	{
						this.spole[x][y] = dis.readByte();
						}
				}
				re = null;
				bais = null;
				dis = null;
			}
			recordStore.closeRecordStore();
		} catch (Exception error) {
			System.out.println("ERROR readRecords");
		}
	}
	/**
	 * Does nothing when Melody is off. Otherwise it makes sure a player exists and starts it.
	 */
	public void sndStart()		{
		if (!this.Melody) {
			return;
		}
		try {
			sndTemaLoad();
			this.sndSplash.start(); 
		} catch (Exception e) {}
	}  
	
	/**
	 * Closes and clears the player, so the next sndTemaLoad builds a new one from the resource.
	 */
	public void sndStop() {
		try {
			if (this.sndSplash != null) {
				this.sndSplash.stop();
				this.sndSplash.close();
				this.sndSplash = null;
			}
		} catch (Exception e){}
	} 
	
	public void sndTemaLoad()
	{
		try
		{
			if (this.sndSplash == null) {
				this.sndSplash = Manager.createPlayer(getClass().getResourceAsStream("/sounds/tema.mid"), "audio/midi");
				this.sndSplash.prefetch();
				// A loop count of -1 makes the MIDI theme repeat until it is stopped.
				this.sndSplash.setLoopCount(-1);
			} else {
				this.sndSplash.prefetch();
				this.sndSplash.setLoopCount(-1);
			}
		} catch (Exception e) {} 
	}

	public void svet()
	{
		Display.getDisplay(br).flashBacklight(100);
		
	} 
	
	/**
	 * Keeps a single record, overwriting the first one when it exists. The board is gm.pole while
	 * a game is open, else the saved board spole.
	 */
	public void writeRecords()
	{
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("Boom_records", true);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			DataOutputStream dos = new DataOutputStream(baos);
			
			dos.writeBoolean(this.Sgame);
			dos.writeInt(this.plScores);
			dos.writeInt(this.zarabscore);
			dos.writeInt(this.time);
			
			dos.writeBoolean(this.Sounds);
			dos.writeBoolean(this.Melody);
			dos.writeBoolean(this.Intro);
			for (byte i = 0; i < 10; i++) {
				dos.writeInt(this.recordScores[i]);
			}
			
			dos.writeUTF(new String(this.Names, 0, 50));
			// The fields from here on must match the read order in readRecords exactly.
			dos.writeByte(this.rezhim); 
			dos.writeByte(this.levels); 
			dos.writeByte(this.skzadan); 
			for(byte y=0; y<poleH; y++){
				for(byte x=0; x<poleW; x++)	{
					dos.writeByte(gm != null ? gm.pole[x][y] : this.spole[x][y]);
					}
			}
			byte[] data = baos.toByteArray();
			// Adds the first record, or else replaces the first one found, so the store never
			// holds more than one.
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(data, 0, data.length);				
			} else {
				RecordEnumeration re = recordStore.enumerateRecords(null, null, true);
				recordStore.setRecord(re.nextRecordId(), data, 0, data.length);
				re = null;
				}
			data = null;
			baos = null;
			dos = null;
		} catch (Exception error)
		{
			System.out.println("ERROR writeRecords");
		} finally {
			try {
				// If opening the store failed, recordStore is null and this throws; the empty
				// catch takes it.
				recordStore.closeRecordStore();
			} catch (Exception e) {}
		}
	}
}

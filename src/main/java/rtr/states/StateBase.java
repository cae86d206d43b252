/*
 * Base class for the game's states. It holds one static set of modules that every state shares,
 * plus a staged loader that spreads module setup across frames. A subclass sets its load flags,
 * and enter() then marks loading as required. From then on, update() calls loadState() each frame,
 * which initialises at most one module per call. leave() resets the flagged modules. The class
 * also handles resize detection in render, fullscreen toggling, numbered screenshot and full-map
 * image files, a loading screen and a debug overlay.
 */
package rtr.states;

import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Input;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.imageout.ImageOut;
import org.newdawn.slick.state.BasicGameState;
import org.newdawn.slick.state.StateBasedGame;

import rtr.ImageLoader;
import rtr.SettingsParser;
import rtr.ShadowModule;
import rtr.TransitionModule;
import rtr.TurnControlModule;
import rtr.console.Console;
import rtr.font.FontModule;
import rtr.item.ItemModule;
import rtr.lighting.LightingModule;
import rtr.map.MapModule;
import rtr.mobs.MobModule;
import rtr.system.Game;
import rtr.system.ScaleControl;
import rtr.utilities.Utilities;

public class StateBase extends BasicGameState {

	protected Game.GameMode gameMode;

	/**
	 * The modules are static, so an initialised module stays initialised across state changes.
	 * Resetting it in one state's leave() affects every state.
	 */
	protected static FontModule font = new FontModule();
	protected static MapModule map = new MapModule();
	protected static ShadowModule shadow = new ShadowModule();
	protected static MobModule mob = new MobModule();
	protected static ItemModule item = new ItemModule();
	protected static LightingModule lighting = new LightingModule();
	protected static TurnControlModule turnControl = new TurnControlModule();
	protected static TransitionModule transition = new TransitionModule();
	
	/**
	 * These per-state flags choose which shared modules this state loads in loadState() and resets
	 * in leave().
	 */
	protected boolean loadFont;
	protected boolean loadMap;
	protected boolean loadShadow;
	protected boolean loadMob;
	protected boolean loadItem;
	protected boolean loadLighting;
	protected boolean loadTurnControl;
	protected boolean loadTransition;

	/**
	 * While this is true, update() runs loadState() instead of controlsKeyboard(). modulesLoaded
	 * marks the loading pass as finished, so loadState() returns at once.
	 */
	protected boolean loadingRequired;
	protected boolean modulesLoaded;
	
	/**
	 * Marks the first loadState() call of a pass, which starts the total timer and picks a loading
	 * message.
	 */
	protected boolean initLoad;
	
	public static FontModule getFontModule() {
		return font;
	}
	
	public static MapModule getMapModule() {
		return map;
	}

	public static ShadowModule getShadowModule() {
		return shadow;
	}

	public static MobModule getMobModule() {
		return mob;
	}
	
	public static ItemModule getItemModule() {
		return item;
	}
	
	public static LightingModule getLightingModule() {
		return lighting;
	}
	
	public static TurnControlModule getTurnControlModule() {
		return turnControl;
	}
	
	public static TransitionModule getTransitionModule() {
		return transition;
	}
	
	/**
	 * Names the module being loaded. It is shown on the loading screen and used by loadState() as
	 * a two-call handshake.
	 */
	protected String currentLoad = "";
	
	protected long startTime;
	protected long endTime;
	protected long startTimeTotal;
	protected long endTimeTotal;
	
	protected Image loadingLogo;
	protected Image loadingPillar;

	protected int stateID;
	
	protected GameContainer gc;
	protected StateBasedGame sbg;
	protected Graphics g;

	protected Input input;
	protected boolean takeScreenShot;
	
	protected Runtime runtime = Runtime.getRuntime();

	protected ArrayList<String> randomLoadingMessages = new ArrayList<String>();
	protected String randomLoadingMessage;
	
	protected boolean hideGUI;
	
	protected boolean debug;
	
	public StateBase(int s) {
		stateID = s;
	}

	/**
	 * Caches the container, game, graphics and input for later methods, reads one loading message
	 * per line from the classpath, and loads the loading screen images.
	 */
	public void init(GameContainer gc, StateBasedGame sbg) throws SlickException {
		this.gc = gc;
		this.sbg = sbg;
		this.g = gc.getGraphics();
		input = gc.getInput();
		// Key repeat lets a held key produce repeated key-press events.
		input.enableKeyRepeat();
		
		initLoad = true;
		
		try {
			InputStream in = Thread.currentThread().getContextClassLoader()
				.getResourceAsStream("res/loadingMessages.txt");

			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = reader.readLine()) != null) { 
				randomLoadingMessages.add(line); 
			}
			reader.close();
		} catch (IOException e) { e.printStackTrace(); }
		
		loadingLogo = ImageLoader.getImage("res/logo.png");
		loadingPillar = ImageLoader.getImage("res/pillar.png");
	}

	/**
	 * Only modules whose flag this state set are reset, which undoes the shared modules this state
	 * initialised.
	 */
	private void resetModules() throws SlickException {
		System.out.println("Resetting " + gameMode);
		if(loadFont) { font.resetModule(); }
		if(loadMap) { map.resetModule(); }
		if(loadShadow) { shadow.resetModule(); }
		if(loadMob) { mob.resetModule(); }
		if(loadItem) { item.resetModule(); }
		if(loadLighting) { lighting.resetModule(); }
		if(loadTurnControl) { turnControl.resetModule(); }
		if(loadTransition) { transition.resetModule(); }
	}
	
	@Override
	public void render(GameContainer container, StateBasedGame game, Graphics g) throws SlickException {
		// Reset graphics to a known state
		g.clear();
		g.setColor(Color.black);
		// Fills 16 pixels past every edge using the raw display size, with no scaling, so no stale
		// pixels remain at the borders.
		g.fillRect(-16, -16, Display.getWidth() + 32, Display.getHeight() + 32);

		// Checked every frame, so subclasses that override setGUI rebuild their size-dependent
		// resources right after a resize.
		if(Display.wasResized()) { setGUI(); }
	}
	
	protected void renderLoadScreen() {
		g.scale(ScaleControl.getScale(), ScaleControl.getScale());

		if(font.isInitialized()) {
			// The random message is wrapped to 38 characters so it fits under the centred loading
			// text.
			String message = Utilities.wrapString(randomLoadingMessage, 38);
			
			font.drawString(ScaleControl.getWidth()/2, ScaleControl.getHeight()/2 - 40, 
					"$GRE1LOADING", FontModule.FontType.HEADER, 4, true);
			font.drawString(ScaleControl.getWidth()/2, ScaleControl.getHeight()/2 - 10, 
					currentLoad.toUpperCase(), FontModule.FontType.BODY, 3, true);
			font.drawString(ScaleControl.getWidth()/2, ScaleControl.getHeight()/2 + 50, 
					"$YEL1" + message, FontModule.FontType.BODY, 2, true);
		}
		loadingLogo.drawCentered(ScaleControl.getWidth()/2, ScaleControl.getHeight()/2 - 110);
		// The two pillar images are placed 96 pixels outside each side of the viewport, so only
		// their inner parts show.
		loadingPillar.draw(-96f, 0f);
		loadingPillar.draw(ScaleControl.getWidth() - loadingPillar.getWidth() + 96, 0f);
	}
	
	protected void renderDebug(float x, float y) {
		g.setColor(new Color(0,0,0,200));
		g.fillRect(x - 5, y + 5, 220, 250);
		
		font.drawString(x, y + 15, "$GRE1FPS: " + gc.getFPS(), FontModule.FontType.BODY, 1);
		font.drawString(x, y + 25, "$BLU0Map: " + (map.getMapX()) + " " + (map.getMapY() ), 
				FontModule.FontType.BODY, 1);
		
		// Dividing by 1048576 turns bytes into MiB, with integer truncation; for example,
		// 300,000,000 bytes shows as 286.
		font.drawString(x, y + 85, "$CYA1Used Memory: " + ((runtime.totalMemory() - runtime.freeMemory()) / 1048576L), 
				FontModule.FontType.BODY, 1);
		font.drawString(x, y + 95, "$CYA1Free Memory: " + (runtime.freeMemory() / 1048576L), 
				FontModule.FontType.BODY, 1);
		font.drawString(x, y + 105, "$CYA1Total Memory: " + (runtime.totalMemory() / 1048576L), 
				FontModule.FontType.BODY, 1);
		font.drawString(x, y + 115, "$CYA1Maximum Memory: " + (runtime.maxMemory() / 1048576L), 
				FontModule.FontType.BODY, 1);
		
		font.drawString(x, y + 125, "$YEL1Resolution: " + Display.getWidth() + "x" + Display.getHeight(), 
				FontModule.FontType.BODY, 1);
		font.drawString(x, y + 135, "$YEL1Viewport: " + ScaleControl.getWidth() + "x" + ScaleControl.getHeight(), 
				FontModule.FontType.BODY, 1);
		font.drawString(x, y + 145, "$YEL1Scale: " + ScaleControl.getScale(), 
				FontModule.FontType.BODY, 1);
	}
	
	@Override
	public void update(GameContainer container, StateBasedGame game, int delta) throws SlickException {
		if(loadingRequired) { 
			loadState();
			return; 
		}
		
		controlsKeyboard();
	}

	protected void controlsKeyboard() throws SlickException {
	}

	@Override
	public void enter(GameContainer gc, StateBasedGame sbg) throws SlickException {
		Game.setCS(this);
		
		// Each entry starts a new loading pass: the handshake text and the timers are cleared, so
		// loadState() starts again from the first flagged module.
		loadingRequired = true;
		modulesLoaded = false;
		
		initLoad = true;
		
		currentLoad = "";
		
		endTimeTotal = 0;
		startTimeTotal = 0;
	}

	@Override
	public void leave(GameContainer gc, StateBasedGame sbg) throws SlickException {
		resetModules();
	}

	/**
	 * Does nothing unless takeScreenShot is set. It copies the current frame, then raises the
	 * number in the file name until a usable name is found. For example, if the -1 and -2 files
	 * already exist, the image is written as -3.
	 */
	protected void screenShotListener() throws SlickException {
		if (takeScreenShot == true) {
			boolean findNextScreenShot = true;
			int screenShotNumber = 1;

			// Create the screenShots folder
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();
			File screenShotFolder = new File("screenShots/");
			if (!screenShotFolder.exists()) {
				screenShotFolder.mkdirs();
			}
			File screenShotFile = new File("screenShots/InDev-" + dateFormat.format(date) + "-" + screenShotNumber
					+ ".png");

			// Take the screenshot
			Image screenShot = new Image(gc.getWidth(), gc.getHeight());
			g.copyArea(screenShot, 0, 0);

			// Locate the next available screenShot Name
			while (findNextScreenShot == true) {
				if (screenShotFile.exists() == false || screenShotFile.isDirectory() == true) {
					ImageOut.write(screenShot, screenShotFile.toString(), false);
					findNextScreenShot = false;
				} else {
					screenShotNumber++;
					screenShotFile = new File("screenShots/InDev-" + dateFormat.format(date) + "-" + screenShotNumber
							+ ".png");
				}
			}
			screenShotFolder = null;
			screenShotFile = null;
			screenShot.destroy();
			takeScreenShot = false;
			// The copied image is destroyed first, and then a collection is requested to free
			// memory after the large temporary image.
			System.gc();
		}
	}

	protected void setGUI() throws SlickException {
		// After a window resize, the display mode is set again at the new windowed size before
		// ScaleControl recalculates the viewport.
		if(Display.wasResized()) { ((AppGameContainer) gc).setDisplayMode(Display.getWidth(), Display.getHeight(), false); }
		ScaleControl.setDisplay();
	}

	protected void toggleFullScreen() throws SlickException {
		if (SettingsParser.getFullScreen() == true) {
			Console.out("Switching to Windowed mode.", false);
			// The windowed size is the desktop size minus 100 by 200, raised to the ScaleControl
			// minimums if smaller. For example, a 1920x1080 desktop gives 1820x880.
			int width = Display.getDesktopDisplayMode().getWidth() - 100;
			int height = Display.getDesktopDisplayMode().getHeight() - 200;
			if(width < ScaleControl.getMinWidth()) { width = ScaleControl.getMinWidth(); }
			if(height < ScaleControl.getMinHeight()) { height = ScaleControl.getMinHeight(); }
			
			((AppGameContainer) gc).setDisplayMode(width, height, false);
			SettingsParser.setFullScreen(false);
			Mouse.setGrabbed(false);
		} else {
			Console.out("Switching to Fullscreen mode.", false);
			Toolkit t = Toolkit.getDefaultToolkit();
			((AppGameContainer) gc).setDisplayMode(t.getScreenSize().width, t.getScreenSize().height, true);
			SettingsParser.setFullScreen(true);
			Mouse.setGrabbed(true);
		}
	}

	/**
	 * Modules are loaded in a fixed order: font, turn control, item, map, shadow, lighting, mob,
	 * transition. A module is skipped if its flag is off or it is already initialised. For each
	 * one still needed, the first call only sets currentLoad and returns, so a frame can show its
	 * name; the next call runs the blocking init. With only font and map needed: call 1 names
	 * font, call 2 loads it, call 3 names map, call 4 loads it, and call 5 finishes loading.
	 */
	protected void loadState() throws SlickException {
		if(modulesLoaded) { return; }
		
		if(initLoad) {
			startTimeTotal = System.currentTimeMillis();
			Game.setModeLoad();
			Console.out("Loading Game", true);
			// Picks a random index into the messages read during init().
			randomLoadingMessage = randomLoadingMessages.get(Utilities.randomInt(randomLoadingMessages.size()));
			initLoad = false;
		}
		
		if (loadFont && !font.isInitialized()) {
			if(currentLoad.equals("Font Module") == false) { 
				currentLoad = "Font Module"; 
				return;
			}
			startTime = System.currentTimeMillis();
			
			font.initModule(this);
			
			endTime = System.currentTimeMillis();
			Console.out("Font Module: " + (endTime - startTime), true);
			return;
		}
		
		if (loadTurnControl && !turnControl.isInitialized()) {
			if(currentLoad.equals("Turn Control Module") == false) { 
				currentLoad = "Turn Control Module"; 
				return;
			}
			startTime = System.currentTimeMillis();
			
			turnControl.initModule(this);
			
			endTime = System.currentTimeMillis();
			Console.out("Turn Control Module: " + (endTime - startTime), true);
			return;
		}
		
		if (loadItem && !item.isInitialized()) {
			if(currentLoad.equals("Item Module") == false) { 
				currentLoad = "Item Module"; 
				return;
			}
			startTime = System.currentTimeMillis();
			
			item.initModule(this);
			
			endTime = System.currentTimeMillis();
			Console.out("Item Module: " + (endTime - startTime), true);
			return;
		}

		if (loadMap && !map.isInitialized()) {
			if(currentLoad.equals("Map Module") == false) { 
				currentLoad = "Map Module"; 
				return;
			}
			startTime = System.currentTimeMillis();
			
			map.initModule(this);
			
			endTime = System.currentTimeMillis();
			Console.out("Map Module: " + (endTime - startTime), true);
			return;
		}
		
		if (loadShadow && !shadow.isInitialized()) {
			if(currentLoad.equals("Shadow Module") == false) { 
				currentLoad = "Shadow Module"; 
				return; 
			}
			startTime = System.currentTimeMillis();
			
			shadow.initModule(this);
			
			endTime = System.currentTimeMillis();
			Console.out("Shadow Module: " + (endTime - startTime), true);
			return;
		}
		
		if (loadLighting && !lighting.isInitialized()) {
			if(currentLoad.equals("Lighting Module") == false) { 
				currentLoad = "Lighting Module";
				return;
			}
			startTime = System.currentTimeMillis();
			
			lighting.initModule(this);
			
			endTime = System.currentTimeMillis();
			Console.out("Lighting Module: " + (endTime - startTime), true);
			return;
		}
		
		if (loadMob && !mob.isInitialized()) {
			if(currentLoad.equals("Mob Module") == false) { 
				currentLoad = "Mob Module"; 
				return; 
			}
			startTime = System.currentTimeMillis();
			
			mob.initModule(this);
			
			endTime = System.currentTimeMillis();
			Console.out("Mob Module: " + (endTime - startTime), true);
			return;
		}

		if (loadTransition && !transition.isInitialized()) {
			if(currentLoad.equals("Transition Module") == false) { 
				currentLoad = "Transition Module"; 
				return;
			}
			startTime = System.currentTimeMillis();
			
			transition.initModule(this, gc, sbg, input);	
			
			endTime = System.currentTimeMillis();
			Console.out("Transition Module: " + (endTime - startTime), true);
			return;
		}
		
		// Reached only when every flagged module is initialised; this ends the pass and switches
		// the game out of load mode.
		modulesLoaded = true;
		Game.setModeGame();
	}
	
	/**
	 * Unlike screenShotListener, this runs unconditionally. It renders the whole map into an image
	 * of the map's full size, and it creates that image only after a free file name is found.
	 */
	protected void mapWriter() throws SlickException {
		boolean findNextScreenShot = true;
		int screenShotNumber = 1;

		// Create the screenShots folder
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		File screenShotFolder = new File("screenShots/");
		if (!screenShotFolder.exists()) {
			screenShotFolder.mkdirs();
		}
		File fullMapFile = new File("screenShots/fullScreenshot-" + dateFormat.format(date) + "-" + screenShotNumber
				+ ".png");

		// Locate the next available screenShot Name
		while (findNextScreenShot == true) {
			if (fullMapFile.exists() == false && fullMapFile.isDirectory() == false) {
				// Take the full screenshot
				Image screenShot = new Image(map.getMapFullWidth(), map.getMapFullHeight());
				// This local g hides the field, so the map draws into the new image instead of
				// onto the screen.
				Graphics g = screenShot.getGraphics();
				map.renderMapWriter(g);
				ImageOut.write(screenShot, fullMapFile.toString(), false);
				screenShot.destroy();
				findNextScreenShot = false;
			} else {
				screenShotNumber++;
				fullMapFile = new File("screenShots/fullScreenshot-" + dateFormat.format(date) + "-" + screenShotNumber
						+ ".png");
			}
		}
		screenShotFolder = null;
		fullMapFile = null;
		// Clears the screenshot request too, so a pending request is dropped once a map image is
		// written.
		takeScreenShot = false;
		System.gc();
	}

	@Override
	public int getID() {
		return stateID;
	}
	
	public Game.GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(Game.GameMode gM) {
		gameMode = gM;
	}
}

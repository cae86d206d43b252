package rtr.system;

import java.util.ArrayList;
import java.util.Iterator;

import org.lwjgl.LWJGLException;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.state.StateBasedGame;

import rtr.SettingsParser;
import rtr.states.MainMenuState;
import rtr.states.PlayState;
import rtr.states.SplashState;
import rtr.states.StateBase;

/**
 * Slick state-based game; the three states are held in static fields so other classes can reach
 * them without an instance.
 */
public class Game extends StateBasedGame {
	
	//Game object
	private static AppGameContainer appgc;
	
	//Game constants
	private static final String ICONS = "res/icon.png";
	private static final String GAME_VERSION = "InDev 1";
	private static final String SETTINGS_VERSION = "0";
	private static final String GAME_NAME = "Half Baked Rogue " + GAME_VERSION;
	/**
	 * Caps the logic delta passed to update at 20 ms, so one slow frame cannot move the game a
	 * large step.
	 */
	private static final int GAME_LOOP_UPDATE_MAXIMUM = 20; //milliseconds
	/**
	 * Looser cap used while loading, so a long load frame is passed on as one large delta instead
	 * of being capped at 20 ms.
	 */
	private static final int LOADING_LOOP_UPDATE_MAXIMUM = 2000;
	
	//Game modes
	public static enum GameMode {SPLASH, PLAY, MAIN_MENU};
	
	//Game States
	private static SplashState splashState;
	/**
	 * State IDs must stay distinct; enterState and getCSID compare against these numbers.
	 */
	private static int splashStateID = 0;
	private static MainMenuState mainMenuState;
	private static int mainMenuStateID = 1;
	private static PlayState playState;
	private static int playStateID = 3;
	private static StateBase currentState;
	
	/**
	 * -1 means no profile has been chosen yet.
	 */
	private static int activeProfile = -1;
	private static ArrayList<String> validGameVersions;

	/**
	 * Builds the state list that Slick later initialises. Each call replaces the static state
	 * fields and the valid-versions list.
	 */
	public Game(String gamename) {
		super(gamename);
		
		validGameVersions = new ArrayList<String>();
		validGameVersions.add(GAME_VERSION);
		
		splashState = new SplashState(splashStateID);
		this.addState(splashState);
		mainMenuState = new MainMenuState(mainMenuStateID);
		this.addState(mainMenuState);
		playState = new PlayState(playStateID);
		this.addState(playState);
	}
	
	/** Initialises the game states on start up and sets the display properties and 
	 * sets this to start up on the Splash State.*/
	public void initStatesList(GameContainer gc) throws SlickException {
		
		//Start on the Splash Screen
		enterState(splashStateID);
		
		gc.setShowFPS(false);
		Display.setResizable(true);
	}
	
	/**
	 * Settings must load before the display is read, because the full-screen flag and vsync come
	 * from SettingsParser.
	 */
	public static void launchGame() throws LWJGLException, SlickException{
		//Initialize the base settings prior to text saved in settings file.
		SettingsParser.loadBaseSettings();
		
		//Initialize the display for rendering.
		ScaleControl.initDisplay();
		try {
			//Print the game version to log.
			System.out.println(GAME_NAME);
			
			//Print hardware and display information in log.
			System.out.println("Operating System: " + System.getProperty("os.name"));
			System.out.println("GPU Drivers: " + Display.getAdapter());
			System.out.println("GPU Driver Version: " + Display.getVersion());
			// Converts bytes to MB: 1048576 = 1024*1024, so 2147483648 bytes logs as 2048MB.
			System.out.println("Maximum JVM Memory: " + Runtime.getRuntime().maxMemory()/1048576 + "MB");
			if(SettingsParser.getFullScreen()){
				System.out.println("Display Mode: Full Screen");
			}
			else{
				System.out.println("Display Mode: Windowed");
			}
			System.out.println();
			
			if(SettingsParser.getFullScreen()){
				//Create a full screen application state-based container for the game to run in.
				appgc = new AppGameContainer(new Game(GAME_NAME),Display.getDesktopDisplayMode().getWidth(),Display.getDesktopDisplayMode().getHeight(),true);
				Mouse.setGrabbed(true); //Restrict the mouse cursor to the bounds of the window.
			}
			else{
				// Windowed size is the desktop minus a margin, raised to at least 1280x720. A
				// 1366x768 desktop gives 1266x568, so the result is 1280x720.
				int width = Display.getDesktopDisplayMode().getWidth()-100;
				int height = Display.getDesktopDisplayMode().getHeight()-200;
				if(width<ScaleControl.getMinWidth()){
					width=ScaleControl.getMinWidth();
				}
				if(height<ScaleControl.getMinHeight()){
					height=ScaleControl.getMinHeight();
				}
				appgc = new AppGameContainer(new Game(GAME_NAME),width,height,false);
			}
			
			appgc.setIcon(ICONS); //Sets the window icon.
			appgc.setVSync(SettingsParser.getVSync());
			appgc.setTargetFrameRate(60); //60 frames per second.
			appgc.setClearEachFrame(false);
			appgc.setAlwaysRender(true);
			appgc.setMultiSample(0);
			//The update loop should be maintained to a specific fraction of a second.
			appgc.setMaximumLogicUpdateInterval(GAME_LOOP_UPDATE_MAXIMUM);
			// Blocks until the game loop ends.
			appgc.start(); //Start the game.
			
		} catch (SlickException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loading mode only; call setModeGame afterwards to restore the 20 ms cap. Both need
	 * launchGame to have created appgc first.
	 */
	public static void setModeLoad(){
		appgc.setMaximumLogicUpdateInterval(LOADING_LOOP_UPDATE_MAXIMUM);
	}
	
	public static void setModeGame(){
		appgc.setMaximumLogicUpdateInterval(GAME_LOOP_UPDATE_MAXIMUM);
	}
	
	public static String getVersion(){
		return GAME_VERSION;
	}
	
	public static String getSettingsVersion(){
		return SETTINGS_VERSION;
	}
	
	public static int getActiveProfile(){
		return activeProfile;
	}
	
	public static void setActiveProfile(int i){
		activeProfile = i;
	}
	
	/** Sets the current Game State.*/
	public static void setCS(StateBase cs){
		currentState=cs;
	}
	
	/** Returns the current Game State.*/
	public static StateBase getCS(){
		return currentState;
	}
	
	/** Returns the ID of the current Game State.*/
	public static int getCSID(){
		// Throws NullPointerException if setCS has not been called yet.
		return currentState.getID();
	}
	
	/** Returns the Splash Screen State.*/
	public static SplashState getSplashState(){
		return splashState;
	}
	
	/** Returns the Main Menu State.*/
	public static MainMenuState getMainMenuState(){
		return mainMenuState;
	}
	
	/** Returns the Play State.*/
	public static PlayState getPlayState(){
		return playState;
	}
	
	/** Returns the array of valid game versions.*/
	public static ArrayList<String> getValidGameVersions(){
		// Returns the live list, so callers can change which versions are accepted.
		return validGameVersions;
	}
	
	/** Returns true if the String equals one of the valid game versions.*/
	public static boolean isValidGameVersion(String s){
		for(String version : validGameVersions){
			//The compared string matches a version in the list.
			if(version.equals(s)){
				return true;
			}
		}
		return false;
	}
}

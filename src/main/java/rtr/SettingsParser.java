package rtr;

import org.newdawn.slick.Input;

/**
 * Holds the game settings. No settings file is read or written yet, so the values are the base
 * settings set by loadBaseSettings; keys are Slick Input codes.
 */
public class SettingsParser {
	/**
	 * Until loadBaseSettings runs, these fields hold Java defaults: the flags are false and every
	 * key is 0.
	 */
	private static boolean fullScreen;
	private static boolean vSync;
	private static boolean shadows;
	
	private static int keyUp;
	private static int keyDown;
	private static int keyLeft;
	private static int keyRight;
	private static int keyFullScreen;
	private static int keyScreenShot;
	private static int keyDebug;
	private static int keyHideGUI;
	
	/** Sets the settings the game starts with.*/
	public static void loadBaseSettings() {
		fullScreen = false;
		vSync = true;
		shadows = true;
		
		keyUp = Input.KEY_W;
		keyDown = Input.KEY_S;
		keyLeft = Input.KEY_A;
		keyRight = Input.KEY_D;
		keyFullScreen = Input.KEY_F11;
		keyScreenShot = Input.KEY_F2;
		keyDebug = Input.KEY_F3;
		keyHideGUI = Input.KEY_F4;
	}
	
	public static boolean getFullScreen() {
		return fullScreen;
	}
	
	/**
	 * Full screen is the only setting with a setter, so it is the only one that can change while
	 * the game runs.
	 */
	public static void setFullScreen(boolean fullScreen) {
		SettingsParser.fullScreen = fullScreen;
	}
	
	public static boolean getVSync() {
		return vSync;
	}
	
	public static boolean getShadows() {
		return shadows;
	}
	
	public static int getKeyUp() {
		return keyUp;
	}
	
	public static int getKeyDown() {
		return keyDown;
	}
	
	public static int getKeyLeft() {
		return keyLeft;
	}
	
	public static int getKeyRight() {
		return keyRight;
	}
	
	public static int getKeyFullScreen() {
		return keyFullScreen;
	}
	
	public static int getKeyScreenShot() {
		return keyScreenShot;
	}
	
	public static int getKeyDebug() {
		return keyDebug;
	}
	
	public static int getKeyHideGUI() {
		return keyHideGUI;
	}
}

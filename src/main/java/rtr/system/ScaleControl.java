package rtr.system;

import org.lwjgl.opengl.Display;

public class ScaleControl {
	private static int minWidth = 1280;
	private static int minHeight = 720;
	private static int width;
	private static int height;
	/**
	 * Each logical pixel is 6 screen pixels; a 1920x1080 display gives 320x180.
	 */
	private static int scale = 6;

	/** Sets the initial scale values for the window.*/
	public static void initDisplay(){
		setDisplay();
	}

	/** Sets the scale values for the window.*/
	public static void setDisplay(){
		width = Display.getWidth()/scale;
		height = Display.getHeight()/scale;
	}

	/** Returns the minimum width.*/
	public static int getMinWidth(){
		return minWidth;
	}

	/** Returns the minimum height.*/
	public static int getMinHeight(){
		return minHeight;
	}

	/** Returns the window width as rendered to the scale level.*/
	public static int getWidth(){
		return width;
	}

	/** Returns the window height as rendered to the scale level.*/
	public static int getHeight(){
		return height;
	}

	/** Returns the scale level of the window.*/
	public static int getScale(){
		return scale;
	}

}

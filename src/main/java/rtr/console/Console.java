package rtr.console;

import java.util.ArrayList;

import org.newdawn.slick.Graphics;

import rtr.font.FontModule;
import rtr.states.StateBase;
import rtr.system.ScaleControl;

/**
 * Game output. Every line goes to System.out, which is the log file when logging is on; lines
 * meant for the player also show in a banner at the top of the screen for a few seconds.
 */
public class Console {
	
	/**
	 * How long a banner line stays on screen.
	 */
	private static final long BANNER_TIME = 3000; //milliseconds
	
	/**
	 * The two lists run in parallel. Entry i of bannerTimes is when entry i of bannerLines was
	 * added. Both grow only at the end and shrink only at the front, so they must change together.
	 */
	private static ArrayList<String> bannerLines = new ArrayList<String>();
	private static ArrayList<Long> bannerTimes = new ArrayList<Long>();
	
	/** Writes a line out; unless it is log only it is also shown in the banner.*/
	public static void out(String text, boolean logOnly) {
		System.out.println(text);
		
		if (!logOnly) {
			bannerLines.add(text);
			bannerTimes.add(System.currentTimeMillis());
		}
	}
	
	/** Draws the banner lines, newest last, centred at the top of the screen.*/
	public static void renderBanner(Graphics g) {
		for (int i = 0; i < bannerLines.size(); i++) {
			// Lines start 5 pixels down, each 10 below the one before, centred on half the view
			// width.
			StateBase.getFontModule().drawString(ScaleControl.getWidth() / 2, 5 + i * 10, 
					"$WHI1" + bannerLines.get(i), FontModule.FontType.BODY, 1, true);
		}
	}
	
	/** Drops the banner lines that have been shown long enough.*/
	public static void update() {
		long now = System.currentTimeMillis();
		
		// Times are in the order the lines were added, so the oldest is first. The loop can stop
		// at the first line still inside BANNER_TIME. Lines stay on screen until update() is
		// called.
		while (bannerTimes.size() > 0 && now - bannerTimes.get(0) >= BANNER_TIME) {
			bannerLines.remove(0);
			bannerTimes.remove(0);
		}
	}
}

/*
 * Checks Console against a running game. The banner is sampled by drawing it offscreen. It must
 * empty soon after start, and a log-only line must reach System.out but not the banner. A player
 * line must reach both, then expire after BANNER_TIME.
 */
package rtr.console;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;

import rtr.states.GameHarness;
import rtr.system.ScaleControl;

public class ConsoleTest {

	/** Draws the banner into an offscreen image and tells whether it drew anything. */
	public static boolean bannerShown() throws Exception {
		Image image = new Image(ScaleControl.getWidth(), 64);
		Graphics g = image.getGraphics();
		g.clear();
		Console.renderBanner(g);
		g.flush();
		boolean drawn = false;
		for (int x = 0; x < image.getWidth() && !drawn; x++) {
			for (int y = 0; y < image.getHeight() && !drawn; y++) {
				drawn = image.getColor(x, y).a > 0;
			}
		}
		g.destroy();
		image.destroy();
		return drawn;
	}

	@Test
	void everyLineIsLoggedAndPlayerLinesShowInTheBannerForAFewSeconds() throws Exception {
		GameHarness.play();
		// Up to 40 naps of 100 ms, longer than the 3000 ms BANNER_TIME, so lines printed during
		// start have expired.
		for (int i = 0; i < 40 && bannerShown(); i++) {
			Thread.sleep(100);
			Console.update();
		}
		assertFalse(bannerShown());

		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			Console.out("Map Module: 12", true);
			Console.update();
			assertFalse(bannerShown(), "log only");
			Console.out("Switching to Fullscreen mode.", false);
			Console.update();
			assertTrue(bannerShown());
		} finally {
			System.setOut(out);
		}
		assertEquals("Map Module: 12\nSwitching to Fullscreen mode.\n", log.toString());

		// update drops a line once 3000 ms or more have passed, so this sleep is just enough.
		Thread.sleep(3000);
		Console.update();
		assertFalse(bannerShown(), "gone after a few seconds");
	}
}

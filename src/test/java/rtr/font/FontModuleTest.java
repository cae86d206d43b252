/*
 * Renders FontModule text into an offscreen image and judges it by pixel colour. A colour code
 * must tint the text after it without being drawn, and a tilde must move text to another line.
 * Centred text must straddle x, and size and type must scale the glyphs.
 */
package rtr.font;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;

import rtr.states.GameHarness;
import rtr.states.StateBase;
import rtr.system.ScaleControl;

class FontModuleTest {

	/** Drawn pixels as counts of white, green and blue ones, and the rows each colour spans. */
	private int[] draw(String text, FontModule.FontType type, int size, boolean centred) throws Exception {
		Image image = new Image(400, 100);
		Graphics g = image.getGraphics();
		g.clear();
		StateBase.getFontModule().drawString(200, 10, text, type, size, centred);
		g.flush();
		// white, green, blue, first and last green row, first and last blue row, leftmost, rightmost,
		// all drawn
		int[] out = { 0, 0, 0, 999, -1, 999, -1, 999, -1, 0 };
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				Color c = image.getColor(x, y);
				if (c.a == 0) {
					continue;
				}
				out[9]++;
				out[7] = Math.min(out[7], x);
				out[8] = Math.max(out[8], x);
				// A pixel is green or blue when that channel leads both others by 0.2, and white
				// only when every channel is above half; dim or antialiased pixels count only in
				// the total.
				if (c.g > c.r + 0.2f && c.g > c.b + 0.2f) {
					out[1]++;
					out[3] = Math.min(out[3], y);
					out[4] = Math.max(out[4], y);
				} else if (c.b > c.r + 0.2f && c.b > c.g + 0.2f) {
					out[2]++;
					out[5] = Math.min(out[5], y);
					out[6] = Math.max(out[6], y);
				} else if (c.r > 0.5f && c.g > 0.5f && c.b > 0.5f) {
					out[0]++;
				}
			}
		}
		g.destroy();
		image.destroy();
		return out;
	}

	@Test
	void colourCodesColourTheTextAfterThemAndTildeStartsALine() throws Exception {
		GameHarness.play();
		int[] plain = draw("AB", FontModule.FontType.BODY, 2, false);
		assertTrue(plain[0] > 0 && plain[1] == 0 && plain[2] == 0, "white before any code");

		int[] coded = draw("$GRE1AB", FontModule.FontType.BODY, 2, false);
		// drawString draws only the text between codes from the same start, so "AB" covers the
		// same pixels with or without the code.
		assertEquals(plain[9], coded[9], "the code itself is not drawn");
		assertTrue(coded[0] == 0 && coded[1] > 0, "the glyphs are green");

		int[] lines = draw("$GRE1AB~$BLU1CD", FontModule.FontType.BODY, 2, false);
		assertTrue(lines[1] > 0 && lines[2] > 0);
		assertTrue(lines[4] < lines[5] || lines[6] < lines[3], "the blue line is below or above, not beside");
	}

	@Test
	void sizesFitWhereTheCallersPutThem() throws Exception {
		GameHarness.play();
		int[] centred = draw("ABCD", FontModule.FontType.BODY, 2, true);
		// The midpoint of the leftmost and rightmost drawn columns must lie within 2 px of x 200,
		// where the text is anchored.
		assertEquals(200, (centred[7] + centred[8]) / 2.0, 2, "centred on x");

		int[] message = draw("$YEL1" + "A".repeat(38), FontModule.FontType.BODY, 2, false);
		assertTrue(message[8] - message[7] < ScaleControl.getWidth(), "a loading message fits the view");

		// Size 1 body text scales by (1 + 2) / 8 = 0.375, so its green rows should span under 10
		// px.
		int[] debug = draw("$GRE1FPS: Mgjy", FontModule.FontType.BODY, 1, false);
		assertTrue(debug[4] - debug[3] < 10, "debug lines 10 apart do not overlap");

		// A size 2 header scales by 0.5 × 1.5 = 0.75 and size 3 body by 0.625, against 0.5 for
		// size 2 body, so both light more white pixels.
		assertTrue(draw("AB", FontModule.FontType.HEADER, 2, false)[0] > plain("AB", 2));
		assertTrue(plain("AB", 3) > plain("AB", 2));
	}

	private int plain(String text, int size) throws Exception {
		return draw(text, FontModule.FontType.BODY, size, false)[0];
	}
}

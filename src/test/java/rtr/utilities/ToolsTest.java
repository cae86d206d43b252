/*
 * Tests two developer tools that act on folders relative to the working directory: the map-sheet
 * image scrubber and the line counter. The scrubber test builds map folders in a temporary
 * directory. It then runs this class's main in a child JVM whose working directory is that
 * temporary folder. The line-counter test captures standard output to check the message printed
 * when its folder is absent.
 */
package rtr.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/** Jobs 19 and 20, the developer tools that work on folders of the working directory. */
class ToolsTest {

	/** Scrubs the map sheets of the working directory, with the OpenGL context images need. */
	public static void main(String[] args) throws Exception {
		// The display is created before scrubbing because the scrubber's image work needs an
		// OpenGL context, and it is destroyed afterwards.
		Display.setDisplayMode(new DisplayMode(64, 64));
		Display.create();
		ImageScrubber.scrubMapSheets();
		Display.destroy();
	}

	/**
	 * Writes a 16x16 image that is fully transparent except one pixel; with argb 0 every pixel
	 * stays zero.
	 */
	private static void png(File file, int argb) throws Exception {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(5, 7, argb);
		ImageIO.write(image, "png", file);
	}

	@Test
	void scrubberDeletesBlankAndTerrainMasterImagesOfTheMapFolders(@TempDir Path work) throws Exception {
		String[] folders = { "base", "collision", "data", "depth", "particle", "shadow" };
		for (String folder : folders) {
			File dir = work.resolve("src/res/maps/" + folder).toFile();
			dir.mkdirs();
			png(new File(dir, "blank.png"), 0);
			// terrainMaster.png and drawn.png hold identical pixels, so only their names can
			// decide which one is deleted.
			png(new File(dir, "terrainMaster.png"), 0xFF336699);
			png(new File(dir, "drawn.png"), 0xFF336699);
		}
		// A child JVM is started because it can run in the temporary folder as its working
		// directory; it reuses this class path and LWJGL library path.
		Process scrub = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"),
				"-Dorg.lwjgl.librarypath=" + System.getProperty("org.lwjgl.librarypath"),
				ToolsTest.class.getName()).directory(work.toFile()).inheritIO().start();
		// An exception thrown in main gives a nonzero exit code, which fails this assertion.
		assertEquals(0, scrub.waitFor());
		for (String folder : folders) {
			File dir = work.resolve("src/res/maps/" + folder).toFile();
			// Exactly one file, drawn.png, must remain in each folder.
			assertArrayEquals(new String[] { "drawn.png" }, dir.list(), folder);
		}
	}

	@Test
	void lineCounterReportsItsFixedFolderMissingHere() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped so the tool's printing is captured, and the finally block restores
		// it even if the call throws.
		System.setOut(new PrintStream(printed, true));
		try {
			LineCounter.countLines();
		} finally {
			System.setOut(out);
		}
		// The expected output is one line naming a D: path that ends in src/rtr, with either path
		// separator.
		assertTrue(printed.toString().matches("Not a directory: D:.*[/\\\\]src[/\\\\]rtr\\R"), printed.toString());
	}
}

/*
 * Presses real keys through the harness window and checks what each one does in the play state:
 * stepping the hero and mobs, a new map, screenshots, full screen, the debug panel, a window
 * resize and fades. The keys are java.awt.Robot events, and the harness waits until LWJGL reports
 * them. Every test starts from GameHarness.play(), so all of them share one running game. Changes
 * to map tiles, display mode, fade state and the shutdown flag are undone in finally blocks so
 * later tests find the game as it was. Pixel checks read the back buffer with frameRead and count
 * pixels by colour thresholds.
 */
package rtr.states;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.Display;
import org.newdawn.slick.Input;

import rtr.SettingsParser;
import rtr.TurnControlModule;
import rtr.map.MapModule;
import rtr.map.MapModuleTest;
import rtr.map.MapTilesLoader;
import rtr.mobs.MobBase;
import rtr.system.Game;
import rtr.system.ScaleControl;
import rtr.system.ShutdownHook;

/** The player's keys in the play state, through the real window (jobs 6 and 8 to 13). */
class PlayControlsTest {

	/**
	 * Reads the shared turn-control module's private counter by reflection.
	 */
	private int turns() throws Exception {
		return (Integer) GameHarness.field(TurnControlModule.class, StateBase.turnControl, "turnCount");
	}

	/** Holds a key for one frame, then lets the turn it started run to its end. */
	private void turn(GameHarness h, int awtKey, int lwjglKey) throws Exception {
		// The key is down for exactly one frame, so the turn starts once. Up to 40 more frames
		// then run until the turn state is IDLE again.
		h.key(awtKey, lwjglKey, true);
		h.frame(20);
		h.key(awtKey, lwjglKey, false);
		for (int i = 0; i < 40 && StateBase.turnControl.getCurrentTurnState() != TurnControlModule.TurnState.IDLE; i++) {
			h.frame(20);
		}
	}

	@Test
	void heroMovesOneFreeTileATurnAndZombiesOnlyOntoFreeTiles() throws Exception {
		GameHarness h = GameHarness.play();
		MobBase hero = StateBase.mob.getHero();
		byte[][] block = StateBase.map.getBlockMap();
		int x = hero.getTileX();
		int y = hero.getTileY();
		// The two neighbours are saved and then forced: east free (0) and north-east rock (1). The
		// hero can step east, and W then runs into rock. The finally block puts the original bytes
		// back.
		byte east = block[x + 1][y];
		byte northEast = block[x + 1][y - 1];
		block[x + 1][y] = 0;
		block[x + 1][y - 1] = 1;
		try {
			moveHero(h, hero, block, x, y);
		} finally {
			block[x + 1][y] = east;
			block[x + 1][y - 1] = northEast;
		}
	}

	private void moveHero(GameHarness h, MobBase hero, byte[][] block, int x, int y) throws Exception {
		HashMap<MobBase, Integer> before = new HashMap<MobBase, Integer>();
		for (MobBase m : StateBase.mob.getMobArray()) {
			// Each mob's tile is packed as x*1000+y, so one step east or west changes the value by
			// 1000 and one step north or south changes it by 1; tile (12,7) packs to 12007.
			before.put(m, m.getTileX() * 1000 + m.getTileY());
		}
		int turns = turns();

		turn(h, KeyEvent.VK_RIGHT, Input.KEY_RIGHT);
		assertEquals(x + 1, hero.getTileX());
		assertEquals(y, hero.getTileY());
		// Tiles are 16 pixels wide, so a hero on tile 13 sits at pixel x 208.
		assertEquals((x + 1) * 16, hero.getMobX());
		assertEquals(x + 1, hero.getLight().getLightX(), "the light follows the hero");
		assertEquals(turns + 1, turns());
		for (MobBase m : StateBase.mob.getMobArray()) {
			int moved = Math.abs(m.getTileX() * 1000 + m.getTileY() - before.get(m));
			// A difference of 0, 1 or 1000 means no move or one orthogonal step; a diagonal step
			// would give 999 or 1001.
			assertTrue(moved == 0 || moved == 1 || moved == 1000, "one step at most");
			assertTrue(moved == 0 || block[m.getTileX()][m.getTileY()] == 0, "steps only onto free tiles");
		}

		// W moves north, into rock here: the turn passes and the hero stays.
		turn(h, KeyEvent.VK_W, Input.KEY_W);
		assertEquals(x + 1, hero.getTileX());
		assertEquals(y, hero.getTileY());
		assertEquals(turns + 2, turns());
	}

	@Test
	void f1GivesANewMapWhoseFlagsAndShadowsFollowIt() throws Exception {
		GameHarness h = GameHarness.play();
		MapModule map = StateBase.map;
		MapTilesLoader tiles = map.getMapTileLoader();
		int[][][] old = map.getMap();
		// F1 builds a new map array rather than refilling the old one, so the references must
		// differ.
		h.tap(KeyEvent.VK_F1, Input.KEY_F1);
		int[][][] now = map.getMap();
		assertNotSame(old, now);

		MapModuleTest.assertFlagsMatchTiles(map);
		int shadowX = -1, shadowY = -1, clearX = -1, clearY = -1;
		// Scans tiles 1 to 254 so that every 3x3 neighbourhood read through x+dx and y+dy stays
		// within 0..255. Layer 4 is where shadow tiles are looked for.
		for (int x = 1; x < 255; x++) {
			for (int y = 1; y < 255; y++) {
				boolean nearShadow = false;
				for (int dx = -1; dx <= 1; dx++) {
					for (int dy = -1; dy <= 1; dy++) {
						nearShadow |= tiles.isTileShadow(now[x + dx][y + dy][4]);
					}
				}
				if (tiles.isTileShadow(now[x][y][4])) {
					shadowX = x;
					shadowY = y;
				} else if (!nearShadow && tiles.isTileShadow(old[x][y][4])) {
					clearX = x;
					clearY = y;
				}
			}
		}
		// Flushing the cached pixel data makes getColor read what has just been drawn into the
		// shadow image.
		StateBase.shadow.getBottom().flushPixelData();
		// Samples an 8x8 box that starts 12 pixels into the last shadow tile found.
		assertTrue(alphaIn(shadowX * 16 + 12, shadowY * 16 + 12, 8), "shadow under the new rock");
		assertFalse(alphaIn(clearX * 16, clearY * 16, 16), "no shadow where the old rock was");
	}

	private boolean alphaIn(int x, int y, int size) throws Exception {
		for (int w = 0; w < size; w++) {
			for (int h = 0; h < size; h++) {
				// Any pixel in the size by size box with non-zero alpha counts as shadow, and the
				// scan stops there.
				if (StateBase.shadow.getBottom().getColor(x + w, y + h).a > 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	void f2TakesAScreenShotAndShiftF2WritesTheWholeMap() throws Exception {
		GameHarness h = GameHarness.play();
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		File folder = new File("screenShots");
		boolean madeFolder = folder.mkdirs();
		List<File> made = new ArrayList<File>();
		try {
			File first = new File(folder, "InDev-" + date + "-1.png");
			// With a -1 file present, the free number found below is at least 2. A file created
			// here is listed for deletion; one that already existed is left alone.
			if (first.createNewFile()) {
				made.add(first);
			}
			int next = 1;
			// next is the first free number for today, which is the name the game's new screenshot
			// should take; with -1 and -2 present it is 3.
			while (new File(folder, "InDev-" + date + "-" + next + ".png").exists()) {
				next++;
			}
			File shot = new File(folder, "InDev-" + date + "-" + next + ".png");
			made.add(shot);
			h.tap(KeyEvent.VK_F2, Input.KEY_F2);
			assertEquals(1280, ImageIO.read(shot).getWidth());

			int nextMap = 1;
			while (new File(folder, "fullScreenshot-" + date + "-" + nextMap + ".png").exists()) {
				nextMap++;
			}
			File mapShot = new File(folder, "fullScreenshot-" + date + "-" + nextMap + ".png");
			made.add(mapShot);
			// Shift is held across the tap, so the F2 press is read as Shift+F2.
			h.key(KeyEvent.VK_SHIFT, Input.KEY_LSHIFT, true);
			h.tap(KeyEvent.VK_F2, Input.KEY_F2);
			h.key(KeyEvent.VK_SHIFT, Input.KEY_LSHIFT, false);
			assertEquals(4096, ImageIO.read(mapShot).getHeight());
			h.frames(3);
			// Today's files are numbered 1 to next, so exactly next matching names means each F2
			// press made one screenshot. The full-map image has a different prefix and is not
			// counted.
			assertEquals(next, folder.list((dir, name) -> name.startsWith("InDev-" + date)).length, "one screenshot a press");
		} finally {
			for (File file : made) {
				// Deletes only the files this test listed, and the folder only if this test
				// created it.
				file.delete();
			}
			if (madeFolder) {
				folder.delete();
			}
		}
	}

	@Test
	void fullScreenKeySwitchesModesAndSaysSo() throws Exception {
		GameHarness h = GameHarness.play();
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			h.tap(KeyEvent.VK_F11, Input.KEY_F11);
			// Both the saved setting and the real display must have switched.
			assertTrue(SettingsParser.getFullScreen());
			assertTrue(Display.isFullscreen());
			assertTrue(rtr.console.ConsoleTest.bannerShown(), "the banner tells the player");
			h.tap(KeyEvent.VK_F11, Input.KEY_F11);
			assertFalse(Display.isFullscreen());
			assertTrue(log.toString().contains("Switching to Fullscreen mode.\n"));
			assertTrue(log.toString().contains("Switching to Windowed mode.\n"));
		} finally {
			System.setOut(out);
			// Puts the window back to 1280x720 windowed even if an assertion failed, then runs two
			// frames so the game takes in the mode.
			h.setDisplayMode(1280, 720, false);
			h.frames(2);
		}
	}

	/** Pixels of the debug panel's green FPS line. */
	private int greenText(GameHarness h) throws Exception {
		// Reads a 300x60 block at (380,250), where the FPS line is drawn. A pixel counts when
		// green is above 150 and red and blue are below 100. The bytes are masked with 255 because
		// Java bytes are signed.
		byte[] rgb = h.frameRead(380, 250, 300, 60);
		int count = 0;
		for (int i = 0; i < rgb.length; i += 3) {
			if ((rgb[i + 1] & 255) > 150 && (rgb[i] & 255) < 100 && (rgb[i + 2] & 255) < 100) {
				count++;
			}
		}
		return count;
	}

	@Test
	void debugKeyShowsThePanelAndHideGuiKeyHidesIt() throws Exception {
		GameHarness h = GameHarness.play();
		// debug is cleared first so the first F3 turns the panel on, whatever an earlier test
		// left.
		Game.getPlayState().debug = false;
		assertEquals(0, greenText(h));
		h.tap(KeyEvent.VK_F3, Input.KEY_F3);
		// More than 20 green pixels is taken to mean the line is drawn.
		assertTrue(greenText(h) > 20, "FPS line shown");
		h.tap(KeyEvent.VK_F4, Input.KEY_F4);
		assertEquals(0, greenText(h), "hidden with the rest of the GUI");
		h.tap(KeyEvent.VK_F4, Input.KEY_F4);
		assertTrue(greenText(h) > 20);
		h.tap(KeyEvent.VK_F3, Input.KEY_F3);
		assertEquals(0, greenText(h));
	}

	@Test
	void viewportFollowsAWindowResize() throws Exception {
		GameHarness h = GameHarness.play();
		try {
			// What a window manager does when the player drags the window's edge.
			Object window = GameHarness.field(Display.class, null, "display_impl");
			// display_impl is LWJGL's private platform display object, and its reshape moves and
			// resizes the window directly.
			Method reshape = window.getClass().getMethod("reshape", int.class, int.class, int.class, int.class);
			reshape.setAccessible(true);
			reshape.invoke(window, Display.getX(), Display.getY(), 960, 540);
			// The resize arrives asynchronously, so a frame runs every 10 ms, up to 50 times,
			// until the container reports the new width.
			for (int i = 0; i < 50 && h.getWidth() != 960; i++) {
				Thread.sleep(10);
				h.frame(20);
			}
			assertEquals(960, h.getWidth());
			// At 960x540 the scaled world view is 160x90, the window divided by six.
			assertEquals(160, ScaleControl.getWidth());
			assertEquals(90, ScaleControl.getHeight());
		} finally {
			h.setDisplayMode(1280, 720, false);
			h.frames(2);
		}
	}

	@Test
	void transitionLocksTheControlsAndAnExitTransitionShutsDownSafely() throws Exception {
		GameHarness h = GameHarness.play();
		PlayState play = Game.getPlayState();
		play.debug = false;
		// Restarting the transition begins a fade-in. After one frame the controls are locked, so
		// the F3 tap below must not toggle debug.
		StateBase.transition.enter();
		h.frame(20);
		assertTrue(StateBase.transition.getControlLockout());
		h.tap(KeyEvent.VK_F3, Input.KEY_F3);
		assertFalse(play.debug, "keys are ignored during a fade");
		// This frame, the one above and the tap's own frame make 31 frames of 20 ms, after which
		// the fade has run out.
		h.frames(29);
		assertFalse(StateBase.transition.getControlLockout());
		h.tap(KeyEvent.VK_F3, Input.KEY_F3);
		assertTrue(play.debug);
		play.debug = false;

		// A transition with no target state ends the game once it completes. Up to 40 frames run
		// until the container stops.
		StateBase.transition.startTransition(null);
		for (int i = 0; i < 40 && h.isRunning(); i++) {
			h.frame(20);
		}
		try {
			assertFalse(h.isRunning());
			// The exit path sets the hook's private safeShutdown flag.
			assertTrue((Boolean) GameHarness.field(ShutdownHook.class, null, "safeShutdown"));
			// After a safe shutdown the hook leaves the log alone; logging is off here, so
			// opening it would fail.
			new ShutdownHook().run();
		} finally {
			// Clears the flag and replays a whole 31-frame fade so later tests start with the
			// controls unlocked.
			ShutdownHook.setSafeShutdown(false);
			StateBase.transition.enter();
			h.frames(31);
		}
	}
}

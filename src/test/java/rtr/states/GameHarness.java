package rtr.states;

import java.awt.Robot;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.Display;
import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.SlickException;

import rtr.SettingsParser;
import rtr.system.Game;

/**
 * The real Game in an AppGameContainer set up as Game.launchGame does, but driven frame by frame
 * on the test thread, which owns the OpenGL context. One game serves every test of the run.
 */
public class GameHarness extends AppGameContainer {

	/**
	 * The first get() builds the game. Every later call, from any test class, reuses it, so tests
	 * share its map, mobs and window.
	 */
	private static GameHarness harness;
	private static Robot robot;

	private GameHarness(Game game) throws SlickException {
		super(game, 1280, 720, false);
	}

	/** The game, started on first use: its window is open and the splash state entered. */
	public static GameHarness get() throws Exception {
		if (harness == null) {
			SettingsParser.loadBaseSettings();
			harness = new GameHarness(new Game("Half Baked Rogue InDev 1"));
			// The static field appgc of Game is filled by reflection with this harness, as
			// launchGame would fill it with its container.
			Field appgc = Game.class.getDeclaredField("appgc");
			appgc.setAccessible(true);
			appgc.set(null, harness);
			harness.setClearEachFrame(false);
			harness.setAlwaysRender(true);
			harness.setMaximumLogicUpdateInterval(20);
			// setup() opens the window and initialises the game without entering Slick's own loop.
			// From here frames run only through frame().
			harness.setup();
			// The Robot sends real key events to the window for key().
			robot = new Robot();
		}
		return harness;
	}

	/** The game in the play state, loaded, with its fade-in over. */
	public static GameHarness play() throws Exception {
		GameHarness h = get();
		// The cap is 500 frames of 20 ms, about ten seconds of game time. The loop stops as soon
		// as modules are loaded, loading is over and the fade no longer locks the controls.
		for (int i = 0; i < 500 && !(Game.getPlayState().modulesLoaded && !Game.getPlayState().loadingRequired
				&& !StateBase.getTransitionModule().getControlLockout()); i++) {
			h.frame(20);
		}
		return h;
	}

	/** One pass of the game loop given delta milliseconds. */
	public void frame(int delta) throws SlickException {
		updateAndRender(delta);
		// This swaps the buffers and lets LWJGL take in pending input.
		Display.update();
	}

	/**
	 * Renders one frame and reads back the window's pixels in the given rectangle, top-down, as
	 * RGB bytes.
	 */
	public byte[] frameRead(int x, int y, int width, int height) throws SlickException {
		updateAndRender(20);
		ByteBuffer pixels = BufferUtils.createByteBuffer(width * height * 3);
		// Pixels are read before Display.update, while the back buffer still holds this frame.
		GL11.glReadBuffer(GL11.GL_BACK);
		// An alignment of 1 keeps rows unpadded. A width of 301 gives 903 bytes a row, not 904.
		GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
		// OpenGL counts rows from the bottom. With a window 720 high, y 250 and height 60 start
		// the read at row 410.
		GL11.glReadPixels(x, getHeight() - y - height, width, height, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, pixels);
		Display.update();
		byte[] out = new byte[width * height * 3];
		for (int row = 0; row < height; row++) {
			// Rows are copied in reverse, so the result runs top-down.
			pixels.position((height - 1 - row) * width * 3);
			pixels.get(out, row * width * 3, width * 3);
		}
		return out;
	}

	/** Reads a field the code keeps to itself. */
	public static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	public void frames(int count) throws SlickException {
		for (int i = 0; i < count; i++) {
			frame(20);
		}
	}

	/** Presses or releases a key on the X display and waits until LWJGL has seen it. */
	public void key(int awtKey, int lwjglKey, boolean down) throws InterruptedException {
		robot.mouseMove(Display.getX() + getWidth() / 2, Display.getY() + getHeight() / 2);
		if (down) {
			robot.keyPress(awtKey);
		} else {
			robot.keyRelease(awtKey);
		}
		// This polls up to 200 times, 5 ms apart, about a second. If LWJGL never reports the key,
		// the method returns anyway without failing.
		for (int i = 0; i < 200 && Keyboard.isKeyDown(lwjglKey) != down; i++) {
			Thread.sleep(5);
			Display.processMessages();
		}
	}

	/**
	 * A key pressed and released, then one frame. It is up before the frame, so a long frame
	 * (a new map, the whole map written) sees no repeats of it.
	 */
	public void tap(int awtKey, int lwjglKey) throws Exception {
		key(awtKey, lwjglKey, true);
		key(awtKey, lwjglKey, false);
		frame(20);
	}

	public boolean isRunning() {
		return running();
	}
}

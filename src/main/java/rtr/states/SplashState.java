/*
 * Shows the splash screen: it hides the native mouse cursor and draws a splash image drifting
 * slowly right over a field of 500 randomly sized, tinted rounded squares. The squares are redrawn
 * every frame into an offscreen image sized to the viewport. After a few updates it starts a
 * transition to the play state. enter seeds the square arrays and initialises the font, transition
 * and map modules directly, and setGUI rebuilds the offscreen image when the window is resized.
 */
package rtr.states;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.input.Cursor;
import org.lwjgl.input.Mouse;
import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.state.StateBasedGame;

import rtr.ImageLoader;
import rtr.system.Game;
import rtr.system.ScaleControl;
import rtr.utilities.Utilities;

public class SplashState extends StateBase {

	private Image splash;
	private float splashDriftX = -15;
	/**
	 * Counts update calls, not elapsed time, because delta is ignored; starting at 5, the
	 * transition begins on the fifth update that is not skipped for loading.
	 */
	private int splashCountdown = 5;
	/**
	 * Parallel per-square arrays; every loop is bounded by randomSize.length, so all six must keep
	 * the same length.
	 */
	private int randomSize[] = new int[500];
	private float driftX[] = new float[500];
	private float driftY[] = new float[500];
	private float rectX[] = new float[500];
	private float rectY[] = new float[500];
	private Color color[] = new Color[500];
	private Image rectangleFBO;

	public SplashState(int s) {
		super(s);
		gameMode = Game.GameMode.SPLASH;
	}

	@Override
	public void enter(GameContainer gc, StateBasedGame sbg) throws SlickException {
		Game.setCS(this);

		try {
			// Create an empty cursor
			Cursor emptyCursor = new Cursor(1, 1, 0, 0, 1, BufferUtils.createIntBuffer(1), null);

			// Set the empty mouse cursor
			Mouse.setNativeCursor(emptyCursor);
		} catch (LWJGLException e) {
			e.printStackTrace();
		}
		
		ScaleControl.setDisplay();
		splash = ImageLoader.getImage("res/splash.png");

		// The 32 pixel margin beyond the viewport leaves room for squares that sit partly past the
		// right or bottom edge.
		rectangleFBO = new Image(ScaleControl.getWidth() + 32, ScaleControl.getHeight() + 32);
		for (int x = 0; x < randomSize.length; x++) {
			color[x] = new Color(150 + Utilities.randomInt(100), 255, 255, 100 + Utilities.randomInt(50));
			randomSize[x] = 8 + Utilities.randomInt(16);
			// Offsets are relative to the viewport centre, and the horizontal spread is much wider
			// than the vertical one, so the squares form a wide band.
			rectX[x] = Utilities.randomInt(-1023, 1023);
			rectY[x] = Utilities.randomInt(-63, 63);
			driftX[x] = Utilities.randomFloat();
			// Subtracting two random floats and dividing by 8 gives a small vertical drift that
			// can go either up or down.
			driftY[x] = (Utilities.randomFloat() - Utilities.randomFloat()) / 8;
		}

		// Setting each load flag before its initModule call means leave() will reset these shared
		// modules when the splash ends.
		loadFont = true;
		font.initModule(this);

		loadTransition = true;
		transition.initModule(this, gc, sbg, input);

		loadMap = true;
		map.initModule(this);

		transition.enter();
	}

	@Override
	public void setGUI() throws SlickException {
		super.setGUI();

		// The offscreen image is sized from the viewport, so it must be recreated whenever a
		// resize changes the viewport.
		updateFBO();
	}

	public void updateFBO() throws SlickException {

		// The old image is destroyed before it is replaced, so its resources are released rather
		// than left behind.
		rectangleFBO.destroy();
		rectangleFBO = new Image(ScaleControl.getWidth() + 32, ScaleControl.getHeight() + 32);

	}

	@Override
	public void render(GameContainer gc, StateBasedGame sbg, Graphics g) throws SlickException {
		super.render(gc, sbg, g);

		g.scale(ScaleControl.getScale(), ScaleControl.getScale());

		g.setColor(new Color(0, 0, 0, 200));
		g.fillRect(0, 0, ScaleControl.getWidth() + 2, ScaleControl.getHeight() + 2);

		Graphics FBO = rectangleFBO.getGraphics();
		// The image is cleared every frame because the squares move; without this they would leave
		// trails.
		FBO.clear();
		for (int x = 0; x < randomSize.length; x++) {
			FBO.setColor(color[x]);
			FBO.fillRoundRect(ScaleControl.getWidth() / 2 + rectX[x], ScaleControl.getHeight() / 2 + rectY[x],
					randomSize[x], randomSize[x], 4);
		}
		FBO.flush();
		rectangleFBO.draw(0, 0);

		splash.drawCentered(ScaleControl.getWidth() / 2 + splashDriftX, ScaleControl.getHeight() / 2);

		// The transform is reset and only the scale is reapplied, so the transition overlay is
		// drawn with a plain scale whatever happened above.
		g.resetTransform();
		g.scale(ScaleControl.getScale(), ScaleControl.getScale());
		transition.render(g);
	}

	@Override
	public void update(GameContainer gc, StateBasedGame sbg, int delta) throws SlickException {
		super.update(gc, sbg, delta);
		
		// The animation and countdown stay frozen while the base class is still running the staged
		// loader.
		if(loadingRequired) { return; }

		splashCountdown--;

		splashDriftX += 0.05f;
		
		for (int x = 0; x < randomSize.length; x++) {
			rectX[x] += driftX[x];
			rectY[x] += driftY[x];
		}

		// The countdown keeps falling, so startTransition is called again on every later update as
		// well.
		if (splashCountdown <= 0) { transition.startTransition(Game.getPlayState()); }
	}
}

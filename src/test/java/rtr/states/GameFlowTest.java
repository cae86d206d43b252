/*
 * Drives the shared harness game from its splash state into the play state, one 20 ms frame at a
 * time, for at most 300 frames or until the play state reports its modules loaded. Standard output
 * is captured meanwhile so the load timings the game prints can be checked, and the finally block
 * restores it whatever fails. Each frame after the splash records the play state's load label when
 * it changes and counts the initialized modules, so the test sees the labels in order and never
 * more than one new module per frame.
 */
package rtr.states;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import rtr.ModuleBase;
import rtr.system.Game;

/** Jobs 2 and 3: the splash hands over to the play state, which loads a module a frame. */
@Order(1)
class GameFlowTest {

	@Test
	void splashHandsOverToPlayStateThatLoadsOneModuleAFrame() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			GameHarness h = GameHarness.get();
			// Right after the harness is first built, the splash state is current and the three
			// modules it draws with are already initialized.
			assertSame(Game.getSplashState(), Game.getCS());
			assertTrue(StateBase.font.isInitialized() && StateBase.transition.isInitialized() && StateBase.map.isInitialized());

			PlayState play = Game.getPlayState();
			ModuleBase[] modules = { StateBase.font, StateBase.turnControl, StateBase.item, StateBase.map,
					StateBase.shadow, StateBase.lighting, StateBase.mob, StateBase.transition };
			int splashFrames = 0;
			List<String> shown = new ArrayList<String>();
			int loaded = 0;
			for (int frame = 0; frame < 300 && !play.modulesLoaded; frame++) {
				h.frame(20);
				if (Game.getCS() == Game.getSplashState()) {
					splashFrames++;
				} else if (play.loadingRequired || play.modulesLoaded) {
					// A label is added only when it differs from the last one, so a label shown
					// for several frames appears once; Font, Font, Turn Control yields two
					// entries.
					if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(play.currentLoad)) {
						shown.add(play.currentLoad);
					}
					int now = (int) Arrays.stream(modules).filter(ModuleBase::isInitialized).count();
					// now counts the initialized modules among the eight listed, so between
					// consecutive frames it may rise by 0 or 1.
					assertTrue(now - loaded <= 1, "one module a frame");
					loaded = now;
				}
			}
			assertTrue(splashFrames >= 5, "the splash lasts five updates");
			assertEquals(Arrays.asList("Font Module", "Turn Control Module", "Item Module", "Map Module", "Shadow Module",
					"Lighting Module", "Mob Module", "Transition Module", "Starting..."), shown);
			assertFalse(play.loadingRequired);
			assertTrue(Files.readAllLines(Paths.get("src/res/loadingMessages.txt")).contains(play.randomLoadingMessage));
			assertTrue(log.toString().matches("(?s).*Map Module: \\d+.*TOTAL TIME: \\d+.*"), log.toString());
			
			// The fade-in that follows locks the controls until it ends.
			assertTrue(StateBase.transition.getControlLockout());
			// Runs frames, at most 500, until the fade-in has ended.
			GameHarness.play();
			assertFalse(StateBase.transition.getControlLockout());
		} finally {
			System.setOut(out);
		}
	}
}

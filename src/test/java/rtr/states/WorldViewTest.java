/*
 * Checks what the play state draws and how its camera moves, using the shared harness game. The
 * camera test calls map.update() directly and compares the map offset with the offset that centres
 * the hero. The drawing tests either read pixels back from the window or swap tile images for
 * stubs that record which layers are drawn. Fields changed for a test (turn count, map cells, tile
 * images) are put back in finally blocks.
 */
package rtr.states;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.newdawn.slick.Image;

import rtr.TurnControlModule;
import rtr.map.MapModule;
import rtr.mobs.MobBase;
import rtr.system.ScaleControl;

/** Job 5: the world view and its camera. Run before F1 can leave the hero inside new rock. */
@Order(2)
class WorldViewTest {

	@Test
	void cameraEasesAfterTheHeroUntilHeIsNearTheCentre() throws Exception {
		GameHarness.play();
		MapModule map = StateBase.map;
		MobBase hero = StateBase.mob.getHero();
		// The map offset that puts the hero at the centre of the scaled view: half the view size
		// minus the hero's pixel position.
		float centreX = ScaleControl.getWidth() / 2 - hero.getMobX();
		float centreY = ScaleControl.getHeight() / 2 - hero.getMobY();
		// Starts the camera 200 pixels right of and 150 up from centre, 250 pixels away.
		map.setMapPosition(centreX + 200, centreY - 150);

		double distance = Math.hypot(map.getMapX() - centreX, map.getMapY() - centreY);
		for (int i = 0; i < 400; i++) {
			map.update();
			double now = Math.hypot(map.getMapX() - centreX, map.getMapY() - centreY);
			assertTrue(now <= distance, "never away from the hero");
			// Each update may close at most a fortieth of the remaining gap on each axis, so the
			// straight-line step is at most distance/40·√2, and 0.001 absorbs float rounding. From
			// 250 pixels the first step is at most about 8.84.
			assertTrue(distance - now <= distance / 40 * Math.sqrt(2) + 0.001, "a fortieth of the way a step at most");
			distance = now;
		}
		// After 400 updates the camera must be within one tile, 16 pixels, of centre on each axis.
		assertTrue(Math.abs(map.getMapX() - centreX) <= 16 && Math.abs(map.getMapY() - centreY) <= 16);
	}

	@Test
	void turnCounterIsDrawnOverTheWorld() throws Exception {
		GameHarness h = GameHarness.play();
		Field count = TurnControlModule.class.getDeclaredField("turnCount");
		count.setAccessible(true);
		int turns = count.getInt(StateBase.turnControl);
		try {
			count.setInt(StateBase.turnControl, 1);
			// Two reads of the same region with the count at 1 must match, which proves the frame
			// is stable. Then count 8888 must change more than 50 pixels.
			byte[] one = h.frameRead(140, 140, 200, 40);
			assertEquals(0, changed(one, h.frameRead(140, 140, 200, 40)), "the same world draws the same");
			count.setInt(StateBase.turnControl, 8888);
			assertTrue(changed(one, h.frameRead(140, 140, 200, 40)) > 50, "the new count is drawn");
		} finally {
			count.setInt(StateBase.turnControl, turns);
		}
	}

	@Test
	void heroStandsOutFromTheTilesLitBesideHim() throws Exception {
		GameHarness h = GameHarness.play();
		MobBase hero = StateBase.mob.getHero();
		StateBase.map.setMapPosition(ScaleControl.getWidth() / 2 - hero.getMobX(), ScaleControl.getHeight() / 2 - hero.getMobY());
		// Tile size in window pixels. The square read below is 2*tile+1 wide and starts half a
		// tile up and left of the hero's top-left corner at the view centre.
		int tile = 16 * ScaleControl.getScale();
		int width = 2 * tile + 1;
		// From the middle of the tile up and left of the hero's to the middle of the one down and right.
		byte[] rgb = h.frameRead(ScaleControl.getWidth() / 2 * ScaleControl.getScale() - tile / 2,
				ScaleControl.getHeight() / 2 * ScaleControl.getScale() - tile / 2, width, width);
		// The hero sample is at row tile, column tile, the middle of his tile. The four others are
		// the middles of the tiles north, west, east and south. At scale 1, tile is 16 and width
		// 33, so the hero sits at index 544, bytes 1632 to 1634.
		byte[] heroPixel = Arrays.copyOfRange(rgb, (tile * width + tile) * 3, (tile * width + tile) * 3 + 3);
		int differ = 0;
		for (int at : new int[] { tile, tile * width, tile * width + 2 * tile, 2 * tile * width + tile }) {
			differ += changed(heroPixel, Arrays.copyOfRange(rgb, at * 3, at * 3 + 3));
		}
		// Passes if any of the four neighbours differs from the hero in some channel by more than
		// 60.
		assertTrue(differ > 0, "the lit world is not washed out by the light");
	}

	@Test
	void terrainLayersDrawUnderTheShadowsAndTopographyLayersOver() throws Exception {
		GameHarness.play();
		MapModule map = StateBase.map;
		MobBase hero = StateBase.mob.getHero();
		map.setMapPosition(ScaleControl.getWidth() / 2 - hero.getMobX(), ScaleControl.getHeight() / 2 - hero.getMobY());
		int[] cell = map.getMap()[hero.getTileX()][hero.getTileY()];
		int[] saved = cell.clone();
		List<Integer> drawn = new ArrayList<Integer>();
		for (int layer = 0; layer < 6; layer++) {
			int at = layer;
			// Each of the hero cell's six layers gets the id 9000+layer, mapped to an Image whose
			// draw records the layer, so the drawing order can be observed without reading pixels.
			cell[layer] = 9000 + layer;
			map.getMapTileLoader().getTiles().put(9000 + layer, new Image() {
				@Override
				public void draw(float x, float y) {
					drawn.add(at);
				}
			});
		}
		try {
			map.renderBottom();
			// renderBottom must draw layers 0 to 3 and renderTop layers 4 and 5, in that order.
			assertEquals(List.of(0, 1, 2, 3), drawn);
			drawn.clear();
			map.renderTop();
			assertEquals(List.of(4, 5), drawn);
		} finally {
			// Copies the six saved values back in place, because cell is the map's own array.
			System.arraycopy(saved, 0, cell, 0, 6);
			for (int layer = 0; layer < 6; layer++) {
				map.getMapTileLoader().getTiles().remove(9000 + layer);
			}
		}
	}

	/** Pixels that differ clearly, leaving out the slow easing of the light. */
	private int changed(byte[] a, byte[] b) {
		int count = 0;
		for (int i = 0; i < a.length; i++) {
			// A byte channel counts as changed only if it moves by more than 60 of 255.
			if (Math.abs((a[i] & 255) - (b[i] & 255)) > 60) {
				count++;
			}
		}
		return count;
	}
}

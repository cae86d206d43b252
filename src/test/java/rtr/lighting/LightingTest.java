/*
 * Checks lighting on a running game: a light's map around its tile with and without a wall, and
 * how the darkness level and per-tile light values move one update at a time.
 */
package rtr.lighting;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import rtr.mobs.MobBase;
import rtr.states.GameHarness;
import rtr.states.StateBase;

/** Job 7: darkness easing to its level and lights flooding around walls. */
class LightingTest {

	@Test
	void lightFloodsToItsRadiusAndNotThroughAWall() throws Exception {
		GameHarness.play();
		byte[][] lightBlock = StateBase.getMapModule().getLightBlockMap();
		// The light-block grid is the map's own, so rows 3 to 29 are cloned here and put back in
		// the finally block.
		byte[][] saved = new byte[30][];
		// A corner of the map away from the mobs, opened up.
		for (int x = 3; x < 30; x++) {
			saved[x] = lightBlock[x].clone();
			for (int y = 3; y < 30; y++) {
				lightBlock[x][y] = 0;
			}
		}
		try {
			floodCorner(lightBlock);
		} finally {
			for (int x = 3; x < 30; x++) {
				lightBlock[x] = saved[x];
			}
		}
	}

	private void floodCorner(byte[][] lightBlock) {
		// The map is 9 wide: the light's tile at [4][4] with 4 tiles on each side.
		byte[][] open = new Light(12, 16, (byte) 4, (byte) 1).getLightMap();
		assertEquals(9, open.length);
		assertEquals(1 + 4, open[4][4], "the light's own tile is the brightest");
		assertEquals(1 + 4 - 1, open[5][4], "a step away: intensity plus radius less one");
		assertEquals(2, open[7][4], "three steps away");
		assertEquals(0, open[4][8], "nothing at the radius");

		for (int y = 3; y < 30; y++) {
			lightBlock[15][y] = 1;
		}
		// The wall fills map column 15, which is local column 7 (15 − 12 + 4) with the light at
		// tile x 12.
		byte[][] walled = new Light(12, 16, (byte) 4, (byte) 1).getLightMap();
		assertEquals(4, walled[5][4]);
		for (int y = 0; y < 9; y++) {
			assertEquals(0, walled[7][y], "the wall stops the light");
			assertEquals(0, walled[8][y]);
		}
	}

	@Test
	void darknessAndMobLightsEaseTowardTheirLevels() throws Exception {
		GameHarness.play();
		LightingModule lighting = StateBase.getLightingModule();
		Field alpha = LightingModule.class.getDeclaredField("lightAlpha");
		alpha.setAccessible(true);
		// The private level is set to 125 by reflection. It then moves 0.1 an update, reaching 120
		// after 50 updates and staying there.
		alpha.setFloat(lighting, 125f);
		lighting.update();
		assertEquals(124.9f, lighting.getLightLevel(), 0.001f);
		for (int i = 0; i < 100; i++) {
			lighting.update();
		}
		assertEquals(120, (int) lighting.getLightLevel());

		MobBase hero = StateBase.getMobModule().getHero();
		int[][] light = lighting.getLightValueMap();
		// His own tile, which his light always reaches, whatever rock is beside him.
		int x = hero.getTileX(), y = hero.getTileY();
		// Zeroing the hero's tile shows the value climbing one step an update back to the hero's
		// light.
		light[x][y] = 0;
		lighting.update();
		assertEquals(1, light[x][y], "one step a frame");
		for (int i = 0; i < 40; i++) {
			lighting.update();
		}
		assertTrue(light[x][y] >= hero.getLight().getLightMap()[4][4], "the hero's light is there");
	}
}

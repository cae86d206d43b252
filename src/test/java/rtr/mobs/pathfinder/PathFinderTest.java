/*
 * Tests PathFinder on the block from (3, 3) to (30, 30), which is opened and ringed before each
 * test and put back after it. The ring is every cell at Chebyshev distance 3 from (20, 20),
 * spanning 17 to 23, marked blocked with a ROCKS tile. wallRing turns that ring to stone wall.
 */
package rtr.mobs.pathfinder;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rtr.map.MapModule;
import rtr.map.MapTilesLoader.TileSet;
import rtr.mobs.MobBase;
import rtr.states.GameHarness;
import rtr.states.StateBase;
import rtr.utilities.OrderedPair;

/**
 * Job 18, on a corner of the map away from the mobs: open ground with a ring of rock, then of
 * stone wall, around (20, 20).
 */
class PathFinderTest {

	private MapModule map;
	private PathFinder finder;
	private int[][][] savedTiles = new int[31][31][];
	private byte[][] savedBlock = new byte[31][];

	@BeforeEach
	void openCornerWithARing() throws Exception {
		GameHarness.play();
		map = StateBase.getMapModule();
		finder = StateBase.getMobModule().getPathfinder();
		// Whole block-map rows and each cell's layer array are cloned before being overwritten;
		// restore puts these copies back.
		for (int x = 3; x <= 30; x++) {
			savedBlock[x] = map.getBlockMap()[x].clone();
			for (int y = 3; y <= 30; y++) {
				savedTiles[x][y] = map.getMap()[x][y].clone();
			}
		}
		for (int x = 3; x <= 30; x++) {
			for (int y = 3; y <= 30; y++) {
				// For example (17, 20) gives max(3, 0) = 3 and is ring, while (18, 20) gives 2 and
				// is open.
				boolean ring = Math.max(Math.abs(x - 20), Math.abs(y - 20)) == 3;
				map.getBlockMap()[x][y] = (byte) (ring ? 1 : 0);
				map.getMap()[x][y][map.getLayerTopographyBottom()] = ring ? map.getMapTileLoader().getTileSetGID(TileSet.ROCKS) : 0;
			}
		}
	}

	private void wallRing() {
		for (int x = 17; x <= 23; x++) {
			for (int y = 17; y <= 23; y++) {
				if (map.getBlockMap()[x][y] == 1) {
					// The block flag stays 1, so only the tile type tells the wall ring from the
					// rock one.
					map.getMap()[x][y][map.getLayerTopographyBottom()] = map.getMapTileLoader().getTileSetGID(TileSet.WALL_STONE);
				}
			}
		}
	}

	@AfterEach
	void restore() {
		for (int x = 3; x <= 30; x++) {
			map.getBlockMap()[x] = savedBlock[x];
			for (int y = 3; y <= 30; y++) {
				map.getMap()[x][y] = savedTiles[x][y];
			}
		}
	}

	private void assertSteps(ArrayList<OrderedPair> path, int startX, int startY, int goalX, int goalY) {
		// Paths run from the goal at index 0 back to the start, each step moving at most one tile
		// on each axis, so diagonal steps count.
		assertEquals(OrderedPair.getOrderedPair(goalX, goalY), path.get(0));
		assertEquals(OrderedPair.getOrderedPair(startX, startY), path.get(path.size() - 1));
		for (int i = 1; i < path.size(); i++) {
			assertEquals(1, Math.max(Math.abs(path.get(i).getX() - path.get(i - 1).getX()),
					Math.abs(path.get(i).getY() - path.get(i - 1).getY())), "one step at a time");
		}
	}

	@Test
	void pathsStepOnFreeTilesAndCrossRockOnlyWhenAllowedAndWallsNever() {
		// Both ends lie west of the ring, which begins at x 17, so no blocked tile should be
		// needed.
		ArrayList<OrderedPair> open = finder.findPath(6, 20, 12, 25, false);
		assertSteps(open, 6, 20, 12, 25);
		for (OrderedPair step : open) {
			assertEquals(0, map.getBlockMap()[step.getX()][step.getY()]);
		}

		// (20, 20) is enclosed, so it is reachable only when the last argument lets the path cross
		// rock.
		assertNull(finder.findPath(6, 20, 20, 20, false), "walled off by rock");
		ArrayList<OrderedPair> through = finder.findPath(6, 20, 20, 20, true);
		assertSteps(through, 6, 20, 20, 20);
		assertTrue(through.stream().anyMatch(p -> map.getBlockMap()[p.getX()][p.getY()] == 1), "through the rock");

		wallRing();
		assertNull(finder.findPath(6, 20, 20, 20, true), "never through a wall");
	}

	@Test
	void unstickPathLeadsOffABlockedTile() {
		// (17, 20) is a ring cell; the path ends there and begins at a free tile.
		ArrayList<OrderedPair> path = finder.findUnstickPath(17, 20);
		OrderedPair free = path.get(0);
		assertEquals(0, map.getBlockMap()[free.getX()][free.getY()]);
		assertEquals(OrderedPair.getOrderedPair(17, 20), path.get(path.size() - 1));
	}

	@Test
	void coordinatesInRangeCostAStepStraightAndMoreDiagonally() {
		// A range of 2 admits two straight steps or one diagonal, but neither three straight steps
		// nor a straight plus a diagonal.
		ArrayList<OrderedPair> range = finder.getCoordinatesInRange(8, 8, 2, true);
		assertTrue(range.contains(OrderedPair.getOrderedPair(10, 8)));
		assertTrue(range.contains(OrderedPair.getOrderedPair(9, 9)));
		assertTrue(range.contains(OrderedPair.getOrderedPair(8, 6)));
		assertFalse(range.contains(OrderedPair.getOrderedPair(10, 9)), "a straight and a diagonal step cost 240");
		assertFalse(range.contains(OrderedPair.getOrderedPair(11, 8)));
	}

	@Test
	void mobFetchFindsTheMobOnATile() throws Exception {
		ArrayList<MobBase> mobs = StateBase.getMobModule().getMobArray();
		MobBase hero = StateBase.getMobModule().getHero();
		// Only coordinates are compared, so any mob on the hero's tile passes; no mob is found at
		// (4, 4), inside the opened corner.
		MobBase found = finder.mobFetch(mobs, hero.getTileX(), hero.getTileY());
		assertEquals(hero.getTileX(), found.getTileX());
		assertEquals(hero.getTileY(), found.getTileY());
		assertNull(finder.mobFetch(mobs, 4, 4));
	}
}

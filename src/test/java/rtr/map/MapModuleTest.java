/*
 * Checks the generated dungeon, MapTilesLoader's rules and the generator's output on a running
 * game. Tests that rebuild the map through resetModule, initModule or generateMap end by checking
 * that the block, invulnerable and light-block grids agree with the tiles. Standalone checks cover
 * PathNode ordering and RoomBuilder's room images.
 */
package rtr.map;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import rtr.item.ItemBase;
import rtr.item.ItemModule;
import rtr.map.MapTilesLoader.TileSet;
import rtr.map.MapTilesLoader.TileType;
import rtr.map.generator.PathNode;
import rtr.map.generator.RoomBuilder;
import rtr.map.generator.RoomBuilder.RawRoomData;
import rtr.states.GameHarness;
import rtr.states.StateBase;
import rtr.system.Game;

/** Job 4: the dungeon, the tile loader's rules and the generator's. */
public class MapModuleTest {

	/** Checks each cell's block, invulnerable and light flags against its tiles. */
	public static void assertFlagsMatchTiles(MapModule map) {
		// A flag is 1 when any of the cell's 6 layers holds a tile with that property; GID 0, an
		// empty layer, belongs to no set and adds nothing.
		MapTilesLoader tiles = map.getMapTileLoader();
		int[][][] cells = map.getMap();
		for (int x = 0; x < 256; x++) {
			for (int y = 0; y < 256; y++) {
				boolean block = false, invulnerable = false, light = false;
				for (int l = 0; l < 6; l++) {
					block |= tiles.isTileBlock(cells[x][y][l]);
					invulnerable |= tiles.isTileInvulnerable(cells[x][y][l]);
					light |= tiles.isTileBlockLight(cells[x][y][l]);
				}
				assertEquals(block ? 1 : 0, map.getBlockMap()[x][y]);
				assertEquals(invulnerable ? 1 : 0, map.getInvulnerableMap()[x][y]);
				assertEquals(light ? 1 : 0, map.getLightBlockMap()[x][y]);
			}
		}
	}

	@Test
	void playStateLoadsAWalledDungeonOfRoomsAndCaves() throws Exception {
		GameHarness.play();
		MapModule map = StateBase.getMapModule();
		MapTilesLoader tiles = map.getMapTileLoader();
		int[][][] cells = map.getMap();
		assertEquals(256, cells.length);
		assertEquals(6, cells[0][0].length);

		int roomWalls = 0, free = 0;
		for (int x = 0; x < 256; x++) {
			for (int y = 0; y < 256; y++) {
				// Each border cell needs a WALL tile on the bottom topography layer; inner wall
				// cells are counted as room walls.
				boolean border = x == 0 || y == 0 || x == 255 || y == 255;
				boolean wall = tiles.getTileType(cells[x][y][map.getLayerTopographyBottom()]) == TileType.WALL;
				assertTrue(!border || wall, "stone wall border");
				roomWalls += !border && wall ? 1 : 0;
				free += map.getBlockMap()[x][y] == 0 ? 1 : 0;
			}
		}
		// More than 640 inner wall cells, 20 for each of 32 rooms, and over 1000 unblocked cells.
		assertTrue(roomWalls > 32 * 20, "32 rooms");
		assertTrue(free > 1000);
		assertTrue(StateBase.getItemModule().getItems().stream()
				.anyMatch(i -> i != null && i.getType() == ItemModule.ItemType.DOOR));
		assertFlagsMatchTiles(map);
	}

	@Test
	void resetClearsTheFlagGridsAndTheNextLoadFillsThem() throws Exception {
		GameHarness.play();
		MapModule map = StateBase.getMapModule();
		// Reset must zero all three flag grids before initModule fills them again from the tiles.
		map.resetModule();
		for (byte[][] grid : new byte[][][] { map.getBlockMap(), map.getInvulnerableMap(), map.getLightBlockMap() }) {
			for (byte[] column : grid) {
				for (byte flag : column) {
					assertEquals(0, flag);
				}
			}
		}
		map.initModule(Game.getPlayState());
		assertFlagsMatchTiles(map);
	}

	@Test
	void tileSetsOwnTheirGidsLayersAndFlags() throws Exception {
		GameHarness.play();
		MapTilesLoader tiles = StateBase.getMapModule().getMapTileLoader();
		// Expected layer of each TileSet constant in declaration order; layers 4 and 5 are taken
		// as topography, so ROCKS, ROCKS_ACCENT and WALL_STONE block, stop light and cast shadows.
		int[] layers = { 0, 1, 4, 5, 2, 3, 2, 3, 4 };
		int[] starts = new int[TileSet.values().length];
		for (TileSet set : TileSet.values()) {
			int start = tiles.getTileSetGID(set);
			starts[set.ordinal()] = start;
			tiles.checkAndLoadTileset(start);
			Object first = tiles.getTiles().get(start);
			// start + 5 is in the same set, so the second call finds it in loadedSets and the
			// Image at start stays the same object.
			tiles.checkAndLoadTileset(start + 5);
			assertSame(first, tiles.getTiles().get(start), "loaded once");

			boolean wall = set == TileSet.WALL_STONE;
			// The last of 80 wall or 96 terrain tiles must be loaded and still map back to its
			// set's first GID.
			int variants = wall ? 80 : 96;
			assertNotNull(tiles.getTiles().get(start + variants - 1));
			assertEquals(start, tiles.getTileSetGID(start + variants - 1));
			assertEquals(layers[set.ordinal()], tiles.getTileLayer(start + 7));
			assertEquals(wall ? TileType.WALL : TileType.TERRAIN, tiles.getTileType(start + 7));

			boolean topography = layers[set.ordinal()] >= 4;
			assertEquals(topography, tiles.isTileBlock(start + 3));
			assertEquals(topography, tiles.isTileBlockLight(start + 3));
			assertEquals(topography, tiles.isTileShadow(start + 3));
			assertEquals(wall, tiles.isTileInvulnerable(start + 3));
			assertEquals(0, tiles.getTileLight(start + 3));
			assertEquals(topography, tiles.getShadowTiles().containsKey(start + 3));
		}
		Arrays.sort(starts);
		for (int i = 1; i < starts.length; i++) {
			// Sets start 256 GIDs apart, so each gap exceeds the 200 that the generator treats as
			// one set.
			assertTrue(starts[i] - starts[i - 1] > 200, "200 GIDs from a start stay in its set");
		}
		assertEquals(0, tiles.getTileSetGID(0));
		assertNull(tiles.getTileType(0));
		assertFalse(tiles.isTileBlock(0) || tiles.isTileInvulnerable(0) || tiles.isTileShadow(0));

		// A flat opaque tile casts a quarter-tile line from its right and bottom edges only.
		byte[][] mask = tiles.getShadowTiles().get(tiles.getTileSetGID(TileSet.ROCKS) + 10);
		// Inside a flat opaque tile every lower-right neighbour is opaque, so only column 15 and
		// row 15, whose neighbour is off the tile, get SHADOW_LENGTH 4.
		for (int w = 0; w < 16; w++) {
			for (int h = 0; h < 16; h++) {
				assertEquals(w == 15 || h == 15 ? 4 : 0, mask[w][h]);
			}
		}
	}

	@Test
	void generatorPlacesEveryRoomAndOnlyLoadedTilesOfEachSet() throws Exception {
		GameHarness.play();
		MapModule map = StateBase.getMapModule();
		MapTilesLoader tiles = map.getMapTileLoader();
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// System.out is captured to catch the generator's placement failure line, and restored in
		// finally.
		System.setOut(new PrintStream(log, true));
		try {
			map.generateMap();
		} finally {
			System.setOut(out);
		}
		assertFalse(log.toString().contains("Failed to place something."), "all 32 rooms placed");
		HashSet<TileType> seen = new HashSet<TileType>();
		for (int[][] column : map.getMap()) {
			for (int[] cell : column) {
				for (int gid : cell) {
					// Each nonzero GID needs a loaded image and must lie within the 80 or 96 tiles
					// of its set; both tile types must appear.
					if (gid != 0) {
						assertNotNull(tiles.getTiles().get(gid), "a drawable tile");
						TileType type = tiles.getTileType(gid);
						seen.add(type);
						assertTrue(gid - tiles.getTileSetGID(gid) < (type == TileType.WALL ? 80 : 96));
					}
				}
			}
		}
		assertEquals(2, seen.size());
		for (ItemBase item : StateBase.getItemModule().getItems()) {
			assertNotNull(item);
		}
		assertFlagsMatchTiles(map);
	}

	@Test
	void pathNodesOfEqualCostCompareEqual() {
		// compare orders nodes by F: equal F gives 0, and lower F sorts first.
		PathNode a = new PathNode(1, 1), b = new PathNode(2, 2);
		a.setF(30);
		b.setF(30);
		assertEquals(0, a.compare(a, b));
		b.setF(40);
		assertTrue(a.compare(a, b) < 0 && a.compare(b, a) > 0);
	}

	@Test
	void roomImagesAreRoomsThatCanJoinOnEverySide() throws Exception {
		GameHarness.play();
		RoomBuilder builder = new RoomBuilder();
		HashSet<RawRoomData[][]> rooms = new HashSet<RawRoomData[][]>();
		// Arrays hash by identity, so 200 picks giving exactly two entries mean getRandomRoom
		// returns one of two shared arrays.
		for (int i = 0; i < 200; i++) {
			rooms.add(builder.getRandomRoom());
		}
		assertEquals(2, rooms.size());
		for (RawRoomData[][] room : rooms) {
			int width = room.length, height = room[0].length;
			HashSet<RawRoomData> kinds = new HashSet<RawRoomData>();
			boolean left = false, right = false, top = false, bottom = false;
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					assertNotNull(room[x][y], "every pixel is a room cell");
					kinds.add(room[x][y]);
					if (room[x][y] == RawRoomData.CONNECTION) {
						// Connection cells lie only on the outer edge, at least one per side, and
						// each room also holds all five other kinds.
						assertTrue(x == 0 || y == 0 || x == width - 1 || y == height - 1, "on the outer edge");
						left |= x == 0;
						top |= y == 0;
						right |= x == width - 1;
						bottom |= y == height - 1;
					}
				}
			}
			assertTrue(left && right && top && bottom);
			assertTrue(kinds.containsAll(Arrays.asList(RawRoomData.WALL, RawRoomData.OPEN, RawRoomData.WAYPOINT,
					RawRoomData.DOOR, RawRoomData.IGNORE)));
		}
	}
}

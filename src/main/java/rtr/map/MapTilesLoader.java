package rtr.map;

import java.util.HashMap;
import java.util.HashSet;

import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;

import rtr.ImageLoader;
import rtr.map.tileSets.Bricks;
import rtr.map.tileSets.BricksAccent;
import rtr.map.tileSets.Dirt;
import rtr.map.tileSets.DirtAccent;
import rtr.map.tileSets.Rocks;
import rtr.map.tileSets.RocksAccent;
import rtr.map.tileSets.TileSetBase;
import rtr.map.tileSets.Tiles;
import rtr.map.tileSets.TilesAccent;
import rtr.map.tileSets.WallStoneTerrain;
import rtr.states.StateBase;

/**
 * Loads the tile sets and answers what a tile GID is: its image, set, layer, type and flags. GID 0
 * is an empty cell and belongs to no set.
 */
public class MapTilesLoader {
	
	public enum TileType {
		TERRAIN,
		WALL;
	}
	
	/**
	 * Each set owns the SET_SIZE GIDs from its first GID on; that is more than the 200 that
	 * MapGenerator treats as one set.
	 */
	public enum TileSet {
		/**
		 * Starts are 256 apart, equal to SET_SIZE, so ranges touch without overlap: DIRT owns 1 to
		 * 256 and DIRT_ACCENT starts at 257. GID 0 lies below every range.
		 */
		DIRT(new Dirt(1)),
		DIRT_ACCENT(new DirtAccent(257)),
		ROCKS(new Rocks(513)),
		ROCKS_ACCENT(new RocksAccent(769)),
		TILES(new Tiles(1025)),
		TILES_ACCENT(new TilesAccent(1281)),
		BRICKS(new Bricks(1537)),
		BRICKS_ACCENT(new BricksAccent(1793)),
		WALL_STONE(new WallStoneTerrain(2049));
		
		private final TileSetBase tileSet;
		
		TileSet(TileSetBase tileSet) {
			this.tileSet = tileSet;
			// Each set is built and initialized once, when the TileSet enum is first used.
			tileSet.initialize();
		}
	}
	
	private static final int SET_SIZE = 256;
	
	/**
	 * Length of the shadow line a tile's edge pixel casts: a quarter of a tile.
	 */
	private static final byte SHADOW_LENGTH = 4;
	
	/**
	 * Read when the loader is constructed, so the map module must already exist.
	 */
	private MapModule map = StateBase.getMapModule();
	
	private HashSet<TileSetBase> loadedSets = new HashSet<TileSetBase>();
	private HashMap<Integer, Image> tiles = new HashMap<Integer, Image>();
	private HashMap<Integer, byte[][]> shadowTiles = new HashMap<Integer, byte[][]>();
	
	/**
	 * Loads the set that holds the GID, once: res/maps/base/<fileName>.png is cut into tiles in row
	 * order, tile n getting the set's first GID plus n.
	 */
	public void checkAndLoadTileset(int gid) throws SlickException {
		TileSetBase set = getSet(gid);
		// A null set means GID 0 or a GID past every range, so there is nothing to load.
		if (set == null || loadedSets.contains(set)) {
			return;
		}
		
		Image sheet = ImageLoader.getImage("res/maps/base/" + set.getFileName() + ".png");
		int width = map.getTileWidth();
		int height = map.getTileHeight();
		// Integer division drops any partial tile at the sheet's right or bottom edge. For
		// example, with 16 columns, ROCKS row 2 column 3 is GID 513 + 2 * 16 + 3 = 548.
		int columns = sheet.getWidth() / width;
		int rows = sheet.getHeight() / height;
		
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				int tileGID = set.getGID() + row * columns + column;
				tiles.put(tileGID, sheet.getSubImage(column * width, row * height, width, height));
				
				// The test goes by the set's layer, so either every tile of a set gets a mask or
				// none does.
				if (isTileShadow(tileGID)) {
					shadowTiles.put(tileGID, createShadowMask(sheet, column * width, row * height));
				}
			}
		}
		
		// The set is marked loaded only after all its tiles are cut. If loading throws, the set
		// stays unmarked and the next call tries again.
		loadedSets.add(set);
	}
	
	/**
	 * An opaque pixel whose lower right neighbour is transparent or off the tile casts a shadow line.
	 */
	private byte[][] createShadowMask(Image sheet, int tileX, int tileY) {
		int width = map.getTileWidth();
		int height = map.getTileHeight();
		byte[][] mask = new byte[width][height];
		
		for (int w = 0; w < width; w++) {
			for (int h = 0; h < height; h++) {
				// Short-circuit order matters: the neighbour is read only when w and h are both
				// below the last index, so the read stays inside this tile.
				if (sheet.getColor(tileX + w, tileY + h).a > 0 && (w == width - 1 || h == height - 1 
						|| sheet.getColor(tileX + w + 1, tileY + h + 1).a == 0)) {
					mask[w][h] = SHADOW_LENGTH;
				}
			}
		}
		
		return mask;
	}
	
	private TileSetBase getSet(int gid) {
		for (TileSet tileSet : TileSet.values()) {
			// Returns the first set whose range holds the GID.
			if (gid >= tileSet.tileSet.getGID() && gid < tileSet.tileSet.getGID() + SET_SIZE) {
				return tileSet.tileSet;
			}
		}
		return null;
	}
	
	/**
	 * Tiles on the topography layers: rocks and walls.
	 */
	private boolean isTopography(int gid) {
		TileSetBase set = getSet(gid);
		return set != null && (set.getLayer() == map.getLayerTopographyBottom() 
				|| set.getLayer() == map.getLayerTopographyTop());
	}
	
	public HashMap<Integer, Image> getTiles() {
		return tiles;
	}
	
	/**
	 * Shadow masks of the loaded shadow casting tiles, by GID, indexed [x][y]; a nonzero value is
	 * the length of the line drawn from that pixel.
	 */
	public HashMap<Integer, byte[][]> getShadowTiles() {
		return shadowTiles;
	}
	
	public int getTileSetGID(TileSet tileSet) {
		return tileSet.tileSet.getGID();
	}
	
	/** Returns the first GID of the tile's set, or 0 for an empty cell.*/
	public int getTileSetGID(int tileId) {
		TileSetBase set = getSet(tileId);
		return set == null ? 0 : set.getGID();
	}
	
	public int getTileLayer(int tileId) {
		// Only for GIDs that belong to a set; an empty cell has none, and getSet returns null.
		return getSet(tileId).getLayer();
	}
	
	/** Returns null for an empty cell.*/
	public TileType getTileType(int tileId) {
		TileSetBase set = getSet(tileId);
		return set == null ? null : set.getType();
	}
	
	/**
	 * Block, light block and shadow all follow the topography layers, so moving a set to another
	 * layer changes all three together.
	 */
	public boolean isTileBlock(int tileId) {
		return isTopography(tileId);
	}
	
	public boolean isTileBlockLight(int tileId) {
		return isTopography(tileId);
	}
	
	public boolean isTileShadow(int tileId) {
		return isTopography(tileId);
	}
	
	public boolean isTileInvulnerable(int tileId) {
		// An empty cell has a null type, so it is never invulnerable.
		return getTileType(tileId) == TileType.WALL;
	}
	
	/** None of the tile sets gives light.*/
	public byte getTileLight(int tileId) {
		return 0;
	}
}

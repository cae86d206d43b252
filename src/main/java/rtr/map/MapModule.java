/*
 * Holds a 256 by 256 tile map with six layers per tile, along with per-tile block, invulnerable
 * and light-blocking flags derived from those layers. It also holds a pixel offset (mapX, mapY)
 * that moves the camera. Tile ids come from MapGenerator, and the flags are computed from
 * MapTilesLoader lookups right after each generation. Each frame, update eases the offset toward
 * the hero and applies any active screen shake. The render methods then draw only the tiles inside
 * the window that the offset selects: layers 0 to 3 in one pass and the topography layers in
 * another.
 */
package rtr.map;

import org.newdawn.slick.Graphics;
import org.newdawn.slick.SlickException;

import rtr.ModuleBase;
import rtr.map.generator.MapGenerator;
import rtr.mobs.MobBase;
import rtr.states.StateBase;
import rtr.system.ScaleControl;
import rtr.utilities.ArrayFillUtil;
import rtr.utilities.Utilities;

public class MapModule extends ModuleBase {
	
	private static final int LAYER_BASE_TERRAIN_BOTTOM = 0;
	private static final int LAYER_BASE_TERRAIN_TOP = 1;
	private static final int LAYER_TERRAIN_BOTTOM = 2;
	private static final int LAYER_TERRAIN_TOP = 3;
	private static final int LAYER_TOPOGRAPHY_BOTTOM = 4;
	private static final int LAYER_TOPOGRAPHY_TOP = 5;
	// map tile array is [x][y][layer]
	private static final int MAP_HEIGHT = 256; // in tiles
	private static final int MAP_WIDTH = 256;
	private static final int MAP_LAYERS = 6;
	private static final int MAP_TILE_WIDTH = 16; // pixels
	private static final int MAP_TILE_HEIGHT = 16;
	private static final int MAP_FULL_WIDTH = MAP_WIDTH * MAP_TILE_WIDTH;
	private static final int MAP_FULL_HEIGHT = MAP_HEIGHT * MAP_TILE_HEIGHT;
	private MapGenerator generator; // used dynamically to create a map
	private MapTilesLoader mtl; // holds all map tiles
	/**
	 * [x][y][layer]
	 */
	private int[][][] mapArray;
	/**
	 * Each flag array holds 1 when any of the tile's six layers has that property and 0 otherwise;
	 * updateTileFlags keeps them in step with mapArray.
	 */
	private byte[][] blockMap; // per tile
	private byte[][] invulnerableMap; // per tile
	private byte[][] lightBlockMap; // per tile
	/**
	 * Offset added to every tile's pixel position when drawing, so it is zero or negative while
	 * the view sits inside the map, and the visible top-left pixel is -mapX.
	 */
	private float mapX = 0;
	private float mapY = 0;
	private boolean screenShaking; // set to true to start shaking
	private boolean screenShakeFlip; // just a flip flop boolean
	private int screenShakeDirection; // randomly decided every shake but sub
										// shakes stay in that same direction
	private float screenShakeAmount; // increases up to a max then
										// decreases to 0

	@Override
	public void initModule(StateBase state) throws SlickException {
		super.initModule(state);
		// only create if not yet created, use resetModule to clean
		if (mtl == null) {
			mtl = new MapTilesLoader();
		}
		if (generator == null) {
			generator = new MapGenerator();
		}
		if (blockMap == null) {
			blockMap = new byte[MAP_WIDTH][MAP_HEIGHT];
		}
		if (invulnerableMap == null) {
			invulnerableMap = new byte[MAP_WIDTH][MAP_HEIGHT];
		}
		if (lightBlockMap == null) {
			lightBlockMap = new byte[MAP_WIDTH][MAP_HEIGHT];
		}
		initLoad();
	}

	@Override
	public void resetModule() throws SlickException {
		super.resetModule();
		// Zeroes the flags and the offset but leaves mapArray as it is until the next generation.
		ArrayFillUtil.fill(blockMap, (byte) 0);
		ArrayFillUtil.fill(invulnerableMap, (byte) 0);
		ArrayFillUtil.fill(lightBlockMap, (byte) 0);
		mapX = 0;
		mapY = 0;
	}

	@Override
	protected void loadPlay() throws SlickException {
		// generate map default right now
		mapArray = generator.generateMap();
		// update all of them at start
		for (int x = 0; x < mapArray.length; x++) {
			for (int y = 0; y < mapArray[x].length; y++) {
				// Every tile's flags are rebuilt here because the freshly generated array has not
				// yet been checked against the tile loader.
				updateTileFlags(x, y);
			}
		}
	}

	public void renderBottom() throws SlickException {
		// The window is widened by one tile on each side, and the end bound is exclusive. With
		// mapX = -100 on a 640-wide screen, x runs from 5 to 46. Indices outside the map are
		// skipped by the check inside the loop.
		int startX = getMapRenderTileTopLeftX() - 1;
		int startY = getMapRenderTileTopLeftY() - 1;
		int endX = getMapRenderTileBottomRightX() + 1;
		int endY = getMapRenderTileBottomRightY() + 1;
		for (int x = startX; x < endX; x++) {
			for (int y = startY; y < endY; y++) {
				if (x >= 0 && x <= mapArray.length - 1 && y >= 0 && y <= mapArray[x].length - 1) {
					// bottom
					for (int l = 0; l <= LAYER_TERRAIN_TOP; l++) {
						// Tile id 0 counts as empty and is never drawn.
						if (mapArray[x][y][l] != 0) {
							mtl.getTiles().get(mapArray[x][y][l]).draw(mapX + x * MAP_TILE_WIDTH, mapY + y * MAP_TILE_HEIGHT);
						}
					}
				}
			}
		}
	}

	public void renderTop() throws SlickException {
		int startX = getMapRenderTileTopLeftX() - 1;
		int startY = getMapRenderTileTopLeftY() - 1;
		int endX = getMapRenderTileBottomRightX() + 1;
		int endY = getMapRenderTileBottomRightY() + 1;
		for (int x = startX; x < endX; x++) {
			for (int y = startY; y < endY; y++) {
				if (x >= 0 && x <= mapArray.length - 1 && y >= 0 && y <= mapArray[x].length - 1) {
					// top topography
					for (int l = LAYER_TOPOGRAPHY_BOTTOM; l <= LAYER_TOPOGRAPHY_TOP; l++) {
						if (mapArray[x][y][l] != 0) {
							mtl.getTiles().get(mapArray[x][y][l]).draw(mapX + x * MAP_TILE_WIDTH, mapY + y * MAP_TILE_HEIGHT);
						}
					}
				}
			}
		}
	}

	/**
	 * Draws all six layers of every tile at unshifted coordinates, ignoring mapX and mapY, so the
	 * result covers the full map of MAP_FULL_WIDTH by MAP_FULL_HEIGHT pixels.
	 */
	public void renderMapWriter(Graphics graphics) {
		// render entire map for mapWriter
		for (int x = 0; x < MAP_WIDTH; x++) {
			for (int y = 0; y < MAP_HEIGHT; y++) {
				for (int l = 0; l < MAP_LAYERS; l++) {
					if (mapArray[x][y][l] != 0) {
						mtl.getTiles().get(mapArray[x][y][l]).draw(x * MAP_TILE_WIDTH, y * MAP_TILE_HEIGHT);
					}
				}
			}
		}
	}

	/**
	 * locks camera to hero
	 * 
	 * @throws SlickException
	 */
	public void update() throws SlickException {
		int cameraCenterX = ScaleControl.getWidth() / 2;
		int cameraCenterY = ScaleControl.getHeight() / 2;
		MobBase hero = mob.getHero();
		// map position that would center the hero
		float headX = hero.getMobX() * -1 + cameraCenterX;
		float headY = hero.getMobY() * -1 + cameraCenterY;
		// distance
		double dx = cameraCenterX - hero.getMobX() - mapX;
		double dy = cameraCenterY - hero.getMobY() - mapY;
		// straight line distance to the centered position
		double hValue = Math.sqrt(dx * dx + dy * dy);
		
		// move a fraction of the distance once outside a 16 pixel margin
		if (mapX - headX > 16) {
			// Each axis that is off by more than 16 pixels moves by one fortieth of the total
			// straight-line distance, not its own share. Example: screen width 640, hero at x 1000
			// and mapX -600 give headX -680 and an 80 pixel gap. With dy 0 that is a 2 pixel step,
			// and it shrinks as the camera closes in.
			mapX -= hValue / 40d;
		} else if (mapX - headX < -16) {
			mapX += hValue / 40d;
		}
		if (mapY - headY > 16) {
			mapY -= hValue / 40d;
		} else if (mapY - headY < -16) {
			mapY += hValue / 40d;
		}
		if (screenShaking) {
			screenShake();
		}
	}

	/**
	 * shakes the map out and back in a random direction, easing off until the
	 * amount reaches 0
	 */
	public void screenShake() {
		// The random jitter is up to 4 pixels either way, and it is drawn again on every call, so
		// the back step need not exactly cancel the out step.
		float amount = screenShakeAmount + (Utilities.randomFloat() - Utilities.randomFloat()) * 4;
		if (screenShakeFlip) { // out
			// A new direction is drawn only on an out step. The following back step reverses that
			// same direction, and the branches cover values 0 through 7.
			screenShakeDirection = Utilities.randomInt(8);
			if (screenShakeDirection == 0) {
				mapX -= amount;
				mapY -= amount;
			} else if (screenShakeDirection == 1) {
				mapX += amount;
				mapY += amount;
			} else if (screenShakeDirection == 2) {
				mapX -= amount;
				mapY += amount;
			} else if (screenShakeDirection == 3) {
				mapX += amount;
				mapY -= amount;
			} else if (screenShakeDirection == 4) {
				mapX -= amount;
			} else if (screenShakeDirection == 5) {
				mapY -= amount;
			} else if (screenShakeDirection == 6) {
				mapX += amount;
			} else if (screenShakeDirection == 7) {
				mapY += amount;
			}
		} else { // back
			if (screenShakeDirection == 0) {
				mapX += amount;
				mapY += amount;
			} else if (screenShakeDirection == 1) {
				mapX -= amount;
				mapY -= amount;
			} else if (screenShakeDirection == 2) {
				mapX += amount;
				mapY -= amount;
			} else if (screenShakeDirection == 3) {
				mapX -= amount;
				mapY += amount;
			} else if (screenShakeDirection == 4) {
				mapX += amount;
			} else if (screenShakeDirection == 5) {
				mapY += amount;
			} else if (screenShakeDirection == 6) {
				mapX -= amount;
			} else if (screenShakeDirection == 7) {
				mapY -= amount;
			}
			// The strength drops by 0.5 only on back steps. Starting at 10, the shake therefore
			// lasts 20 out-and-back pairs, which is 40 calls.
			screenShakeAmount -= 0.5f;
		}
		screenShakeFlip = !screenShakeFlip;
		// Shaking stops once the strength reaches zero, and it is clamped so that a later
		// initScreenShake starts from a clean value.
		if (screenShakeAmount <= 0) {
			screenShakeAmount = 0;
			screenShaking = false;
		}
	}

	/**
	 * start shaking screen from state or whatever
	 * 
	 * @param amount
	 *            expect around 1 but you can give several for a bigger boom
	 */
	public void initScreenShake(float amount) {
		screenShaking = true;
		// Amounts add up but the total is capped at 10. For example, 9 plus 3 gives 12, which is
		// clamped to 10.
		if (screenShakeAmount < 10) {
			screenShakeAmount += amount;
		}
		if (screenShakeAmount > 10) {
			screenShakeAmount = 10;
		}
	}

	private void updateTileFlags(int tileX, int tileY) throws SlickException {
		// The flags are cleared first and then set by any layer, so a tile whose blocking layer
		// has been removed loses its flag.
		blockMap[tileX][tileY] = 0;
		invulnerableMap[tileX][tileY] = 0;
		lightBlockMap[tileX][tileY] = 0;
		for (int l = 0; l < MAP_LAYERS; l++) {
			if (mtl.isTileBlock(mapArray[tileX][tileY][l])) {
				blockMap[tileX][tileY] = 1;
			}
			if (mtl.isTileInvulnerable(mapArray[tileX][tileY][l])) {
				invulnerableMap[tileX][tileY] = 1;
			}
			if (mtl.isTileBlockLight(mapArray[tileX][tileY][l])) {
				lightBlockMap[tileX][tileY] = 1;
			}
		}
	}

	/**
	 * The arrays returned here and by the flag getters are the live ones, so writes through them
	 * change this module's state directly.
	 */
	public int[][][] getMap() {
		return mapArray;
	}

	public float getMapX() {
		return mapX;
	}

	public float getMapY() {
		return mapY;
	}

	public int getMapHeight() {
		return MAP_HEIGHT;
	}

	public int getMapWidth() {
		return MAP_WIDTH;
	}

	public int getMapLayers() {
		return MAP_LAYERS;
	}

	public int getTileHeight() {
		return MAP_TILE_HEIGHT;
	}

	public int getTileWidth() {
		return MAP_TILE_WIDTH;
	}

	public int getMapFullHeight() {
		return MAP_FULL_HEIGHT;
	}

	public int getMapFullWidth() {
		return MAP_FULL_WIDTH;
	}

	public int getMapRenderTopLeftX() {
		// The cast comes before the tile division, and it rounds toward zero. With mapX = 100,
		// which setMapPosition allows, the tile getters give -100 / 16 = -6, and the render loops
		// then skip the negative indices.
		return (int) (mapX * -1);
	}

	public int getMapRenderTopLeftY() {
		return (int) (mapY * -1);
	}

	public int getMapRenderTopRightX() {
		return (int) (mapX * -1 + ScaleControl.getWidth());
	}

	public int getMapRenderTopRightY() {
		return (int) (mapY * -1);
	}

	public int getMapRenderBottomLeftX() {
		return (int) (mapX * -1);
	}

	public int getMapRenderBottomLeftY() {
		return (int) (mapY * -1 + ScaleControl.getHeight());
	}

	public int getMapRenderBottomRightX() {
		return (int) (mapX * -1 + ScaleControl.getWidth());
	}

	public int getMapRenderBottomRightY() {
		return (int) (mapY * -1 + ScaleControl.getHeight());
	}

	public int getMapRenderTileTopLeftX() {
		return (int) (mapX * -1) / MAP_TILE_WIDTH;
	}

	public int getMapRenderTileTopLeftY() {
		return (int) (mapY * -1) / MAP_TILE_HEIGHT;
	}

	public int getMapRenderTileTopRightX() {
		return (int) (mapX * -1 + ScaleControl.getWidth()) / MAP_TILE_WIDTH;
	}

	public int getMapRenderTileTopRightY() {
		return (int) (mapY * -1) / MAP_TILE_HEIGHT;
	}

	public int getMapRenderTileBottomLeftX() {
		return (int) (mapX * -1) / MAP_TILE_WIDTH;
	}

	public int getMapRenderTileBottomLeftY() {
		return (int) (mapY * -1 + ScaleControl.getHeight()) / MAP_TILE_HEIGHT;
	}

	public int getMapRenderTileBottomRightX() {
		return (int) (mapX * -1 + ScaleControl.getWidth()) / MAP_TILE_WIDTH;
	}

	public int getMapRenderTileBottomRightY() {
		return (int) (mapY * -1 + ScaleControl.getHeight()) / MAP_TILE_HEIGHT;
	}

	public int getTileId(int tileX, int tileY, int layer) {
		return mapArray[tileX][tileY][layer];
	}

	public byte[][] getBlockMap() {
		return blockMap;
	}

	public byte[][] getInvulnerableMap() {
		return invulnerableMap;
	}

	public byte[][] getLightBlockMap() {
		return lightBlockMap;
	}

	public void realignMapPosition() {
		// Applies the boundary clamp to the current offset, for example after the screen size
		// reported by ScaleControl has changed.
		setMapPosition(mapX, mapY);
	}

	/**
	 * set map position, make sure to check boundaries
	 */
	public void setMapPosition(float x, float y) {
		// boundaries
		if (x > 256) {
			mapX = 256;
		} else if (x < -MAP_FULL_WIDTH + ScaleControl.getWidth() - 256) {
			mapX = -MAP_FULL_WIDTH + ScaleControl.getWidth() - 256;
		} else {
			mapX = x;
		}
		if (y > 256) {
			mapY = 256;
		} else if (y < -MAP_FULL_HEIGHT + ScaleControl.getHeight() - 256) {
			mapY = -MAP_FULL_HEIGHT + ScaleControl.getHeight() - 256;
		} else {
			mapY = y;
		}
	}

	public MapTilesLoader getMapTileLoader() {
		return mtl;
	}

	public int getLayerBaseTerrainBottom() {
		return LAYER_BASE_TERRAIN_BOTTOM;
	}

	public int getLayerBaseTerrainTop() {
		return LAYER_BASE_TERRAIN_TOP;
	}

	public int getLayerTerrainBottom() {
		return LAYER_TERRAIN_BOTTOM;
	}

	public int getLayerTerrainTop() {
		return LAYER_TERRAIN_TOP;
	}

	public int getLayerTopographyBottom() {
		return LAYER_TOPOGRAPHY_BOTTOM;
	}

	public int getLayerTopographyTop() {
		return LAYER_TOPOGRAPHY_TOP;
	}

	public void generateMap() throws SlickException {
		// A new tile array with its block, invulnerable and light flags, then its shadows.
		loadPlay();
		// The inherited shadow module is initialised again only after loadPlay has filled mapArray
		// and its flags.
		shadow.initModule(null);
	}

}

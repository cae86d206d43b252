/*
 * Darkens the rendered map and lights it per tile through a destination-alpha mask: an ambient
 * fill and one additive light sprite per lit tile build up alpha, and a final black fill scales
 * the scene by that alpha. Brightness comes from three int grids. One holds tile-sourced light,
 * rebuilt by updateLightMap. One holds mob and short-term light, rebuilt each update. The third is
 * the displayed grid, which update steps one unit per call toward the sum of the other two, so
 * changes fade in and out. initModule must run before render or update, since it allocates the
 * grids, the colour table and the source lights. A grid of LightNode objects and a queue of nodes
 * to reset are kept for pathfinding.
 */
package rtr.lighting;

import java.util.ArrayList;
import java.util.Arrays;

import org.lwjgl.opengl.GL11;
import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;

import rtr.ImageLoader;
import rtr.ModuleBase;
import rtr.font.FontModule;
import rtr.mobs.MobBase;
import rtr.states.StateBase;
import rtr.system.ScaleControl;
import rtr.utilities.ArrayFillUtil;

public class LightingModule extends ModuleBase{
	/**
	 * Size of colorRange; tile values at or above it draw with the last entry.
	 */
	private static final int colorRangeAmount = 75;
	
	/**
	 * Ambient darkness colour; after init its alpha uses the int 0-255 scale and follows
	 * lightAlpha.
	 */
	private Color lightLevel;
	private Image light, coloredLight;
	
	/**
	 * Current ambient alpha; lightAdjust is the target it drifts toward by 0.1 per update.
	 */
	private float lightAlpha;
	private float lightAdjust;
	
	/**
	 * At most one light source per tile, or null, built from the map's tile light values.
	 */
	private Light[][] lightArray;
	/**
	 * Lights from addShortTermLight, stamped each update and dropped once their duration reaches
	 * zero.
	 */
	private ArrayList<Light> shortTermLights = new ArrayList<Light>();
	
	/**
	 * Displayed brightness per tile, moved one unit per update toward lightValueExtrasNew plus
	 * lightValueMapNew.
	 */
	private int[][] lightValueBase;
	/**
	 * Mob and short-term light contributions, cleared and rebuilt on every update.
	 */
	private int[][] lightValueExtrasNew;
	/**
	 * Sum of all tile-source stamps, rebuilt by updateLightMap.
	 */
	private int[][] lightValueMapNew;
	/**
	 * Alpha ramp indexed by a tile's displayed brightness.
	 */
	private Color[] colorRange;
	
	// 2D lights
	private int mapWidth;
	private int mapHeight;
	private int mapLayers;
	
	// Pathfinding lights
	private ArrayList<LightNode> resettableLightNodes = new ArrayList<LightNode>();
	/**
	 * One node per tile, created in initModule with its own coordinates.
	 */
	private LightNode[][] lightNodes;
	
	// Debugging
	private boolean debug = false;
	
	@Override
	public void initModule(StateBase state) throws SlickException {
		super.initModule(state);
		// Images are loaded only when null, so they survive resetModule.
		if(light == null) light = ImageLoader.getImage("res/lightSources/light.png");
		if(coloredLight == null) coloredLight = ImageLoader.getImage("res/lightSources/coloredLight.png");
		mapWidth = map.getMapWidth();
		mapHeight = map.getMapHeight();
		mapLayers = map.getMapLayers();
		
		// pathfinding
		lightNodes = new LightNode[mapWidth][mapHeight];
		for(int x = 0; x < lightNodes.length; x++){
			for(int y = 0; y < lightNodes[x].length; y++){
				lightNodes[x][y] = new LightNode(x, y);
			}
		}
		
		// Initialize the starting light map
		buildInitialMap();
		
		if(colorRange == null){
			// White colors with increasing alpha, indexed by light value
			colorRange = new Color[colorRangeAmount];
			// Each entry's x*.005 value is overwritten: indices 0 to 50 get x*.02 and 51 to 74 get
			// x*.03, so index 25 gets alpha 0.5 and index 50 gets 1.0.
			for(int x = 0; x < colorRange.length; x++){
				colorRange[x] = new Color(1f, 1f, 1f, (x*.005f));
				if(x <= 50){
					colorRange[x] = new Color(1f, 1f, 1f, (x*.02f));
				}
				else if(x <= 100){
					colorRange[x] = new Color(1f, 1f, 1f, (x*.03f));
				}
				else if(x <= 200){
					colorRange[x] = new Color(1f, 1f, 1f, (x*.04f));
				}
			}
		}
		
		// forceLightAndColorLevels sets lightLevel to the target 120 at once, but the first update
		// replaces it with (int)lightAlpha. lightAlpha then falls from 160 by 0.1 per update,
		// taking about 400 updates to reach 120.
		lightAlpha = 160f;
		lightLevel = new Color(0,0,0,lightAlpha);
		setLightLevel();
		forceLightAndColorLevels();
	}
	
	@Override
	public void resetModule() throws SlickException {
		super.resetModule();
		// The value grids keep their allocation and size and are only zeroed, while lightArray is
		// nulled so buildInitialMap allocates it afresh.
		lightAlpha = 0f;
		lightAdjust = 0f;
		lightArray = null;
		shortTermLights.clear();
		
		ArrayFillUtil.fill(lightValueBase, 0);
		ArrayFillUtil.fill(lightValueExtrasNew, 0);
		ArrayFillUtil.fill(lightValueMapNew, 0);
		
		mapWidth = 0;
		mapHeight = 0;
		mapLayers = 0;
		
		// pathfinding
		for(int x = 0; x < lightNodes.length; x++){
			// Nodes are flagged rather than replaced, so the same objects stay in the grid.
			for(int y = 0; y < lightNodes[x].length; y++){
				lightNodes[x][y].flagResettable();
			}
		}
	}

	/**
	 * Must run after the scene it lights, because the blend modes read the frame buffer.
	 */
	public void render(Graphics g) throws SlickException{
		int displayWidth = ScaleControl.getWidth();
		int displayHeight = ScaleControl.getHeight();
		// The visible tile range is widened by 4 tiles on each side so sprites of just-offscreen
		// lights that spill into view are still drawn; indices outside the map are skipped below.
		int startX = map.getMapRenderTileTopLeftX()-4;
		int startY = map.getMapRenderTileTopLeftY()-4;
		int endX = map.getMapRenderTileBottomRightX()+4;
		int endY = map.getMapRenderTileBottomRightY()+4;
		float mapX = map.getMapX();
		float mapY = map.getMapY();
		
		g.setColor(Color.black);
		GL11.glBlendFunc (GL11.GL_DST_COLOR, GL11.GL_SRC_ALPHA);
	    g.fillRect(0, 0, displayWidth + 16, displayHeight + 16);
	    GL11.glBlendFunc (GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_COLOR);
	    g.fillRect(0, 0, displayWidth + 16, displayHeight + 16);
	    
	    // This seems to clear the alpha of everything.
	    g.clearAlphaMap();

	    // Now we go to alpha blending. All draws will update both the color of the sprite and the value in the destination alpha
	    GL11.glBlendFunc (GL11.GL_SRC_ALPHA, GL11.GL_ONE);
	    
	    // Fill the window with the current light level
	    g.setColor(lightLevel);
	    g.fillRect(0, 0, displayWidth + 16, displayHeight + 16);
	    
	    // Now we draw the actual lights for each block
	    light.startUse();
		for(int x = startX; x < endX; x++) {
			for(int y = startY; y < endY; y++) {
				if(x >= 0 && x <=  mapWidth-1 && y >= 0 && y <= mapHeight-1){
					if(lightValueBase[x][y] > 0){
						// Values from colorRangeAmount up clamp to the last colour, so a tile at
						// 90 draws like one at 74.
						if(lightValueBase[x][y] >= colorRangeAmount){
							// The sprite spans from one tile up-left of the tile's origin to 32
							// pixels past it; with 16-pixel tiles and mapX 0, tile 3 covers 32 to
							// 80.
							light.drawEmbedded(x*map.getTileWidth()+mapX-map.getTileWidth(), y*map.getTileHeight()+mapY-map.getTileHeight(), x*map.getTileWidth()+mapX+32, y*map.getTileWidth()+mapY+32, 0, 0, light.getWidth(), light.getHeight(), colorRange[colorRangeAmount - 1]);
						}
						else 
						{
							light.drawEmbedded(x*map.getTileWidth()+mapX-map.getTileWidth(), y*map.getTileHeight()+mapY-map.getTileHeight(), x*map.getTileWidth()+mapX+32, y*map.getTileWidth()+mapY+32, 0, 0, light.getWidth(), light.getHeight(), colorRange[lightValueBase[x][y]]);
						}
					}
				}
			}
		}
		light.endUse();
		
		// This last blend to prevent the bright light sprites from affecting the actual tiles.
	    GL11.glBlendFunc (GL11.GL_ONE, GL11.GL_DST_ALPHA);
	    g.setColor(Color.black);
	    // With ONE, DST_ALPHA and a black source, the result is the frame colour times its
	    // destination alpha, so each tile ends up as bright as the alpha built up above.
	    g.fillRect(0, 0, displayWidth + 16, displayHeight + 16);
	    
	    // Restores Slick's normal blending for later drawing.
	    g.setDrawMode(Graphics.MODE_NORMAL);
	    
	    // Prints each nonzero value on an 8-pixel grid.
	    if(debug){
		    // Light Debugging
		    for(int x = 0; x < mapWidth; x++) {
				for(int y = 0; y < mapHeight; y++) {
					if(x*8 + mapX > -10 && x*8 + mapX < displayWidth + 10 && y*8 + mapY > -10 && y*8 + mapY < displayHeight + 10){
						if(lightValueBase[x][y] != 0){
							font.drawString(x*8+1 + mapX, y*8+1 + mapY, lightValueBase[x][y] + "", FontModule.FontType.BODY, 1);
						}
					}
				}
			}
	    }
	}
	
	/**
	 * Same pipeline as render, but over the whole map with no camera offset, no 4-tile margin, and
	 * a white first fill.
	 */
	public void renderMapWriter(Graphics g) throws SlickException{
		int displayWidth = map.getMapFullWidth();
		int displayHeight = map.getMapFullHeight();
		
		g.setColor(Color.white);
		GL11.glBlendFunc (GL11.GL_DST_COLOR, GL11.GL_SRC_ALPHA);
	    g.fillRect(0, 0, displayWidth + 16, displayHeight + 16);
	    GL11.glBlendFunc (GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_COLOR);
	    g.fillRect(0, 0, displayWidth + 16, displayHeight + 16);
	    
	    // This seems to clear the alpha of everything.
	    g.clearAlphaMap();

	    // Now we go to alpha blending. All draws will update both the color of the sprite and the value in the destination alpha
	    GL11.glBlendFunc (GL11.GL_SRC_ALPHA, GL11.GL_ONE);
	    
	    // Fill the window with the current light level
	    g.setColor(lightLevel);
	    g.fillRect(0, 0, displayWidth + 16, displayHeight + 16);

	    // Now we draw the actual lights for each block

	    light.startUse();
		for(int x = 0; x < mapWidth; x++) {
			for(int y = 0; y < mapHeight; y++) {
				if(lightValueBase[x][y] > 0){
					if(lightValueBase[x][y] >= colorRangeAmount){
						light.drawEmbedded(x*map.getTileWidth()-map.getTileWidth(), y*map.getTileHeight()-map.getTileHeight(), x*map.getTileWidth()+32, y*map.getTileWidth()+32, 0, 0, light.getWidth(), light.getHeight(), colorRange[colorRangeAmount - 1]);
					}
					else 
					{
						light.drawEmbedded(x*map.getTileWidth()-map.getTileWidth(), y*map.getTileHeight()-map.getTileHeight(), x*map.getTileWidth()+32, y*map.getTileWidth()+32, 0, 0, light.getWidth(), light.getHeight(), colorRange[lightValueBase[x][y]]);
					}
				}
				
			}
		}
		light.endUse();
		
		// This last blend to prevent the bright light sprites from affecting the actual tiles.
	    GL11.glBlendFunc (GL11.GL_ONE, GL11.GL_DST_ALPHA);
	    g.setColor(Color.black);
	    g.fillRect(0, 0, displayWidth + 16, displayHeight + 16);
	    
	    g.setDrawMode(Graphics.MODE_NORMAL);
	    
	    if(debug){
		    // Light Debugging
		    for(int x = 0; x < mapWidth; x++) {
				for(int y = 0; y < mapHeight; y++) {
					if(x*8 > -10 && x*8 < displayWidth + 10 && y*8 > -10 && y*8 < displayHeight + 10){
						if(lightValueBase[x][y] != 0){
							font.drawString(x*8+1, y*8+1, lightValueBase[x][y] + "", FontModule.FontType.BODY, 1);
						}
					}
				}
			}
	    }
	}
	
	/**
	 * Per-frame step: drift the ambient alpha, restamp mob and short-term lights, then move each
	 * displayed value one unit toward its target.
	 */
	public void update() throws SlickException{
		setLightLevel();
		adjustLightLevel();
		
		// Reset and Redraw the mob lights and sort term lights
		for(int i = 0; i < lightValueExtrasNew.length; i++)
			Arrays.fill(lightValueExtrasNew[i], 0);
		
		int lightAddX;
		int lightAddY;
		for(MobBase m : mob.getMobArray()){
			Light l = m.getLight();
			if(l != null){
				byte[][] lightMap = l.getLightMap(); 
				for(int x = 0; x < lightMap.length; x++){
					for(int y = 0; y < lightMap[x].length; y++){
						// A stamp is centred on the light's tile: a 9-wide light map at lightX 20
						// starts at 20-4 = 16 and covers 16 to 24. Cells outside 2..250 are
						// dropped, which assumes grids at least 251 tiles each way.
						lightAddX = x+(l.getLightX()-lightMap.length/2);
						lightAddY = y+(l.getLightY()-lightMap[x].length/2);
						if(lightAddX <=250 && lightAddX >= 2 && lightAddY <= 250 && lightAddY >= 2){
							lightValueExtrasNew[lightAddX][lightAddY] += lightMap[x][y];
						}
					}
				}
			}
		}
		
		for(Light l : shortTermLights){
			byte[][] lightMap = l.getLightMap(); 
			for(int x = 0; x < lightMap.length; x++){
				for(int y = 0; y < lightMap[x].length; y++){
					lightAddX = x+(l.getLightX()-lightMap.length/2);
					lightAddY = y+(l.getLightY()-lightMap[x].length/2);
					if(lightAddX <=250 && lightAddX >= 2 && lightAddY <= 250 && lightAddY >= 2){
						lightValueExtrasNew[lightAddX][lightAddY] += lightMap[x][y];
					}
				}
			}
			// Each short-term light is stamped before its own update, so it contributes on the
			// frame it was added.
			l.update();
		}
		
		// Expired lights are collected first and removed after the loop, since removing from the
		// list while iterating it would throw ConcurrentModificationException.
		ArrayList<Light> shortTermLightsRemove = new ArrayList<Light>();
		for(Light l : shortTermLights){
			if(l.getLightDuration() <= 0){
				shortTermLightsRemove.add(l);
			}
		}
		shortTermLights.removeAll(shortTermLightsRemove);
		
		// Make lightbase match the map with the new lights
		for(int x = 0; x < mapWidth; x++){
			for(int y = 0; y < mapHeight; y++){
				// Moving one unit per update fades changes in and out: a tile at 10 with target 14
				// reaches it after four updates.
				if(lightValueBase[x][y] < lightValueExtrasNew[x][y]+lightValueMapNew[x][y]){
					lightValueBase[x][y]++;
				}
				else if(lightValueBase[x][y] > lightValueExtrasNew[x][y]+lightValueMapNew[x][y]){
					lightValueBase[x][y]--;
				}
			}
		}
		
		// Debug
		if(debug){
			// Debug mode rebuilds tile sources every frame and pins the ambient alpha at 150.
			buildInitialMap();
			lightAlpha = 150;
		}
		
	}
		
	/**
	 * Target ambient alpha is fixed at 120 on the 0-255 scale.
	 */
	private void setLightLevel(){
		lightAdjust = 120;
	}
	
	/**
	 * Shows the target alpha immediately without fading; lightAlpha itself is left unchanged.
	 */
	private void forceLightAndColorLevels(){
		lightLevel = new Color(0,0,0,(int)lightAdjust);
	}
	
	private void adjustLightLevel(){
		// Truncated values are compared, so drift stops within the target's whole number; falling
		// from 160, it stops just under 121.
		if((int) lightAlpha != (int) lightAdjust){
			if(lightAlpha > lightAdjust){
				lightAlpha -= .1f;
			}
			else
				lightAlpha += .1f;
		}
		// The int constructor takes alpha on the 0-255 scale.
		lightLevel = new Color(0,0,0,(int)lightAlpha);
	}
	
	/**
	 * Grids are allocated only when null, so after the first call they keep their first size. The
	 * stamps add onto lightValueMapNew without clearing it first.
	 */
	private void buildInitialMap() throws SlickException {
		// Reset the lights then light map
		if(lightValueBase == null) lightValueBase = new int[mapWidth][mapHeight];
		if(lightValueExtrasNew == null) lightValueExtrasNew = new int[mapWidth][mapHeight];
		if(lightValueMapNew == null) lightValueMapNew = new int[mapWidth][mapHeight];
		
		if(lightArray == null) lightArray = new Light[mapWidth][mapHeight];
		for(int x = 0; x < mapWidth; x++){
			for(int y = 0; y < mapHeight; y++){
				for(int l = 0; l < mapLayers; l++){
					int tileID = map.getTileId(x, y, l);
					if(tileID != 0 && map.getMapTileLoader().getTileLight(tileID) != 0){
						lightArray[x][y] = new Light(x,y, map.getMapTileLoader().getTileLight(tileID));
						// The lowest-indexed layer whose tile has a nonzero light value supplies
						// the source.
						break;
					}
				}
			}
		}
		
		// Build initial map from source lights
		for(int x = 0; x < mapWidth; x++){
			for(int y = 0; y < mapHeight; y++){
				Light light = lightArray[x][y];
				if(light != null){
					byte[][] lightMap = light.getLightMap(); 
					for(int x1 = 0; x1 < lightMap.length; x1++){
						for(int y1 = 0; y1 < lightMap[x1].length; y1++){
							int lightAddX = x1+(light.getLightX()-lightMap.length/2);
							int lightAddY = y1+(light.getLightY()-lightMap[x1].length/2);
							if(lightAddX <= 250 && lightAddX >= 2 && lightAddY <= 250 && lightAddY >= 2)
								lightValueMapNew[lightAddX][lightAddY] += lightMap[x1][y1];
						}
					}
				}
			}
		}
	}
	
	/**
	 * Call after the tiles in a square of side area around (tileX, tileY) change. For tileX 100
	 * and area 6, resetLight runs on columns 86 to 113, sources in columns 97 to 102 are rebuilt,
	 * and then the whole tile layer is restamped. Displayed values fade toward the result through
	 * update.
	 */
	public void updateLightMap(int tileX, int tileY, int area) throws SlickException {
		
		// remove source lights from array
		for(int x = tileX-area/2-11; x < tileX+area/2+11; x++){
			for(int y = tileY-area/2-11; y < tileY+area/2+11; y++){
				if(x <= 250 && x >= 2 && y <= 250 && y >= 2){
					if(lightArray[x][y] != null)
						lightArray[x][y].resetLight();
				}
			}
		}
		
		boolean foundLight = false;
		
		// Build new source lights for the tiles that have been updated
		for(int x = tileX-area/2; x < tileX+area/2; x++){
			for(int y = tileY-area/2; y < tileY+area/2; y++){
				if(x <= 250 && x >= 2 && y <= 250 && y >= 2){
					foundLight = false;
					for(int l = 0; l < mapLayers; l++){
						int tileID = map.getTileId(x, y, l);
						if(tileID != 0 && map.getMapTileLoader().getTileLight(tileID) != 0){
							foundLight = true;
							// An existing source is kept unless the tile's light amount has
							// changed.
							if(lightArray[x][y] == null || lightArray[x][y].getLightAmount() != map.getMapTileLoader().getTileLight(tileID)){
								lightArray[x][y] = new Light(x,y, map.getMapTileLoader().getTileLight(tileID));
							}
							break;
						}
					}
					// Tiles with no lit layer lose their source.
					if(!foundLight){
						lightArray[x][y] = null;
					}
				}
			}
		}
		
		// Reset values to 0 for map light
		for(int i = 0; i < lightValueMapNew.length; i++)
			Arrays.fill(lightValueMapNew[i], 0);
		
		// Build the lightMapNew layer
		for(int x = 0; x < mapWidth; x++){
			// Every source is restamped after zeroing, so overlapping contributions from unchanged
			// lights outside the area are summed back in.
			for(int y = 0; y < mapHeight; y++){
				Light light = lightArray[x][y];
				if(light != null){
					byte[][] lightMap = light.getLightMap(); 
					for(int x1 = 0; x1 < lightMap.length; x1++){
						for(int y1 = 0; y1 < lightMap[x1].length; y1++){
							int lightAddX = x1+(light.getLightX()-lightMap.length/2);
							int lightAddY = y1+(light.getLightY()-lightMap[x1].length/2);
							if(lightAddX <= 250 && lightAddX >= 2 && lightAddY <= 250 && lightAddY >= 2)
								lightValueMapNew[lightAddX][lightAddY] += lightMap[x1][y1];
						}
					}
				}
			}
		}
	}
	
	public void addShortTermLight(int x, int y, byte amount, byte fade, int duration){
		// Stamped from the next update on and removed once getLightDuration() is zero or below.
		shortTermLights.add(new Light(x, y, amount, fade, duration));
	}
	
	public float getLightLevel(){
		// Current faded ambient alpha, not the target.
		return lightAlpha;
	}
	
	// Pathfinding
	public LightNode[][] getLightNodes(){
		// The live grid, shared with callers.
		return lightNodes;
	}
	
	public ArrayList<LightNode> getResettableLightNodes(){
		// Callers add nodes here, since nothing in this class does; resetOldLightNodes flags and
		// empties it.
		return resettableLightNodes;
	}
	
	public void resetOldLightNodes(){
		for(LightNode l : resettableLightNodes){
			l.flagResettable();
		}
		// Clearing after flagging means each queued node is flagged once per call.
		resettableLightNodes.clear();
	}
	
	public int[][] getLightValueMap(){
		// The live displayed grid, not a copy.
		return lightValueBase;
	}
}

/*
 * Keeps two map-sized offscreen images, one per topography layer, that hold black shadow lines
 * drawn from per-tile byte masks, and draws the visible parts of them. initModule reads the map
 * sizes, creates each image once, splits it into 256-pixel sub-images and paints every shadow tile
 * through buildShadowMap. refreshPartMap later repaints only a square around one tile.
 * renderBottom and renderTop draw only the sub-images near the view, and the getMapRenderSheet
 * helpers turn the map scroll offset into sub-image indices. The map module must be set up first,
 * since all sizes and tile data come from it.
 */
package rtr;

import java.util.HashMap;

import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.SpriteSheet;

import rtr.states.StateBase;
import rtr.system.ScaleControl;
import rtr.utilities.Utilities;

public class ShadowModule extends ModuleBase {
   
   /**
    * Sub-image size used for culling: the map-sized images are split into 256 by 256 pieces, and
    * only pieces near the view are drawn.
    */
   private static final int shadowFBOTileWidth = 256;
   private static final int shadowFBOTileHeight = 256;

   /**
    * mapWidth and mapHeight count tiles, since buildShadowMap multiplies them by the tile size,
    * while the Full values are pixel sizes that fix the image dimensions.
    */
   private int mapHeight;
   private int mapWidth;
   private int mapFullHeight;
   private int mapFullWidth;
   
   /**
    * Its alpha of 0.6 is both the tint passed to drawEmbedded and the alpha that getBottom and
    * getTop set on the images.
    */
   private Color shadowColor = new Color(0 , 0, 0, 0.6f);
   
   private Image shadowFBOBottom;
   private Image shadowFBOTop;
   /**
    * One byte mask per shadow tile ID, indexed [w][h] by pixel within the tile; a non-zero entry
    * is the length of a diagonal line drawn from that pixel.
    */
   private HashMap<Integer, byte[][]> shadowMasks;
   
   /**
    * Sub-images indexed [column][row], so the first dimension is the sheet's horizontal count.
    */
   private Image[][] bottomTiles;
   private Image[][] topTiles;
   
   private SpriteSheet bottomSheet;
   private SpriteSheet topSheet;
   
   @Override
   public void initModule(StateBase state) throws SlickException {
      super.initModule(state);
      
      mapHeight = map.getMapHeight();
      mapWidth = map.getMapWidth();
      mapFullHeight = map.getMapFullHeight();
      mapFullWidth = map.getMapFullWidth();
      
      // The images are created only while still null, so a later initModule reuses them and only
      // their content is redrawn by buildShadowMap.
      if (shadowFBOBottom == null) {
         shadowFBOBottom = new Image(mapFullWidth, mapFullHeight);
         bottomSheet = new SpriteSheet(shadowFBOBottom, shadowFBOTileWidth, shadowFBOTileHeight);
         
         bottomTiles = new Image[bottomSheet.getHorizontalCount()][bottomSheet.getVerticalCount()];
         
         for (int x = 0; x < bottomTiles.length; x++) {
            for (int y = 0; y < bottomTiles[x].length; y++) {
               bottomTiles[x][y] = bottomSheet.getSprite(x, y);
            }
         }
      }
      
      if (shadowFBOTop == null) {
         shadowFBOTop = new Image(mapFullWidth, mapFullHeight);
         topSheet = new SpriteSheet(shadowFBOTop, shadowFBOTileWidth, shadowFBOTileHeight);
         
         topTiles = new Image[topSheet.getHorizontalCount()][topSheet.getVerticalCount()];
         
         for (int x = 0; x < topTiles.length; x++) {
            for (int y = 0; y < topTiles[x].length; y++) {
               topTiles[x][y] = topSheet.getSprite(x, y);
            }
         }
      }
      
      if (shadowMasks == null) {
         shadowMasks = map.getMapTileLoader().getShadowTiles();
      }
      
      buildShadowMap();

   }

   @Override
   public void resetModule() throws SlickException {
      super.resetModule();
      
      mapHeight = 0;
      mapWidth = 0;
      mapFullHeight = 0;
      mapFullWidth = 0;

      // Both images must already exist here, so resetModule depends on initModule having run
      // first.
      Graphics g = shadowFBOBottom.getGraphics();
      g.clear();
      g = shadowFBOTop.getGraphics();
      g.clear();
   }
   
   public void renderBottom() throws SlickException {
      if (!SettingsParser.getShadows()) { return; }
      
      // The visible sheet range is widened by one piece on each side, and endX and endY are
      // exclusive. Example: mapX -600 on an 800-pixel view gives 600 / 256 = 2, minus 1 = 1, and
      // 1400 / 256 = 5, plus 1 = 6, so columns 1 to 5 are drawn.
      int startX = getMapRenderSheetTopLeftX() - 1;
      int startY = getMapRenderSheetTopLeftY() - 1;
      int endX = getMapRenderSheetBottomRightX() + 1;
      int endY = getMapRenderSheetBottomRightY() + 1;
      
      // startUse binds the whole image texture once, so each drawEmbedded inside the loop only
      // adds a quad; endUse must follow before any other drawing.
      shadowFBOBottom.startUse();
     

      for (int x = startX; x < endX; x++) {
         for (int y = startY; y < endY; y++) {
            // The margin can reach -1 or go past the last piece, so indices outside the grid are
            // skipped.
            if (x >= 0 && x <= bottomTiles.length - 1 && y >= 0 && y <= bottomTiles[x].length - 1) {
               // Each piece is placed at the map scroll offset plus its column or row times 256,
               // takes the full 256 by 256 source area, and is tinted by shadowColor.
               bottomTiles[x][y].drawEmbedded(map.getMapX() + (x * shadowFBOTileWidth), map.getMapY() + (y * shadowFBOTileHeight), map.getMapX() + (x * shadowFBOTileWidth) + shadowFBOTileWidth, map.getMapY() + (y * shadowFBOTileHeight) + shadowFBOTileHeight, 0, 0, shadowFBOTileWidth, shadowFBOTileHeight, shadowColor);
            }
         }
      }
      
      shadowFBOBottom.endUse();
   }
   
   public Image getBottom() throws SlickException {
      shadowFBOBottom.setAlpha(shadowColor.a);
      return shadowFBOBottom;
   }
   
   public void renderTop() throws SlickException {
      if (!SettingsParser.getShadows()) { return; }
      
      int startX = getMapRenderSheetTopLeftX() - 1;
      int startY = getMapRenderSheetTopLeftY() - 1;
      int endX = getMapRenderSheetBottomRightX() + 1;
      int endY = getMapRenderSheetBottomRightY() + 1;
      
      shadowFBOTop.startUse();
      

      for (int x = startX; x < endX; x++) {
         for (int y = startY; y < endY; y++) {
            if (x >= 0 && x <= topTiles.length - 1 && y >= 0 && y <= topTiles[x].length - 1) {
               topTiles[x][y].drawEmbedded(map.getMapX() + (x * shadowFBOTileWidth), map.getMapY() + (y * shadowFBOTileHeight), map.getMapX() + (x * shadowFBOTileWidth) + shadowFBOTileWidth, map.getMapY() + (y * shadowFBOTileHeight) + shadowFBOTileHeight, 0, 0, shadowFBOTileWidth, shadowFBOTileHeight, shadowColor);
            }
         }
      }
      
      shadowFBOTop.endUse();
   }
   
   public Image getTop() throws SlickException {
      shadowFBOTop.setAlpha(shadowColor.a);
      return shadowFBOTop;
   }
   
   public void update() throws SlickException {
      
   }
   
   /**
    * Repaints both images from scratch. Each image is cleared, then every tile of the matching
    * topography layer whose ID is a shadow tile has its mask turned into black lines.
    */
   private void buildShadowMap() throws SlickException {
      Graphics g = null;
      
      //draw shadow map top
      g = shadowFBOTop.getGraphics();
      g.clear();
      g.setColor(Color.black);
      
      for (int x = 0; x < mapWidth; x++) {
         for (int y = 0; y < mapHeight; y++) {
            int tileID = map.getTileId(x, y, map.getLayerTopographyTop());
            
            if (map.getMapTileLoader().isTileShadow(tileID)) {
               byte[][] mask = shadowMasks.get(tileID);
               
               for (int w = 0; w < map.getTileWidth(); w++) {
                  for (int h = 0; h < map.getTileHeight(); h++) {
                     if (mask[w][h] != 0) {
                        int coordX = (x * map.getTileWidth() + w);
                        int coordY = (y * map.getTileHeight() + h);
                        
                        // Each line runs from the pixel down and right by the mask value on both
                        // axes. Example: tile (2, 3) with 32-pixel tiles, w 5, h 7 and value 4
                        // gives a line from (69, 103) to (73, 107).
                        g.drawLine(coordX, coordY, coordX + mask[w][h], coordY + mask[w][h]);
                     }
                  }
               }
            }
         }
      }
      
      // flush sends the queued lines into the top image before the bottom image's graphics context
      // is taken.
      g.flush();
      
      //draw shadow map bottom
      g = shadowFBOBottom.getGraphics();
      g.clear();
      g.setColor(Color.black);
      
      for (int x = 0; x < mapWidth; x++) {
         for (int y = 0; y < mapHeight; y++) {
            int tileID = map.getTileId(x, y, map.getLayerTopographyBottom());
            
            if (map.getMapTileLoader().isTileShadow(tileID)) {
               byte[][] mask = shadowMasks.get(tileID);
               
               for (int w = 0; w < map.getTileWidth(); w++) {
                  for (int h = 0; h < map.getTileHeight(); h++) {
                     if (mask[w][h] != 0) {
                        int coordX = (x * map.getTileWidth() + w);
                        int coordY = (y * map.getTileHeight() + h);
                        
                        g.drawLine(coordX, coordY, coordX + mask[w][h], coordY + mask[w][h]);
                     }
                  }
               }
            }
         }
      }

      g.flush();
   }
   
   /**
    * Repaints a square around one tile in both images instead of rebuilding them. The radius is
    * refreshArea halved plus 3, so 4 becomes 5, and tiles tileX-5 to tileX+5 are cleared: an 11 by
    * 11 tile square.
    */
   public void refreshPartMap(int tileX, int tileY, int refreshArea) throws SlickException {
      refreshArea /= 2;
      refreshArea += 3;
      
      int refreshStartX = tileX - refreshArea;
      int refreshStartY = tileY - refreshArea;
      int refreshEndX = tileX + refreshArea;
      int refreshEndY = tileY + refreshArea;
      
      Graphics g = shadowFBOBottom.getGraphics();

      // Clearing works in pixels: it starts at the start tile times the tile size and is 1 + 2 *
      // radius tiles wide and high.
      clearArea(g, refreshStartX * map.getTileWidth(), refreshStartY * map.getTileHeight(), (1 + refreshArea * 2) * map.getTileWidth(), (1 + refreshArea * 2) * map.getTileHeight());
      
      // The redraw reaches four tiles beyond the cleared square on every side, so lines that start
      // outside the square but cross into it are drawn again. Tiles that Utilities.isOutOfBounds
      // rejects are skipped.
      for (int x = refreshStartX - 4; x <= refreshEndX + 4; x++) {
         for (int y = refreshStartY - 4; y <= refreshEndY + 4; y++) {
            if (!Utilities.isOutOfBounds(map.getMapWidth(), map.getMapHeight(), x, y)) {
               int tileID = map.getTileId(x, y, map.getLayerTopographyBottom());
               
               if (map.getMapTileLoader().isTileShadow(tileID)) {
                  byte[][] mask = shadowMasks.get(tileID);
                  
                  for (int w = 0; w < map.getTileWidth(); w++) {
                     for (int h = 0; h < map.getTileHeight(); h++) {
                        if (mask[w][h] != 0) {
                           int coordX = (x * map.getTileWidth() + w);
                           int coordY = (y * map.getTileHeight() + h);
                           
                           g.drawLine(coordX, coordY, coordX + mask[w][h], coordY + mask[w][h]);
                        }
                     }
                  }
               }
            }
         }
      }

      g.flush();
      
      //draw shadow map top
      g = shadowFBOTop.getGraphics();
      // The top image gets the same clear and redraw, using its own layer.
      clearArea(g, refreshStartX * map.getTileWidth(), refreshStartY * map.getTileHeight(), (1 + refreshArea * 2) * map.getTileWidth(), (1 + refreshArea * 2) * map.getTileHeight());
      
      for (int x = refreshStartX - 4; x <= refreshEndX + 4; x++) {
         for (int y = refreshStartY - 4; y <= refreshEndY + 4; y++) {
            if (!Utilities.isOutOfBounds(map.getMapWidth(), map.getMapHeight(), x, y)) {
               int tileID = map.getTileId(x, y, map.getLayerTopographyTop());
               
               if (map.getMapTileLoader().isTileShadow(tileID)) {
                  byte[][] mask = shadowMasks.get(tileID);
                  
                  for (int w = 0; w < map.getTileWidth(); w++) {
                     for (int h = 0; h < map.getTileHeight(); h++) {
                        if (mask[w][h] != 0) {
                           int coordX = (x * map.getTileWidth() + w);
                           int coordY = (y * map.getTileHeight() + h);
                           
                           g.drawLine(coordX, coordY, coordX + mask[w][h], coordY + mask[w][h]);
                        }
                     }
                  }
               }
            }
         }
      }
      
      g.flush();
   }
   
   /**
    * Clears a rectangle of a shadow image to transparent by writing only its alpha, then leaves the
    * context drawing black lines again.
    */
   private void clearArea(Graphics g, int x, int y, int width, int height) {
      g.setDrawMode(Graphics.MODE_ALPHA_MAP);
      g.setColor(Color.transparent);
      g.fillRect(x, y, width, height);
      g.setDrawMode(Graphics.MODE_NORMAL);
      g.setColor(Color.black);
   }
   
   /**
    * These helpers negate the map offset, add the view width or height for the right and bottom
    * edges, and divide by 256 to get a sub-image index; renderBottom and renderTop use only the
    * top-left and bottom-right ones.
    */
   public int getMapRenderSheetTopLeftX() {
      return (int)(map.getMapX() * -1) / shadowFBOTileWidth;
   }
   
   public int getMapRenderSheetTopLeftY() {
      return (int)(map.getMapY() * -1) / shadowFBOTileHeight;
   }
   
   public int getMapRenderSheetTopRightX() {
      return (int)(map.getMapX() * -1 + ScaleControl.getWidth()) / shadowFBOTileWidth;
   }
   
   public int getMapRenderSheetTopRightY() {
      return (int)(map.getMapY() * -1) / shadowFBOTileHeight;
   }
   
   public int getMapRenderSheetBottomLeftX() {
      return (int)(map.getMapX() * -1) / shadowFBOTileWidth;
   }
   
   public int getMapRenderSheetBottomLeftY() {
      return (int)(map.getMapY() * -1 + ScaleControl.getHeight()) / shadowFBOTileHeight;
   }
   
   public int getMapRenderSheetBottomRightX() {
      return (int)(map.getMapX() * -1 + ScaleControl.getWidth()) / shadowFBOTileWidth;
   }
   
   public int getMapRenderSheetBottomRightY() {
      return (int)(map.getMapY() * -1 + ScaleControl.getHeight()) / shadowFBOTileHeight;
   }
}

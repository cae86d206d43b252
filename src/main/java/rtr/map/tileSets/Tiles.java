/*
 * Declares the tiles terrain tile set with its display name, image file base name, draw layer 2
 * and minimap color.
 */
package rtr.map.tileSets;

import org.newdawn.slick.Color;

import rtr.map.MapTilesLoader;

public class Tiles extends TileSetBase
{
	public Tiles(int tGID)
	{
		super(tGID, MapTilesLoader.TileType.TERRAIN);
	}

	@Override
	public void initialize()
	{
		name = "Tiles";
		fileName = "tiles";
		
		layer = 2;
		
		miniMapColor = new Color(0xFF66615C);
	}
}

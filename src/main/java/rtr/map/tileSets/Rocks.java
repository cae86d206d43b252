/*
 * Declares the rocks terrain tile set with its display name, image file base name, draw layer 4
 * and minimap color.
 */
package rtr.map.tileSets;

import org.newdawn.slick.Color;

import rtr.map.MapTilesLoader;

public class Rocks extends TileSetBase
{
	public Rocks(int tGID)
	{
		super(tGID, MapTilesLoader.TileType.TERRAIN);
	}
	
	@Override
	public void initialize()
	{
		name = "Rocks";
		fileName = "rocks";
		
		layer = 4;
		
		miniMapColor = new Color(0xFF66615C);
	}
}

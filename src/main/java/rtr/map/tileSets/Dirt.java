/*
 * Declares the dirt terrain tile set with its display name, image file base name, draw layer 0 and
 * minimap color.
 */
package rtr.map.tileSets;

import org.newdawn.slick.Color;

import rtr.map.MapTilesLoader;

public class Dirt extends TileSetBase
{
	public Dirt(int tGID)
	{
		super(tGID, MapTilesLoader.TileType.TERRAIN);
	}

	@Override
	public void initialize()
	{
		name = "Dirt";
		fileName = "dirt";
		
		layer = 0;
		
		miniMapColor = new Color(0xFF66615C);
	}
}

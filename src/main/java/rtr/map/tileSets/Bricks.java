/*
 * Declares the brick terrain tile set with its display name, image file base name, draw layer 2
 * and minimap color.
 */
package rtr.map.tileSets;

import org.newdawn.slick.Color;

import rtr.map.MapTilesLoader;

public class Bricks extends TileSetBase
{
	public Bricks(int tGID)
	{
		super(tGID, MapTilesLoader.TileType.TERRAIN);
	}

	@Override
	public void initialize()
	{
		name = "Bricks";
		fileName = "bricks";
		
		layer = 2;
		miniMapColor = new Color(0xFF505050);
	}
}

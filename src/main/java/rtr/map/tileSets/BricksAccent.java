/*
 * Declares the brick accent terrain set, which shares the Bricks display name but has its own
 * image file, layer 3 and minimap color.
 */
package rtr.map.tileSets;

import org.newdawn.slick.Color;

import rtr.map.MapTilesLoader;

public class BricksAccent extends TileSetBase
{
	public BricksAccent(int tGID)
	{
		super(tGID, MapTilesLoader.TileType.TERRAIN);
	}

	@Override
	public void initialize()
	{
		name = "Bricks";
		fileName = "bricksAccent";
		
		layer = 3;
		miniMapColor = new Color(0xFF3E3E3E);
	}
}

/*
 * Declares the dirt accent terrain set, which shares the Dirt display name but has its own image
 * file, layer 1 and minimap color.
 */
package rtr.map.tileSets;

import org.newdawn.slick.Color;

import rtr.map.MapTilesLoader;

public class DirtAccent extends TileSetBase
{
	public DirtAccent(int tGID)
	{
		super(tGID, MapTilesLoader.TileType.TERRAIN);
	}

	@Override
	public void initialize()
	{
		name = "Dirt";
		fileName = "dirtAccent";
		
		layer = 1;
		
		miniMapColor = new Color(0xFF4D4945);
	}
}

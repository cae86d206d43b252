/*
 * Declares the tiles accent terrain set, which shares the Tiles display name but has its own image
 * file, layer 3 and minimap color.
 */
package rtr.map.tileSets;

import org.newdawn.slick.Color;

import rtr.map.MapTilesLoader;

public class TilesAccent extends TileSetBase
{
	public TilesAccent(int tGID)
	{
		super(tGID, MapTilesLoader.TileType.TERRAIN);
	}

	@Override
	public void initialize()
	{
		name = "Tiles";
		fileName = "tilesAccent";
		
		layer = 3;
		
		miniMapColor = new Color(0xFF4D4945);
	}
}

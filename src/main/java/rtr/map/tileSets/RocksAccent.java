/*
 * Declares the rocks accent terrain set, which shares the Rocks display name but has its own image
 * file, layer 5 and minimap color.
 */
package rtr.map.tileSets;

import org.newdawn.slick.Color;

import rtr.map.MapTilesLoader;

public class RocksAccent extends TileSetBase
{
	public RocksAccent(int tGID)
	{
		super(tGID, MapTilesLoader.TileType.TERRAIN);
	}

	@Override
	public void initialize()
	{
		name = "Rocks";
		fileName = "rocksAccent";
		
		layer = 5;
		
		miniMapColor = new Color(0xFF4D4945);
	}
}

/*
 * Defines the stone wall set of WALL type, and sets its name, file, layer 4 and minimap color in
 * the constructor rather than in initialize.
 */
package rtr.map.tileSets;

import org.newdawn.slick.Color;

import rtr.map.MapTilesLoader;

public class WallStoneTerrain extends TileSetBase
{
	public WallStoneTerrain(int GID)
	{
		super(GID, MapTilesLoader.TileType.WALL);
		
		miniMapColor = new Color(0xFF00E1E1);
		layer = 4;

		name = "Stone Wall";
		
		fileName = "wall";
	}
}

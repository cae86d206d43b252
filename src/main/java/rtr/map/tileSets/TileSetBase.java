package rtr.map.tileSets;

import org.newdawn.slick.Color;

import rtr.map.MapTilesLoader;

/**
 * One tile set: a sheet of 16x16 tiles whose GIDs start at the set's GID. Subclasses set the name,
 * file name, layer and minimap colour, either in initialize() or in their constructor.
 */
public class TileSetBase
{
	/**
	 * First GID of the set; tile n of the sheet is GID + n.
	 */
	protected int GID;
	protected MapTilesLoader.TileType type;
	
	protected String name;
	protected String fileName;
	protected int layer;
	protected Color miniMapColor;
	
	/**
	 * The type is fixed here. Name, file name and minimap colour stay null and layer stays 0 until
	 * the subclass sets them.
	 */
	public TileSetBase(int GID, MapTilesLoader.TileType type)
	{
		this.GID = GID;
		this.type = type;
	}
	
	/**
	 * Called once after construction; sets that fill their fields in the constructor keep this
	 * empty one.
	 */
	public void initialize()
	{
	}
	
	public int getGID()
	{
		return GID;
	}
	
	public MapTilesLoader.TileType getType()
	{
		return type;
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	public int getLayer()
	{
		return layer;
	}
}

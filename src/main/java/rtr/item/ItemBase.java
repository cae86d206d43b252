package rtr.item;

import org.newdawn.slick.Color;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;

import rtr.map.MapModule;
import rtr.states.StateBase;

/**
 * Base for items placed on map tiles; the typed constructor sets sprite, itemColor and itemType,
 * and subclasses add their values in their constructors.
 */
public class ItemBase
{

	protected ItemModule item = StateBase.getItemModule();
	protected MapModule map = StateBase.getMapModule();

	protected Image sprite;
	protected Color itemColor;

	protected ItemModule.ItemType itemType;

	protected int tileX;
	protected int tileY;

	protected int foodValue;
	protected int herbValue;
	protected int scoreValue;
	
	protected boolean hit;
	protected boolean takeHit;

	public ItemBase(int x, int y)
	{

		tileX = x;
		tileY = y;

	}

	/**
	 * An item of the given type with its type's sprite; a type with no class of its own has no
	 * values.
	 */
	public ItemBase(int x, int y, ItemModule.ItemType t)
	{

		this(x, y);

		sprite = item.getSprite(t);
		itemColor = new Color(255, 255, 255);

		itemType = t;

	}

	public void render()
	{

		// Tile coordinates become screen pixels by offsetting from the map origin, e.g. tile 3
		// with 32-pixel tiles and map X 100 draws at 196.
		float drawX = map.getMapX() + tileX * map.getTileWidth();
		float drawY = map.getMapY() + tileY * map.getTileHeight();

		// Drawn embedded so it batches inside the item sheet's startUse/endUse block in
		// ItemModule.render.
		sprite.drawEmbedded(drawX, drawY, drawX + sprite.getWidth(), drawY + sprite.getHeight(), 0, 0, sprite.getWidth(), sprite.getHeight(), itemColor);

	}

	public void update() throws SlickException
	{
	}

	/**
	 * Only sets hit; nothing here checks canTakeHit first.
	 */
	public void takeHit()
	{

		hit = true;
		
	}
	
	public int getFoodValue()
	{

		return foodValue;

	}

	public int getScoreValue()
	{

		return scoreValue;

	}
	
	public boolean canTakeHit()
	{
		
		return takeHit;
		
	}

	public ItemModule.ItemType getType()
	{

		return itemType;

	}

}

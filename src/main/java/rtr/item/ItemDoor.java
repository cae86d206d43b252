package rtr.item;

import org.newdawn.slick.Color;

/**
 * A door item with fixed food and score values.
 */
public class ItemDoor extends ItemBase
{

	public ItemDoor(int x, int y)
	{

		super(x, y);

		sprite = item.getSprite(ItemModule.ItemType.DOOR);
		itemColor = new Color(255, 255, 255);

		itemType = ItemModule.ItemType.DOOR;

		foodValue = 1;
		scoreValue = 10;

	}

	/**
	 * Doors have no per-frame behaviour.
	 */
	public void update(){}

}

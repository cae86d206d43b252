package rtr.item;

import org.newdawn.slick.Color;

/**
 * A chest item; the quality bounds are accepted but not used.
 */
public class ItemChest extends ItemBase
{

	public ItemChest(int x, int y, ItemModule.ItemQuality low, ItemModule.ItemQuality high)
	{

		super(x, y);

		sprite = item.getSprite(ItemModule.ItemType.CHEST);
		itemColor = new Color(255, 255, 255);

		itemType = ItemModule.ItemType.CHEST;

		// Fixed values regardless of quality.
		foodValue = 1;
		scoreValue = 10;

	}

	public void update(){
		
	}

}

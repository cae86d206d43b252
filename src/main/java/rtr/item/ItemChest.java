/*
 * Chest item: takes the chest type's sprite and sets food value 1 and score value 10.
 */
package rtr.item;

public class ItemChest extends ItemBase
{

	public ItemChest(int x, int y, ItemModule.ItemQuality low, ItemModule.ItemQuality high)
	{

		super(x, y, ItemModule.ItemType.CHEST);

		foodValue = 1;
		scoreValue = 10;

	}

	public void update(){
		
	}

}

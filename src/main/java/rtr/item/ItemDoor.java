package rtr.item;

/**
 * Door item with the plain door type's sprite, food value 1 and score value 10.
 */
public class ItemDoor extends ItemBase
{

	public ItemDoor(int x, int y)
	{

		super(x, y, ItemModule.ItemType.DOOR);

		foodValue = 1;
		scoreValue = 10;

	}

	public void update(){}

}

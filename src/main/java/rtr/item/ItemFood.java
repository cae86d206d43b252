/*
 * Food item: takes the food type's sprite and sets food value 10 and score value 100.
 */
package rtr.item;

public class ItemFood extends ItemBase
{

	public ItemFood(int x, int y, ItemModule.ItemQuality low, ItemModule.ItemQuality high)
	{

		super(x, y, ItemModule.ItemType.FOOD);

		foodValue = 10;
		scoreValue = 100;
		
	}
	
	public void update(){
		
	}

}

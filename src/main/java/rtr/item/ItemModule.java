/*
 * Keeps the items on the map in two forms: a grid indexed by tile for lookup and drawing, and a
 * list of the same objects for iterating over all of them. initModule must run first, because it
 * builds the sprite sheet (cells sized to the map's tiles), the grid (sized to the map) and the
 * per-type sprite lists that every typed item constructor reads through getSprite. addItem chooses
 * the item class by type and stores the item in both forms, and removeItem clears both. render and
 * update visit only the tiles in the map's render window, with a one-tile margin on the low side.
 */
package rtr.item;

import java.util.ArrayList;
import java.util.HashMap;

import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.SpriteSheet;

import rtr.ImageLoader;
import rtr.ModuleBase;
import rtr.states.StateBase;
import rtr.utilities.Utilities;

public class ItemModule extends ModuleBase
{

	private SpriteSheet itemSheet;
	/**
	 * For each type, eight sprite variants cut from one sheet row; the row is the type's position
	 * in ItemType.
	 */
	private HashMap<ItemType, ArrayList<Image>> itemSprites;

	/**
	 * Indexed [x][y] and sized map width by map height; a null cell holds no item.
	 */
	private ItemBase[][] items;

	private ArrayList<ItemBase> itemsList;

	/**
	 * Chest and food constructors take a low and high bound; addItem without bounds passes
	 * VERY_LOW to VERY_HIGH.
	 */
	public static enum ItemQuality
	{

		VERY_LOW,
		LOW,
		MEDIUM,
		HIGH,
		VERY_HIGH

	};

	/**
	 * Declaration order picks the sprite sheet row, FOOD row 0 through CHEST row 12, so reordering
	 * or inserting constants changes which sprites each type gets.
	 */
	public static enum ItemType
	{

		FOOD,
		HERB,

		DOOR,
		DOOR_RED,
		DOOR_GREEN,
		DOOR_BLUE,

		TREASURE,
		WEAPON,
		ARMOR,

		KEY_RED,
		KEY_GREEN,
		KEY_BLUE,

		CHEST

	};

	/**
	 * Each part is built only while it is null, so a repeat call keeps the existing sheet, sprites
	 * and grid, and the grid keeps the map size seen on the first call.
	 */
	public void initModule(StateBase cS) throws SlickException
	{

		super.initModule(cS);

		if (itemSheet == null)
		{

			itemSheet = new SpriteSheet(ImageLoader.getImage("res/itemSheet.png"), map.getTileWidth(), map.getTileHeight());

		}

		if (items == null)
		{

			items = new ItemBase[map.getMapWidth()][map.getMapHeight()];
			itemsList = new ArrayList<ItemBase>();

		}

		if (itemSprites == null)
		{

			itemSprites = new HashMap<ItemType, ArrayList<Image>>();

			int row = 0;

			for (ItemType t : ItemType.values())
			{

				itemSprites.put(t, new ArrayList<Image>());

				// Eight columns per row, so each type's list always holds exactly eight images.
				for (int i = 0; i < 8; i++)
				{

					itemSprites.get(t).add(itemSheet.getSprite(i, row));

				}

				row++;

			}

		}

	}

	/**
	 * Clears the list in place, so a list already returned by getItems is left empty as well.
	 */
	public void resetModule() throws SlickException
	{

		super.resetModule();

		items = new ItemBase[map.getMapWidth()][map.getMapHeight()];
		itemsList.clear();

	}

	public void render()
	{

		// Slick's startUse/endUse bracket the drawEmbedded calls made by each item's render;
		// drawing outside the bracket would not go through the sheet's texture.
		itemSheet.startUse();

		// Example: window tiles 10 to 20 give x from 9 up to 20, since the upper end is exclusive
		// after the +1.
		int startX = map.getMapRenderTileTopLeftX() - 1;
		int startY = map.getMapRenderTileTopLeftY() - 1;
		int endX = map.getMapRenderTileBottomRightX() + 1;
		int endY = map.getMapRenderTileBottomRightY() + 1;

		for (int x = startX; x < endX; x++)
		{

			for (int y = startY; y < endY; y++)
			{

				// The widened window can reach past the map edges, so cells outside the grid are
				// skipped.
				if (x >= 0 && x <= items.length - 1 && y >= 0 && y <= items[x].length - 1)
				{

					if (items[x][y] != null)
					{

						items[x][y].render();

					}

				}

			}

		}

		itemSheet.endUse();

	}

	/**
	 * Uses the same window as render, so items outside the visible area are not updated.
	 */
	public void update() throws SlickException
	{

		int startX = map.getMapRenderTileTopLeftX() - 1;
		int startY = map.getMapRenderTileTopLeftY() - 1;
		int endX = map.getMapRenderTileBottomRightX() + 1;
		int endY = map.getMapRenderTileBottomRightY() + 1;

		for (int x = startX; x < endX; x++)
		{

			for (int y = startY; y < endY; y++)
			{

				if (x >= 0 && x <= items.length - 1 && y >= 0 && y <= items[x].length - 1)
				{

					if (items[x][y] != null)
					{

						items[x][y].update();

					}

				}

			}

		}

	}

	public void addItem(int x, int y, ItemType t)
	{

		addItem(x, y, t, ItemQuality.VERY_LOW, ItemQuality.VERY_HIGH);

	}

	/**
	 * HERB, TREASURE, WEAPON, ARMOR and the keys become plain ItemBase objects with zero values,
	 * and all four door types become ItemDoor; x and y must lie inside the grid.
	 */
	public void addItem(int x, int y, ItemType t, ItemQuality low, ItemQuality high)
	{

		if (t == ItemType.FOOD)
		{

			items[x][y] = new ItemFood(x, y, low, high);

		}
		else if (t == ItemType.HERB)
		{

			items[x][y] = new ItemBase(x, y, t);

		}
		else if (t == ItemType.DOOR)
		{

			items[x][y] = new ItemDoor(x, y);

		}
		else if (t == ItemType.DOOR_RED)
		{

			items[x][y] = new ItemDoor(x, y);

		}
		else if (t == ItemType.DOOR_GREEN)
		{

			items[x][y] = new ItemDoor(x, y);

		}
		else if (t == ItemType.DOOR_BLUE)
		{

			items[x][y] = new ItemDoor(x, y);

		}
		else if (t == ItemType.TREASURE)
		{

			items[x][y] = new ItemBase(x, y, t);

		}
		else if (t == ItemType.WEAPON)
		{

			items[x][y] = new ItemBase(x, y, t);

		}
		else if (t == ItemType.ARMOR)
		{

			items[x][y] = new ItemBase(x, y, t);

		}
		else if (t == ItemType.KEY_RED)
		{

			items[x][y] = new ItemBase(x, y, t);

		}
		else if (t == ItemType.KEY_GREEN)
		{

			items[x][y] = new ItemBase(x, y, t);

		}
		else if (t == ItemType.KEY_BLUE)
		{

			items[x][y] = new ItemBase(x, y, t);

		}
		else if (t == ItemType.CHEST)
		{

			items[x][y] = new ItemChest(x, y, low, high);

		}

		// Adds the same object that was just stored in the grid.
		itemsList.add(items[x][y]);

	}

	public void removeItem(int x, int y)
	{

		// ItemBase does not override equals, so the list entry is found by identity.
		itemsList.remove(items[x][y]);
		
		items[x][y] = null;

	}

	public ItemBase getItem(int x, int y)
	{

		return items[x][y];

	}

	/**
	 * Picks one of the type's eight variants at random, so items of one type can look different;
	 * this works only after initModule has filled itemSprites.
	 */
	public Image getSprite(ItemType t)
	{

		return itemSprites.get(t).get(Utilities.randomInt(8));

	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<ItemBase> getItems()
	{

		return itemsList;

	}

	/**
	 * Unlike resetModule, this replaces the list with a new one, so lists returned earlier by
	 * getItems keep their old items, and super.resetModule is not called.
	 */
	public void eraseMap()
	{

		items = new ItemBase[map.getMapWidth()][map.getMapHeight()];
		itemsList = new ArrayList<ItemBase>();

	}

}

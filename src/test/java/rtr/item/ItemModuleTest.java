/*
 * Works the item module on tile (2, 2) of a running game: adding, looking up, replacing and
 * removing an item, then adding each of a few types.
 */
package rtr.item;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import rtr.states.GameHarness;
import rtr.states.StateBase;

class ItemModuleTest {

	@Test
	void itemsAreAddedReplacedLookedUpAndRemoved() throws Exception {
		GameHarness.play();
		ItemModule items = StateBase.getItemModule();
		// The generated map may already hold an item here, so the tile is cleared first.
		items.removeItem(2, 2);
		assertNull(items.getItem(2, 2));

		items.addItem(2, 2, ItemModule.ItemType.FOOD);
		ItemBase food = items.getItem(2, 2);
		assertEquals(ItemModule.ItemType.FOOD, food.getType());
		assertTrue(items.getItems().contains(food));

		// A second add on an occupied tile is what getItem returns afterwards.
		items.addItem(2, 2, ItemModule.ItemType.CHEST, ItemModule.ItemQuality.LOW, ItemModule.ItemQuality.HIGH);
		ItemBase chest = items.getItem(2, 2);
		assertEquals(ItemModule.ItemType.CHEST, chest.getType());
		assertTrue(items.getItems().contains(chest));

		items.removeItem(2, 2);
		assertNull(items.getItem(2, 2));
		assertFalse(items.getItems().contains(chest));

		for (ItemModule.ItemType type : new ItemModule.ItemType[] { ItemModule.ItemType.HERB, ItemModule.ItemType.KEY_RED }) {
			items.addItem(2, 2, type);
			assertEquals(type, items.getItem(2, 2).getType(), "an item of the type added");
			items.removeItem(2, 2);
		}
	}
}

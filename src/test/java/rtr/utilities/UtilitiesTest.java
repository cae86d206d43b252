/*
 * Checks the bounds of the random-number helpers, the out-of-bounds test, and line wrapping with
 * colour codes and existing breaks.
 */
package rtr.utilities;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class UtilitiesTest {

	@Test
	void randomIntsStayInTheirBounds() {
		boolean low = false, high = false, lowPair = false, highPair = false;
		for (int i = 0; i < 2000; i++) {
			int n = Utilities.randomInt(4);
			assertTrue(n >= 0 && n < 4);
			low |= n == 0;
			high |= n == 3;
			int m = Utilities.randomInt(5, 2);
			assertTrue(m >= 2 && m <= 5, "both ends included, either order");
			lowPair |= m == 2;
			highPair |= m == 5;
			assertEquals(4, Utilities.randomInt(4, 4), "equal bounds give that value");
		}
		assertTrue(low && high && lowPair && highPair);
		assertEquals(0, Utilities.randomInt(0), "a bound below one gives 0");
	}

	@Test
	void outOfBoundsIsOutsideZeroToLengthAndWidth() {
		// Valid coordinates run from 0 up to length minus 1 and width minus 1.
		assertFalse(Utilities.isOutOfBounds(256, 128, 0, 0));
		assertFalse(Utilities.isOutOfBounds(256, 128, 255, 127));
		assertTrue(Utilities.isOutOfBounds(256, 128, 256, 0));
		assertTrue(Utilities.isOutOfBounds(256, 128, 0, 128));
		assertTrue(Utilities.isOutOfBounds(256, 128, -1, 5));
		assertTrue(Utilities.isOutOfBounds(256, 128, 5, -1));
	}

	@Test
	void wrapStringBreaksAtTheLastSpaceAndCountsNoColourCodes() {
		// Width 9: "one two" is 7 characters and adding " three" passes 9, so a ~ is inserted at
		// the last space.
		assertEquals("one two~three~four", Utilities.wrapString("one two three four", 9));
		// "$YEL1" is not counted, so "$YEL1one two" counts as 7 and the break falls before
		// "three".
		assertEquals("$YEL1one two~three", Utilities.wrapString("$YEL1one two three", 9));
		assertEquals("ab~cd efg hij", Utilities.wrapString("ab~cd efg hij", 12), "~ starts the count again");
	}
}

package rtr.utilities;

import java.util.Arrays;

/**
 * Fills every cell of a two-dimensional array with one value.
 */
public class ArrayFillUtil {
	
	public static void fill(byte[][] array, byte value) {
		// Each inner array is filled whatever its length; a null inner array throws.
		for (byte[] column : array) {
			Arrays.fill(column, value);
		}
	}
	
	public static void fill(int[][] array, int value) {
		for (int[] column : array) {
			Arrays.fill(column, value);
		}
	}
}

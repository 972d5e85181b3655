/*
 * Checks that Result.get_result maps day/month pairs, including days on both sides of several sign
 * boundaries, to the expected entry index.
 */
package com.gallaria.cishoroscopesun;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResultTest {
	@Test
	public void birthDateGivesEntryOfItsSign() {
		Result result = new Result();
		int[][] dayMonthEntry = {
				{21, 3, 0}, {19, 4, 0}, {20, 4, 1}, {22, 7, 3}, {23, 7, 4}, {21, 12, 8},
				{22, 12, 9}, {1, 1, 9}, {19, 1, 9}, {20, 1, 10}, {18, 2, 10}, {19, 2, 11}, {20, 3, 11}};
		for (int[] c : dayMonthEntry) {
			// Each row is day, month, expected index, and a failure message names the failing
			// day/month.
			assertEquals(c[0] + "/" + c[1], c[2], result.get_result(2000, c[1], c[0]));
		}
	}
}

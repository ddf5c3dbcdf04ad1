/*
 * Checks the plain helpers without the emulator: MathHelper.atan against Math.atan, and the bounds
 * and spread of SceneController's random helpers.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest {
	@Test
	public void atanMatchesTheArcTangentOnBothSidesOfOneAndZeroAndFarOut() {
		// Negative values, values above one, values below .1 and values needing several halvings
		// each take a different path. 1e9 and -1e300 go through the reciprocal far out.
		double[] values = { 0D, .05D, .5D, 1D, 2D, 30D, -.3D, -1D, -7D, 1e9D, -1e300D };
		for (int i = 0; i < values.length; i++) {
			assertEquals("atan(" + values[i] + ")", Math.atan(values[i]), MathHelper.atan(values[i]), 1e-9D);
		}
	}

	@Test
	public void randomInRangeStaysWithinItsBounds() {
		boolean[] seen = new boolean[6];
		for (int i = 0; i < 500; i++) {
			int up = SceneController.randomInRange(1, 4);
			assertTrue(up >= 1 && up < 4);
			// With min above max the result runs from min down to max + 1.
			int down = SceneController.randomInRange(5, 1);
			assertTrue(down <= 5 && down > 1);
			// With 500 draws, a missing value would point to a range bug rather than bad luck.
			seen[up] = seen[down] = true;
		}
		for (int value = 1; value <= 5; value++) {
			assertTrue("never gave " + value, seen[value]);
		}
	}

	@Test
	public void randomBooleanGivesBoth() {
		boolean[] seen = new boolean[2];
		for (int i = 0; i < 200; i++) {
			seen[SceneController.randomBoolean() ? 1 : 0] = true;
		}
		assertTrue(seen[0] && seen[1]);
	}
}

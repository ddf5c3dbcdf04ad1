package pack;

/**
 * Math that CLDC 1.1 lacks, built from what its Math offers.
 */
public final class MathHelper {
	/**
	 * The arc tangent in radians, in -pi/2..pi/2.
	 */
	static double atan(double x) {
		if (x < 0D)
			return -atan(-x);
		if (x > 1D)
			return Math.PI / 2D - atan(1D / x);
		// Each halving uses atan(x) = 2 * atan(x / (1 + sqrt(1 + x * x))); below 0.1 the series
		// x - x^3/3 + x^5/5 - ... converges well past double precision within ten terms.
		int halvings = 0;
		while (x > .1D) {
			x = x / (1D + Math.sqrt(1D + x * x));
			halvings++;
		}
		double sum = 0D;
		double term = x;
		for (int n = 1; n < 20; n += 2) {
			sum += term / n;
			term *= -x * x;
		}
		return sum * (1 << halvings);
	}
}

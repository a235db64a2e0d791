/*
 * Static helpers for taking the min or max of two numbers, clamping a value into a range and
 * building int progressions.
 */
package ranges;

class RangesKt extends RangesKtBase {
    public static final int maxOfInt(int a, int b) {
        return a < b ? b : a;
    }

    public static final long maxOfLong(long a, long b) {
        return a < b ? b : a;
    }

    public static final int minOfInt(int a, int b) {
        return a > b ? b : a;
    }

    public static final long minOfLong(long a, long b) {
        return a > b ? b : a;
    }

    public static final int coerceInInt(int value, int minimumValue, int maximumValue) {
        // For example, 15 clamped to 0..10 gives 10 and -3 gives 0; a minimum above the maximum
        // throws instead.
        if (minimumValue <= maximumValue) {
            if (value < minimumValue) {
                return minimumValue;
            }
            return value > maximumValue ? maximumValue : value;
        } else {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum "
                    + maximumValue + " is less than minimum " + minimumValue + '.');
        }
    }

    /**
     * Counts down by one, for example 5 downTo 2 gives 5, 4, 3, 2; when from is below to, the
     * progression is empty.
     */
    public static final IntProgression downTo(int from, int to) {
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }

    public static final IntRange until(int from, int to) {
        // At Integer.MIN_VALUE, to - 1 would overflow, so that case returns the empty range.
        // Otherwise the end is excluded, for example 0 until 3 is 0..2.
        if (to <= Integer.MIN_VALUE) {
            return IntRange.Companion.getEMPTY();
        }
        return new IntRange(from, to - 1);
    }
}

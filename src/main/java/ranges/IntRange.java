/*
 * Represents a closed int range with step 1, running from start up to endInclusive. Any range
 * whose first exceeds its last is empty. All empty ranges compare equal and hash to -1 whatever
 * their bounds, and the shared EMPTY instance is 1..0.
 */
package ranges;

import internal.ConstructorMarker;

public final class IntRange extends IntProgression {
    public static final IntRange.Companion Companion = new IntRange.Companion(null);
    private static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IntRange) {
            // Two empty ranges count as equal even with different bounds, for example 5..2 and
            // 1..0; otherwise both ends must match.
            if (!isEmpty() || !((IntRange) obj).isEmpty()) {
                IntRange intRange = (IntRange) obj;
                if (!(getFirstElement() == intRange.getFirstElement() && getLastElement() == intRange.getLastElement())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // For example, 2..5 hashes to 2*31+5 = 67; large bounds wrap around on overflow.
        return (getFirstElement() * 31) + getLastElement();
    }

    @Override
    public boolean isEmpty() {
        return getFirstElement() > getLastElement();
    }

    public Integer getLast() {
        return Integer.valueOf(getLastElement());
    }

    public Integer getFirst() {
        return Integer.valueOf(getFirstElement());
    }

    @Override
    public String toString() {
        return getFirstElement() + ".." + getLastElement();
    }

    public static final class Companion {

        public Companion(ConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final IntRange getEMPTY() {
            return IntRange.EMPTY;
        }
    }
}

/*
 * Walks an arithmetic progression from first toward last by step, handing out unboxed ints one at
 * a time. The walk stops only when next equals finalElement, so last must be exactly reachable
 * from first by step; canContinue records whether that final value is still owed.
 */
package ranges;

import collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator {
    private final int step;
    private final int finalElement;
    private boolean canContinue;
    private int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        boolean hasElements = true;
        // A progression that heads away from last has no elements, for example first 5, last 1,
        // step 1; in that case nextInt throws at once.
        if (step > 0 ? first > last : first < last) {
            hasElements = false;
        }
        this.canContinue = hasElements;
        this.next = !hasElements ? this.finalElement : first;
    }

    @Override
    public int nextInt() {
        int i = this.next;
        // For example, 1 to 3 with step 1 yields 1, 2, 3, after which hasNext is false and nextInt
        // throws.
        if (i == this.finalElement) {
            if (this.canContinue) {
                this.canContinue = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = this.step + i;
        }
        return i;
    }

    @Override
    public boolean hasNext() {
        return this.canContinue;
    }
}

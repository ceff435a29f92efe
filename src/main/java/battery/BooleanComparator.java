/*
 * Compares two booleans, testing equality when operator is 0 and inequality for any other operator
 * value.
 */
package battery;

public final class BooleanComparator {
    public final int operator;

    public BooleanComparator(int i) {
        this.operator = i;
    }

    public final boolean compareBooleans(boolean z, boolean z2) {
        int i = this.operator;
        if (i != 0) {
            return z != z2;
        }
        return z == z2;
    }
}

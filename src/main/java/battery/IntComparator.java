/*
 * Compares two ints using the operator code: 0 is greater, 1 greater-or-equal, 2 less, 3
 * less-or-equal, and any other value tests equality.
 */
package battery;

public final class IntComparator {
    public final int operator;

    public IntComparator(int i) {
        this.operator = i;
    }

    public final boolean compareInts(int i, int i2) {
        switch (this.operator) {
            case 0:
                return i > i2;
            case 1:
                return i >= i2;
            case 2:
                return i < i2;
            case 3:
                return i <= i2;
            default:
                return i == i2;
        }
    }
}

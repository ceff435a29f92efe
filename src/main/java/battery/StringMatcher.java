/*
 * Applies one string test chosen by operator: 0 contains, 1 whole-string regex match, 2 equals,
 * and any other value not-contains.
 */
package battery;

public final class StringMatcher {
    public final int operator;

    public StringMatcher(int i) {
        this.operator = i;
    }

    public final boolean matchString(String str, String str2) {
        int i = this.operator;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    return !str.contains(str2);
                }
                return str.equals(str2);
            }
            return str.matches(str2);
        }
        return str.contains(str2);
    }
}

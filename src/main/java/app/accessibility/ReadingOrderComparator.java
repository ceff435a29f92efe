/*
 * Orders node wrappers by screen position for reading order: top edge first, then left edge, then
 * bottom, then right. The left and right comparisons are reversed when isRightToLeft is set. Each
 * call copies the bounds into the two shared Rect fields, so concurrent calls on one instance
 * would overwrite each other's bounds.
 */
package app.accessibility;

import nodeinfo.ListFilter;

import android.graphics.Rect;

import java.util.Comparator;

import prefs.PrefsStore;

public final class ReadingOrderComparator implements Comparator {
    public final boolean isRightToLeft;
    public final Rect firstBounds = new Rect();
    public final Rect secondBounds = new Rect();
    public final PrefsStore host;

    public ReadingOrderComparator(boolean isRightToLeft, PrefsStore host) {
        this.isRightToLeft = isRightToLeft;
        this.host = host;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        PrefsStore viewStructure = this.host;
        // Throws NullPointerException when host is null; the value is not used otherwise.
        viewStructure.getClass();
        ListFilter listFilter = (ListFilter) obj;
        ListFilter listFilter2 = (ListFilter) obj2;
        Rect rect = this.firstBounds;
        listFilter.getBounds(rect);
        Rect rect2 = this.secondBounds;
        listFilter2.getBounds(rect2);
        int i = rect.top;
        int i2 = rect2.top;
        boolean z = this.isRightToLeft;
        if (i < i2) {
            return -1;
        }
        if (i > i2) {
            return 1;
        }
        int i3 = rect.left;
        i2 = rect2.left;
        // With equal tops, left 10 against 20 gives -1 left-to-right and 1 right-to-left, so the
        // more rightward node comes first in RTL.
        if (i3 < i2) {
            return z ? 1 : -1;
        }
        if (i3 > i2) {
            return z ? -1 : 1;
        }
        i3 = rect.bottom;
        i2 = rect2.bottom;
        if (i3 < i2) {
            return -1;
        }
        if (i3 > i2) {
            return 1;
        }
        i3 = rect.right;
        i2 = rect2.right;
        if (i3 < i2) {
            return z ? 1 : -1;
        }
        if (i3 > i2) {
            return z ? -1 : 1;
        }
        // Zero only when all four edges match.
        return 0;
    }
}

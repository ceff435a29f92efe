/*
 * Plain holder for one segment's level, title and summary, with no behaviour.
 */
package app.accelerate.util;

public final class SegmentInfo {
    public int level;
    public String summary;
    public String title;
}

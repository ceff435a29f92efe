/*
 * Plain mutable holder pairing a label string with a Class reference.
 */
package app.base;

public final class LaunchTarget {
    public String label;
    public Class targetClass;
}

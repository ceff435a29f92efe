/*
 * Marker implementation of U.b_2 exposed as two distinct shared instances, a and b.
 */
package androidx.lifecycle;

public final class T_2 implements U.b_2 {
   public static final T_2 a = new T_2();
   public static final T_2 b = new T_2();
}

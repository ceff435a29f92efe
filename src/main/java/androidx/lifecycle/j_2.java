/*
 * Contract for supplying default view-model creation extras and a default provider factory.
 */
package androidx.lifecycle;

public interface j_2 {
   U.c_2 getDefaultViewModelCreationExtras();
   V_2 getDefaultViewModelProviderFactory();
}

/*
 * Wraps a ComponentActivity as a no-argument function that returns its default view-model factory,
 * its view-model store or its default creation extras, picked by kind. Each value is read from
 * owner only when invoked. Since the result is typed Any, callers must cast it to the type their
 * kind yields.
 */
package app.reminder

import androidx.activity.ComponentActivity

/**
 * Supplies the view-model factory, store or creation extras of [owner]; [kind] selects which.
 */
class ViewModelAccessor(
        val owner: ComponentActivity,
        val kind: Int
) : () -> Any {
    /**
     * Kinds 0 to 28 follow kind mod 3: remainder 0 gives the factory, 1 the store and 2 the
     * extras. For example, kind 13 leaves remainder 1 and returns the store.
     */
    override fun invoke(): Any {
        when (kind) {
            0 -> return owner.defaultViewModelProviderFactory
            1 -> return owner.viewModelStore
            2 -> return owner.defaultViewModelCreationExtras
            3 -> return owner.defaultViewModelProviderFactory
            4 -> return owner.viewModelStore
            5 -> return owner.defaultViewModelCreationExtras
            6 -> return owner.defaultViewModelProviderFactory
            7 -> return owner.viewModelStore
            8 -> return owner.defaultViewModelCreationExtras
            9 -> return owner.defaultViewModelProviderFactory
            10 -> return owner.viewModelStore
            11 -> return owner.defaultViewModelCreationExtras
            12 -> return owner.defaultViewModelProviderFactory
            13 -> return owner.viewModelStore
            14 -> return owner.defaultViewModelCreationExtras
            15 -> return owner.defaultViewModelProviderFactory
            16 -> return owner.viewModelStore
            17 -> return owner.defaultViewModelCreationExtras
            18 -> return owner.defaultViewModelProviderFactory
            19 -> return owner.viewModelStore
            20 -> return owner.defaultViewModelCreationExtras
            21 -> return owner.defaultViewModelProviderFactory
            22 -> return owner.viewModelStore
            23 -> return owner.defaultViewModelCreationExtras
            24 -> return owner.defaultViewModelProviderFactory
            25 -> return owner.viewModelStore
            26 -> return owner.defaultViewModelCreationExtras
            27 -> return owner.defaultViewModelProviderFactory
            // Every kind outside 0 to 28, negatives included, falls to the else branch and gets
            // the extras, so kind 30 returns the extras even though 30 mod 3 is 0.
            28 -> return owner.viewModelStore
            else -> return owner.defaultViewModelCreationExtras
        }
    }
}

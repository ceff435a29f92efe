/*
 * Supplies new MutableLiveData holders for Kotlin lazy properties. Each factory is a Function0
 * bound to an index, and every invoke builds a fresh holder whose element type and starting value
 * the index selects. The companion keeps one shared factory per index. View models pass these
 * factories to lazy, so each view model instance still gets its own holder on first access.
 */
package app.battery.usage

import android.content.pm.ApplicationInfo
import androidx.lifecycle.MutableLiveData
import z2.BackgroundSettingBean
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo

class LiveDataFactory(private val index: Int) : Function0<MutableLiveData<Any?>> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): MutableLiveData<Any?> {
        // Generic types are erased at runtime, so the cast to MutableLiveData<Any?> always
        // succeeds. Callers must post values of the type the index stands for, since nothing
        // checks it here.
        return (when (index) {
            0 -> MutableLiveData<BatteryHourlyCountInfo>()
            1 -> MutableLiveData<List<BackgroundSettingBean>>()
            // Indexes 2 and 10 start at 0, 24 starts at 100, 7, 22 and 28 start at true, and 25
            // starts at false. Every other index starts with no value, so observers see nothing
            // until a value is posted.
            2 -> MutableLiveData<Int>(0)
            3 -> MutableLiveData<List<BackgroundSettingBean>>()
            4 -> MutableLiveData<BackgroundSettingBean>()
            5 -> MutableLiveData<BackgroundSettingBean>()
            6 -> MutableLiveData<BackgroundSettingBean>()
            7 -> MutableLiveData<Boolean>(true)
            8 -> MutableLiveData<Any?>()
            9 -> MutableLiveData<Any?>()
            10 -> MutableLiveData<Int>(0)
            11 -> MutableLiveData<List<BackgroundSettingBean>>()
            12 -> MutableLiveData<List<BackgroundSettingBean>>()
            13 -> MutableLiveData<List<BackgroundSettingBean>>()
            14 -> MutableLiveData<BackgroundSettingBean>()
            15 -> MutableLiveData<ApplicationInfo>()
            16 -> MutableLiveData<BackgroundSettingBean>()
            17 -> MutableLiveData<BackgroundSettingBean>()
            18 -> MutableLiveData<BackgroundSettingBean>()
            19 -> MutableLiveData<String>()
            20 -> MutableLiveData<String>()
            21 -> MutableLiveData<BackgroundSettingBean>()
            22 -> MutableLiveData<Boolean>(true)
            23 -> MutableLiveData<List<BackgroundSettingBean>>()
            24 -> MutableLiveData<Int>(100)
            25 -> MutableLiveData<Boolean>(false)
            26 -> MutableLiveData<List<BackgroundSettingBean>>()
            27 -> MutableLiveData<List<BackgroundSettingBean>>()
            // An index past 28, such as the 29 held by emptySource29, or a negative one falls to
            // the else branch below and gets an empty BackgroundSettingBean holder.
            28 -> MutableLiveData<Boolean>(true)
            else -> MutableLiveData<BackgroundSettingBean>()
        }) as MutableLiveData<Any?>
    }

    companion object {
        /**
         * Each field is created once with the class, and the field names follow the starting value
         * set for that index.
         */
        @JvmField val emptySource0 = LiveDataFactory(0)
        @JvmField val allowedListSource = LiveDataFactory(1)
        @JvmField val loadingStateSource = LiveDataFactory(2)
        @JvmField val emptySource3 = LiveDataFactory(3)
        @JvmField val emptySource4 = LiveDataFactory(4)
        @JvmField val emptySource5 = LiveDataFactory(5)
        @JvmField val emptySource6 = LiveDataFactory(6)
        @JvmField val trueFlagSource7 = LiveDataFactory(7)
        @JvmField val emptySource8 = LiveDataFactory(8)
        @JvmField val emptySource9 = LiveDataFactory(9)
        @JvmField val zeroCountSource10 = LiveDataFactory(10)
        @JvmField val emptySource11 = LiveDataFactory(11)
        @JvmField val emptySource12 = LiveDataFactory(12)
        @JvmField val emptySource13 = LiveDataFactory(13)
        @JvmField val emptySource14 = LiveDataFactory(14)
        @JvmField val emptySource15 = LiveDataFactory(15)
        @JvmField val emptySource16 = LiveDataFactory(16)
        @JvmField val emptySource17 = LiveDataFactory(17)
        @JvmField val emptySource18 = LiveDataFactory(18)
        @JvmField val emptySource19 = LiveDataFactory(19)
        @JvmField val emptySource20 = LiveDataFactory(20)
        @JvmField val emptySource21 = LiveDataFactory(21)
        @JvmField val trueFlagSource22 = LiveDataFactory(22)
        @JvmField val emptySource23 = LiveDataFactory(23)
        @JvmField val hundredCountSource24 = LiveDataFactory(24)
        @JvmField val falseFlagSource25 = LiveDataFactory(25)
        @JvmField val emptySource26 = LiveDataFactory(26)
        @JvmField val emptySource27 = LiveDataFactory(27)
        @JvmField val trueFlagSource28 = LiveDataFactory(28)
        @JvmField val emptySource29 = LiveDataFactory(29)
    }
}

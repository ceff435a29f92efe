package app.batteryusage;

import android.content.ComponentName;

import com.motorola.mya.performance.database.BatteryUsageTable;
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;

import java.util.Objects;
import java.util.function.Predicate;

import app.battery2.AbnormalFlag;
import z2.BackgroundSettingBean;

/**
 * 函数式接口Predicate的实现
 */
public final class BatteryRecordPredicate implements Predicate {
    public final int id;

    public BatteryRecordPredicate(int i) {
        this.id = i;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        // The id picks which test runs, and each case casts obj to its own type. A mismatched
        // element throws ClassCastException. Any id outside 0 to 5 keeps only non-system apps; 3 was a
        // merged library predicate and is gone.
        switch (this.id) {
            case 0:
                // Passes only beans with a positive count, so zero and negative counts are both
                // dropped.
                return ((BackgroundSettingBean) obj).getCount() > 0;
            case 1:
                return ((BatteryHourlyCountInfo) obj).searchType == AbnormalFlag.RAPID;
            case 2:
                return ((BatteryHourlyCountInfo) obj).searchType == AbnormalFlag.RAPID;
            case 4:
                return Objects.nonNull((ComponentName) obj);
            case 5:
                return ((BatteryUsageTable) obj).isSystemApp();
            default:
                return !((BatteryUsageTable) obj).isSystemApp();
        }
    }
}

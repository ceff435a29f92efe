/*
 * Binds the base battery trace to live usage stats and the battery repository. Usage comes from
 * BatteryStatsMangerHelper, and hourly rows are saved with the HOURLY type. SYSTEM-type rows serve
 * both as the baseline that is read and as the target for raw snapshots.
 */
package app.battery.trace;

import android.content.Context;

import com.motorola.mya.common.reflection.BatteryConsumerItem;
import com.motorola.mya.common.reflection.BatteryStatsMangerHelper;
import com.motorola.mya.performance.database.BatteryInfoRepository;
import com.motorola.mya.performance.database.BatteryInfoTable;

import java.util.ArrayList;
import java.util.List;

public final class HourlyBatteryTrace extends BaseBatteryTrace {

    @Override
    public final long getLastSaveTime() {
        return repository.getLastHourlySaveTime();
    }

    @Override
    public final int getHourlySaveType() {
        return BatteryInfoRepository.SaveType.HOURLY.value();
    }

    @Override
    public final List<BatteryInfoTable> getStoredRecords() {
        return repository.getBatteryInformation(BatteryInfoRepository.SaveType.SYSTEM);
    }

    @Override
    public final int getSystemSaveType() {
        return BatteryInfoRepository.SaveType.SYSTEM.value();
    }

    @Override
    public final List<BatteryConsumerItem> fetchUsageList() {
        return BatteryStatsMangerHelper.getUsageList(this.context);
    }

    @Override
    public final void saveAll(ArrayList list) {
        repository.saveAllBatteryInformation(list);
    }

    public HourlyBatteryTrace(Context context) {
        super(context);
    }
}

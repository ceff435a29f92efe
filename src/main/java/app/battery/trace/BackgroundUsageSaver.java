/*
 * Supplies the background-usage details to the shared BaseBatteryTrace logic. The last hourly save
 * time and the stored SYSTEM_BG records come from the repository. Fresh usage comes from
 * BatteryStatsMangerHelper.getBackgroundUsageList, and saveAll writes lists back through
 * saveBgAllBatteryInformation.
 */
package app.battery.trace;

import android.content.Context;

import com.motorola.mya.common.reflection.BatteryStatsMangerHelper;
import com.motorola.mya.performance.database.BatteryInfoRepository;

import java.util.ArrayList;
import java.util.List;

public final class BackgroundUsageSaver extends BaseBatteryTrace {

    @Override
    public final long getLastSaveTime() {
        return this.repository.getBgLastHourlySaveTime();
    }

    @Override
    public final int getHourlySaveType() {
        return BatteryInfoRepository.SaveType.BG_HOURLY.value();
    }

    @Override
    public final List getStoredRecords() {
        return this.repository.getBatteryInformation(BatteryInfoRepository.SaveType.SYSTEM_BG);
    }

    @Override
    public final int getSystemSaveType() {
        return BatteryInfoRepository.SaveType.SYSTEM_BG.value();
    }

    @Override
    public final List fetchUsageList() {
        return BatteryStatsMangerHelper.getBackgroundUsageList(this.context);
    }

    @Override
    public final void saveAll(ArrayList arrayList) {
        this.repository.saveBgAllBatteryInformation(arrayList);
    }

    /**
     * Only passes the context up; the repository that every override reads comes from the base
     * class.
     */
    public BackgroundUsageSaver(Context context) {
        super(context);
    }
}

/*
 * A battery task whose only work is the repository singleton's seven-day battery-information
 * clear-out.
 */
package battery.service.internal;

import app.battery.task.BatteryTask;

import com.motorola.mya.performance.database.BatteryInfoRepository;

public final class BatteryDataCleanupTask extends BatteryTask {

    @Override
    public final void run() {
        BatteryInfoRepository.getInstance().clearOut7DayBatteryInformation();
    }
}

/*
 * Declares reads and writes on BatteryInfoTable records: single and batch inserts, removals by
 * save type, age or uid, and lookups by time window with a minimum uid, by package, by drain
 * threshold and by hourly save time.
 */
package com.motorola.mya.performance.database.dao;

import com.motorola.mya.performance.database.BatteryInfoTable;

import java.util.List;

public interface BatteryInfoDao {

    void insertBatteryInfo(BatteryInfoTable batteryInfoTable);

    /**
     * queryBySaveType and removeTypeBattery take the same kind of int save type, one to read rows
     * and one to remove them.
     */
    List<BatteryInfoTable> queryBySaveType(int saveType);

    void batchInsert(List<BatteryInfoTable> list);

    void removeTypeBattery(int saveType);

    void clearOut7DayBatteryInfo(long oldTime);

    void removeUninstallPackage(String uid);

    List<BatteryInfoTable> getForegroundOverWakeTime(long startTime, long endTime, int minUid);

    List<BatteryInfoTable> getAllUid(long startTime, long endTime, int minUid);

    List<BatteryInfoTable> getAllUidExt(long startTime, long endTime, int minUid);

    List<BatteryInfoTable> getPackageUid(String packageName);

    List<BatteryInfoTable> getBatteryRapidDrain(long beginTime, double threshold);

    List<BatteryInfoTable> getLastHourlySaveTime();

    List<BatteryInfoTable> getOldestHourlySaveTime();

    //get last bg selected hourlysavetime table
    List<BatteryInfoTable> getBgLastHourlySaveTime();
}

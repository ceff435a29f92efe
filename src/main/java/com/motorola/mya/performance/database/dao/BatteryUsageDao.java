package com.motorola.mya.performance.database.dao;

import com.motorola.mya.performance.database.BatteryUsageTable;

import java.util.List;

/**
 * Access to BatteryUsageTable rows. query takes both a start and an end time, while queryLast and
 * cleanup take only a start time.
 */
public interface BatteryUsageDao {
    public List<BatteryUsageTable> query(long startTime, long endTime);

    public List<BatteryUsageTable> queryLast(long startTime);

    public void batchInsert(List<BatteryUsageTable> list);

    public void cleanup(long startTime);

    public void cleanEmptyPackagePackage();

    List<BatteryUsageTable> getForegroundOverPower(long beginTime, long endTime, int batterySaveType);

}

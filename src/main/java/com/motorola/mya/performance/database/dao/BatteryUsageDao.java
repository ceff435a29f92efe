package com.motorola.mya.performance.database.dao;

import com.motorola.mya.performance.database.BatteryUsageTable;

import java.util.List;

/**
 * Access to BatteryUsageTable rows. query takes both a start and an end time, while queryLast takes
 * one record time and cleanup the latest record time it deletes.
 */
public interface BatteryUsageDao {
    public List<BatteryUsageTable> query(long startTime, long endTime);

    public List<BatteryUsageTable> queryLast(long recordTime);

    public void batchInsert(List<BatteryUsageTable> list);

    public void cleanup(long recordTime);

    public void cleanEmptyPackagePackage();

    List<BatteryUsageTable> getForegroundOverPower(long startTime, long drain, int uid);

}

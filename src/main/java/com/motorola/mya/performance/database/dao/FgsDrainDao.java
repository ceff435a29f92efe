/*
 * Declares the reads, the batch write and the time-based delete for foreground_drain rows, which
 * FgsDrainDao_Impl carries out in SQL.
 */
package com.motorola.mya.performance.database.dao;

import com.motorola.mya.performance.database.ForegroundDrainTable;

import java.util.List;

/**
 * CRUD for foreground drain Table
 **/
public interface FgsDrainDao {

    ForegroundDrainTable getLastRecord(String packageName);

    void batchInsertForegroundDrain(List<ForegroundDrainTable> tasks);

    List<ForegroundDrainTable> query(long startTime, long endTime);

    void cleanup(long clearTime);
}

/*
 * Declares storage for BatteryHistoryTable records: insert, read the newest 24, delete older rows,
 * and read by time range or exact time.
 */
package com.motorola.mya.performance.database.dao;

import com.motorola.mya.performance.database.BatteryHistoryTable;

import java.util.List;

public interface BatteryHistoryDao {
    void insert(BatteryHistoryTable table);

    List<BatteryHistoryTable> getLast24Hour();

    void deleteBatteryHistory(long recordTime);

    List<BatteryHistoryTable> getHistory(long startTime, long endTime);

    List<BatteryHistoryTable> getHistory(long startTime);
}

/*
 * Names two database files, holds two schema version numbers, and names the table used for battery
 * info rows.
 */
package com.motorola.mya.performance.database;

/**
 * This class includes Db constants.
 */
public class DbConst {
    public static final String DB_NAME = "battery.db";
    public static final String SYSDB_NAME = "battery_sys.db";
    public static final int SYSDB_VERSION = 12;

    public static final String BATTERY_TABLE_NAME = "BatteryInfoTable";

    public static final int VERSION = 7;
}

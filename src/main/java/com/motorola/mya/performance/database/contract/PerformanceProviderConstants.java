/*
 * Holds the authority of the performance service provider and a reference to the BatteryInfoTable
 * entity class.
 */
package com.motorola.mya.performance.database.contract;

import com.motorola.mya.performance.database.BatteryInfoTable;

public class PerformanceProviderConstants {
    public static final String AUTHORITY = "com.motorola.melrinia.performance.service.provider";
    public static final Class<?> BATTERY_INFO_CLASS = BatteryInfoTable.class;
}

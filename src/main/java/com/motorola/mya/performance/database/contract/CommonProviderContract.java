package com.motorola.mya.performance.database.contract;

import android.net.Uri;
import android.provider.BaseColumns;

public class CommonProviderContract {
    public static final String AUTHORITY = "com.motorola.melrinia.performance.db.provider";
    public static final String POLICY_TYPE_SYS_TABLE_NAME = "policy_type";
    public static final String POLICY_THRESHOLD_SYS_TABLE_NAME = "policy_threshold";
    public static final String DEFAULT_SORT_ORDER = "_id DESC";

    public static class PolicyType implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + POLICY_TYPE_SYS_TABLE_NAME);
        /**
         * This redeclares BaseColumns._ID with the same value "_id", so both names refer to one
         * column.
         */
        public static final String _ID = "_id";
        public static final String PACKAGE_NAME = "packageName";
        public static final String TYPE = "type";
        /**
         * Newest rows first, by descending _id, matching the outer DEFAULT_SORT_ORDER.
         */
        public static final String DEFAULT_SORT_ORDER = "_id DESC";
    }

    /**
     * Threshold rows add key, units, value and action columns alongside packageName and type.
     */
    public static class PolicyThreshold implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + POLICY_THRESHOLD_SYS_TABLE_NAME);
        public static final String _ID = "_id";
        public static final String KEY = "key";
        public static final String PACKAGE_NAME = "packageName";
        public static final String TYPE = "type";
        public static final String UNITS = "units";
        public static final String VALUE = "value";
        public static final String ACTION = "action";
        public static final String DEFAULT_SORT_ORDER = "_id DESC";
    }
}

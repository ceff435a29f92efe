/*
 * Collects the sessions of one pattern in a list that grows through addData. Weight, threshold and
 * creation time are set separately and appear only in toString, since they have no getters.
 */
package com.motorola.mya.sleeppredict.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * The sessions of one accepted cluster, with its weight (cluster size) and distance threshold.
 */
public class UserHabitsPattern {
    /**
     * getData returns this list itself, so callers that add to it change the pattern directly.
     */
    private final List<UserHabitsEntry> data = new ArrayList<>();
    private int weight;
    private int threshold;
    private long create_ts;

    public List<UserHabitsEntry> getData() {
        return data;
    }

    public void addData(UserHabitsEntry entry) {
        data.add(entry);
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setCreate_ts(long createTs) {
        this.create_ts = createTs;
    }

    @Override
    public String toString() {
        return "UserHabitsPattern{weight=" + weight + ", threshold=" + threshold + ", create_ts=" + create_ts
                + ", data=" + data + "}";
    }
}

/*
 * Times named steps by pairing start and stop on the elapsed-realtime clock, and gathers notes,
 * the input count and a model description into one toString line.
 */
package com.motorola.mya.sleeppredict.utils;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Summary of one training run: step timings, notes, input count and the chosen model.
 */
public class TrainingInfo {
    /**
     * Insertion-ordered maps print the steps in the order they first started or stopped.
     */
    private final Map<String, Long> starts = new LinkedHashMap<>();
    private final Map<String, Long> durations = new LinkedHashMap<>();
    private final List<String> infos = new ArrayList<>();
    private int trainInputCount;
    private String modelDetails;

    /**
     * Starting a tag again overwrites its start time, so the next stop measures from the latest
     * start.
     */
    public void start(String tag) {
        starts.put(tag, SystemClock.elapsedRealtime());
    }

    /**
     * A stop with no earlier start for its tag is ignored. A start at 1000 ms followed by a stop
     * at 1250 ms records 250.
     */
    public void stop(String tag) {
        Long start = starts.get(tag);
        if (start != null) {
            durations.put(tag, SystemClock.elapsedRealtime() - start);
        }
    }

    public void addInfo(String info) {
        infos.add(info);
    }

    public void setTrainInputCount(int count) {
        this.trainInputCount = count;
    }

    public void setModelDetails(String details) {
        this.modelDetails = details;
    }

    @Override
    public String toString() {
        return "TrainingInfo{inputCount=" + trainInputCount + ", model=" + modelDetails + ", timings(ms)=" + durations
                + ", info=" + infos + "}";
    }
}

/*
 * Learns a typical bedtime window from logged sleep sessions. Sessions shorter than four hours are
 * removed from the caller's list, and each remaining session becomes a feature vector built from
 * its duration. Agglomerative clustering then runs with growing distance thresholds until some
 * cluster of at least three sessions passes a duration check. Sessions of the accepted clusters
 * stay in the static patterns field, which getPercent and isInRange read to score each hour by how
 * many of those sessions cover it. The longest run of hours scoring above THRESHOLD_PERCENT goes
 * to TrainCallback as start and end hours; failures pass -1 hours with a message.
 */
package com.motorola.mya.sleeppredict;

import com.motorola.mya.sleeppredict.agglomerative.AgglomerativeClustering;
import com.motorola.mya.sleeppredict.entry.UserHabitsEntry;
import com.motorola.mya.sleeppredict.entry.UserHabitsPattern;
import com.motorola.mya.sleeppredict.utils.Logger;
import com.motorola.mya.sleeppredict.utils.TrainingInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class TrainAndPredict {

    /**
     * A cluster must hold at least this many sessions before it can become a pattern.
     */
    private static final int MINIMUM_CLUSTER_COUNT = 3;
    /**
     * Training stops with "not enough instances" when fewer sessions than this survive the
     * short-session filter.
     */
    private static final int MINIMUM_INSTANCE_COUNT = 5;
    // Training and Prediction thresholds
    private static final int[] DISTANCE_THRESHOLDS = new int[]{250, 360, 420, 480};
    /**
     * An hour joins the bedtime window only when strictly more than this fraction of pattern
     * sessions cover it; the field is public and non-final, so changing it affects every later
     * train call.
     */
    public static double THRESHOLD_PERCENT = 0.9; // 90%
    /**
     * Minutes in a day; isInRange adds it to test an hour on the following day.
     */
    private static final int ONEDAY_MINUS = 60 * 24;
    /**
     * Session times are in minutes, so 240 is the shortest session kept; isInRange also uses 240 *
     * 6, which equals the 1440 minutes of a day.
     */
    private static final int MINIMUM_SLEEP_MINUS = 240; // 4 hours

    /**
     * Rebuilt for each threshold tried and read by getPercent, so the hour scan sees only the
     * patterns of the threshold that ended the search, or an empty list.
     */
    static List<UserHabitsPattern> patterns;
    static Logger mLog = new Logger();

    /**
     * The second coordinate is always 0.0, so the Euclidean distance between two sessions is the
     * absolute difference of their durations, e.g. sessions of 480 and 450 minutes are 30 apart.
     */
    private static List<Double> toFeatures(final UserHabitsEntry entry) {
        final double sleep = (double) entry.getUserPresentTime() - entry.getScreenOffTime();
        final Double[] features = new Double[] { sleep, 0.0 };
        return Arrays.asList(features);
    }
    /**
     * Share of all sessions, across all patterns, whose interval covers minute i * 60, or 0 when
     * there are no patterns; e.g. 9 covering sessions out of 10 gives 0.9, which is not above
     * THRESHOLD_PERCENT.
     */
    private static double getPercent(int i) {
        double percent = 0;
        if(patterns != null && patterns.size() > 0) {
            int num = 0;
            int total = 0;
            for (UserHabitsPattern pattern : patterns) {
                total += pattern.getData().size();
                for (UserHabitsEntry data : pattern.getData()) {
                    if (isInRange(i, data)) {
                        num++;
                    }
                }
            }
            percent = (double) num / (double) total;
        }
        return percent;
    }
    /**
     * A session covers hour i if screen-off is at or before minute i * 60 and present time at or
     * after it; sessions ending past minute 1440 are also tested at i * 60 + 1440, so screen-off
     * 1380 with present 1860 fails hour 2 at 120 but matches at 1560.
     */
    private static boolean isInRange(int i, UserHabitsEntry entry) {
        //1. bed time before start time and end time after start time
        int start = i * 60; // minutes
        if (entry.getScreenOffTime() <= start && entry.getUserPresentTime() >= start) {
            return  true;
        }
        if (entry.getUserPresentTime() > MINIMUM_SLEEP_MINUS * 6) {
            // 2. bed time after start time but before 24:00 while end time is past 24:00
            start += ONEDAY_MINUS;
            if ((entry.getScreenOffTime() <= start && entry.getUserPresentTime() >= start)) {
                return true;
            }
        }
        return false;
    }
    // there are session available from previous day and this day
    public static void train(final TrainCallback callback, final List<UserHabitsEntry> data) {
        // One timestamp shared by every pattern created in this training cycle.
        final long currentCycleTs = System.currentTimeMillis();
        TrainingInfo info = new TrainingInfo();
        // Clear short sessions
        info.start("CLEAR_DATA");
        // Removes short sessions from the caller's list in place; the index advances only when
        // nothing was removed, so the element shifted into slot i is checked too.
        for(int i = 0; i < data.size(); ) {
            if ((data.get(i).getUserPresentTime() - data.get(i).getScreenOffTime()) < MINIMUM_SLEEP_MINUS) {
                data.remove(i);
            } else {
                i++;
            }
        }
        info.stop("CLEAR_DATA");
        mLog.d("predict: available instance count for training " + data.size());
        mLog.d("predict: training data " + data);

        if (data.size() >= MINIMUM_INSTANCE_COUNT) {
            // Generate input data
            info.start("GENERATE_INPUT");
            final List<List<Double>> inputs = data.stream()
                    .map(TrainAndPredict::toFeatures).collect(Collectors.toList());
            info.stop("GENERATE_INPUT");
            info.setTrainInputCount(inputs.size());
            // Create models with different thresholds until finding pattern(s)
            info.start("CREATE_MODEL");
            // Thresholds are tried from smallest to largest, and the loop stops at the first one
            // that yields a pattern.
            for (final int threshold : DISTANCE_THRESHOLDS) {
                mLog.d("creating model for " + threshold);
                info.addInfo("threshold: " + threshold);
                info.start("CREATE_MODEL_" + threshold);
                final AgglomerativeClustering model = new AgglomerativeClustering.Builder()
                        .setAffinity(AgglomerativeClustering.Affinity.euclidean)
                        .setLinkage(AgglomerativeClustering.Linkage.average)
                        .setDistanceThreshold(threshold)
                        .build();
                info.addInfo("model: " + model.toString());
                // fit throws when called on the main thread; any failure reports -1 hours and ends
                // training without trying further thresholds.
                try {
                    model.fit(inputs);
                } catch (Exception e) {
                    mLog.e("predict: error:", e);
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onTrainFinished(-1, -1, "model fitting failed");
                    }
                    return;
                }
                info.stop("CREATE_MODEL_" + threshold);
                info.addInfo(model.getDendogram());
                // Find valid patterns among the models created
                patterns = new ArrayList<>();
                // With no clusters, patterns stays empty and the next threshold is tried.
                if ((model.getClusters() == null) || model.getClusters().isEmpty()) {
                    continue;
                }
                for (final List<Integer> clusterIndexes : model.getClusters()) {
                    // Create pattern if this is a valid cluster
                    mLog.d("cluster size=" + clusterIndexes.size());
                    if (clusterIndexes.size() >= MINIMUM_CLUSTER_COUNT) {
                        final UserHabitsPattern pattern = new UserHabitsPattern();
                        int i = 0;
                        // Cluster indexes are positions in data because inputs was built from data
                        // in order. A cluster becomes a pattern only if every session lasts at
                        // least the threshold in minutes. The loop breaks at the first shorter
                        // session, and the i == size check below detects that break.
                        for(; i < clusterIndexes.size(); i++) {
                            UserHabitsEntry currentEntry = data.get(clusterIndexes.get(i));
                            mLog.d("cluster i=" + clusterIndexes.get(i) + " UserHabitsPattern=" + currentEntry.toString());
                            final long time = currentEntry.getUserPresentTime() - currentEntry.getScreenOffTime();
                            // verify this cluster by checking entry range with threshold
                            if (time >= threshold) {
                                pattern.addData(currentEntry);
                            } else {
                                break;
                            }
                        }
                        if (i == clusterIndexes.size()) {
                            // Add valid pattern
                            pattern.setWeight(clusterIndexes.size());
                            pattern.setThreshold(threshold);
                            pattern.setCreate_ts(currentCycleTs);
                            mLog.d("predict: pattern: " + pattern.toString());
                            patterns.add(pattern);
                        }
                    }
                }
                // Check for validity of patterns
                if (!patterns.isEmpty()) {
                    mLog.d("predict: found pattern: " + patterns.size());
                    info.addInfo("found pattern: " + patterns.size());
                    info.addInfo("pattern(s): " + patterns.toString());
                    info.setModelDetails(model.toString());
                    break;
                }
            }
            info.stop("CREATE_MODEL");
            mLog.d(info.toString());
            String failure = null;
            // When every threshold failed, the callback is told once, and the hour scan below is
            // skipped because patterns is empty.
            if (patterns.isEmpty()) {
                failure = "patterns is empty";
                if (callback != null) {
                    callback.onTrainFinished(-1, -1, failure);
                }
            }
            if (callback != null && patterns != null && patterns.size() > 0) {
                int startIndex = -1;
                int endIndex = -1;
                int largestStartIndex = -1;
                int largestEndIndex = -1;
                boolean containsStart = false;
                int largestRange = 0;
                // Hours 0 to 35 are scanned with i % 24 so a window crossing midnight stays one
                // run. A run starts at the first hour above the threshold, endIndex follows each
                // further hour, and when an hour drops out the run length is compared with the
                // longest so far.
                for (int i = 0; i < 36; i++) {
                    mLog.d("percent log i =" + i + " percent:" + getPercent(i % 24));
                    if (getPercent(i % 24) > THRESHOLD_PERCENT) {
                        if (startIndex == -1 || !containsStart) {
                            containsStart = true;
                            startIndex = i;
                        } else {
                            if (containsStart) {
                                endIndex = i;
                            }

                        }
                    } else {
                        // E.g. with hours 0 to 6 and 22 to 23 above the threshold, run 0..6
                        // records length 6, then run 22..30 records 8 and wins, giving start 22
                        // and end 30 % 24 = 6.
                        if (containsStart) {
                            int range = endIndex - startIndex;
                            if (range > largestRange) {
                                largestRange = range;
                                largestStartIndex = startIndex;
                                largestEndIndex = endIndex;
                            }
                        }
                        containsStart = false;
                    }
                }

                // The failure text is set when no run ever started or extended, yet the callback
                // still receives the computed hours.
                if (startIndex == -1 || endIndex == -1) {
                    failure = "can not find range";
                }
                final int startHour = largestStartIndex % 24;
                final int endHour = largestEndIndex % 24;
                callback.onTrainFinished(startHour, endHour, failure);
            }
        }
        else if (callback != null){
            callback.onTrainFinished(-1, -1, "not enough instances");
        }
    }

    public interface TrainCallback{
        void onTrainFinished(int bedtimeStart, int bedtimeEnd, String failure);
    }
}

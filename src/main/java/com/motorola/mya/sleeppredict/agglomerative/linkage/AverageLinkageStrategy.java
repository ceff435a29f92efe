/*
 * Computes the cluster distance with a double loop over both clusters' elements, adding up the
 * element distance and counting the pairs.
 */
package com.motorola.mya.sleeppredict.agglomerative.linkage;

import com.motorola.mya.sleeppredict.agglomerative.Cluster;

import java.util.function.BiFunction;

/**
 * Mean distance over every pair of elements of the two clusters.
 */
public class AverageLinkageStrategy<T> implements LinkageStrategy<T> {
    private final BiFunction<T, T, Double> distance;

    public AverageLinkageStrategy(BiFunction<T, T, Double> distance) {
        this.distance = distance;
    }

    @Override
    public Double calc(Cluster<T> a, Cluster<T> b) {
        double sum = 0;
        int count = 0;
        for (T x : a.getClusterElements()) {
            for (T y : b.getClusterElements()) {
                sum += distance.apply(x, y);
                count++;
            }
        }
        // An empty cluster gives zero pairs and returns 0.0 rather than dividing by zero. For
        // example, distances 2 and 4 over 1 × 2 pairs give 3.0.
        return count == 0 ? 0.0 : sum / count;
    }
}

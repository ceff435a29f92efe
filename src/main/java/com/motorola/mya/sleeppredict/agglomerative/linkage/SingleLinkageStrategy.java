/*
 * Applies the element distance to every cross pair of the two clusters and keeps the running
 * minimum.
 */
package com.motorola.mya.sleeppredict.agglomerative.linkage;

import com.motorola.mya.sleeppredict.agglomerative.Cluster;

import java.util.function.BiFunction;

/**
 * Smallest distance between an element of one cluster and an element of the other.
 */
public class SingleLinkageStrategy<T> implements LinkageStrategy<T> {
    private final BiFunction<T, T, Double> distance;

    public SingleLinkageStrategy(BiFunction<T, T, Double> distance) {
        this.distance = distance;
    }

    @Override
    public Double calc(Cluster<T> a, Cluster<T> b) {
        // Starting from Double.MAX_VALUE, an empty cluster returns Double.MAX_VALUE and so never
        // looks nearest. Distances 5 and 2 give 2.0.
        double min = Double.MAX_VALUE;
        for (T x : a.getClusterElements()) {
            for (T y : b.getClusterElements()) {
                min = Math.min(min, distance.apply(x, y));
            }
        }
        return min;
    }
}

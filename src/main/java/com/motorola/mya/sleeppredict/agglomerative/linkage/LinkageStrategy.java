/*
 * The rule by which clustering measures how far apart two clusters are.
 */
package com.motorola.mya.sleeppredict.agglomerative.linkage;

import com.motorola.mya.sleeppredict.agglomerative.Cluster;

/**
 * Distance between two clusters.
 */
public interface LinkageStrategy<T> {
    Double calc(Cluster<T> a, Cluster<T> b);
}

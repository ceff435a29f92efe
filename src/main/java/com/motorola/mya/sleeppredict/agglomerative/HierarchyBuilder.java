/*
 * Runs bottom-up hierarchical clustering. The constructor makes one leaf per input and stores the
 * linkage of every ordered pair of distinct leaves. build then keeps merging the pair with the
 * smallest stored linkage until one cluster remains or that linkage exceeds the threshold. The
 * returned list holds the root of each remaining tree, and each root's leaf indexes are positions
 * in the input list.
 */
package com.motorola.mya.sleeppredict.agglomerative;

import com.motorola.mya.sleeppredict.agglomerative.linkage.LinkageStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HierarchyBuilder<T>
{
    /**
     * Linkage per cluster pair; after each merge, keys touching either merged cluster are dropped
     * and keys pairing each survivor with the new cluster are added.
     */
    private HashMap<Pair<Cluster<T>, Cluster<T>>, Double> linkages = new HashMap<>();
    private LinkageStrategy<T> linkageStrategy;
    private List<Cluster<T>> clusters;
    /**
     * Counter for merged cluster names, pre-incremented so the first merge is numbered 1.
     */
    private int globalClusterIndex = 0;
    /**
     * A negative threshold disables the stop test, so build merges until one cluster is left.
     */
    private float threshold;

    public HierarchyBuilder(final List<T> aInputs,
                            final LinkageStrategy<T> aLinkageStrategy,
						    float t)
    {
        linkageStrategy = aLinkageStrategy;
        threshold = t;
        clusters = new ArrayList<>(aInputs.size());

        Iterator<T> input_it = aInputs.iterator();

        //add each element of aInputs to its own cluster
        for (int i = 0; i < aInputs.size(); i++)
        {
            // Leaf index i equals the input position, which lets callers map clusters back to
            // their data.
            clusters.add(i, new Cluster(i, input_it.next()));
        }
        // preprocess the cluster distance matrix
        for (final Cluster<T> mainCluster : clusters)
        {
            for (final Cluster<T> auxCluster : clusters)
            {
                if (mainCluster == auxCluster) { continue; }
                final Pair pair = new Pair<>(mainCluster, auxCluster);
                if (!linkages.containsKey(pair))
                {
                    linkages.put(pair, aLinkageStrategy.calc(mainCluster, auxCluster));
                }
            }
        }
    }

    public List<Cluster<T>> build()
    {
        // Zero or one input skips the loop and returns the leaves as they are; with threshold 250,
        // a smallest remaining linkage of 280 stops the loop and returns every cluster still
        // listed.
        while (clusters.size() > 1)
        {
            // find closest pair
            final Map.Entry<Pair<Cluster<T>, Cluster<T>>, Double> nearestClusters = Collections.min(linkages.entrySet(), Comparator.comparingDouble(Map.Entry::getValue));

            // stop when a threshold is set and the nearest distance exceeds it
            if (threshold >= 0 && nearestClusters.getValue() > threshold) { break; }

            final Pair<Cluster<T>, Cluster<T>> pair = nearestClusters.getKey();

            // merge this nearest pair
            final Cluster<T> mergedCluster = new Cluster<>(
                ++globalClusterIndex, pair.first, pair.second, nearestClusters.getValue());

            // remove from potential pairs
            clusters.removeIf(c -> c == pair.first);
            // Removal is by identity, not equals, so only the two merged objects leave the list.
            clusters.removeIf(c -> c == pair.second);

            final LinkedList<Pair<Cluster<T>, Cluster<T>>> toRemove = new LinkedList<>();

            for (final Pair<Cluster<T>, Cluster<T>> ref : linkages.keySet())
            {
                if (pair.first == ref.first || pair.first == ref.second || pair.second == ref.second || pair.second == ref.first)
                {
                    toRemove.add(ref);
                }
            }
            for (final Pair<Cluster<T>, Cluster<T>> ref : toRemove)
            {
                linkages.remove(ref);
            }
            // add linkages to the merged cluster
            for (final Cluster<T> mainCluster : clusters)
            {
                // New pairs are stored in one orientation only, survivor first and merged cluster
                // second.
                final Pair<Cluster<T>, Cluster<T>> pairKey = new Pair<>(mainCluster, mergedCluster);
                linkages.put(pairKey, linkageStrategy.calc(pairKey.first, pairKey.second));
            }
            clusters.add(mergedCluster);
        }
        return clusters;
    }
}

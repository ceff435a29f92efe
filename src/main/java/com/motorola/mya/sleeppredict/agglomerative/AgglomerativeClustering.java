package com.motorola.mya.sleeppredict.agglomerative;

import android.os.Looper;

import com.motorola.mya.sleeppredict.agglomerative.linkage.AverageLinkageStrategy;
import com.motorola.mya.sleeppredict.agglomerative.linkage.LinkageStrategy;
import com.motorola.mya.sleeppredict.agglomerative.linkage.SingleLinkageStrategy;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

/**
 * Bottom-up clustering of numeric rows: each row starts alone, and the closest groups merge until
 * the distance threshold stops them.
 */
public class AgglomerativeClustering
{
    private static final String TAG = "AgglomerativeClustering";

    public enum Linkage
    {
        average, single
    }

    public enum Affinity
    {
        euclidean
    }

    private List<Cluster<List<Double>>> clusters;

    private Builder builder;

    private LinkageStrategy<List<Double>> linkageStrategy;

    /**
     * Builds the cluster hierarchy from the given inputs.
     *
     * @param inputs is a 2-dimension array. Each row is one element to cluster.
     *
     * @throws Exception if "fit" occurs in main thread.
     */
    public void fit(final int[][] inputs) throws Exception
    {
      // Each int becomes a Double, so every overload ends in the list version.
      fit(Arrays.stream(inputs).map(AgglomerativeClustering::intsToList).collect(Collectors.toList()));
    }

    private AgglomerativeClustering(final AgglomerativeClustering.Builder aBuilder)
    {
        builder = aBuilder;
        linkageStrategy = getLinkageStrategy(aBuilder.linkage,
                                             getDistanceFunction(aBuilder.affinity));
    }

    /**
     * Builds the cluster hierarchy from the given inputs.
     *
     * @param inputs is a 2-dimension array. Each row is one element to cluster.
     *
     * @throws Exception if "fit" occurs in main thread.
     */
    public void fit(final double[][] inputs) throws Exception
    {
        fit(Arrays.stream(inputs).map(AgglomerativeClustering::doublesToList).collect(Collectors.toList()));
    }

    /**
     * Builds the cluster hierarchy from the given inputs.
     *
     * @param inputs is a 2-dimension collection. Each element is a collection that contains only {@link Double} type.
     *
     * @throws Exception if "fit" occurs in main thread.
     */
    public void fit(final List<List<Double>> inputs) throws Exception
    {
        // Throws only when the calling thread's looper is the main looper. A thread without a
        // looper passes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new Exception("This operation is not allowed on main thread.");
        }

        // The builder's threshold is passed through unchanged; a negative value means no limit.
        final HierarchyBuilder<List<Double>> hierarchyBuilder = new HierarchyBuilder<>(inputs,
                                                                            this.linkageStrategy,
                                                                            builder.distanceThreshold);
        clusters = hierarchyBuilder.build();
    }

    private static List<Double> doublesToList(final double[] input)
    {
        return Arrays.stream(input).boxed().collect(Collectors.toList());
    }

    private static List<Double> intsToList(final int[] input)
    {
        return Arrays.stream(input).mapToDouble(n->n).boxed().collect(Collectors.toList());
    }

    private static void appendDendrogram(StringBuilder sb, Cluster c) {
        sb.append("\n");
        sb.append(c.toDendrogram());
    }

    /**
     * The loop runs over a's length, so b needs at least as many elements. For example, [480, 0]
     * and [420, 0] give 60.
     */
    private static Double euclideanDistance(final List<Double> a, final List<Double> b)
    {
        double total = 0;

        for (int i = 0; i < a.size(); i++)
        {
            total += Math.pow(a.get(i) - b.get(i), 2);
        }

        return Math.sqrt(total);
    }

    /**
     * Every affinity maps to euclidean distance.
     */
    private BiFunction<List<Double>, List<Double>, Double> getDistanceFunction(final Affinity aAffinity)
    {
        switch (aAffinity)
        {
            case euclidean:
                return AgglomerativeClustering::euclideanDistance;
            default:
                return AgglomerativeClustering::euclideanDistance;
        }
    }

    private LinkageStrategy<List<Double>> getLinkageStrategy(final Linkage aLinkage,
                                                             final BiFunction<List<Double>,
                                                                              List<Double>,
                                                                              Double> aDistanceFunction)
    {
        // Any linkage other than average falls back to single linkage.
        switch (aLinkage)
        {
            case average:
                return new AverageLinkageStrategy<>(aDistanceFunction);
            default:
                return new SingleLinkageStrategy<>(aDistanceFunction);
        }
    }
    /**
     * Returns all clusters generated by {@link AgglomerativeClustering#fit} method.
     * Each {@link List} in list represents a group of {@link Cluster#getClusteredIndexes()}. The groups are not returned in any order.
     * @return list of clusters and {@code null} if {@link AgglomerativeClustering#fit} was not called or produced no clusters.
     */
    public List<List<Integer>> getClusters()
    {
        // Returns null rather than an empty list, so callers must check for it.
        if (clusters == null || clusters.isEmpty()) {
            return null;
        }
        // Each inner list holds positions in the list that was given to fit.
        return clusters.stream().map(Cluster::getClusteredIndexes).collect(Collectors.toList());
    }
    /**
     * Returns the dendogram generated by {@link AgglomerativeClustering#fit} method, or an empty string if {@link AgglomerativeClustering#fit} was not called.
     */
    public String getDendogram() {
        StringBuilder sb = new StringBuilder();
        // Each top-level tree is printed after a newline.
        if (clusters != null && !clusters.isEmpty()) {
            clusters.forEach(c -> appendDendrogram(sb, c));
        }
        return sb.toString();
    }
    /**
     * Returns raw List of clusters generated by {@link AgglomerativeClustering#fit} method.
     * Each {@link Cluster} in list contains information about the clustered elements. The groups are not returned in any order.
     * @return list of clusters and {@code null} if {@link AgglomerativeClustering#fit} was not called.
     */
    public List<Cluster<List<Double>>> getRawClusters()
    {
        // The list is read-only, but it holds the same Cluster objects, not copies.
        return clusters != null ? Collections.unmodifiableList(clusters) : null;
    }
    /**
     * Returns the utilized parameters
     */
    @Override
    public String toString() {
        return "AgglomerativeClustering[" + builder.toString() + "]";
    }
    /**
     * Builder responsible to build a clusterer.
     * The {@link #linkage} is one of the most important parameters, with the following options:
     * <ul>
     *     <li>{@link Linkage#single}</li>
     *     <li>{@link Linkage#average}</li>
     * </ul>
     * {@link #linkage} is responsible to measure the proximity between elements to defines the
     * connection between two or more elements.
     *
     * The {@link #affinity} is also an important parameter. The available implementation are:
     *
     * <ul>
     *     <li>{@link Affinity#euclidean}</li>
     * </ul>
     *
     * {@link #affinity} is useful to measure the similarity between two elements.
     */
    public static class Builder
    {

        private Affinity affinity = Affinity.euclidean;

        private Linkage linkage = Linkage.single;

        /**
         * With the default of -1, fit merges everything into one root.
         */
        private float distanceThreshold = -1f;

        /**
         * Set affinity (default = {@link Affinity#euclidean})
         * @return Builder
         */
        public Builder setAffinity(final Affinity aAffinity)
        {
            affinity = aAffinity;
            return this;
        }
        /**
         * Set distance threshold corresponds to the maximum allowed distance to merge clusters
         * @return Builder
         */
        public Builder setDistanceThreshold(final float aDistanceThreshold)
        {
            distanceThreshold = aDistanceThreshold;
            return this;
        }

        /**
         * Set linkage (default = {@link Linkage#single})
         * @return Builder
         */
        public Builder setLinkage(final Linkage aLinkage)
        {
            linkage = aLinkage;
            return this;
        }

        public AgglomerativeClustering build()
        {
            return new AgglomerativeClustering(this);
        }
        /**
         * Returns the utilized parameters
         */
        @Override
        public String toString() {
            return "Affinity: " + affinity + ", Linkage: "
                    + linkage + ", Threshold: " + distanceThreshold;
        }
    }
}

/*
 * Node of a binary merge tree. Leaves wrap one input object and its input position; merged nodes
 * hold two children and the linkage distance at which they were joined. Tree-walking methods
 * recurse into the left child first, then the right, to list leaf objects or leaf positions,
 * compare nodes and print an indented dendrogram.
 */
package com.motorola.mya.sleeppredict.agglomerative;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class Cluster<T>
{
    /**
     * Linkage distance at which the children were merged; 0 for leaves.
     */
    public final double distance;
    public final Cluster rightChild;
    public final Cluster leftChild;
    /**
     * Number of leaves under this node; isLeaf relies on it being 1 only for leaves.
     */
    public final int size;

    private final T obj;
    /**
     * Position of the object in the input list, or -1 for merged nodes, so getClusteredIndexes
     * skips those.
     */
    private final int index;

    /**
     * Cache of leaf objects, filled on the first getClusterElements call; children are final, so
     * the cache stays valid.
     */
    private LinkedList<T> nestedObjs = null;

    public String name;
    public Cluster(final int aIndex,
                   final T aObj)
    {
        this.rightChild = null;
        this.leftChild = null;
        this.obj = aObj;
        this.index = aIndex;
        size = 1;
        this.distance = 0;
        this.name = "" + aIndex;
    }

    public String toDendrogram() {
        return toDendrogram(0);
    }

    /**
     * Each depth level adds one "|    " prefix. A leaf prints its object and, for a list of two or
     * more, element 1 minus element 0, so [480.0, 0.0] shows -480.0. A merged node prints its
     * distance truncated to an int.
     */
    private String toDendrogram(int depth)
    {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            sb.append("|    ");
        }
        sb.append("|____" + this.name);
        if (this.isLeaf()) {
            sb.append(" (" + obj.toString() + ")");
            // display distance from beginning
            if (obj instanceof List) {
                List l = (List)obj;
                if (l.size() >= 2) {
                    sb.append(" [" + ((double) l.get(1) - (double)l.get(0)) + "]");
                }
            }
        } else {
            sb.append("  dist: " + (int)this.distance);
        }
        if(leftChild != null) {
            sb.append("\n");
            sb.append(leftChild.toDendrogram(depth + 1));
        }
        if(rightChild != null) {
            sb.append("\n");
            sb.append(rightChild.toDendrogram(depth + 1));
        }
        return sb.toString();
    }
    /**
     * The children arrive right first; HierarchyBuilder passes the first cluster of its pair as
     * right and the second as left, and the index gives names such as clstr#1 for the first merge.
     */
    public Cluster(final int aClusterIndexIncluded,
            final Cluster aRightChild,
            final Cluster aLeftChild,
            final double aDistance)
    {
        this.rightChild = aRightChild;
        this.leftChild = aLeftChild;
        this.obj = null;
        this.index = -1;
        this.distance = aDistance;
        // Calls the private size() method, which adds the children's sizes because obj is null
        // here.
        this.size = this.size();
        this.name = "clstr#" + aClusterIndexIncluded;
    }

    private int size()
    {
        return obj != null ? 1 : leftChild.size() + rightChild.size();
    }

    @Override
    public boolean equals(final Object aOther)
    {
        if (aOther == null || !(aOther instanceof Cluster))
        {
            return false;
        }

        // Equal when merge distance, leaf count and leaf objects in order all match; a leaf's
        // element list is just its own object.
        final Cluster cluster = (Cluster) aOther;
        return this.distance == cluster.distance &&
               this.size == cluster.size &&
               this.getClusterElements().equals(cluster.getClusterElements());
    }

    /**
     * Returns all contained leaf objects in this cluster.
     */
    public Collection<T> getClusterElements()
    {
        if (nestedObjs != null) {
            return nestedObjs;
        }
        nestedObjs = new LinkedList<>();
        if (leftChild != null) {
            nestedObjs.addAll(leftChild.getClusterElements());
        }
        if (rightChild != null) {
            nestedObjs.addAll(rightChild.getClusterElements());
        }
        if (obj != null) {
            nestedObjs.add(obj);
        }
        return nestedObjs;
    }
    /**
     * Returns all indexes of objects used to build this cluster.
     */
    public List<Integer> getClusteredIndexes()
    {
        // Rebuilt on each call, unlike getClusterElements; the order is left subtree then right
        // subtree, and only leaves add an index.
        List<Integer> indexes = new ArrayList<>();
        if (leftChild != null) {
            indexes.addAll(leftChild.getClusteredIndexes());
        }
        if (rightChild != null) {
            indexes.addAll(rightChild.getClusteredIndexes());
        }
        if (index > -1) {
            indexes.add(index);
        }
        return indexes;
    }

    public boolean isLeaf()
    {
        return this.size == 1;
    }

    @Override
    public String toString()
    {
        return obj != null ? obj.toString() : "(" + name + " - " + leftChild.toString()
                + " | " + rightChild.toString() + " - {" + (int)this.distance + "})";
    }
}

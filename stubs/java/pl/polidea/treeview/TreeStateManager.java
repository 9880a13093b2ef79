package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.List;

/**
 * Stand-in for the pl.polidea tree list widget's state manager (obfuscated as
 * pl.polidea.treeview.k), which no registry serves. Holds a tree of ids; null stands for the
 * invisible root. A node's children are shown while it is expanded.
 */
public interface TreeStateManager<T> {

    /** Children of the node, in order (a copy); null gives the top-level nodes. */
    List<T> getChildren(T id);

    /** Parent of the node; null for top-level nodes and the root. */
    T getParent(T id);

    /** Drops everything below the node; the node itself stays. */
    void removeChildrenRecursively(T id);

    /** 0 for the root, 1 for top-level nodes, and one more per step down. */
    int getLevel(T id);

    TreeNodeInfo<T> getNodeInfo(T id);

    /** Removes every node. */
    void clear();

    /** Appends the children under the parent (null = root). */
    void addChildren(T parent, List<T> children);

    /** Shows the node's children. */
    void expandDirectChildren(T id);

    /** Hides the node's children. */
    void collapseChildren(T id);

    /** Ids of the rows shown, in display order. */
    List<T> getVisibleList();

    int getVisibleCount();

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}

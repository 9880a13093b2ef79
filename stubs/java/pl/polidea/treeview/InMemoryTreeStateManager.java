package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the pl.polidea tree list widget's in-memory state manager (obfuscated as
 * pl.polidea.treeview.d), which no registry serves. Keeps the tree in memory and tells its
 * observers of each change.
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

    private static final class Node<T> {
        final T id;
        final Node<T> parent;
        final int level;
        final List<Node<T>> children = new ArrayList<>();
        boolean expanded;

        Node(T id, Node<T> parent, int level) {
            this.id = id;
            this.parent = parent;
            this.level = level;
        }
    }

    private final Node<T> root = new Node<>(null, null, 0);
    private final Map<T, Node<T>> nodes = new HashMap<>();
    private final List<DataSetObserver> observers = new ArrayList<>();
    private List<T> visibleCache;

    public InMemoryTreeStateManager() {
        root.expanded = true;
    }

    private Node<T> getNode(T id) {
        if (id == null) {
            return root;
        }
        Node<T> node = nodes.get(id);
        if (node == null) {
            // Unknown ids throw IllegalArgumentException in this stub, where the library throws
            // its NodeNotInTreeException.
            throw new IllegalArgumentException("Node not in tree: " + id);
        }
        return node;
    }

    @Override
    public synchronized List<T> getChildren(T id) {
        List<T> list = new ArrayList<>();
        for (Node<T> child : getNode(id).children) {
            list.add(child.id);
        }
        return list;
    }

    @Override
    public synchronized T getParent(T id) {
        Node<T> parent = getNode(id).parent;
        return parent == null ? null : parent.id;
    }

    @Override
    public synchronized void removeChildrenRecursively(T id) {
        Node<T> node = getNode(id);
        forget(node.children);
        node.children.clear();
        changed();
    }

    private void forget(List<Node<T>> list) {
        for (Node<T> child : list) {
            forget(child.children);
            nodes.remove(child.id);
        }
    }

    @Override
    public synchronized int getLevel(T id) {
        return getNode(id).level;
    }

    @Override
    public synchronized TreeNodeInfo<T> getNodeInfo(T id) {
        Node<T> node = getNode(id);
        return new TreeNodeInfo<>(node.id, node.level, node.expanded);
    }

    @Override
    public synchronized void clear() {
        nodes.clear();
        root.children.clear();
        changed();
    }

    @Override
    public synchronized void addChildren(T parent, List<T> children) {
        Node<T> node = getNode(parent);
        for (T id : children) {
            if (id == null || nodes.containsKey(id)) {
                // A duplicate id throws IllegalArgumentException here, where the library throws
                // its NodeAlreadyInTreeException.
                throw new IllegalArgumentException("Node already in tree or null: " + id);
            }
            Node<T> child = new Node<>(id, node, node.level + 1);
            nodes.put(id, child);
            node.children.add(child);
        }
        changed();
    }

    @Override
    public synchronized void expandDirectChildren(T id) {
        getNode(id).expanded = true;
        changed();
    }

    @Override
    public synchronized void collapseChildren(T id) {
        Node<T> node = getNode(id);
        if (node != root) {
            node.expanded = false;
        }
        changed();
    }

    @Override
    public synchronized List<T> getVisibleList() {
        return new ArrayList<>(visible());
    }

    private List<T> visible() {
        if (visibleCache == null) {
            List<T> list = new ArrayList<>();
            addVisible(root, list);
            visibleCache = list;
        }
        return visibleCache;
    }

    private void addVisible(Node<T> node, List<T> list) {
        if (!node.expanded) {
            return;
        }
        for (Node<T> child : node.children) {
            list.add(child.id);
            addVisible(child, list);
        }
    }

    @Override
    public synchronized int getVisibleCount() {
        return visible().size();
    }

    @Override
    public synchronized void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public synchronized void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    private void changed() {
        visibleCache = null;
        for (DataSetObserver observer : new ArrayList<>(observers)) {
            observer.onChanged();
        }
    }
}

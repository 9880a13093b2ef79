package pl.polidea.treeview;

/**
 * Stand-in for the pl.polidea tree list widget's node info (obfuscated as pl.polidea.treeview.j),
 * which no registry serves. What a tree row shows of its node: the id, its level (1 for nodes
 * directly under the root) and whether its children are shown.
 */
public final class TreeNodeInfo<T> {
    public final T id;
    public final int level;
    public final boolean expanded;

    public TreeNodeInfo(T id, int level, boolean expanded) {
        this.id = id;
        this.level = level;
        this.expanded = expanded;
    }

    @Override
    public String toString() {
        return "TreeNodeInfo[id=" + id + ", level=" + level + ", expanded=" + expanded + "]";
    }
}

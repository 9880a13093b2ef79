package pl.polidea.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Stand-in for the pl.polidea tree list widget's abstract adapter (obfuscated as
 * pl.polidea.treeview.a_2), which no registry serves. Shows the visible nodes of a
 * TreeStateManager as list rows, each indented by its level; subclasses make and fill the rows.
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {

    protected final TreeStateManager<T> treeStateManager;
    protected final LayoutInflater layoutInflater;
    /** Indentation per level, in pixels. */
    protected int indentWidth;

    public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> treeStateManager) {
        this.treeStateManager = treeStateManager;
        this.layoutInflater = activity.getLayoutInflater();
        this.indentWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                activity.getResources().getDisplayMetrics());
        treeStateManager.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /** Makes a row for the node. */
    public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

    /** Fills a row made before with the node. */
    public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

    public Drawable getBackgroundDrawable(TreeNodeInfo<T> treeNodeInfo) {
        return null;
    }

    protected int calculateIndentation(TreeNodeInfo<T> treeNodeInfo) {
        return indentWidth * (treeNodeInfo.level - 1);
    }

    @Override
    public int getCount() {
        return treeStateManager.getVisibleCount();
    }

    /** Id of the node shown at the position. */
    public T getTreeId(int position) {
        return treeStateManager.getVisibleList().get(position);
    }

    @Override
    public Object getItem(int position) {
        return getTreeId(position);
    }

    /** Whether the node at the position shows its children. */
    public boolean isExpanded(int position) {
        return treeStateManager.getNodeInfo(getTreeId(position)).expanded;
    }

    /** Expands a collapsed node, collapses an expanded one. */
    public void toggleNode(T id) {
        if (treeStateManager.getNodeInfo(id).expanded) {
            treeStateManager.collapseChildren(id);
        } else {
            treeStateManager.expandDirectChildren(id);
        }
    }

    /** Shows the children of the node. */
    public void expandNode(TreeNodeInfo<T> treeNodeInfo) {
        treeStateManager.expandDirectChildren(treeNodeInfo.id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNodeInfo<T> info = treeStateManager.getNodeInfo(getTreeId(position));
        // Each row sits in a frame whose left padding gives the indentation.
        FrameLayout frame;
        if (convertView instanceof FrameLayout && convertView.getTag() == AbstractTreeViewAdapter.class
                && ((FrameLayout) convertView).getChildCount() == 1) {
            frame = (FrameLayout) convertView;
            View child = frame.getChildAt(0);
            View updated = updateView(child, info);
            if (updated != child) {
                frame.removeAllViews();
                frame.addView(updated);
            }
        } else {
            frame = new FrameLayout(parent.getContext());
            frame.setTag(AbstractTreeViewAdapter.class);
            frame.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            frame.addView(getNewChildView(info));
        }
        frame.setPadding(calculateIndentation(info), 0, 0, 0);
        frame.setBackground(getBackgroundDrawable(info));
        return frame;
    }
}

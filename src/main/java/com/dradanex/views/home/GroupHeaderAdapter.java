/*
 * Supplies and refreshes the pinned group header for LocalMediaFragment's expandable list.
 * getHeaderView builds the header view once, and updateHeader rereads the fragment's adapter and
 * listView for a group position. It recolours the header by expansion state, sets the display name
 * and writes a singular or plural file count.
 */
package com.dradanex.views.home;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.adapter.MediaListAdapter;
import com.dradanex.widget.PinnedHeaderExpandableListView;

final class GroupHeaderAdapter implements PinnedHeaderExpandableListView.OnHeaderUpdateListener {
    final LocalMediaFragment fragment;

    GroupHeaderAdapter(LocalMediaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final View getHeaderView() {
        // Inflated with no parent, so the layout's own size attributes are not applied; the
        // explicit params below give full width and a fixed height.
        View headerView = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.listitem_media_group, null);
        // Converts 50 dp to pixels for this screen, e.g. 100 px at density 2.0; the int cast drops
        // any fraction.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 50,
                this.fragment.getResources().getDisplayMetrics());
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px));
        return headerView;
    }

    @Override
    public final void updateHeader(View headerView, int groupPos) {
        // With no adapter yet, or a position outside 0..groupCount-1, the header is hidden before
        // the adapter is indexed.
        if(this.fragment.adapter == null || groupPos < 0 || groupPos >= this.fragment.adapter.getGroupCount()) {
            headerView.setVisibility(View.INVISIBLE);
        } else {
            if(this.fragment.listView.isGroupExpanded(groupPos))
                headerView.setBackgroundColor(MediaListAdapter.expandedColor);
            else
                headerView.setBackgroundColor(MediaListAdapter.collapsedColor);

            String name = this.fragment.adapter.getGroupName(groupPos);
            String groupName = this.fragment.adapter.toDisplayName(name);

            // An empty display name hides the header, but the background and count below are still
            // updated.
            if(TextUtils.isEmpty(groupName)) {
                if(headerView.getVisibility() != View.INVISIBLE)
                    headerView.setVisibility(View.INVISIBLE);
            } else {
                if(headerView.getVisibility() != View.VISIBLE)
                    headerView.setVisibility(View.VISIBLE);

                TextView nameView = (TextView) headerView.findViewById(R.id.tv_name);
                if(!nameView.getText().equals(groupName))
                    nameView.setText(groupName);
            }

            int count = this.fragment.adapter.getChildrenCount(groupPos);

            TextView countView = (TextView) headerView.findViewById(R.id.tv_count);
            // Counts above 1 use the plural format; 0 and 1 use the singular one.
            if(count > 1)
                countView.setText(this.fragment.getString(R.string.local_files_counts_format, count));
            else
                countView.setText(this.fragment.getString(R.string.local_files_count_format, count));
        }
    }
}

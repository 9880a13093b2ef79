/*
 * Lists history peers from the task provider in a RecyclerView, loaded through a CursorLoader with
 * id 31 and sorted by state, highest first. onViewCreated sets up the list and starts the loader.
 * onLoadFinished creates the CooperateAdapter on the first result and only swaps cursors after
 * that, and onLoaderReset clears the cursor. The adapter field outlives the view, so a recreated
 * view reattaches the same adapter.
 */
package com.dradanex.views.group;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradanex.R;
import com.dradanex.adapter.CooperateAdapter;
import com.dradanex.provider.TaskContract;
import com.dradanex.widget.DividerItemDecoration;

public final class GroupManagerFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private RecyclerView recyclerView;
    private CooperateAdapter adapter;

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor cursor = data;
        if (this.adapter != null) {
            this.adapter.swapCursor(cursor);
        } else {
            this.adapter = new CooperateAdapter(this.getContext(), cursor);
            this.recyclerView.setAdapter(this.adapter);
            this.adapter.listener = new GroupListenerHolder(this);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_group_manager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        DividerItemDecoration divider = new DividerItemDecoration(this.getContext());
        divider.dividerDrawable = this.getResources().getDrawable(R.drawable.list_horizontal_line);
        this.recyclerView.addItemDecoration(divider);
        // When the view is recreated, the existing adapter is attached at once, so old rows show
        // before the loader reports again.
        if (this.adapter != null) {
            this.recyclerView.setAdapter(this.adapter);
        }

        // Id 31 must match the destroyLoader call in onDestroyView.
        this.getLoaderManager().initLoader(31, null, this);
    }

    @Override
    public void onDestroyView() {
        // Destroying the loader together with the view stops results from reaching the
        // recyclerView of the old layout; the next onViewCreated starts the loader again.
        this.getLoaderManager().destroyLoader(31);
        super.onDestroyView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The adapter can read only these columns from the cursor. "state DESC" puts rows with
        // higher state values first.
        String[] projection = new String[]{"_id", "did", "name", "cooperate_bytes", "send_bytes", "state"};
        return new CursorLoader(this.getContext(), TaskContract.HistoryPeers.CONTENT_URI, projection, (String) null, (String[]) null, "state DESC");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the cursor before the loader closes it, so the adapter never reads from a
        // closed cursor.
        if (this.adapter != null) {
            this.adapter.swapCursor((Cursor) null);
        }

    }
}

/*
 * Lists BT tasks that have metadata and whose passive cooperation type is not PRIVATE, newest
 * first, loaded from the task provider with loader id 11. onViewCreated builds the list and an
 * overlaid empty view, then starts the loader. onLoadFinished creates the SendTaskAdapter on the
 * first result and shows the empty view whenever the cursor has no rows. Taps go through
 * SendTaskClickListener, which reads the adapter's cursor.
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
import com.dradanex.adapter.SendTaskAdapter;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.provider.TaskContract;

public final class OnlineLibraryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Package-private so SendTaskClickListener can read its cursor.
     */
    SendTaskAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor cursor = data;
        if (this.adapter != null) {
            this.adapter.swapCursor(cursor);
            this.emptyView.setVisibility(cursor.getCount() <= 0 ? View.VISIBLE : View.GONE);
        } else {
            this.adapter = new SendTaskAdapter(this.getContext(), cursor);
            this.recyclerView.setAdapter(this.adapter);
            this.emptyView.setVisibility(cursor.getCount() <= 0 ? View.VISIBLE : View.GONE);

            this.adapter.listener = new SendTaskClickListener(this);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_online_library, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        if (this.adapter != null) {
            this.recyclerView.setAdapter(this.adapter);
        }

        // Inflated against recyclerView for its layout params but added to the parent as an
        // overlaying sibling. It is created before initLoader because a loader that already holds
        // data may deliver it straight away.
        this.emptyView = LayoutInflater.from(this.getContext()).inflate(R.layout.layout_task_empty, this.recyclerView, false);
        this.emptyView.setVisibility(View.GONE);
        ((ViewGroup) this.recyclerView.getParent()).addView(this.emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.getLoaderManager().initLoader(11, null, this);
    }

    @Override
    public void onDestroyView() {
        // Id 11 pairs with initLoader in onViewCreated; destroying it here stops results from
        // reaching the destroyed layout's views.
        this.getLoaderManager().destroyLoader(11);
        super.onDestroyView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection returns every column, so the click listener's taskFromCursor can read
        // the whole row. The three placeholders bind in order: BT's enum name, "1", and PRIVATE's
        // enum name, which is excluded through "!=".
        return new CursorLoader(this.getContext(), TaskContract.TaskInfo2.CONTENT_URI, (String[]) null,
                "task_type=? AND has_metadata=? AND passive_coop_type!=?",
                new String[]{ShpManager.TaskType.BT.name(), "1", ShpManager.CooperationType.PRIVATE.name()},
                "create_time DESC");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor from the adapter before the loader closes it.
        if (this.adapter != null) {
            this.adapter.swapCursor((Cursor) null);
        }

    }

}

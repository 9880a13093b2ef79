/*
 * Shows cooperate peer history rows from a cursor in a RecyclerView, each row with a name, two
 * byte counts and a delete button. Rows are built from the listitem_member_data layout. bindCursor
 * fills each row from a peer read off the cursor. When a listener is set, onBindViewHolder gives
 * the delete button the row position as its tag and a shared CooperateClickListener. Peer state 1
 * uses one text color and shows the delete button; any other state uses another color and hides
 * it.
 */
package com.dradanex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.provider.TaskProvider;
import com.dradanex.util.FormatUtil;

public final class CooperateAdapter extends CursorRecyclerAdapter {

    public interface ClickListener {
    }

    /**
     * One handler instance serves every row and tells rows apart by the position tag set in
     * onBindViewHolder.
     */
    private View.OnClickListener clickListener = new CooperateClickListener(this);

    /**
     * While this is null, delete buttons are bound with no tag and no click handler.
     */
    public ClickListener listener;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_member_data, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // The base class binding runs first; the tag and handler are added after it.
        super.onBindViewHolder(holder, position);

        if(listener != null) {
            // Stored as an Integer so the click handler can cast it back to the row position.
            holder.deleteButton.setTag(position);
            holder.deleteButton.setOnClickListener(clickListener);
        }
    }

    @Override
    public final void bindCursor(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        ViewHolder holder = (ViewHolder) viewHolder;
        ShpManager.CooperatePeerInfo peer = TaskProvider.historyPeerFromCursor(cursor);

        holder.nameView.setText(peer.name);
        holder.sendView.setText(FormatUtil.formatSize(peer.sendBytes));
        holder.cooperateView.setText(FormatUtil.formatSize(peer.cooperateBytes));
        // Both branches set every color and the button visibility, so a recycled holder never
        // keeps the look of the row it showed before.
        if (peer.state == 1) {
            holder.nameView.setTextColor(Color.parseColor("#313131"));
            holder.sendView.setTextColor(Color.parseColor("#313131"));
            holder.cooperateView.setTextColor(Color.parseColor("#313131"));
            holder.deleteButton.setVisibility(View.VISIBLE);
        }else{
            holder.nameView.setTextColor(Color.parseColor("#999999"));
            holder.sendView.setTextColor(Color.parseColor("#999999"));
            holder.cooperateView.setTextColor(Color.parseColor("#999999"));
            // INVISIBLE rather than GONE keeps the button's space in the row.
            holder.deleteButton.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressWarnings("WeakerAccess")
    static public final class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView sendView;
        TextView cooperateView;
        Button deleteButton;

        public ViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            sendView = (TextView) itemView.findViewById(R.id.tv_send);
            // The cooperate byte count goes into the view with id tv_recv.
            cooperateView = (TextView) itemView.findViewById(R.id.tv_recv);
            deleteButton = (Button) itemView.findViewById(R.id.btn_delete);
        }
    }

    public CooperateAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }
}

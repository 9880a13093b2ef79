/*
 * Lists media items from a cursor in a RecyclerView, with a name, size, duration and cover
 * thumbnail on each row. bindCursor reads the name, length, thumbnail and duration columns. It
 * looks the thumbnail up in ThumbnailCache using the context kept at construction.
 * onBindViewHolder stores the row position in the content view's tag and attaches shared click and
 * long-click handlers. Those handlers forward the position to itemClickListener and
 * itemLongClickListener.
 */
package com.dradanex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.util.FormatUtil;
import com.dradanex.util.ThumbnailCache;

public final class MediaAdapter extends CursorRecyclerAdapter {

    /**
     * Kept only for the ThumbnailCache lookup in bindCursor.
     */
    private Context context;
    /**
     * One shared pair of handlers serves every row; each reads the position from the clicked
     * view's tag.
     */
    private View.OnClickListener contentClickListener = new MediaClickListener(this);
    private View.OnLongClickListener contentLongClickListener = new MediaLongClickListener(this);

    public interface ClickListener {
        void onItemClick(int index);
    }

    public interface LongClickListener {
        boolean onItemLongClick(int index);
    }

    public ClickListener itemClickListener;
    public LongClickListener itemLongClickListener;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_media, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        super.onBindViewHolder(holder, position);

        // Both handlers, the long-click one included, are attached only when itemClickListener is
        // set, so setting a long-click listener alone brings no events.
        if(itemClickListener != null) {
            holder.content.setTag(position);
            holder.content.setOnClickListener(contentClickListener);
            holder.content.setOnLongClickListener(contentLongClickListener);
        }
    }

    @Override
    public final void bindCursor(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // Columns are looked up by name on every bind, so the cursor must provide name, length,
        // thumbnail and duration.
        String name = cursor.getString(cursor.getColumnIndex("name"));
        long length = cursor.getLong(cursor.getColumnIndex("length"));
        String thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
        long duration = cursor.getLong(cursor.getColumnIndex("duration"));

        holder.nameView.setText(name);
        holder.lengthView.setText(FormatUtil.formatSize(length));
        // Integer division drops the remainder: a duration of 90500 becomes 90 before formatting.
        holder.durationView.setText(FormatUtil.formatDuration(duration / 1000));

        Bitmap thumbBitmap = ThumbnailCache.getInstance(context).getThumbnail(thumbnail);
        if(thumbBitmap != null){
            holder.cover.setImageBitmap(thumbBitmap);
        }
        else {
            // A solid placeholder is set when the cache has no bitmap, so a recycled holder does
            // not keep the previous row's cover.
            holder.cover.setImageDrawable(new ColorDrawable(Color.parseColor("#f1f1f1")));
        }
    }

    @SuppressWarnings("WeakerAccess")
    static public final class ViewHolder extends RecyclerView.ViewHolder {

        View content;
        ImageView cover;
        TextView nameView;
        TextView lengthView;
        TextView durationView;

        public ViewHolder(View itemView) {
            super(itemView);

            // Kept as a plain View; it carries the position tag and is the target of both click
            // handlers.
            content = itemView.findViewById(R.id.content);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            lengthView = (TextView) itemView.findViewById(R.id.tv_length);
            durationView = (TextView) itemView.findViewById(R.id.tv_duration);
        }
    }

    public MediaAdapter(Context context, Cursor cursor){
        super(context, cursor);
        this.context = context;
    }
}

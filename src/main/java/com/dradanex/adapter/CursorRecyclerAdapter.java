package com.dradanex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

/**
 * Serves a RecyclerView from a Cursor. While dataValid is false the adapter reports no items.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	private final class CursorObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			super.onChanged();
			// The observer keeps dataValid in step with the cursor: invalidation empties the list,
			// and a later change shows it again.
			dataValid = true;
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			dataValid = false;
			notifyDataSetChanged();
		}
	}

	private Context context;
	public Cursor cursor;
	private DataSetObserver observer;
	boolean dataValid = false;
	private int idColumn;

	public CursorRecyclerAdapter(Context context, Cursor cursor) {
		super();

		this.context = context;
		this.cursor = cursor;
		this.dataValid = (cursor != null);
		// Here a missing _id column leaves idColumn at -1, whereas swapCursor throws for it.
		this.idColumn = (dataValid ? this.cursor.getColumnIndex("_id") : -1);

		observer = new CursorObserver();
		if (this.cursor != null) {
			this.cursor.registerDataSetObserver(observer);
		}
	}

	@Override
	public final int getItemCount() {
		return (dataValid && (cursor != null)) ? cursor.getCount() : 0;
	}

	@Override
	public final long getItemId(int position) {
		// Returns 0 for an invalid cursor or for a position the cursor cannot reach.
		if (dataValid && (cursor != null) && cursor.moveToPosition(position)) {
			return cursor.getLong(idColumn);
		}
		return 0;
	}

	@Override
	public void onBindViewHolder(VH holder, int position) {
		if (!dataValid) {
			throw new IllegalStateException("this should only be called when the cursor is valid");
		}
		if (!cursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position " + position);
		}
		bindCursor(holder, cursor);
	}

	public abstract void bindCursor(VH holder, Cursor cursor);

	/**
	 * Swap in a new Cursor, returning the old Cursor. The returned old
	 * Cursor is <em>not</em> closed.
	 *
	 * @param newCursor The new cursor to be used.
	 * @return Returns the previously set Cursor, or null if there was not one.
	 * If the given new Cursor is the same instance is the previously set
	 * Cursor, null is also returned.
	 */
	public final Cursor swapCursor(Cursor newCursor) {
		// Swapping in the same instance does nothing and returns null, so callers must not close
		// the result in that case.
		if (newCursor == cursor) {
			return null;
		}
		Cursor oldCursor = cursor;
		// The observer moves to the new cursor, so the old one no longer drives notifications.
		if (oldCursor != null) {
			if (observer != null) {
				oldCursor.unregisterDataSetObserver(observer);
			}
		}
		cursor = newCursor;
		if (cursor != null) {
			if (observer != null) {
				cursor.registerDataSetObserver(observer);
			}
			idColumn = newCursor.getColumnIndexOrThrow("_id");
			dataValid = true;
			// notify the observers about the new cursor
			notifyDataSetChanged();
		} else {
			idColumn = -1;
			dataValid = false;
			// notify the observers about the lack of a data set
			notifyDataSetChanged();
		}
		return oldCursor;
	}

}

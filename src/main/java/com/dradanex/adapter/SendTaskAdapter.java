/*
 * Lists tasks from a cursor in a RecyclerView. CursorRecyclerAdapter moves the cursor to each
 * position and calls bindCursor, which turns the row into a TaskInfo and fills in name, size,
 * progress, status and cover; onBindViewHolder then wires the row's click to report its position
 * to listener.
 */
package com.dradanex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;
import com.dradanex.util.FormatUtil;
import com.dradanex.util.ThumbnailCache;

public final class SendTaskAdapter extends CursorRecyclerAdapter {

	public static class ViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.content)
		View vContent;
		@BindView(R.id.iv_cover)
		ImageView ivCover;
		@BindView(R.id.tv_percent)
		TextView tvPercent;
		@BindView(R.id.tv_status)
		TextView tvStatus;
		@BindView(R.id.tv_length)
		TextView tvLength;
		@BindView(R.id.tv_name)
		TextView tvName;

		public ViewHolder(View vItem) {
			super(vItem);
			ButterKnife.bind(this, vItem);
		}
	}

	public interface ItemClickListener {
		void onItemClicked(int position);
	}

	public ItemClickListener listener;

	private ThumbnailCache imageCache;

	public SendTaskAdapter(Context context, Cursor cursor) {
		super(context, cursor);

		// Thumbnails come from the cache instance for the application context, not from the
		// constructor's context.
		imageCache = ThumbnailCache.getInstance(XApplication.getInstance().getApplicationContext());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View vItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_send_task, parent, false);
		ViewHolder holder = new ViewHolder(vItem);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The superclass moves the cursor to position and calls bindCursor, throwing if the cursor
		// is invalid or the move fails.
		super.onBindViewHolder(holder, position);

		ViewHolder vh = (ViewHolder)holder;
		// Click wiring happens only when a listener is already set at bind time; rows bound
		// earlier stay without a handler until rebound.
		if (listener != null) {
			vh.vContent.setTag(position);
			vh.vContent.setOnClickListener(clickListener);
		}
	}

	@Override
	public void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
		ViewHolder vh = (ViewHolder)holder;
		TaskInfo task = TaskProvider.taskFromCursor(cursor);
		String path = cursor.getString(cursor.getColumnIndex("thumbnail"));
		Context context = vh.itemView.getContext();
		// Progress is truncated to a whole percent, so 0.456 gives 45.
		int percent = (int)(task.getProgress() * 100);

		vh.tvName.setText(task.getName());
		vh.tvLength.setText(FormatUtil.formatSize(task.selectedLength()));
		// Completed downloads hide the percent but keep its space, since INVISIBLE does not
		// collapse the view.
		if (task.isDownloaded()) {
			vh.tvPercent.setVisibility(View.INVISIBLE);
		} else {
			vh.tvPercent.setText(String.format("%d%%", percent));
			vh.tvPercent.setVisibility(View.VISIBLE);
		}

		// 状态变更
		String status = "";
		// Statuses not listed leave the label empty.
		switch (task.getStatus()) {
			case DOWNLOADING: {
				status = context.getString(R.string.task_speed_downloading);
				break;
			}
			case SEEDING: {
				status = context.getString(R.string.task_speed_seeding);
				break;
			}
			case STOPED:
			case PAUSED: {
				status = context.getString(R.string.task_speed_paused);
				break;
			}
			case FINISHED: {
				status = context.getString(R.string.task_speed_finished);
				break;
			}
			case ERROR:
			case INVALID: {
				status = context.getString(R.string.task_error_common);
				break;
			}
		}
		vh.tvStatus.setText(status);

		// The cover falls back to a torrent image for BT tasks and a generic image otherwise, both
		// when there is no thumbnail path and when the cache has no bitmap for it.
		if (path != null) {
			Bitmap bitmap = imageCache.getThumbnail(path);
			if (bitmap != null) {
				vh.ivCover.setImageBitmap(bitmap);
			} else {
				if (task.getTaskType() == ShpManager.TaskType.BT) {
					vh.ivCover.setImageResource(R.drawable.image_task_torrent);
				} else {
					vh.ivCover.setImageResource(R.drawable.image_task_image);
				}
			}
		} else {
			if (task.getTaskType() == ShpManager.TaskType.BT) {
				vh.ivCover.setImageResource(R.drawable.image_task_torrent);
			} else {
				vh.ivCover.setImageResource(R.drawable.image_task_image);
			}
		}

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.content: {
					// The tag holds the position from the last bind, not a live adapter position.
					int position = (Integer)v.getTag();
					if (listener != null) {
						listener.onItemClicked(position);
					}
					break;
				}
			}
		}
	};

}

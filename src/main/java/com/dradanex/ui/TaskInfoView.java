/*
 * Compound view that inflates layout_task_info_view and shows one TaskInfo: cover, a circular
 * progress ring, name, sizes, speed, creation date, and either a file count or a file extension.
 * setTaskInfo fills every field, and a null task shows loading placeholders. For BT tasks it also
 * toggles a small spinner that stands in while the file list is still missing.
 */
package com.dradanex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.TorrentFile;
import com.dradanex.provider.TaskProvider;
import com.dradanex.util.FormatUtil;
import com.dradanex.util.ThumbnailCache;
import com.dradanex.views.explore.FileTypeHelper;
import com.dradanex.widget.CircleProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TaskInfoView extends LinearLayout {

    private ImageView coverView;
    private CircleProgressBar progressView;
    private TextView nameView, sizeView, speedView, countText, formatText, dateView;
    private TextView mySizeView, otherSpeedView;
    private ProgressBar loadingView;

    private View countView, formatView;

    private TaskInfo taskInfo;

    public TaskInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public TaskInfoView(Context context) {
        super(context);
        initViews();
    }

    public TaskInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_task_info_view, this);
        coverView = (ImageView) findViewById(R.id.iv_cover);
        progressView = (CircleProgressBar) findViewById(R.id.progress);
        nameView = (TextView) findViewById(R.id.tv_name);

        mySizeView = (TextView) findViewById(R.id.tv_my_size);
        otherSpeedView = (TextView) findViewById(R.id.tv_other_speed);

        sizeView = (TextView) findViewById(R.id.tv_size);
        speedView = (TextView) findViewById(R.id.tv_speed);

        countView = findViewById(R.id.count);
        countText = (TextView) findViewById(R.id.tv_count);
        formatView = findViewById(R.id.format);
        formatText = (TextView) findViewById(R.id.tv_format);
        dateView = (TextView) findViewById(R.id.tv_date);
        loadingView = (ProgressBar) findViewById(R.id.iv_progress);

        // The ring is 6dp wide, converted to pixels, grey underneath, and drawn in the
        // task_detail_my_size colour.
        progressView.setProgressWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
        progressView.setProgressBackgroundColor(Color.parseColor("#9c9c9c"));
        int p_color = getResources().getColor(R.color.task_detail_my_size);
        progressView.setProgressColor(p_color);
        progressView.setTextColor(Color.WHITE);

        // Below Lollipop, the small spinner drawable is wrapped, tinted with that same colour
        // through DrawableCompat, and unwrapped again. Newer systems use a different drawable
        // resource without tinting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = getResources().getDrawable(R.drawable.progress_small_material);
            drawable = DrawableCompat.wrap(drawable);
            Context context = getContext();
            int color = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    context.getColor(R.color.task_detail_my_size) :
                    context.getResources().getColor(R.color.task_detail_my_size);
            DrawableCompat.setTint(drawable, color);
            drawable = DrawableCompat.unwrap(drawable);
            loadingView.setIndeterminateDrawable(drawable);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.add_task_progress_small_material);
            loadingView.setIndeterminateDrawable(drawable);
        }

        // INVISIBLE rather than GONE keeps the spinner's space in the layout, so showing it later
        // does not shift the other views.
        loadingView.setVisibility(INVISIBLE);
    }

    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
        Bitmap coverBitmap;
        // A null task clears the main fields and shows the loading string. The my-size, other-size
        // and format texts, the name icon and the spinner keep whatever the previous task left.
        if (this.taskInfo == null) {
            coverView.setImageDrawable(new ColorDrawable(0));
            progressView.setProgress(0);
            nameView.setText(R.string.task_info_loading);
            sizeView.setText("");
            speedView.setText("");
            countText.setText("");
            dateView.setText("");
        } else {
            // The thumbnail path is looked up by task hash. A path whose bitmap cannot be loaded
            // falls back to the default cover, and no path gives a transparent cover.
            String thumbnail = TaskProvider.getThumbnail(this.getContext(), this.taskInfo.getTaskHash());
            if (thumbnail != null) {
                ThumbnailCache cache = ThumbnailCache.getInstance(XApplication.getInstance().getApplicationContext());
                coverBitmap = cache.getThumbnail(thumbnail);
                if (coverBitmap != null) {
                    coverView.setImageBitmap(coverBitmap);
                } else {
                    coverView.setImageResource(R.drawable.default_cover);
                }
            } else {
                coverView.setImageDrawable(new ColorDrawable(0));
            }
            // Private tasks hide their name behind a fixed string with the ic_task_private icon.
            // For other tasks the compound drawables are cleared, which removes that icon when the
            // view is reused.
            boolean isPrivate = this.taskInfo.getPassiveCoopType() == ShpManager.CooperationType.PRIVATE;
            // The progress is scaled by 100 and truncated, so 0.425 becomes 42.
            progressView.setProgress((int) (100 * this.taskInfo.getProgress()));
            if (isPrivate) {
                nameView.setText(R.string.task_info_private);
                nameView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_task_private, 0, 0, 0);
            } else {
                nameView.setText(this.taskInfo.getName());
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            sizeView.setText(FormatUtil.formatSize(this.taskInfo.getLength()));
            speedView.setText(FormatUtil.formatSpeed(this.taskInfo.getSpeed()));
            // The creation time is passed to Date as milliseconds and formatted in the default
            // time zone.
            dateView.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(this.taskInfo.getCreateTime())));

            long otherSpeed = taskInfo.getOtherBytes();
            long mySpeed = taskInfo.getMyBytes();


            // Negative byte counts are shown as zero.
            mySizeView.setText(FormatUtil.formatSize(mySpeed > 0 ? mySpeed : 0));
            otherSpeedView.setText(FormatUtil.formatSize(otherSpeed > 0 ? otherSpeed : 0));

            // BT tasks show their file count. Any other task shows the extension FileTypeHelper
            // derives from a temporary TorrentFile carrying only the task name.
            if (this.taskInfo.getTaskType() == ShpManager.TaskType.BT) {
                countView.setVisibility(View.VISIBLE);
                formatView.setVisibility(View.GONE);
                countText.setText(String.valueOf(this.taskInfo.getCount()));
            } else {
                countView.setVisibility(View.GONE);
                formatView.setVisibility(View.VISIBLE);
                TorrentFile torrentFile = new TorrentFile();
                torrentFile.setName(this.taskInfo.getName());
                formatText.setText(FileTypeHelper.getExtension(torrentFile));
            }
        }


        // The spinner is only managed for BT tasks, so for other tasks it keeps its last state.
        if (taskInfo != null) {
            if (ShpManager.TaskType.BT == taskInfo.getTaskType()) {
                boolean isLoading = taskInfo.getStatus() == TaskInfo.TaskStatus.CHECKING
                        || taskInfo.getStatus() == TaskInfo.TaskStatus.PAUSED
                        || taskInfo.getStatus() == TaskInfo.TaskStatus.DOWNLOADING;
                // The spinner and loading text show while a checking, paused or downloading task
                // has no file list yet. The ring text is cleared only when the spinner goes from
                // visible to hidden, so it is not reset on every refresh.
                if (isLoading && taskInfo.getFileList() == null) {
                    if (loadingView.getVisibility() != VISIBLE) {
                        loadingView.setVisibility(VISIBLE);
                    }
                    progressView.setText(getContext().getString(R.string.task_info_loading));
                } else {
                    if (loadingView.getVisibility() == VISIBLE) {
                        loadingView.setVisibility(INVISIBLE);
                        progressView.setText(null);
                    }
                }
            }
        }
    }
}

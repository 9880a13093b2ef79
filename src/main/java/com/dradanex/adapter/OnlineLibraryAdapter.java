/*
 * Shows each task from a cursor as a list row with name, cover, progress, speed, status text and
 * action buttons. onCreateViewHolder inflates the row and builds a ViewHolder; ButterKnife fills
 * its fields, and it sets up the group badge and circular progress once. onBindViewHolder calls
 * the superclass and, when listener is set, tags the clickable views with the row position for the
 * shared click handlers. bindCursor turns the cursor row it is given into a TaskInfo and sets
 * every widget from its status, type, timer and the coopCounts entry for its hash.
 */
package com.dradanex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.b.a.BadgeView;
import com.dradanex.AppState;
import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;
import com.dradanex.TaskTimerManager.TaskTimer;
import com.dradanex.util.FormatUtil;
import com.dradanex.util.ThumbnailCache;
import com.dradanex.util.TorrentTaskUtil;
import com.dradanex.widget.CircleProgressBar;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public final class OnlineLibraryAdapter extends CursorRecyclerAdapter {
    /**
     * onBindViewHolder stores each row's position as the tag of its clickable views for use with
     * these callbacks.
     */
    public interface ItemClickListener {
        void onPlayClick(int position);
        void onOpenClick(int position);
        void onDownloadClick(int position);
        void onContentClick(int position);
        void onGroupClick(int position);
    }

    public interface ItemLongClickListener {
        boolean onItemLongClick(int position);
    }

    public OnlineLibraryAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    /**
     * Read only when a row is bound, so a listener set later takes effect only on rows bound after
     * that.
     */
    public ItemClickListener listener;
    public ItemLongClickListener longClickListener;
    /**
     * One instance of each handler serves every row, and the row is told apart by the position tag
     * set in onBindViewHolder.
     */
    private View.OnClickListener clickListener = new OnlineClickListener(this);
    private View.OnLongClickListener longPressListener = new OnlineLongClickListener(this);
    /**
     * Coop counts keyed by task hash and filled by callers. A missing or non-positive entry means
     * the row shows plain speed and no badge on the group button.
     */
    public Map<String, Integer> coopCounts = new HashMap<>();
    /**
     * Both values are read from the application singleton when the adapter is built, so
     * XApplication must already be set up by then.
     */
    private ThumbnailCache imageCache = ThumbnailCache.getInstance(XApplication.getInstance().getApplicationContext());
    private AppState session = XApplication.getInstance().taskRegistry;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_online_library, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        super.onBindViewHolder(viewHolder, position);
        // Tags are set again on every bind because a recycled holder can sit at a new position.
        // With listener null nothing is set here, so a recycled row keeps any tags and handlers
        // from an earlier bind.
        if (listener != null) {
            viewHolder.vContent.setTag(position);
            viewHolder.btnPlay.setTag(position);
            viewHolder.btnOpen.setTag(position);
            viewHolder.btnDownload.setTag(position);
            // The spinner is clickable as well; it takes the place of the download button while it
            // is shown.
            viewHolder.ivProgress.setTag(position);
            viewHolder.btnGroup.setTag(position);
            viewHolder.vContent.setOnClickListener(clickListener);
            viewHolder.btnPlay.setOnClickListener(clickListener);
            viewHolder.btnOpen.setOnClickListener(clickListener);
            viewHolder.btnDownload.setOnClickListener(clickListener);
            viewHolder.ivProgress.setOnClickListener(clickListener);
            viewHolder.btnGroup.setOnClickListener(clickListener);
            // Only the content area reacts to long presses.
            viewHolder.vContent.setOnLongClickListener(longPressListener);
        }
    }

    @Override
    public void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) holder;
        TaskInfo task = TaskProvider.taskFromCursor(cursor);
        // The thumbnail key is read straight from the cursor column, not from TaskInfo.
        String thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
        // The progress fraction is scaled to 0..100 and truncated, e.g. 0.456 gives 45; the same
        // value later feeds the circular bar.
        int progress = (int) (100 * task.getProgress());
        viewHolder.progressBar.setProgress(progress);
        viewHolder.tvSize.setText(FormatUtil.formatSize(task.getMobileBytes()));

        Integer coopCount = coopCounts.get(task.getTaskHash());
        // With coop peers the text is total speed, then the coop share in parentheses. For
        // formatted speeds "A" (total) and "B" (coop) it reads "A (+B)". Everything from "("
        // through ")" is red, and everything after A, including the space, is drawn at 85% size.
        if (coopCount != null && coopCount > 0) {
            // The headline figure is the task's own speed plus the coop speed.
            String downloadSpeed = FormatUtil.formatSpeed(task.getSpeed() + task.getCoopSpeed());
            String finalSpeed = downloadSpeed + " ("
                    + "+" + FormatUtil.formatSpeed(task.getCoopSpeed()) + ")";
            SpannableString ss = new SpannableString(finalSpeed);
            // color
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#fd0018"));
            ss.setSpan(colorSpan, finalSpeed.indexOf("("), finalSpeed.lastIndexOf(")")+1 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // relative size span
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.85f);
            ss.setSpan(sizeSpan, downloadSpeed.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.tvSpeed.setText(ss);
        } else {
            String speed = FormatUtil.formatSpeed(task.getSpeed());
            viewHolder.tvSpeed.setText(speed);
        }

        // Upload speed is always hidden; the status branches below only ever set it to INVISIBLE
        // again.
        viewHolder.tvUploadSpeed.setVisibility(View.INVISIBLE);

        // A timer registered for this hash lights the timer icon; the same timer supplies the
        // schedule text in the WAITING case.
        TaskTimer timer = session.timerManager.getTaskTimer(task.getTaskHash());
        viewHolder.ivTimer.setActivated(timer != null);

        // Private-cooperation tasks hide their real name behind a fixed string and show the lock
        // icon.
        boolean isPrivate = task.getPassiveCoopType() == ShpManager.CooperationType.PRIVATE;
        if (isPrivate) {
            viewHolder.ivPrivate.setVisibility(View.VISIBLE);
            viewHolder.tvName.setText(R.string.task_info_private);
        } else {
            viewHolder.ivPrivate.setVisibility(View.INVISIBLE);
            viewHolder.tvName.setText(task.getName());
        }
        // setFlags replaces all paint flags, so the else branch is what clears bold on a recycled
        // row that last showed a downloading task.
        if (task.isDownloading()) {
            viewHolder.tvSpeed.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            viewHolder.tvUploadSpeed.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            viewHolder.tvTime.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            viewHolder.tvSpeed.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            viewHolder.tvUploadSpeed.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            viewHolder.tvTime.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        }
        // Downloaded tasks hide the percentage; others show the same truncated value as the bar,
        // e.g. "45%".
        if (task.isDownloaded()) {
            viewHolder.tvPercent.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.tvPercent.setText(String.format("%d%%", (int)(task.getProgress() * 100)));
            viewHolder.tvPercent.setVisibility(View.VISIBLE);
        }

        // The spinner replaces the download button while the task is checking, or downloading
        // before metadata arrives. Visibility is changed only when it differs, which leaves a
        // running spinner alone.
        if ((task.getStatus() == TaskInfo.TaskStatus.CHECKING)
                || (task.isDownloading() && !task.isHaveMetadata())) {
            if (viewHolder.ivProgress.getVisibility() != View.VISIBLE) {
                viewHolder.ivProgress.setVisibility(View.VISIBLE);
            }
            viewHolder.btnDownload.setVisibility(View.INVISIBLE);
        } else {
            if (viewHolder.ivProgress.getVisibility() != View.INVISIBLE) {
                viewHolder.ivProgress.setVisibility(View.INVISIBLE);
            }
            viewHolder.btnDownload.setVisibility(View.VISIBLE);
        }

        // BT tasks without metadata cannot open the group screen yet; every other case enables the
        // button.
        if (task.getTaskType() == ShpManager.TaskType.BT && !task.isHaveMetadata()) {
            viewHolder.btnGroup.setEnabled(false);
        } else {
            viewHolder.btnGroup.setEnabled(true);
        }

        if (task.getTaskType() == ShpManager.TaskType.BT) {
            viewHolder.btnGroup.setActivated(true);
        } else {
            viewHolder.btnGroup.setActivated(false);
        }

        // A non-BT task with no main file gets Open instead of Play. BT tasks always show Play,
        // and its enabled state is decided per status below.
        boolean hasFile = TorrentTaskUtil.selectMainFile(task) != null;
        if (task.getTaskType() != ShpManager.TaskType.BT && !hasFile) {
            // 当该任务不符合播放与查看的条件时，禁用播放功能，打开功能作为替代
            viewHolder.btnPlay.setVisibility(View.GONE);
            viewHolder.btnOpen.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnPlay.setVisibility(View.VISIBLE);
            viewHolder.btnOpen.setVisibility(View.GONE);
        }

        // playGood drives the activated look of Play for stopped, paused, waiting and downloading
        // tasks.
        boolean playGood = task.isPlayGood();
        Context ctx = viewHolder.itemView.getContext();
        // Each case sets the buttons, texts and circle for its status. The default case changes
        // nothing, so a recycled row would keep its earlier state.
        switch (task.getStatus()) {
            // CHECKING leaves the download button image as it was; the button is hidden by the
            // spinner branch above anyway.
            case CHECKING:
                viewHolder.btnPlay.setEnabled(false);
                viewHolder.btnPlay.setActivated(false);
                viewHolder.btnOpen.setEnabled(false);
                viewHolder.btnDownload.setEnabled(true);
                viewHolder.tvSpeed.setVisibility(View.GONE);
                viewHolder.tvUploadSpeed.setVisibility(View.INVISIBLE);
                viewHolder.tvTime.setVisibility(View.GONE);
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                viewHolder.tvStatus.setText(R.string.task_speed_checking);
                viewHolder.circleProgressBar.setVisibility(View.GONE);
                break;
            // Play stays usable only for non-private tasks with a main file. Download is disabled
            // and shows the finished icon.
            case FINISHED:
                viewHolder.btnPlay.setEnabled(isPrivate == false && hasFile); // 位于私有合作区的视频，无法播放
                viewHolder.btnPlay.setActivated(true);
                viewHolder.btnOpen.setEnabled(true);
                viewHolder.btnDownload.setEnabled(false);
                viewHolder.btnDownload.setImageResource(R.mipmap.btn_task_finish);
                viewHolder.tvSpeed.setVisibility(View.GONE);
                viewHolder.tvUploadSpeed.setVisibility(View.INVISIBLE);
                viewHolder.tvTime.setVisibility(View.GONE);
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                viewHolder.tvStatus.setText(R.string.task_speed_finished);
                viewHolder.circleProgressBar.setVisibility(View.GONE);
                break;
            case SEEDING:
                viewHolder.btnPlay.setEnabled(isPrivate == false && hasFile); // 位于私有合作区的视频，无法播放
                viewHolder.btnPlay.setActivated(true);
                viewHolder.btnOpen.setEnabled(true);
                viewHolder.btnDownload.setEnabled(false);
                viewHolder.btnDownload.setImageResource(R.mipmap.btn_task_finish);
                viewHolder.tvSpeed.setVisibility(View.GONE);
                viewHolder.tvUploadSpeed.setVisibility(View.INVISIBLE);
                viewHolder.tvTime.setVisibility(View.GONE);
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                viewHolder.tvStatus.setText(R.string.task_speed_seeding);
                viewHolder.circleProgressBar.setVisibility(View.GONE);
                break;
            // Stopped and paused tasks show the same paused text, except that a paused task
            // without metadata says so instead.
            case STOPED:
                viewHolder.btnPlay.setEnabled(isPrivate == false && hasFile); // 位于私有合作区的视频，无法播放
                viewHolder.btnPlay.setActivated(playGood);
                viewHolder.btnOpen.setEnabled(false);
                viewHolder.btnDownload.setEnabled(true);
                viewHolder.btnDownload.setImageResource(R.drawable.btn_task_download);
                viewHolder.tvSpeed.setVisibility(View.GONE);
                viewHolder.tvUploadSpeed.setVisibility(View.INVISIBLE);
                viewHolder.tvTime.setVisibility(View.GONE);
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                viewHolder.tvStatus.setText(R.string.task_speed_paused);
                viewHolder.circleProgressBar.setVisibility(View.GONE);
                break;
            case PAUSED:
                viewHolder.btnPlay.setEnabled(isPrivate == false && hasFile); // 位于私有合作区的视频，无法播放
                viewHolder.btnPlay.setActivated(playGood);
                viewHolder.btnOpen.setEnabled(false);
                viewHolder.btnDownload.setEnabled(true);
                viewHolder.btnDownload.setImageResource(R.drawable.btn_task_download);
                viewHolder.tvSpeed.setVisibility(View.GONE);
                viewHolder.tvUploadSpeed.setVisibility(View.INVISIBLE);
                viewHolder.tvTime.setVisibility(View.GONE);
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                if (task.isHaveMetadata()) {
                    viewHolder.tvStatus.setText(R.string.task_speed_paused);
                } else {
                    viewHolder.tvStatus.setText(R.string.task_speed_no_metadata);
                }
                viewHolder.circleProgressBar.setVisibility(View.GONE);
                break;
            case WAITING:
                viewHolder.btnPlay.setEnabled(isPrivate == false && hasFile);
                viewHolder.btnPlay.setActivated(playGood);
                viewHolder.btnOpen.setEnabled(false);
                viewHolder.btnDownload.setEnabled(true);
                viewHolder.btnDownload.setImageResource(R.mipmap.btn_task_waiting);
                viewHolder.tvSpeed.setVisibility(View.GONE);
                viewHolder.tvUploadSpeed.setVisibility(View.INVISIBLE);
                viewHolder.tvTime.setVisibility(View.GONE);
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                // A timer that has not started shows its local start and finish hours and minutes.
                // For example a timer from 22:30 to 06:00 passes 22, 30, 6, 0 to the format
                // string. A started or absent timer shows the plain waiting text.
                if (timer != null && !timer.started) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timer.startTime);
                    int startHour = calendar.get(Calendar.HOUR_OF_DAY);
                    int startMinute = calendar.get(Calendar.MINUTE);
                    calendar.setTimeInMillis(timer.finishTime);
                    int finishHour = calendar.get(Calendar.HOUR_OF_DAY);
                    int finishMinute = calendar.get(Calendar.MINUTE);
                    String text = ctx.getString(R.string.task_speed_timer_format, startHour, startMinute, finishHour, finishMinute);
                    viewHolder.tvStatus.setText(text);
                    viewHolder.circleProgressBar.setVisibility(View.GONE);
                } else {
                    viewHolder.tvStatus.setText(R.string.task_speed_waiting);
                    viewHolder.circleProgressBar.setVisibility(View.GONE);
                }
                break;
            case DOWNLOADING:
                viewHolder.btnPlay.setEnabled(isPrivate == false && hasFile);
                viewHolder.btnPlay.setActivated(playGood);
                viewHolder.btnOpen.setEnabled(false);
                viewHolder.btnDownload.setEnabled(true);
                viewHolder.btnDownload.setImageResource(R.drawable.btn_task_pause);
                // Time left is remaining selected bytes divided by total speed using integer
                // division. For example, 50,000,000 left at a combined 500,000 gives 100. A zero
                // total is caught before the division and shows the calculating text.
                long selectedLength = task.selectedLength();
                long selectedDoneLength = task.selectedDoneLength();
                long left = selectedLength - selectedDoneLength;
                if (task.isHaveMetadata()) {
                    // In this branch tvUploadSpeed is not touched, so it stays INVISIBLE as set
                    // above.
                    viewHolder.tvSpeed.setVisibility(View.VISIBLE);
                    viewHolder.tvTime.setVisibility(View.VISIBLE);
                    viewHolder.tvStatus.setVisibility(View.GONE);
                    long totalSpeed = task.getSpeed() + task.getCoopSpeed();
                    if (totalSpeed > 0) {
                        long timeLeft = left / totalSpeed;
                        String timeString = FormatUtil.formatTimeLeft(viewHolder.itemView.getContext(), timeLeft);
                        viewHolder.tvTime.setText(timeString);
                    } else {
                        viewHolder.tvTime.setText(R.string.task_speed_calculating);
                    }
                } else {
                    viewHolder.tvSpeed.setVisibility(View.GONE);
                    viewHolder.tvUploadSpeed.setVisibility(View.INVISIBLE);
                    viewHolder.tvTime.setVisibility(View.GONE);
                    viewHolder.tvStatus.setVisibility(View.VISIBLE);
                    viewHolder.tvStatus.setText(R.string.task_speed_no_metadata);
                }
                // The circle shows during download whether or not metadata has arrived, using the
                // same 0..100 progress.
                viewHolder.circleProgressBar.setVisibility(View.VISIBLE);
                viewHolder.circleProgressBar.setProgress(progress);
                break;
            case ERROR:
            case INVALID:
                // Play is disabled and Open stays off, while Download remains enabled so the task
                // can be started again. Play's activated state is left as it was.
                viewHolder.btnPlay.setEnabled(false);
                viewHolder.btnDownload.setEnabled(true);
                viewHolder.btnOpen.setEnabled(false);
                viewHolder.btnDownload.setImageResource(R.drawable.btn_task_download);
                viewHolder.tvSpeed.setVisibility(View.GONE);
                viewHolder.tvUploadSpeed.setVisibility(View.INVISIBLE);
                viewHolder.tvTime.setVisibility(View.GONE);
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                String errorMessage;
                switch (task.getErrCode()) {
                    case 28: // ENOSPC
                        errorMessage = ctx.getString(R.string.task_error_no_space);
                        break;
                    case 13: // EACCES
                        errorMessage = ctx.getString(R.string.task_error_permission_denied);
                        break;
                    // Any other error code, including zero, falls back to the common error text.
                    default:
                        errorMessage = ctx.getString(R.string.task_error_common);
                        break;
                }
                viewHolder.tvStatus.setText(errorMessage);
                viewHolder.circleProgressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // This block must run after the status switch and the group-button checks, because it
        // reads the enabled and activated state they set. Only an enabled BT group button can show
        // a count badge or the coop guide.
        if (viewHolder.btnGroup.isEnabled() && viewHolder.btnGroup.isActivated()) {
            if (coopCount == null || coopCount <= 0) {
                // 检查合作区是否需要显示更多引导
                // 仅对正在下载、未开启合作、未连接wifi的非私有任务显示引导
                boolean showCoopGuide = false;
                // The guide appears only for a non-private task that is downloading, while the
                // guide setting is still false and the network is not Wi-Fi. A null network type
                // counts as not Wi-Fi.
                if (!isPrivate && task.isDownloading()
                        && !XApplication.getInstance().settings.isTaskCoopGuide()) {
                    Integer networkType = FormatUtil.getNetworkType(viewHolder.itemView.getContext());
                    boolean isWiFiConnected = (networkType != null && networkType == ConnectivityManager.TYPE_WIFI);
                    if (!isWiFiConnected) {
                        showCoopGuide = true;
                    }
                }
                if (showCoopGuide) {
                    viewHolder.vCoopGuide.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.vCoopGuide.setVisibility(View.GONE);
                }
                // Without coop peers the badge is hidden.
                setGroupNum(viewHolder, 0);
            } else {
                setGroupNum(viewHolder, coopCount);
                viewHolder.vCoopGuide.setVisibility(View.GONE);
            }
        } else {
            setGroupNum(viewHolder, 0);
            viewHolder.vCoopGuide.setVisibility(View.GONE);
        }

        // A cached bitmap is used when there is one. Otherwise, and when there is no thumbnail
        // key, the cover falls back to a torrent or generic image by task type.
        if (thumbnail != null) {
            Bitmap bitmap = imageCache.getThumbnail(thumbnail);
            if (bitmap != null) {
                viewHolder.ivCover.setImageBitmap(bitmap);
            } else if (task.getTaskType() == ShpManager.TaskType.BT) {
                viewHolder.ivCover.setImageResource(R.drawable.image_task_torrent);
            } else {
                viewHolder.ivCover.setImageResource(R.drawable.image_task_image);
            }
        } else {
            if (task.getTaskType() == ShpManager.TaskType.BT) {
                viewHolder.ivCover.setImageResource(R.drawable.image_task_torrent);
            } else {
                viewHolder.ivCover.setImageResource(R.drawable.image_task_image);
            }
        }
    }

    /**
     * A positive count shows the badge as a 14dp square pinned to the top-right of the group
     * button with a 2dp top margin. A zero or negative count hides it. Sizes are converted to
     * pixels and truncated: at density 2.0, 14dp is 28 px and 2dp is 4 px.
     */
    private void setGroupNum(ViewHolder viewHolder, int num) {
        if (num > 0) {
            viewHolder.groupBadge.setText(String.valueOf(num));
            viewHolder.groupBadge.show();
            Context context = viewHolder.groupBadge.getContext();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            // The right margin is 0dp and so 0 px at any density.
            params.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics()), 0);
            viewHolder.groupBadge.setGravity(Gravity.CENTER);
            viewHolder.groupBadge.setPadding(0, 0, 0, 0);
            viewHolder.groupBadge.setLayoutParams(params);
        } else {
            viewHolder.groupBadge.hide();
        }
    }

    /**
     * Holds the row's views, which the generated binding fills from the annotated ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.content) View vContent;
        @BindView(R.id.iv_cover) ImageView ivCover;
        @BindView(R.id.iv_private) ImageView ivPrivate;
        @BindView(R.id.progress) ProgressBar progressBar;
        @BindView(R.id.tv_percent) TextView tvPercent;
        @BindView(R.id.tv_speed) TextView tvSpeed;
        @BindView(R.id.tv_upload_speed) TextView tvUploadSpeed;
        @BindView(R.id.tv_time) TextView tvTime;
        @BindView(R.id.tv_status) TextView tvStatus;
        @BindView(R.id.iv_timer) ImageView ivTimer;
        @BindView(R.id.tv_name) TextView tvName;
        @BindView(R.id.tv_size) TextView tvSize;
        @BindView(R.id.btn_play) ImageView btnPlay;
        @BindView(R.id.btn_open) ImageView btnOpen;
        @BindView(R.id.btn_download) ImageView btnDownload;
        @BindView(R.id.btn_group) ImageView btnGroup;
        @BindView(R.id.circle_progress)
        CircleProgressBar circleProgressBar;
        @BindView(R.id.iv_progress)
        ProgressBar ivProgress;
        @BindView(R.id.coop_guide) View vCoopGuide;

        private BadgeView groupBadge;

        public ViewHolder(View itemView) {
            super(itemView);
            // Binding must come first: the badge below attaches to btnGroup and the circle setup
            // uses circleProgressBar, and both are null until bind returns.
            ButterKnife.bind(this, itemView);
            // The badge is created once per holder and only shown or hidden on each bind by
            // setGroupNum.
            groupBadge = new BadgeView(itemView.getContext(), btnGroup);
            groupBadge.setTypeface(Typeface.DEFAULT);
            groupBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            groupBadge.setBackgroundResource(R.drawable.bg_group_num_badge);

            // The ring stroke is 2dp converted to pixels, e.g. 4 px at density 2.0.
            int progressWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    itemView.getContext().getResources().getDisplayMetrics());
            circleProgressBar.setProgressWidth(progressWidth);
            // Transparent background and text leave only the blue arc visible; the first and
            // second progress use the same color.
            circleProgressBar.setProgressBackgroundColor(Color.TRANSPARENT);
            circleProgressBar.setProgressColor(Color.parseColor("#47aaff"));
            circleProgressBar.setTextColor(Color.TRANSPARENT);
            circleProgressBar.setSecondProgressColor(Color.parseColor("#47aaff"));
        }
    }
}

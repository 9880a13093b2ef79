/*
 * Screen that lists the members of one file share with their sent and received sizes, and serves
 * as the view for ShareMembersPresenter. A TaskParcel under extra.passive_share_event marks a
 * share accepted from a peer: the presenter is built from it and the add-member button stays
 * hidden. Otherwise the file comes from extra.share_path. The presenter pushes task lists through
 * showTasks into a list that MemberAdapter holds by reference. On stop, waiting and running tasks
 * become system notifications keyed by task id; onStart and onDestroy cancel them, and onDestroy
 * also deletes the share tasks in the native manager.
 */
package com.dradanex.views.share;

import android.support.v7.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradanex.AppState;
import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.analytics.event.AnalyticsShare;
import com.dradanex.base.BaseActivity;
import com.dradanex.base.BasePresenter2;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.holder.TaskParcel;
import com.dradanex.util.FormatUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ShareMembersActivity extends BaseActivity implements ShareMembersPresenter.ShareMembersView
{
    /**
     * Path of the actively shared file from the launching intent; null for a passive share.
     */
    String sharePath;
    private TextView fileNameView;
    private TextView fileSizeView;
    private View addMemberButton;
    private ListView membersList;
    private MemberAdapter adapter;
    private MemberAdapter.ItemDeleteListener deleteListener;
    /**
     * Owned by this activity and handed to MemberAdapter by reference, so it must be refilled in
     * place, never replaced.
     */
    private List<ShpManager.ShareTaskInfo> tasks;
    /**
     * Builders kept per task id so that later onStop calls update the same notification rather
     * than building a new one; removeNotification drops the entry.
     */
    private Map<Integer, NotificationCompat.Builder> notifications;

    public ShareMembersActivity()
    {
        // Created once here and installed on the adapter in onCreate.
        this.deleteListener = new MemberDeleteDialogListener(this);
        
        this.notifications = new HashMap<Integer, NotificationCompat.Builder>();
    }

    // Closes the screen without asking for confirmation.
    static void backWithoutConfirm(ShareMembersActivity activity)
    {
        // Goes through superOnBackPressed because the override below would show the running-task
        // confirmation again.
        activity.superOnBackPressed();
    }

    @Override
    protected final BasePresenter2 createPresenter()
    {
        // A passive share builds the presenter around the received TaskParcel; without that extra,
        // the presenter starts with no task.
        TaskParcel task = getIntent().getParcelableExtra("extra.passive_share_event");
        if (task != null)
        {
            return new ShareMembersPresenter(task);
        }
        return new ShareMembersPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        sharePath = getIntent().getStringExtra("extra.share_path");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleColor(Color.WHITE);
        
        fileNameView = (TextView)findViewById(R.id.tv_file_name);
        fileSizeView = (TextView)findViewById(R.id.tv_file_size);
        addMemberButton = (View)findViewById(R.id.btn_add_member);
        membersList = (ListView)findViewById(R.id.lv_memebers);
        tasks = new ArrayList<ShpManager.ShareTaskInfo>();
        // The adapter shares this list object, so showTasks only needs to refill it and notify.
        adapter = new MemberAdapter(tasks);
        membersList.setAdapter(adapter);
        // A passive share cannot invite further members, so the add button is hidden from the
        // start.
        if (getIntent().hasExtra("extra.passive_share_event"))
        {
            addMemberButton.setVisibility(View.INVISIBLE);
        }
        adapter.deleteListener = deleteListener;
        // The header uses the local file's name and length for an active share, or the name and
        // size that the confirm listener stored in savePath and downloaded for a passive one; with
        // neither extra, the layout's own text remains.
        if (sharePath != null)
        {
            File file = new File(sharePath);
            fileNameView.setText(file.getName());
            fileSizeView.setText(FormatUtil.formatSize(file.length()));
        }
        else if (getIntent().hasExtra("extra.passive_share_event"))
        {
            TaskParcel task = getIntent().getParcelableExtra("extra.passive_share_event");
            fileNameView.setText(task.savePath);
            fileSizeView.setText(FormatUtil.formatSize(task.downloaded));
        }
        
        addMemberButton.setOnClickListener(new OpenShareGroupListener(this));
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        // Returning to the foreground cancels the notifications that onStop posted for each known
        // task, since the list itself now shows progress.
        List<Integer> taskIds = ((ShareMembersPresenter)presenter).getTaskIds();
        if (taskIds != null)
        {
            for (int i = 0; i < taskIds.size(); i++)
            {
                removeNotification(taskIds.get(i));
            }
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // True only when both peers are known and their dids differ; for example, local A and
        // remote B give true, while a null remote peer gives false.
        boolean anotherPeerConnected = false;
        ShpManager.PeerInfo local = AppState.getInstance().localPeer;
        ShpManager.PeerInfo remote = AppState.getInstance().remotePeer;
        if (local != null && remote != null
                && !TextUtils.equals(local.did, remote.did))
        {
            anotherPeerConnected = true;
        }
        
        // Hidden for a passive share, or when at least one task exists and another peer is
        // connected; with no tasks, the button is shown even if a peer is connected.
        if (getIntent().hasExtra("extra.passive_share_event") || (tasks.size() > 0 && anotherPeerConnected))
        {
            addMemberButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            addMemberButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        List<Integer> taskIds = ((ShareMembersPresenter)presenter).getTaskIds();
        List<ShpManager.ShareTaskInfo> tasks = ((ShareMembersPresenter)presenter).shareTaskInfos;
        // Ids and infos are paired by index, so nothing is posted when either list is missing or
        // their sizes differ.
        if (taskIds == null || tasks == null || taskIds.size() != tasks.size())
        {
            return;
        }
        
        for (int i = 0; i < taskIds.size(); i++)
        {
            int taskId = taskIds.get(i);
            ShpManager.ShareTaskInfo task = tasks.get(i);
            // Tasks in state 0 or 1 always get a notification, while any other state is shown only
            // if a notification already exists, so a finished or failed task updates its old entry
            // without creating a new one.
            if (task.state != 0
                    && task.state != 1
                    && !notifications.containsKey(taskId))
            {
                continue;
            }
            
            NotificationManager notificationManager =
                    (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notifyIntent = new Intent(getApplicationContext(), ShareMembersActivity.class);
            // Every task uses request code 0 with the same intent, so all tasks share one
            // PendingIntent, which FLAG_UPDATE_CURRENT refreshes; tapping reopens this screen.
            PendingIntent intent = PendingIntent.getActivity(this, 0, notifyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            
            // Percentage of bytes sent when this device owns the task, or received otherwise; for
            // example, a sendSize of 512 with a fileSize of 2048 gives 512*100/2048 = 25, and a
            // fileSize of 0 leaves the value at 0 to avoid dividing by zero.
            int progress = 0;
            if (task.fileSize > 0)
            {
                if (task.owner)
                {
                    progress = (int)(task.sendSize * 100 / task.fileSize);
                    
                }
                else
                {
                    progress = (int)(task.recvSize * 100 / task.fileSize);
                }
            }
            
            NotificationCompat.Builder builder;            
            // Reusing the stored builder keeps setOnlyAlertOnce in effect, so progress updates do
            // not alert again.
            if (notifications.containsKey(taskId))
            {
                builder = notifications.get(taskId);
            }
            else
            {
                builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(task.name)
                    .setOnlyAlertOnce(true);
                builder.setContentIntent(intent);
                notifications.put(taskId, builder);
            }
            
            // States 0 and 1 show an ongoing progress bar that cannot be swiped away, with text
            // depending on whether this device sends or receives.
            if (task.state == 0
                    || task.state == 1)
            {
                NotificationCompat.Builder updated = builder.setProgress(100, progress, false)
                    .setContentInfo(String.format("%d%%", progress))
                    .setContentText(getString(task.owner? R.string.share_state_sending : R.string.share_state_recving))
                    .setSmallIcon(android.R.drawable.stat_sys_download);
                updated.setOngoing(true);
                updated.setAutoCancel(false);
            }
            else if (task.state == 2)
            {
                // Clear the progress bar.
                NotificationCompat.Builder updated = builder.setProgress(0, 0, false)
                    .setContentText(getString(R.string.share_state_send_finished))
                    .setSmallIcon(android.R.drawable.stat_sys_download_done);
                updated.setOngoing(false);
                // Auto-cancel lets a tap on the finished notification remove it.
                updated.setAutoCancel(true);
            }
            else if (task.state == 3)
            {
                // State 3 also clears the bar but shows the error text and icon; any other state
                // leaves the builder's previous content in place.
                NotificationCompat.Builder updated = builder.setProgress(0, 0, false)
                    .setContentText(getString(R.string.share_state_send_error))
                    .setSmallIcon(android.R.drawable.stat_notify_error);
                updated.setOngoing(false);
                updated.setAutoCancel(true);
            }
            
            Notification notification = builder.build();
            // The task id doubles as the notification id, which is what removeNotification
            // cancels.
            notificationManager.notify(taskId, notification);
        }
    }

    @Override
    public void onDestroy()
    {
        // Cancels each task's notification first, since no later onStop will update it.
        List<Integer> taskIds = ((ShareMembersPresenter)this.presenter).getTaskIds();
        if (taskIds != null)
        {
            for (int i = 0; i < taskIds.size(); i++)
            {
                removeNotification(taskIds.get(i));
            }
        }
        
        ShareMembersPresenter presenter = (ShareMembersPresenter)this.presenter;
        // A passive share deletes its single task by shareInfo.type; an active share deletes each
        // task id, but only when the ids and infos have equal counts, the same pairing rule as in
        // onStop.
        if (presenter.shareInfo != null)
        {
            ShpManager.passiveDelShareTask(presenter.shareInfo.type);
        }
        else if (presenter.shareTaskInfos != null)
        {
            if (presenter.taskIds.size() == presenter.shareTaskInfos.size())
            {
                for (int i = 0; i < presenter.taskIds.size(); i++)
                {
                    ShpManager.activeDelShareTask(presenter.taskIds.get(i));
                }
            }
        }
        
        super.onDestroy();
    }    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 100 returns parallel arrays of new task ids, creation times and peer dids.
        if (requestCode == 100 && resultCode == RESULT_OK)
        {
            int[] newTaskIds = data.getIntArrayExtra("extra.new_share_task_ids");
            long[] newTaskTimes = data.getLongArrayExtra("extra.new_share_task_times");
            String[] newTaskPaths = data.getStringArrayExtra("extra.new_share_peer_dids");
            
            ShareMembersPresenter presenter = (ShareMembersPresenter)this.presenter;
            Set<String> pathSet = new HashSet<String>();
            pathSet.addAll(Arrays.asList(newTaskPaths));
            
            // Ids are collected first, so pathsByTaskId is not modified while its entries are
            // being iterated.
            List<Integer> removeTaskIds = new ArrayList<Integer>();
            for (Map.Entry<Integer, String> entry : presenter.pathsByTaskId.entrySet())
            {
                // An existing task whose stored did appears among the returned dids is replaced by
                // the new one for that peer.
                if (pathSet.contains(entry.getValue()))
                {
                    removeTaskIds.add(entry.getKey());
                }
            }
            
            for (Integer taskId : removeTaskIds)
            {
                presenter.pathsByTaskId.remove(taskId);
                // indexOf yields an int, so remove works by index here; the id must already be in
                // taskIds, because an index of -1 would make remove throw.
                presenter.taskIds.remove(presenter.taskIds.indexOf(taskId));
                ShpManager.activeDelShareTask(taskId);
                // Through the view, this only cancels the task's notification.
                presenter.getView().removeTask(taskId.intValue());
            }
            
            for (int i = 0; i < newTaskIds.length; i++)
            {
                int newTaskId = newTaskIds[i];
                presenter.taskIds.add(newTaskId);
                // An analytics record is made only when the times array matches the ids in length
                // and the id has no record yet; createTime formats the returned milliseconds in
                // the device locale and time zone.
                if (newTaskTimes.length == newTaskIds.length
                        && !presenter.analyticsByTaskId.containsKey(newTaskId))
                {
                    AnalyticsShare analytics = new AnalyticsShare();
                    analytics.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.getDefault())
                        .format(new Date(newTaskTimes[i]));
                    analytics.owner = true;
                    presenter.analyticsByTaskId.put(newTaskId, analytics);
                }
                // The dids array is indexed without a length check, so it must be at least as long
                // as the ids array.
                presenter.pathsByTaskId.put(newTaskId, newTaskPaths[i]);
            }
            if (newTaskIds.length > 0)
            {
                XApplication.getInstance().taskRegistry.hasNewShareTasks = true;
            }
            // Dropping any queued message 0 before posting one leaves at most one pending.
            presenter.handler.removeMessages(0);
            presenter.handler.sendEmptyMessage(0);
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Drops the cached builder and cancels the posted notification with the same id; an id with
     * neither changes nothing.
     */
    private void removeNotification(int taskId)
    {
        notifications.remove(taskId);
        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(taskId);
    }

    @Override
    public final void showTasks(List<ShpManager.ShareTaskInfo> tasks)
    {
        // Copies into the list the adapter already holds, then asks the adapter to redraw.
        this.tasks.clear();
        this.tasks.addAll(tasks);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void showMemberAdded(String nickname)
    {
        String text = getString(R.string.share_members_send_success_format, nickname);

        new AlertDialog.Builder(this)
            .setMessage(text)
            .setPositiveButton(R.string.sure, null)
            .show();
    }

    @Override
    public final void showMemberRemoved(String path)
    {
        String message = getString(R.string.share_members_receive_path_format, path);
        new AlertDialog.Builder(this)
            .setTitle(R.string.share_members_receive_success)
            .setMessage(message)
            .setPositiveButton(R.string.sure, null)
            .show();
    }

    @Override
    public final void removeTask(int taskId)
    {
        removeNotification(taskId);
    }

    @Override
    public final void showNickname(String nickname)
    {
        String text = getString(R.string.share_members_be_refused_message_format, nickname);
        new AlertDialog.Builder(this)
            .setMessage(text)
            .setPositiveButton(R.string.sure, null)
            .show();
    }

    @Override
    public final void showToast(String message)
    {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onBackPressed()
    {
        ShareMembersPresenter presenter = (ShareMembersPresenter)this.presenter;
        // Asks for confirmation only when some task is in state 1; otherwise, including when there
        // is no task list, the screen closes normally.
        boolean hasActive = false;
        if (presenter.shareTaskInfos != null)
        {
            for (ShpManager.ShareTaskInfo task : presenter.shareTaskInfos)
            {
                if (task.state == 1)
                {
                    hasActive = true;
                    break;
                }
            }
        }
        if (hasActive)
        {
            new AlertDialog.Builder(this)
                .setMessage(R.string.share_members_exit_message)
                .setPositiveButton(R.string.sure, new StopShareClickListener(this))
                .setNegativeButton(R.string.cancel, null)
                .show();
        }
        else
        {
            super.onBackPressed();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The action-bar up arrow takes the same path as the back key, including the
                // confirmation.
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    
    /**
     * Adapter over the activity's task list that reports at least five rows and draws the rows
     * beyond the last task as invisible placeholders.
     */
    static final class MemberAdapter extends BaseAdapter
    {
        ItemDeleteListener deleteListener;
        
        private View.OnClickListener deleteClickListener = new MemberDeleteClickListener(this);
        private List<ShpManager.ShareTaskInfo> tasks;

        public MemberAdapter(List<ShpManager.ShareTaskInfo> tasks)
        {
            this.tasks = tasks;
        }
        
        @Override
        public final int getCount()
        {
            // For example, two tasks give 5 rows, with positions 2 to 4 invisible, and seven tasks
            // give 7.
            return (tasks.size() >= 5 ? tasks.size() : 5);
        }

        @Override
        public final Object getItem(int position)
        {
            return getTask(position);
        }
        
        private ShpManager.ShareTaskInfo getTask(int position)
        {
            return tasks.get(position);
        }

        @Override
        public final long getItemId(int position)
        {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent)
        {
            View view;
            ViewHolder holder;

            // New rows inflate the layout once and cache their child views in a ViewHolder tag,
            // and recycled rows reuse it; this is why each branch below resets the icon, colors
            // and visibility.
            if (convertView == null)
            {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_member_data, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView)view.findViewById(R.id.tv_name);
                holder.sendView = (TextView)view.findViewById(R.id.tv_send);
                holder.recvView = (TextView)view.findViewById(R.id.tv_recv);
                holder.deleteButton = (Button)view.findViewById(R.id.btn_delete);
                holder.deleteButton.setOnClickListener(deleteClickListener);
                view.setTag(holder);
            }
            else
            {
                view = convertView;
                holder = (ViewHolder)view.getTag();
            }

            if (position < tasks.size())
            {
                view.setVisibility(View.VISIBLE);
                ShpManager.ShareTaskInfo task = getTask(position);
                ShpManager.PeerInfo local = AppState.getInstance().localPeer;

                // The owner icon marks the row whose did equals the local peer's; if the local
                // peer is unknown, no row gets it.
                if (local != null && TextUtils.equals(local.did, task.did))
                {
                    holder.nameView.setCompoundDrawablesWithIntrinsicBounds(
                            R.mipmap.ic_member_owner, 0, 0, 0);
                }
                else
                {
                    holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                holder.nameView.setText(task.name);
                holder.sendView.setText(FormatUtil.formatSize(task.sendSize));
                holder.recvView.setText(FormatUtil.formatSize(task.recvSize));
                holder.deleteButton.setText(R.string.members_delete);
                
                // Only rows in state 1 are drawn dark with a visible delete button; rows in any
                // other state are greyed and their button is hidden.
                if (task.state == 1)
                {
                    holder.nameView.setTextColor(Color.parseColor("#313131"));
                    holder.sendView.setTextColor(Color.parseColor("#313131"));
                    holder.recvView.setTextColor(Color.parseColor("#313131"));
                    
                    holder.deleteButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.nameView.setTextColor(Color.parseColor("#999999"));
                    holder.sendView.setTextColor(Color.parseColor("#999999"));
                    holder.recvView.setTextColor(Color.parseColor("#999999"));
                    
                    holder.deleteButton.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                // Placeholder rows keep their space but show nothing.
                view.setVisibility(View.INVISIBLE);
            }

            // Stores the row position on the delete button, since one listener instance serves
            // every row.
            holder.deleteButton.setTag(position);

            return view;
        }
        
        /**
         * Receives the position of a row to delete; the activity installs
         * MemberDeleteDialogListener through the adapter's deleteListener field.
         */
        public interface ItemDeleteListener
        {
            void onDeleteClick(int position);
        }

        private static final class ViewHolder
        {
            TextView nameView;
            TextView sendView;
            TextView recvView;
            Button deleteButton;
        }
    }

    /**
     * Lets backWithoutConfirm reach the base class back handling, skipping this class's check for
     * running tasks.
     */
    private void superOnBackPressed()
    {
        super.onBackPressed();
    }
}

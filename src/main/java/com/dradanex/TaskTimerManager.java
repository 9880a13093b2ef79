/*
 * Keeps per-task start and finish times, keyed by task hash, and schedules exact wake-up alarms
 * that broadcast a start or finish action carrying that hash. The timers are saved as JSON under
 * "saved.task_timers" after every change and reloaded in the constructor, which re-arms the alarms
 * still in the future. Scheduling cancels any earlier alarms for the task, moves times that clash
 * with another task's, and saves. setTaskStarted drops only the start alarm, and removeTaskTimer
 * drops both.
 */
package com.dradanex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.dradanex.util.ObjectStore;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

public class TaskTimerManager {
    private static final String TAG = TaskTimerManager.class.getSimpleName();
    /**
     * Step of 20 seconds by which genUniqTime pushes a clashing alarm time.
     */
    private static final long ALARM_DIFF = 20 * 1000;

    public HashMap<String, TaskTimer> timers = new HashMap<>();

    @Data
    public static class TaskTimer {
        public final String taskHash;

        public long startTime;
        public long finishTime;
        public boolean started;

        /**
         * Marked transient. After loading, the constructor sets them again when it re-arms the
         * alarms.
         */
        transient PendingIntent startPendingIntent;
        transient PendingIntent finishPendingIntent;
    }

    public TaskTimerManager() {
        XApplication application = XApplication.getInstance();
        final Context context = application.getApplicationContext();

        TaskTimer[] timerArray = ObjectStore.readJsonFile(context, "saved.task_timers", TaskTimer[].class);
        if (timerArray != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Times already past are not re-armed. Only timers whose finish time is still ahead go
            // back into the map, so a timer with both times past is left out of the next save.
            for (TaskTimer timer : timerArray) {
                if (timer.startTime > System.currentTimeMillis()) {
                    Intent startIntent = new Intent("com.dradanex.action.task_timer_start");
                    startIntent.putExtra("extra.task_hash", timer.taskHash);
                    // Request codes hash+1 for start and hash+2 for finish keep the two
                    // PendingIntents of one task distinct. They match the ones built in
                    // scheduleTaskTimer.
                    PendingIntent startPendingIntent = PendingIntent.getBroadcast(context, timer.taskHash.hashCode() + 0x1, startIntent, 0);
                    setAlarm(alarmManager, timer.startTime, startPendingIntent);
                    timer.startPendingIntent = startPendingIntent;
                }

                if (timer.finishTime > System.currentTimeMillis()) {
                    Intent finishIntent = new Intent("com.dradanex.action.task_timer_finish");
                    finishIntent.putExtra("extra.task_hash", timer.taskHash);
                    PendingIntent finishPendingIntent = PendingIntent.getBroadcast(context, timer.taskHash.hashCode() + 0x2, finishIntent, 0);
                    setAlarm(alarmManager, timer.finishTime, finishPendingIntent);
                    timer.finishPendingIntent = finishPendingIntent;
                    timers.put(timer.taskHash, timer);
                }
            }
        }
    }

    public final void saveTimers() {
        Context context = XApplication.getInstance().getApplicationContext();
        // Copies the map values into an array in HashMap iteration order and overwrites the saved
        // file.
        TaskTimer[] timerArray = new TaskTimer[timers.size()];
        int index = 0;
        for (Map.Entry<String, TaskTimer> entry : timers.entrySet()) {
            timerArray[index++] = entry.getValue();
        }
        ObjectStore.writeFile(context, "saved.task_timers", timerArray);
    }

    // Moves the time forward until no other task has an alarm at that exact time.
    private long genUniqTime(String taskHash, long beginTime) {
        // Example: beginTime 1000, with one other task starting at 1000 and another finishing at
        // 21000, gives 41000. The task's own times are skipped, so rescheduling never clashes with
        // its old alarms.
        long time = beginTime;

        while (true) {
            boolean conflict = false;

            for (Map.Entry<String, TaskTimer> entry : timers.entrySet()) {
                TaskTimer timer = entry.getValue();
                if (!TextUtils.equals(taskHash, timer.taskHash)) {
                    if (timer.startTime == time ||
                            timer.finishTime == time) {
                        conflict = true;
                        break;
                    }
                }
            }

            if (conflict) {
                time += ALARM_DIFF;
            } else {
                break;
            }
        }

        return time;
    }


    public final void scheduleTaskTimer(String taskHash, long startTime, long finishTime) {
        Context context = XApplication.getInstance().getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // started records whether the task registry already holds this hash at scheduling time.
        boolean started = XApplication.getInstance().taskRegistry.torrentIndexOf(taskHash) >= 0;
        TaskTimer timer = timers.get(taskHash);

        if (timer == null) {
            timer = new TaskTimer(taskHash);
            timers.put(taskHash, timer);
        } else {
            // Old alarms are cancelled before the new ones are set, so a rescheduled task fires
            // only at its new times.
            if (timer.startPendingIntent != null) {
                alarmManager.cancel(timer.startPendingIntent);
            }
            if (timer.finishPendingIntent != null) {
                alarmManager.cancel(timer.finishPendingIntent);
            }
        }

        timer.startTime = genUniqTime(taskHash, startTime);
        timer.finishTime = genUniqTime(taskHash, finishTime);
        timer.started = started;

        Intent startIntent = new Intent("com.dradanex.action.task_timer_start");
        startIntent.putExtra("extra.task_hash", taskHash);
        PendingIntent startPendingIntent = PendingIntent.getBroadcast(context, taskHash.hashCode() + 0x1, startIntent, 0);
        setAlarm(alarmManager, timer.startTime, startPendingIntent);
        timer.startPendingIntent = startPendingIntent;

        Intent finishIntent = new Intent("com.dradanex.action.task_timer_finish");
        finishIntent.putExtra("extra.task_hash", taskHash);
        PendingIntent finishPendingIntent = PendingIntent.getBroadcast(context, taskHash.hashCode() + 0x2, finishIntent, 0);
        setAlarm(alarmManager, timer.finishTime, finishPendingIntent);
        timer.finishPendingIntent = finishPendingIntent;

        // Saved after both alarms are set, so the file matches the scheduled state.
        saveTimers();
    }

    private static void setAlarm(AlarmManager alarmManager, long triggerAtTime, PendingIntent pendingIntent) {
        // From KitKat on, set() may be delivered late, so setExact is used. RTC_WAKEUP takes
        // wall-clock milliseconds and wakes the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
        }
    }

    public final TaskTimer getTaskTimer(String taskHash) {
        return timers.get(taskHash);
    }

    public final void removeTaskTimer(String taskHash) {
        // An unknown hash does nothing and does not rewrite the file.
        TaskTimer timer = timers.remove(taskHash);

        if (timer != null) {
            Context context = XApplication.getInstance().getApplicationContext();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if (timer.startPendingIntent != null) {
                alarmManager.cancel(timer.startPendingIntent);
            }
            if (timer.finishPendingIntent != null) {
                alarmManager.cancel(timer.finishPendingIntent);
            }
            saveTimers();
        }
    }

    public final void setTaskStarted(String taskHash) {
        TaskTimer timer = timers.get(taskHash);
        if (timer != null) {
            timer.started = true;
            Context context = XApplication.getInstance().getApplicationContext();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Only the start alarm is cancelled, and the finish alarm stays armed. Nulling the
            // reference keeps later cancels from using it.
            if (timer.startPendingIntent != null) {
                alarmManager.cancel(timer.startPendingIntent);
                timer.startPendingIntent = null;
            }
            saveTimers();
        }
    }

}

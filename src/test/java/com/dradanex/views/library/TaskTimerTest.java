/*
 * Checks a task's download timer end to end. A torrent is added and started, then a two-hour
 * window from the next full hour is set on TaskDetailActivity through TaskTimerActivity. The task
 * must drop to WAITING with a negative task id, and its hash must appear in the saved.task_timers
 * file. The private XApplication.resetTasks is invoked by reflection and must leave that task
 * waiting. Firing the scheduled start and finish alarms runs and stops the task and drops the
 * timer; a reset from the timer screen then clears a newly set window. Each timer screen result is
 * handed back to the detail screen by hand.
 */
package com.dradanex.views.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;
import com.dradanex.views.add.AddTaskActivity;
import com.dradanex.views.add.AppDriver;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * The download timer from the app's start: a window set on a task's detail screen, its start and
 * finish alarms through the receiver and the cooperation service, and the reset.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskTimerTest {

    private final AppDriver app = new AppDriver();

    @After
    public void stopTasks() {
        app.stopAll();
    }

    @Test
    public void windowStartsAndStopsTheTaskAndResetClearsIt() throws Exception {
        AppDriver.mountStorage();
        Context context = RuntimeEnvironment.getApplication();
        File torrent = AppDriver.writeTorrent(new File(context.getFilesDir(), "clip.torrent"),
                "clip", new String[]{"a.mp4", "b.mp4"}, new long[]{20000, 10000});
        AddTaskActivity add = Robolectric.buildActivity(AddTaskActivity.class,
                new Intent(context, AddTaskActivity.class).putExtra("extra.uri", torrent.getAbsolutePath())).setup().get();
        // Waits until the first task exists and its file list is filled; download is pressed only
        // after that.
        app.waitUntil("the torrent is read", () -> task() != null && task().getFiles() != null);
        add.findViewById(R.id.btn_download).performClick();
        app.waitUntil("the task runs", () -> task().isDownloading());

        // A window from the next full hour, two hours long: the task waits for it.
        Calendar start = Calendar.getInstance();
        // Calendar.add rolls the day over, so at 14:25 the start hour is 15 and the finish 17,
        // while at 23:10 the start is 0 and the finish 2; the pickers later set both minutes to 0.
        start.add(Calendar.HOUR_OF_DAY, 1);
        int startHour = start.get(Calendar.HOUR_OF_DAY);
        int finishHour = (startHour + 2) % 24;
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class,
                TaskDetailActivity.newIntent(context, task())).setup().get();
        setWindow(detail, startHour, finishHour);
        TaskInfo waiting = task();
        assertEquals(TaskInfo.TaskStatus.WAITING, waiting.getStatus());
        // In this test a negative task id goes with a task that is not running, and a positive one
        // with a running task after the start alarm.
        assertTrue(waiting.getTaskId() < 0);
        assertTrue(savedTimers().contains(waiting.getTaskHash()));
        // The timer row shows the window through the format string, with 0 for both minutes.
        assertEquals(detail.getString(R.string.add_url_task_timer_format, startHour, 0, finishHour, 0),
                ((android.widget.TextView) detail.findViewById(R.id.tv_timer)).getText().toString());

        // The app's start resets unfinished tasks: one waiting for a window still ahead keeps it.
        Method resetTasks = XApplication.class.getDeclaredMethod("resetTasks");
        // resetTasks is private, so it is made accessible before being invoked on the application
        // instance.
        resetTasks.setAccessible(true);
        resetTasks.invoke(XApplication.getInstance());
        assertEquals(TaskInfo.TaskStatus.WAITING, task().getStatus());
        assertTrue(savedTimers().contains(waiting.getTaskHash()));

        // The start alarm starts it, the finish alarm stops it and ends the timer.
        fire("com.dradanex.action.task_timer_start");
        app.waitUntil("the start alarm starts the task", () -> task().isDownloading());
        assertTrue(task().getTaskId() > 0);
        fire("com.dradanex.action.task_timer_finish");
        app.waitUntil("the finish alarm stops the task", () -> !task().isDownloading());
        assertTrue(task().getTaskId() < 0);
        // The finish alarm also removes the hash from the saved timers, which is why the window is
        // set again before the reset is checked.
        assertFalse(savedTimers().contains(waiting.getTaskHash()));

        // Reset: the timer is gone from the saved timers.
        setWindow(detail, startHour, finishHour);
        assertTrue(savedTimers().contains(waiting.getTaskHash()));
        TaskTimerActivity timer = openTimer(detail);
        timer.findViewById(R.id.btn_reset).performClick();
        // Reset asks for confirmation, so the looper is idled until the dialog shows before its
        // positive button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        returnResult(detail, timer);
        assertFalse(savedTimers().contains(waiting.getTaskHash()));
        // With no timer the row falls back to the plain timer label.
        assertEquals(detail.getString(R.string.add_url_task_timer),
                ((android.widget.TextView) detail.findViewById(R.id.tv_timer)).getText().toString());
    }

    /**
     * The test works on a single task, so the first one in the provider is it; null while none
     * exists, which the first wait relies on.
     */
    private static TaskInfo task() {
        java.util.List<TaskInfo> tasks = TaskProvider.getAllTasks(RuntimeEnvironment.getApplication());
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    private static String savedTimers() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.task_timers");
        // The file is read as UTF-8 text and searched for the hash; a missing file reads as an
        // empty string, so contains gives false instead of throwing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Opens the timer screen from the detail's timer row, as the user taps it. */
    private static TaskTimerActivity openTimer(TaskDetailActivity detail) {
        detail.findViewById(R.id.tv_timer).performClick();
        // peek leaves the request queued, so returnResult can later take it with
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(detail).peekNextStartedActivityForResult().intent;
        assertEquals(TaskTimerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TaskTimerActivity.class, intent).setup().get();
    }

    /**
     * Sets both hour pickers, puts both minute pickers at 0, confirms, and delivers the result to
     * the detail screen that opened the timer.
     */
    private void setWindow(TaskDetailActivity detail, int startHour, int finishHour) throws Exception {
        TaskTimerActivity timer = openTimer(detail);
        turn((NumberPicker) timer.findViewById(R.id.start_hour_picker), startHour);
        turn((NumberPicker) timer.findViewById(R.id.start_min_picker), 0);
        turn((NumberPicker) timer.findViewById(R.id.finish_hour_picker), finishHour);
        turn((NumberPicker) timer.findViewById(R.id.finish_min_picker), 0);
        timer.findViewById(R.id.btn_confirm).performClick();
        returnResult(detail, timer);
    }

    /** The user turning a picker: the value changes and the picker tells its listener. */
    private static void turn(NumberPicker picker, int value) {
        int old = picker.getValue();
        // setValue alone does not call the change listener, so the listener is invoked with the
        // old and new values, as a user turn would.
        picker.setValue(value);
        shadowOf((android.widget.NumberPicker) picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private void returnResult(TaskDetailActivity detail, TaskTimerActivity timer) throws Exception {
        // The timer screen must have finished itself after confirm or reset; the request is then
        // taken from the detail's queue and answered with the timer's own result code and intent.
        assertTrue(timer.isFinishing());
        Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
        shadowOf(detail).receiveResult(request, shadowOf(timer).getResultCode(), shadowOf(timer).getResultIntent());
        // runServices follows the delivery, so callers check the saved timers only after it has
        // run.
        app.runServices();
        assertEquals(Activity.RESULT_OK, shadowOf(timer).getResultCode());
    }

    private void fire(String action) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        // Only the first alarm whose PendingIntent's saved intent has this action is fired,
        // followed at once by runServices; if none matches, the test fails with the action's name.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
                app.runServices();
                return;
            }
        }
        throw new AssertionError("no alarm " + action);
    }
}

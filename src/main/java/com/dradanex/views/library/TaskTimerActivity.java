/*
 * Lets the user pick a daily start and finish time for one task and returns them to the caller as
 * an activity result. onCreate fills four hour and minute pickers from the task's existing timer,
 * or else from intent extras. A tick handler then refreshes the countdown to the next start
 * through onTick. Picker changes set userChanged, and confirmTimer writes a result only when that
 * flag is set, turning the picked times into millisecond timestamps; all pickers at zero mean no
 * timer.
 */
package com.dradanex.views.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.dradanex.AppState;
import com.dradanex.R;
import com.dradanex.TaskTimerManager;
import com.dradanex.TickHandler;
import com.dradanex.XApplication;
import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;
import com.dradanex.views.ToolbarActivity;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

public class TaskTimerActivity extends ToolbarActivity implements TickHandler.TickListener {

    /**
     * Read from the launch intent and copied back into the result.
     */
    String taskHash;
    NumberPicker startHourPicker;
    NumberPicker startMinPicker;
    NumberPicker finishHourPicker;
    NumberPicker finishMinPicker;
    /**
     * Set through markUserChanged; while it is false, confirming leaves the result untouched and
     * only goes back.
     */
    boolean userChanged = false;

    private TextView fileNameView;
    private TextView timeLeftView;
    private Button confirmButton;
    private Button resetButton;

    private AppState component;

    private TickHandler tickHandler;
    private NumberPicker.OnValueChangeListener valueChangeListener = new TimerPickerListener(this);

    /**
     * Marks the pickers as edited and always returns true.
     */
    static boolean markUserChanged(TaskTimerActivity activity) {
        activity.userChanged = true;
        return true;
    }

    static void confirmTimer(TaskTimerActivity activity) {
        if (activity.userChanged) {
            int startHour = activity.startHourPicker.getValue();
            int startMin = activity.startMinPicker.getValue();
            int finishHour = activity.finishHourPicker.getValue();
            int finishMin = activity.finishMinPicker.getValue();

            if (startHour == 0 && startMin == 0 && finishHour == 0 && finishMin == 0) {
                // all pickers at zero clears the timer
                Intent intent = new Intent();
                intent.putExtra("extra.task_hash", activity.taskHash);
                intent.putExtra("extra.start_time", 0);
                intent.putExtra("extra.finish_time", 0);
                activity.setResult(RESULT_OK, intent);
            } else {
                Calendar now = Calendar.getInstance();

                Calendar startTime = Calendar.getInstance();
                startTime.set(Calendar.HOUR_OF_DAY, startHour);
                startTime.set(Calendar.MINUTE, startMin);
                startTime.set(Calendar.SECOND, 0);
                startTime.set(Calendar.MILLISECOND, 0);
                // A start time that has already passed today moves to tomorrow: at 22:00, an 08:00
                // start becomes 08:00 tomorrow, while a 23:00 start stays today.
                if (startTime.getTimeInMillis() < now.getTimeInMillis()) {
                    startTime.add(Calendar.DAY_OF_YEAR, 1);
                }
                long startMillis = startTime.getTimeInMillis();

                // the finish time is counted from the start day and may roll over to the next day
                Calendar finishTime = Calendar.getInstance();
                finishTime.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH),
                        startTime.get(Calendar.DAY_OF_MONTH));
                finishTime.set(Calendar.HOUR_OF_DAY, finishHour);
                finishTime.set(Calendar.MINUTE, finishMin);
                finishTime.set(Calendar.SECOND, 0);
                finishTime.set(Calendar.MILLISECOND, 0);
                // With start 23:00 and finish 01:00, finish first lands at 01:00 on the start day,
                // which is earlier than the start, so it moves one day to 01:00 the next day. A
                // finish equal to the start is left unchanged.
                if (finishTime.getTimeInMillis() < startTime.getTimeInMillis()) {
                    finishTime.add(Calendar.DAY_OF_YEAR, 1);
                }
                long finishMillis = finishTime.getTimeInMillis();

                Intent intent = new Intent();
                intent.putExtra("extra.task_hash", activity.taskHash);
                intent.putExtra("extra.start_time", startMillis);
                intent.putExtra("extra.finish_time", finishMillis);
                activity.setResult(RESULT_OK, intent);
            }
        }
        // Runs in every case, so confirming without edits simply closes the screen.
        activity.onBackPressed();
    }

    static void showResetDialog(TaskTimerActivity activity) {
        // Only a positive button is set; what it does is left to TimerConfirmListener.
        new AlertDialog.Builder(activity).setMessage(R.string.task_timer_reset_message)
                .setPositiveButton(R.string.ok, new TimerConfirmListener(activity))
                .show();
    }

    /**
     * Only the hash is set here; the start and finish extras that onCreate also reads are not
     * added by this method.
     */
    public static Intent newIntent(Context context, String taskHash) {
        Intent intent = new Intent(context, TaskTimerActivity.class);
        intent.putExtra("extra.task_hash", taskHash);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        taskHash = getIntent().getStringExtra("extra.task_hash");
        // May be null, in which case the file name shows as empty.
        TaskInfo task = TaskProvider.getTask(this, taskHash);

        setContentView(R.layout.activity_task_timer);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fileNameView = (TextView) findViewById(R.id.tv_file_name);
        fileNameView.setText(task != null ? task.getName() : "");

        timeLeftView = (TextView) findViewById(R.id.tv_time_left);

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        resetButton = (Button) findViewById(R.id.btn_reset);

        startHourPicker = (NumberPicker) findViewById(R.id.start_hour_picker);
        // The two-digit formatter shows 5 as 05; hour pickers span 0 to 23 and minute pickers 0 to
        // 59.
        startHourPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        startHourPicker.setMinValue(0);
        startHourPicker.setMaxValue(23);

        startMinPicker = (NumberPicker) findViewById(R.id.start_min_picker);
        startMinPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        startMinPicker.setMinValue(0);
        startMinPicker.setMaxValue(59);

        finishHourPicker = (NumberPicker) findViewById(R.id.finish_hour_picker);
        finishHourPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        finishHourPicker.setMinValue(0);
        finishHourPicker.setMaxValue(23);

        finishMinPicker = (NumberPicker) findViewById(R.id.finish_min_picker);
        finishMinPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        finishMinPicker.setMinValue(0);
        finishMinPicker.setMaxValue(59);

        component = XApplication.getInstance().taskRegistry;

        int startHour = 0, startMin = 0;
        int finishHour = 0, finishMin = 0;
        // An existing timer takes priority over the intent extras; only its hour and minute are
        // used, and its date is dropped.
        TaskTimerManager.TaskTimer taskTimer = component.timerManager.getTaskTimer(taskHash);
        if (taskTimer != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(taskTimer.startTime);
            startHour = calendar.get(Calendar.HOUR_OF_DAY);
            startMin = calendar.get(Calendar.MINUTE);

            calendar.setTimeInMillis(taskTimer.finishTime);
            finishHour = calendar.get(Calendar.HOUR_OF_DAY);
            finishMin = calendar.get(Calendar.MINUTE);
        } else if (getIntent().hasExtra("extra.start_time")
                && getIntent().hasExtra("extra.finish_time")) {

            long startTime = getIntent().getLongExtra("extra.start_time", 0);
            long finishTime = getIntent().getLongExtra("extra.finish_time", 0);

            Calendar calendar = Calendar.getInstance();
            // A non-positive extra leaves that pair of pickers at 0, so a zero time shows as
            // 00:00.
            if (startTime > 0) {
                calendar.setTimeInMillis(startTime);
                startHour = calendar.get(Calendar.HOUR_OF_DAY);
                startMin = calendar.get(Calendar.MINUTE);
            }

            if (finishTime > 0) {
                calendar.setTimeInMillis(finishTime);
                finishHour = calendar.get(Calendar.HOUR_OF_DAY);
                finishMin = calendar.get(Calendar.MINUTE);
            }
        }

        startHourPicker.setValue(startHour);
        startMinPicker.setValue(startMin);

        finishHourPicker.setValue(finishHour);
        finishMinPicker.setValue(finishMin);

        // Attaching the listeners after the initial setValue calls keeps those loaded values from
        // reaching valueChangeListener.
        startHourPicker.setOnValueChangedListener(valueChangeListener);
        startMinPicker.setOnValueChangedListener(valueChangeListener);
        finishHourPicker.setOnValueChangedListener(valueChangeListener);
        finishMinPicker.setOnValueChangedListener(valueChangeListener);

        confirmButton.setOnClickListener(new TimerResetClickListener(this));
        resetButton.setOnClickListener(new TimerSecondClickListener(this));

        tickHandler = new TickHandler(this);
        // Posts message 1 to the tick handler; onDestroy removes queued messages with that code.
        tickHandler.sendEmptyMessage(1);

        // Draws the countdown once right away instead of waiting for a tick.
        updateTimeLeft();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued message-1 ticks so none are handled for the destroyed activity.
        tickHandler.removeMessages(1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Shows only the time until the next start; the finish pickers matter here only for the
     * all-zero check.
     */
    final void updateTimeLeft() {
        int startHour = startHourPicker.getValue();
        int startMin = startMinPicker.getValue();
        int finishHour = finishHourPicker.getValue();
        int finishMin = finishMinPicker.getValue();

        if (startHour == 0 && startMin == 0 && finishHour == 0 && finishMin == 0) {
            timeLeftView.setText("00:00:00");
            return;
        }

        Calendar now = Calendar.getInstance();

        Calendar startTime = Calendar.getInstance();
        startTime.set(Calendar.HOUR_OF_DAY, startHour);
        startTime.set(Calendar.MINUTE, startMin);
        startTime.set(Calendar.SECOND, 0);
        startTime.set(Calendar.MILLISECOND, 0);

        if (startTime.getTimeInMillis() < now.getTimeInMillis()) {
            startTime.add(Calendar.DAY_OF_YEAR, 1);
        }

        // At 10:30:15 with a start of 08:00, the start moves to 08:00 tomorrow and the delta is
        // 77385 s, shown as 21:29:45; hours are not zero-padded, unlike the all-zero text.
        long deltaSecs = (startTime.getTimeInMillis() - System.currentTimeMillis()) / 1000;

        int hours = (int) (deltaSecs / 3600);
        int minutes = (int) (deltaSecs % 3600 / 60);
        int seconds = (int) (deltaSecs % 60);
        String timeLeft = String.format("%d:%02d:%02d", hours, minutes, seconds);
        timeLeftView.setText(timeLeft);
    }

    @Override
    public final void onTick() {
        // Each tick recomputes the countdown from the current picker values.
        updateTimeLeft();
    }
}

/*
 * Turns timer broadcasts into commands for CooperationService: a start or finish action takes a
 * wake lock, then starts the service with the task hash and command 11 or 12. The boot action only
 * reads the app's task registry, and other actions are ignored.
 */
package com.dradanex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradanex.group.CooperationService;

public class TaskTimerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(Intent.ACTION_BOOT_COMPLETED.equals(action)) { // boot
            AppState taskRegistry = XApplication.getInstance().taskRegistry;

        } else if("com.dradanex.action.task_timer_start".equals(action)) { // start
            // The wake lock is taken before the service starts, so the CPU keeps running while the
            // command is handled. A repeat call does nothing while a lock is already held.
            XApplication.getInstance().acquireWakeLock();
            String taskHash = intent.getStringExtra("extra.task_hash");
            Intent service = new Intent(context, CooperationService.class);
            service.putExtra("extra.command", 11);
            service.putExtra("extra.task_hash", taskHash);
            XApplication.getInstance().startService(service);

        } else if("com.dradanex.action.task_timer_finish".equals(action)) { // finish
            XApplication.getInstance().acquireWakeLock();
            String taskHash = intent.getStringExtra("extra.task_hash");
            Intent service = new Intent(context, CooperationService.class);
            service.putExtra("extra.command", 12);
            service.putExtra("extra.task_hash", taskHash);
            XApplication.getInstance().startService(service);
        }
    }
}

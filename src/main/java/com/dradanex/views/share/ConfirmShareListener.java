/*
 * Dialog button handler that accepts an incoming share. It creates a share task in the native
 * manager from the activity's file URL, name and length, and wraps the new task id in a
 * TaskParcel. It then opens ShareMembersActivity with that parcel and closes the confirmation
 * screen.
 */
package com.dradanex.views.share;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.holder.TaskParcel;

final class ConfirmShareListener implements DialogInterface.OnClickListener
{
    final ConfirmPassiveShareActivity activity;

    ConfirmShareListener(ConfirmPassiveShareActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        XApplication application = XApplication.getInstance();

        int taskId = ShpManager.createShareTask(
                activity.fileUrl, application.savePath,
                activity.fileName, activity.fileLength);

        TaskParcel task = new TaskParcel(activity.removeDid, taskId, activity.ownerName);
        // savePath and downloaded carry the file name and length here, and ShareMembersActivity
        // reads them back to fill its header.
        task.savePath = activity.fileName;
        task.downloaded = activity.fileLength;
        
        Toast.makeText(activity.getApplicationContext(),
                R.string.passive_share_confirm_success, Toast.LENGTH_SHORT)
            .show();
        Intent intent = new Intent(activity, ShareMembersActivity.class);
        // The presence of this extra puts ShareMembersActivity in passive mode: the add-member
        // button is hidden and the presenter is built from this parcel.
        intent.putExtra("extra.passive_share_event", task);
        activity.startActivity(intent);

        activity.finish();
    }
}

/*
 * Asks the user to confirm deletion of a task, with a checkbox for also deleting its downloaded
 * files. The TaskInfo travels as a Parcelable argument and is restored in onCreate, before
 * onCreateDialog reads it. The confirm button is wired to ConfirmDeleteListener, which reads this
 * fragment's taskInfo and the checkbox.
 */
package com.dradanex.views.library;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.dradanex.R;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.TaskInfo;

public final class DeleteTaskDialogFragment extends DialogFragment {
    TaskInfo taskInfo;

    public static DeleteTaskDialogFragment newInstance(TaskInfo taskInfo) {
        DeleteTaskDialogFragment fragment = new DeleteTaskDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra.task_info", taskInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Restored from arguments rather than kept only in a field, so the task survives fragment
        // recreation.
        taskInfo = args.getParcelable("extra.task_info");
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_delete_task, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_downloaded_files);

        // For private cooperation, the checkbox is forced on and locked. Deleting such a task
        // therefore always removes its files too.
        boolean private_ = taskInfo.getPassiveCoopType() == ShpManager.CooperationType.PRIVATE;
        if (private_) {
            checkBox.setChecked(true);
            checkBox.setEnabled(false);
        }

        // The negative button has a null listener; it only closes the dialog.
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.delete_task_title)
            .setView(view)
            .setPositiveButton(R.string.sure, new ConfirmDeleteListener(this, checkBox))
            .setNegativeButton(R.string.cancel, null).create();
    }
}

/*
 * Click listener that dismisses the dialog passed in at construction, whichever view fires it.
 */
package com.dradanex.views.library;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
    final TaskGroupActivity activity;
    final Dialog dialog;

    DismissDialogClickListener(TaskGroupActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}

/*
 * Forwards a debounced click on the QR code button to the activity's onQrcodeClicked handler;
 * rapid repeat taps are dropped by the base class.
 */
package com.dradanex.views.library;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class QrcodeButtonAction extends DebouncingOnClickListener {
    final TaskGroupActivity_ViewBinding binding;
    final TaskGroupActivity activity;

    QrcodeButtonAction(TaskGroupActivity_ViewBinding binding, TaskGroupActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void doClick(View v) {
        activity.onQrcodeClicked();
    }
}

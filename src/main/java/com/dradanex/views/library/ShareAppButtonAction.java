/*
 * Forwards a debounced click on the share-app button to the activity's onShareAppClicked handler;
 * the base class drops taps arriving in quick succession.
 */
package com.dradanex.views.library;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ShareAppButtonAction extends DebouncingOnClickListener {
    final TaskGroupActivity_ViewBinding binding;
    final TaskGroupActivity activity;

    ShareAppButtonAction(TaskGroupActivity_ViewBinding binding, TaskGroupActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void doClick(View v) {
        activity.onShareAppClicked();
    }
}

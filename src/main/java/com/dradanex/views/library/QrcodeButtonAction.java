package com.dradanex.views.library;

/**
 * View-binding click action that forwards to activity.onQrcodeClicked.
 */
final class QrcodeButtonAction extends butterknife.a.a_2 {
    final TaskGroupActivity_ViewBinding binding;
    final TaskGroupActivity activity;

    QrcodeButtonAction(TaskGroupActivity_ViewBinding binding, TaskGroupActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void a() {
        activity.onQrcodeClicked();
    }
}

package com.dradanex.views.library;

/**
 * View-binding click action that forwards to activity.onAllocClicked.
 */
final class AllocButtonAction extends butterknife.a.a_2 {
    final TaskGroupActivity_ViewBinding binding;
    final TaskGroupActivity activity;

    AllocButtonAction(TaskGroupActivity_ViewBinding binding, TaskGroupActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void a() {
        activity.onAllocClicked();
    }
}

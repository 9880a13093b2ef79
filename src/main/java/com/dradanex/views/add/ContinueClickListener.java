/*
 * Debounced click listener that passes a continue click on to
 * BeginAddTaskActivity.onContinueClicked. The DebouncingOnClickListener base ignores rapid repeat
 * clicks, so doClick is not run twice for one double tap.
 */
package com.dradanex.views.add;

final class ContinueClickListener extends butterknife.internal.DebouncingOnClickListener {
    final BeginAddTaskActivity_ViewBinding binding;
    final BeginAddTaskActivity activity;

    ContinueClickListener(BeginAddTaskActivity_ViewBinding beginAddTaskActivity_ViewBinding, BeginAddTaskActivity beginAddTaskActivity) {
        this.binding = beginAddTaskActivity_ViewBinding;
        this.activity = beginAddTaskActivity;
    }

    @Override
    public final void doClick(android.view.View view) {
        activity.onContinueClicked();
    }
}

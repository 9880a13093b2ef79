/*
 * Debounced click listener that passes a browse click on to BeginAddTaskActivity.onBrowseClicked.
 * The DebouncingOnClickListener base drops repeat clicks until it re-enables, so a double tap does
 * not run doClick twice.
 */
package com.dradanex.views.add;

final class BrowseClickListener extends butterknife.internal.DebouncingOnClickListener {
    final BeginAddTaskActivity_ViewBinding binding;
    final BeginAddTaskActivity activity;

    BrowseClickListener(BeginAddTaskActivity_ViewBinding beginAddTaskActivity_ViewBinding, BeginAddTaskActivity beginAddTaskActivity) {
        this.binding = beginAddTaskActivity_ViewBinding;
        this.activity = beginAddTaskActivity;
    }

    @Override
    public final void doClick(android.view.View view) {
        activity.onBrowseClicked();
    }
}

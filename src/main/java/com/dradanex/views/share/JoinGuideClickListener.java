package com.dradanex.views.share;

/**
 * Binding callback that forwards the click to the activity's onJoinGuideClicked.
 */
final class JoinGuideClickListener extends butterknife.a.a_2
{
    final ShareGroupActivity_ViewBinding binding;
    final ShareGroupActivity activity;

    JoinGuideClickListener(ShareGroupActivity_ViewBinding binding, ShareGroupActivity activity)
    {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void a()
    {
        activity.onJoinGuideClicked();
    }
}

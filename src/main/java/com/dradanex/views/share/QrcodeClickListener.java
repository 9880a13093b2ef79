package com.dradanex.views.share;

/**
 * Binding callback that forwards the click to the activity's onQrcodeClicked.
 */
final class QrcodeClickListener extends butterknife.a.a_2
{
    final ShareGroupActivity_ViewBinding binding;
    final ShareGroupActivity activity;

    QrcodeClickListener(ShareGroupActivity_ViewBinding binding, ShareGroupActivity activity)
    {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void a()
    {
        activity.onQrcodeClicked();
    }
}

/*
 * Debounced ButterKnife click handler that forwards a click on the bound view to
 * ShareGroupActivity.onQrcodeClicked. The base class drops a repeat click that arrives in quick
 * succession.
 */
package com.dradanex.views.share;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class QrcodeClickListener extends DebouncingOnClickListener
{
    final ShareGroupActivity_ViewBinding binding;
    final ShareGroupActivity activity;

    QrcodeClickListener(ShareGroupActivity_ViewBinding binding, ShareGroupActivity activity)
    {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void doClick(View v)
    {
        activity.onQrcodeClicked();
    }
}

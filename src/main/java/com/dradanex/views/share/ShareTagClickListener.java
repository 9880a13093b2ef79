/*
 * Click handler that reads a path from the clicked view's tag and asks the activity's
 * SharePresenter to share it to the peer, passing true.
 */
package com.dradanex.views.share;

import android.view.View;

final class ShareTagClickListener implements View.OnClickListener
{
    final ShareGroupActivity activity;

    ShareTagClickListener(ShareGroupActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        // The tag must hold a String; any other type makes this cast throw.
        String path = (String)view.getTag();
        SharePresenter presenter = (SharePresenter)activity.presenter;
        presenter.sharePathToPeer(path, true);
    }
}

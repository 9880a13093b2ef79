/*
 * Copies one link from the step-3 fragment to the clipboard and confirms with a short toast. The
 * clicked view's tag is the link's index in the fragment's links array, as set on each copy button
 * in OfflineGroupStep3Fragment.
 */
package com.dradanex.views.offlinegroup;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.dradanex.R;

final class CopyLinkClickListener implements View.OnClickListener {
    final OfflineGroupStep3Fragment fragment;

    CopyLinkClickListener(OfflineGroupStep3Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The tag must be an Integer within the bounds of links; the cast unboxes it.
        int tag = (int) v.getTag();
        String link = fragment.links[tag];
        ClipboardManager manager = (ClipboardManager) fragment.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setText(link);

        Toast.makeText(fragment.getContext(), R.string.offline_group_copy_link_success, Toast.LENGTH_SHORT).show();
    }
}

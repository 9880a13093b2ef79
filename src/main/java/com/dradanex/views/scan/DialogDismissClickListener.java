/*
 * Click listener that closes the dialog it was built with each time the attached view is tapped;
 * the fragment reference is only stored.
 */
package com.dradanex.views.scan;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {

    DialogDismissClickListener(ScanMemberFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }

    private final ScanMemberFragment fragment;
    private final Dialog dialog;
}

/*
 * Opens a full-screen, untitled guide dialog when the guide text is tapped, then wires the
 * dialog's underlined share link and its confirm button.
 */
package com.dradanex.views.scan;

import android.app.Dialog;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dradanex.R;

final class GuideClickListener implements View.OnClickListener {
    final ScanMemberFragment fragment;

    GuideClickListener(ScanMemberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        View guideView = LayoutInflater.from(fragment.getActivity())
                .inflate(R.layout.dialog_find_guide, null);
        Dialog guideDialog = new Dialog(fragment.getActivity());
        // The no-title feature must be requested before setContentView, which is called further
        // down; requesting it after content is added throws.
        guideDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = guideDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(fragment.getResources().getDrawable(R.drawable.guide_dialog_background_inset));
        // A dim amount of zero leaves the screen behind the dialog undarkened.
        window.setDimAmount(0.0f);
        window.setGravity(Gravity.CENTER);
        guideDialog.setContentView(guideView);
        guideDialog.show();

        // guideView was inflated before show(), so its children can be looked up here whatever
        // state the dialog is in.
        TextView shareApp = (TextView) guideView.findViewById(R.id.tv_share);
        shareApp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        shareApp.setOnClickListener(new ShareAppClickListener(fragment));

        // The confirm button's listener gets both the fragment and this dialog instance.
        guideView.findViewById(R.id.btn_sure)
                .setOnClickListener(new DialogDismissClickListener(fragment, guideDialog));
    }
}

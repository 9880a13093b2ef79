/*
 * Shows a bitmap, passed in through the fragment arguments, in a full-screen dialog with no title.
 * newInstance stores the bitmap under the "bitmap" key and onCreate reads it back into the field.
 * onCreateDialog, which the dialog fragment calls after onCreate, inflates the layout and puts the
 * bitmap on its image view.
 */
package com.dradanex.views.library;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.dradanex.R;

public final class QrCodeDialogFragment extends DialogFragment {
    private Bitmap qrBitmap;

    public static QrCodeDialogFragment newInstance(Bitmap bitmap) {
        QrCodeDialogFragment fragment = new QrCodeDialogFragment();
        Bundle args = new Bundle();
        // Keeping the bitmap in the arguments, rather than only in a field, lets onCreate read it
        // again when the framework recreates the fragment.
        args.putParcelable("bitmap", bitmap);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        qrBitmap = getArguments().getParcelable("bitmap");
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.activity_qrcode_detail, null);
        ImageView qrcodeView = (ImageView) dialogView.findViewById(R.id.iv_qrcode);
        qrcodeView.setImageBitmap(qrBitmap);
        Dialog dialog = new Dialog(getActivity());
        // Must come before setContentView, because window features have to be requested before
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        dialog.setContentView(dialogView);
        // The fragment itself receives the dialog's dismiss event.
        dialog.setOnDismissListener(this);
        return dialog;
    }
}

/*
 * Shows a bottom-anchored dialog of seek bars, one for this device and one per other peer, and
 * reports the values the user leaves on them. newInstance packs the starting values into the
 * fragment arguments, and onCreate unpacks them into fields. onCreateDialog then builds one table
 * row per participant from those fields. The confirm button reads the peer seek bars back in row
 * order and passes them, with this device's value, to the AllocListener. Both buttons end in
 * dismiss, after which onDismiss pops the fragment's back-stack entry.
 */
package com.dradanex.views.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dradanex.R;
import com.dradanex.widget.TextSeekBar;

import java.util.ArrayList;
import java.util.List;

public final class AllocDialogFragment extends DialogFragment implements View.OnClickListener {

    private TableLayout tableLayout;

    /**
     * Progress shown on the first row, which has its thumb hidden and no change listener attached
     * here.
     */
    private int myProgress;
    /**
     * otherProgresses and otherNames are matched by index, so otherNames needs at least as many
     * entries as otherProgresses or building the rows throws.
     */
    private int[] otherProgresses;
    private String[] otherNames;

    /**
     * Seek bars are kept so onClick can read their final values; otherSeekBars is filled in the
     * same order as otherProgresses.
     */
    TextSeekBar meSeekBar;
    List<TextSeekBar> otherSeekBars = new ArrayList<>();

    /**
     * Notified on confirm; when it is null the confirm button only dismisses the dialog.
     */
    AllocListener listener;

    /**
     * The values travel in the arguments bundle rather than in fields, because onCreate reads them
     * back from there each time the fragment is created.
     */
    public static AllocDialogFragment newInstance(int my_progress, int[] other_progresses, String[] other_names) {
        AllocDialogFragment fragment = new AllocDialogFragment();
        Bundle args = new Bundle();
        args.putInt("extra.me", my_progress);
        args.putIntArray("extra.others", other_progresses);
        args.putStringArray("extra.other_names", other_names);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        myProgress = args.getInt("extra.me");
        otherProgresses = args.getIntArray("extra.others");
        otherNames = args.getStringArray("extra.other_names");
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup parent = null;
        // The view is inflated with no parent, so its root gets no layout params from a parent;
        // they are set explicitly near the end of this method.
        View contentView = inflater.inflate(R.layout.dialog_alloc, parent);

        View cancelButton = contentView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        View sureButton = contentView.findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(this);

        tableLayout = (TableLayout) contentView.findViewById(R.id.tablayout);
        // Clearing both the table and the list keeps a rebuilt dialog from duplicating rows or
        // holding seek bars from an earlier build.
        tableLayout.removeAllViews();
        otherSeekBars.clear();

        // first row is this device, the rest are the other peers
        for (int i = 0; i < otherProgresses.length + 1; i++) {
            TableRow tableRow = new TableRow(getContext());
            tableRow.setOrientation(TableRow.HORIZONTAL);
            tableRow.setClipChildren(false);

            TextView labelView = new TextView(getContext());
            TableRow.LayoutParams layoutParams;

            // The label column is 80 dp converted to pixels; on a screen with density 2.0 this
            // gives 160 px.
            int textWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
            layoutParams = new TableRow.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

            labelView.setTextSize(14.0f);
            labelView.setTextColor(Color.parseColor("#222222"));
            labelView.setLayoutParams(layoutParams);
            tableRow.addView(labelView);

            TextSeekBar seekBar = new TextSeekBar(getContext());
            int progressHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, progressHeight);
            seekBar.setLayoutParams(layoutParams);
            tableRow.addView(seekBar);

            TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    6, getResources().getDisplayMetrics());
            tableParams.topMargin = marginTop;

            tableRow.setLayoutParams(tableParams);

            // Row 0 is this device and shows myProgress; every later row i shows entry i - 1 of
            // the peer arrays.
            if (i == 0) {
                labelView.setText(R.string.task_group_me);
                seekBar.setThumbDrawable(R.drawable.seek_thumb);
                seekBar.setShowThumb(false);
                seekBar.setTextBackground(R.drawable.bg_seekbar_text);
                seekBar.setProgressDrawable(R.drawable.seekbar_me);
                seekBar.setShowTextType(2);
                seekBar.setProgress(myProgress);
                meSeekBar = seekBar;
            } else {
                labelView.setText(otherNames[i - 1]);
                seekBar.setThumbDrawable(R.drawable.seek_thumb);
                seekBar.setShowThumb(true);
                seekBar.setTextBackground(R.drawable.bg_seekbar_text);
                seekBar.setProgressDrawable(R.drawable.seekbar_other);
                seekBar.setShowTextType(2);
                seekBar.setProgress(otherProgresses[i - 1]);
                // Each peer row gets its own SeekBarSyncListener holding this fragment, which
                // gives it access to meSeekBar and otherSeekBars.
                seekBar.setOnSeekBarChangeListener(new SeekBarSyncListener(this));

                otherSeekBars.add(seekBar);
            }

            tableLayout.addView(tableRow);
        }

        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The dialog window is stretched to full width, takes wrap-content height and is pinned to
        // the bottom of the screen.
        Dialog dialog = new Dialog(getActivity(), R.style.PopupFromBottomDialog);

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        dialog.setContentView(contentView);
        // DialogFragment is itself a dismiss listener, so dismissing the dialog routes into
        // onDismiss below.
        dialog.setOnDismissListener(this);

        return dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The isAdded check skips popping the back stack once the fragment is no longer attached
        // to an activity.
        if (isAdded()) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_sure:
                if (listener != null) {
                    // Index i follows the otherSeekBars order, so the listener receives the peer
                    // values in the order they were passed to newInstance.
                    int[] progresses = new int[otherSeekBars.size()];
                    for (int i = 0; i < progresses.length; ++i) {
                        progresses[i] = otherSeekBars.get(i).getProgress();
                    }

                    listener.onAllocate(meSeekBar.getProgress(), progresses);
                }

                // Dismiss runs whether or not a listener was set.
                dismiss();
                break;
        }
    }

    /**
     * mine is this device's seek bar value; others holds the peer values in their original order.
     */
    public interface AllocListener {
        void onAllocate(int mine, int[] others);
    }
}

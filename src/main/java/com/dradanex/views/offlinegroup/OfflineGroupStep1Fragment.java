/*
 * First step of the offline group flow. It shows a seek bar whose progress is used as the number
 * of other members. Its continue button opens step 2 with that count. The activity is cast and
 * kept in onAttach so that the click listener can reach its fragment manager.
 */
package com.dradanex.views.offlinegroup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dradanex.R;
import com.dradanex.widget.TextSeekBar;

public final class OfflineGroupStep1Fragment extends Fragment {
    private Button continueButton;
    /**
     * Package-private so that Step1ContinueClickListener can read its progress.
     */
    TextSeekBar seekBar;
    OfflineGroupActivity activity;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        activity = (OfflineGroupActivity) getActivity();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offline_group_step1, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        seekBar = (TextSeekBar) view.findViewById(R.id.seekbar);
        seekBar.setProgressTint(0);
        // The count passed on to step 2 starts at 1 unless the user moves the bar.
        seekBar.setProgress(1);
        seekBar.setShowTextType(1);

        continueButton = (Button) view.findViewById(R.id.btn_step1_continue);
        continueButton.setOnClickListener(new Step1ContinueClickListener(this));
    }
}

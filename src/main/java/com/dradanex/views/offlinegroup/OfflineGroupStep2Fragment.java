/*
 * Second step of the flow. It builds one table row for the user and one for each other member,
 * each with a label and a TextSeekBar, and splits 100 evenly among the others, giving what is left
 * to the user's bar. The other members' bars each get a SeekBarProgressListener, which keeps the
 * user's bar at whatever the others leave. Back removes this fragment. Finish builds one link per
 * other member, stores them on the activity and adds step 3.
 */
package com.dradanex.views.offlinegroup;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradanex.R;
import com.dradanex.widget.TextSeekBar;

import java.util.ArrayList;
import java.util.List;

public class OfflineGroupStep2Fragment extends Fragment {
    @BindView(R.id.tablayout)
    TableLayout tableLayout;

    /**
     * Holds only the other members' bars, in row order; SeekBarProgressListener sums these.
     */
    List<TextSeekBar> seekBars = new ArrayList<>();
    /**
     * The user's own bar, shown without a thumb; its value is set here and then by the listener.
     */
    TextSeekBar meSeekBar;
    /**
     * Read from the "extra.other_count" argument in onCreate, before the view builds its rows.
     */
    private int otherCount = 0;
    private OfflineGroupActivity activity;

    public static OfflineGroupStep2Fragment newInstance(int otherCount) {
        OfflineGroupStep2Fragment fragment = new OfflineGroupStep2Fragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra.other_count", otherCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (OfflineGroupActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        otherCount = getArguments().getInt("extra.other_count");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offline_group_step2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Clearing the rows and the list first means a recreated view neither stacks rows nor
        // keeps bars from the old view.
        tableLayout.removeAllViews();
        seekBars.clear();
        // Integer share for each other member. For example, otherCount 2 gives 100 / 3 = 33 each,
        // and the user's bar gets 100 - 66 = 34, so all bars sum to 100.
        final int eachProgress = 100 / (otherCount + 1);

        for (int i = 0; i < otherCount + 1; ++i) {
            TableRow tableRow = new TableRow(getContext());
            tableRow.setOrientation(LinearLayout.HORIZONTAL);
            tableRow.setClipChildren(false);

            TextView textView = new TextView(getContext());
            // The label column is a fixed 80dp wide and sits at the row bottom with a 2dp margin.
            TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams((int)
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    80, getResources().getDisplayMetrics()),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tableRowParams.gravity = Gravity.BOTTOM;
            tableRowParams.bottomMargin = (int)
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            2, getResources().getDisplayMetrics());
            textView.setTextSize(14);
            textView.setTextColor(Color.parseColor("#222222"));
            textView.setLayoutParams(tableRowParams);
            tableRow.addView(textView);

            TextSeekBar seekBar = new TextSeekBar(getContext());
            // The bar fills the rest of the row at 50dp high, with an 8dp right margin.
            tableRowParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            50, getResources().getDisplayMetrics()));
            tableRowParams.rightMargin = (int)
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            8, getResources().getDisplayMetrics());
            seekBar.setLayoutParams(tableRowParams);
            tableRow.addView(seekBar);

            TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            tableParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    6, getResources().getDisplayMetrics());
            tableRow.setLayoutParams(tableParams);

            // Row 0 is always the user's row; rows 1 to otherCount belong to the others.
            if (0 == i) {
                textView.setText("Me");
                seekBar.setThumbDrawable(R.drawable.seek_thumb);
                seekBar.setShowThumb(false);
                seekBar.setTextBackground(R.drawable.bg_seekbar_text);
                seekBar.setProgressDrawable(R.drawable.seekbar_me);
                seekBar.setShowTextType(2);
                seekBar.setProgress(100 - eachProgress * otherCount);

                meSeekBar = seekBar;
            } else {
                textView.setText("xxxxxxxx");
                seekBar.setThumbDrawable(R.drawable.seek_thumb);
                seekBar.setShowThumb(true);
                seekBar.setTextBackground(R.drawable.bg_seekbar_text);
                seekBar.setProgressDrawable(R.drawable.seekbar_other);
                seekBar.setShowTextType(2);
                seekBar.setProgress(eachProgress);
                // Each other bar gets its own listener instance, and all of them are tied to this
                // fragment.
                seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
                seekBars.add(seekBar);
            }

            tableLayout.addView(tableRow);
        }
    }

    @OnClick(R.id.btn_back)
    void onBackClicked() {
        // Step 2 was added over step 1 rather than replacing it, so removing this fragment shows
        // step 1 again.
        activity.getSupportFragmentManager().beginTransaction()
                .remove(this).commit();
    }

    @OnClick(R.id.btn_finish)
    void onFinishClicked() {
        // One slot per other member; with otherCount 0 the array is empty.
        String [] links = new String[otherCount];
        for (int i = 0; i < links.length; ++i) {
            links[i] = "magnet:?xt=urn:btih:1bbb8cf2630d89ece682eb3d100c46155c29cdf9";
        }
        // Stored on the activity so that onBackPressed can return it as the result.
        activity.links = links;
        // Step 3 is added over this fragment rather than replacing it.
        OfflineGroupStep3Fragment finishFragment = OfflineGroupStep3Fragment.newInstance(links);
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, finishFragment)
                .commit();
    }
}

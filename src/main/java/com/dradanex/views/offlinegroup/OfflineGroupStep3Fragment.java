/*
 * Third step of the flow. It reads the links passed through the arguments and builds one row per
 * link, each with a single-line text view for the link and a copy button. All copy buttons share
 * one CopyLinkClickListener and carry their row index as a tag, which is how the listener finds
 * the link to copy. Back removes this fragment.
 */
package com.dradanex.views.offlinegroup;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradanex.R;

public class OfflineGroupStep3Fragment extends Fragment {
    @BindView(R.id.links_container)
    LinearLayout linksContainer;
    /**
     * Package-private so that CopyLinkClickListener can read it; set in onCreate from the
     * "extra.links" argument.
     */
    String [] links;
    private OfflineGroupActivity activity;
    /**
     * One instance is shared by every copy button; the button tag tells the rows apart.
     */
    private View.OnClickListener copyListener = new CopyLinkClickListener(this);

    public static OfflineGroupStep3Fragment newInstance(String [] links) {
        OfflineGroupStep3Fragment fragment = new OfflineGroupStep3Fragment();
        Bundle bundle = new Bundle();
        bundle.putStringArray("extra.links", links);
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
        this.links = getArguments().getStringArray("extra.links");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offline_group_step3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Old rows are removed so that a recreated view does not duplicate them.
        linksContainer.removeAllViews();
        for (int i = 0; i < links.length; ++i) {
            LinearLayout linearLayout = new LinearLayout(linksContainer.getContext());
            // Each row is 30dp high with 8dp of margin above and below.
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            30, getResources().getDisplayMetrics())
            );
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    8, getResources().getDisplayMetrics());
            ((LinearLayout.LayoutParams) layoutParams).setMargins(0, margin, 0, margin);
            linearLayout.setLayoutParams(layoutParams);

            TextView tvLink = new TextView(linksContainer.getContext());
            tvLink.setBackgroundResource(R.drawable.bg_task_info_item);
            tvLink.setTextSize(13f);
            tvLink.setTextColor(Color.parseColor("#333333"));
            tvLink.setSingleLine(true);
            tvLink.setGravity(Gravity.CENTER_VERTICAL);
            // A long link stays on one line and is cut at the end with an ellipsis.
            tvLink.setEllipsize(TextUtils.TruncateAt.END);

            int paddingInset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    4, getResources().getDisplayMetrics());
            tvLink.setPadding(paddingInset, 0, paddingInset, 0);

            // Zero width with weight 1 lets the text take whatever width the 70dp button leaves.
            layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            ((LinearLayout.LayoutParams) layoutParams).weight = 1.0f;
            tvLink.setLayoutParams(layoutParams);

            tvLink.setText(links[i]);
            linearLayout.addView(tvLink);

            Button btnCopy = new Button(linksContainer.getContext());
            btnCopy.setBackgroundResource(R.drawable.btn_blue_stroke_button_normal);
            btnCopy.setTextSize(14f);
            btnCopy.setTextColor(Color.parseColor("#4e91fd"));
            btnCopy.setText(R.string.offline_group_copy_link);
            btnCopy.setPadding(0, 0, 0, 0);
            btnCopy.setAllCaps(false);

            layoutParams = new LinearLayout.LayoutParams((int)
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            70, getResources().getDisplayMetrics()),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    3, getResources().getDisplayMetrics());
            ((LinearLayout.LayoutParams) layoutParams).setMargins(margin, 0, 0, 0);
            btnCopy.setLayoutParams(layoutParams);
            // The tag is the index into links; CopyLinkClickListener casts it back to int.
            btnCopy.setTag(i);
            btnCopy.setOnClickListener(copyListener);
            linearLayout.addView(btnCopy);

            linksContainer.addView(linearLayout);
        }
    }

    @OnClick(R.id.btn_back)
    void onBackClicked() {
        // Removes only this fragment, so the fragments below it in the container show again.
        activity.getSupportFragmentManager().beginTransaction()
                .remove(this).commit();
    }

}

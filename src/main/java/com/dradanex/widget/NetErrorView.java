/*
 * A vertical LinearLayout that inflates the layout_net_error layout into itself. It keeps
 * references to the icon, the message text, the retry button and the network-settings button, and
 * registers itself as the click listener of both buttons. A listener can be stored through
 * setOnNetErrorListener.
 */
package com.dradanex.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradanex.R;

public class NetErrorView extends LinearLayout implements View.OnClickListener {

    private ImageView iconView;

    private TextView messageView;

    private Button retryButton;

    private Button netSettingButton;

    private OnNetErrorListener listener;

    public NetErrorView(Context context) {
        this(context, null);
    }

    public NetErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NetErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public void setOnNetErrorListener(OnNetErrorListener listener) {
        this.listener = listener;
    }

    /**
     * Runs from both constructors after super. inflate has to come first because the findViewById
     * lookups only find views from that layout; a missing id would make a setOnClickListener call
     * throw.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.layout_net_error, this);
        setOrientation(LinearLayout.VERTICAL);

        iconView = (ImageView) findViewById(R.id.iv_icon);
        messageView = (TextView) findViewById(R.id.tv_message);
        retryButton = (Button) findViewById(R.id.btn_retry);
        netSettingButton = (Button) findViewById(R.id.btn_net_setting);

        retryButton.setOnClickListener(this);
        netSettingButton.setOnClickListener(this);
    }

    public interface OnNetErrorListener {

    }
}

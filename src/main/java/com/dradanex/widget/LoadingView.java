/*
 * A RelativeLayout that inflates the view_loading layout into itself when constructed; the
 * one-argument constructor delegates with null attributes.
 */
package com.dradanex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dradanex.R;

public class LoadingView extends RelativeLayout {


    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_loading, this);
    }

}

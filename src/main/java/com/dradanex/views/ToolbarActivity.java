/*
 * Base activity that gives subclasses a shared toolbar with a centered title, slide animations and
 * a reused toast. Each setContentView overload calls onTick after inflating; onTick finds
 * R.id.toolbar, installs it as the action bar and adds a TextView that setTitle and setTitleColor
 * then write to. Every startActivity and startActivityForResult overload plays the enter
 * animation. onBackPressed either jumps to an intent passed in the extra.back_to_intent extra or
 * plays the exit animation.
 */
package com.dradanex.views;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dradanex.R;

public class ToolbarActivity extends AppCompatActivity implements DialogInterface.OnCancelListener {

    /**
     * Kept between calls so repeated showToast calls reuse one toast instead of stacking new ones.
     */
    private Toast toast;
    /**
     * Null until a layout containing a toolbar is set, and the title setters skip it while null.
     */
    public TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after the layout is set, since onTick looks the toolbar up by id.
        onTick();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onTick();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onTick();
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // A parcelable intent stored under this extra redirects back navigation: it is started and
        // this activity finishes with no transition animation.
        if (intent.hasExtra("extra.back_to_intent")) {
            Intent backIntent = intent.getParcelableExtra("extra.back_to_intent");
            startActivity(backIntent);
            finish();
            overridePendingTransition(0, 0);
        } else {
            super.onBackPressed();
            // Called after super so it replaces the default animation of the finishing activity.
            overridePendingTransition(R.anim.activity_exit_no_anim, R.anim.activity_exit);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit_no_anim);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit_no_anim);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit_no_anim);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit_no_anim);
    }

    // Installs the toolbar as action bar and adds a centered title view to it
    private void onTick() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Layouts without a toolbar leave the action bar and titleView untouched.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The built-in title is hidden so only the centered titleView shows it.
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            titleView = new TextView(toolbar.getContext());
            titleView.setTextSize(18);
            titleView.setTextColor(getResources().getColor(R.color.color_title));
            titleView.setText(getTitle());
            titleView.setAllCaps(false);
            // Replaces the paint flags with fake bold plus anti-aliasing to draw a bold title.
            titleView.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            titleView.setLayoutParams(params);
            toolbar.addView(titleView);
        }
    }

    public void setTitleContent(View view) {
    }

    /**
     * super is not called, so only the custom title view changes and getTitle keeps its earlier
     * value.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
    }

    @Override
    public void setTitleColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }


    /**
     * When a toast exists, its text and duration are changed and it is shown again, so a new
     * message replaces the current one instead of queueing behind it.
     */
    public final void showToast(int msgId) {
        if (toast != null) {
            toast.setText(msgId);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast = Toast.makeText(this, msgId, Toast.LENGTH_SHORT);
            toast.show();
        }
    }


    @Override
    public void onCancel(DialogInterface dialog) {
    }
}

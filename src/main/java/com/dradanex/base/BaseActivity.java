/*
 * Ties a presenter to the activity's life-cycle. onCreate makes and attaches it, onStart and
 * onStop start and stop it, and onDestroy detaches it, passing whether the activity is finishing.
 * The activity itself is the view's context.
 */
package com.dradanex.base;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.dradanex.views.ToolbarActivity;

/**
 * An activity that makes its presenter in onCreate and drives it with its own life-cycle.
 */
public abstract class BaseActivity extends ToolbarActivity implements BaseView2 {

    public BasePresenter2 presenter;

    protected abstract BasePresenter2 createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createPresenter runs after super.onCreate, so a subclass can use the created activity.
        // It must not return null, because every later callback calls the presenter.
        presenter = createPresenter();
        presenter.attach(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.start();
    }

    @Override
    protected void onStop() {
        // The presenter is stopped before super.onStop, the reverse of starting it after
        // super.onStart.
        presenter.stop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        presenter.detach(isFinishing());
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}

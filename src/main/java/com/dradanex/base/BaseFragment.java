/*
 * Gives a tab page the same presenter wiring as BaseActivity, with the fragment as the view. The
 * presenter is made in onCreate, started and stopped with the fragment, and detached in onDestroy.
 * Both message methods show the same short toast.
 */
package com.dradanex.base;

import android.os.Bundle;
import android.widget.Toast;

import com.dradanex.views.base.BaseTabFragment;

/**
 * A support Fragment that makes its presenter in onCreate and drives it with its own life-cycle.
 */
public abstract class BaseFragment extends BaseTabFragment implements BaseView {

    public BasePresenter2 presenter;

    protected abstract BasePresenter2 createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.attach(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.start();
    }

    @Override
    public void onStop() {
        presenter.stop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The host activity's isFinishing tells the presenter whether the page is going for good
        // or only being recreated. getActivity must still return the host at this point.
        presenter.detach(getActivity().isFinishing());
        super.onDestroy();
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}

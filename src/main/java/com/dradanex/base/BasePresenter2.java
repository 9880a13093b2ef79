/*
 * Keeps one view reference between attach and detach. onAttach, start and stop are empty hooks for
 * subclasses to fill in.
 */
package com.dradanex.base;

/**
 * The presenter as its screen drives it: attached once the screen is made, started and stopped
 * with the screen, detached when the screen goes away.
 */
public abstract class BasePresenter2 {

    private BaseView2 view;

    public void attach(BaseView2 view) {
        this.view = view;
        onAttach();
    }

    public void onAttach() {
    }

    public void start() {
    }

    public void stop() {
    }

    /**
     * @param isFinish true when the screen is finishing, false on a configuration change
     */
    public void detach(boolean isFinish) {
        // The reference is cleared on both kinds of detach, so afterwards isViewAttached is false
        // and view() returns null.
        view = null;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    BaseView2 view() {
        return view;
    }
}

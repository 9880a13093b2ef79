/*
 * Casts the stored view to V unchecked, and returns null when no view is attached.
 */
package com.dradanex.base;

/**
 * A presenter typed by the view it talks to.
 */
public abstract class BasePresenter<V extends BaseView2> extends BasePresenter2 {

    @SuppressWarnings("unchecked")
    public V getView() {
        return (V) view();
    }
}

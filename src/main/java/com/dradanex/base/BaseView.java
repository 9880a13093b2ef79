/*
 * Adds two user-message calls to the context-only view contract.
 */
package com.dradanex.base;

/**
 * A presenter's view that can also tell the user short messages.
 */
public interface BaseView extends BaseView2 {

    void showToast(String message);

    void showMessage(String message);
}

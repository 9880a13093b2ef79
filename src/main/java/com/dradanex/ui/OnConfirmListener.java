/*
 * Callback that the settings dialogs invoke after their positive button saves a value.
 */
package com.dradanex.ui;

public interface OnConfirmListener {
	void onConfirm();
}

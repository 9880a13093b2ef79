/*
 * Positive button of the discard dialog; it exits through exitWithoutConfirm so the activity does
 * not ask again.
 */
package com.dradanex.views.other;

import android.content.DialogInterface;

final class FeedbackExitListener implements DialogInterface.OnClickListener {

	final FeedbackActivity activity;

	FeedbackExitListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.exitWithoutConfirm();
	}
}

/*
 * Checks the feedback form on submit and starts sending it. Empty content, or a non-empty email
 * that fails the pattern, stops with a toast. Otherwise any unfinished earlier task is cancelled,
 * and a new SendFeedbackTask is started and stored back in the activity's submitTask.
 */
package com.dradanex.views.other;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dradanex.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FeedbackClickListener implements View.OnClickListener {

	final FeedbackActivity activity;

	FeedbackClickListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		String content = activity.contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(activity, R.string.feedback_content_empty, Toast.LENGTH_SHORT)
					.show();
			return;
		} else {
			String email = activity.emailEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(email)) {
				String regex = "^([a-zA-Z0-9_\\.\\-])+@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(email);
				if (!matcher.matches()) {
					Toast.makeText(activity, R.string.feedback_content_invalid, Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}

			// Keeps only one submission running when the button is pressed again.
			if (activity.submitTask != null && activity.submitTask.getStatus() != AsyncTask.Status.FINISHED) {
				activity.submitTask.cancel(true);
			}
			activity.submitTask = new SendFeedbackTask(activity, content, email).execute();
		}
	}
}

/*
 * Collects feedback text and an optional email. The submit button's FeedbackClickListener checks
 * the input and stores the SendFeedbackTask it starts in submitTask. onDestroy cancels that task
 * if it has not finished. Back and Up both go through onBackPressed, which asks before discarding
 * typed content; confirming in that dialog leaves through exitWithoutConfirm.
 */
package com.dradanex.views.other;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.dradanex.R;
import com.dradanex.views.ToolbarActivity;

public class FeedbackActivity extends ToolbarActivity {
	EditText contentEdit;
	EditText emailEdit;
	ProgressDialog progressDialog;
	/**
	 * Shared with FeedbackClickListener, which cancels and replaces it on each submit; it stays
	 * null until the first submit.
	 */
	AsyncTask submitTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		contentEdit = (EditText) this.findViewById(R.id.edt_content);
		emailEdit = (EditText) this.findViewById(R.id.edt_email);

		View submitBtn = this.findViewById(R.id.btn_submit);
		submitBtn.setOnClickListener(new FeedbackClickListener(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Respond to the action bar's Up/Home button
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Trimmed, so text made only of spaces counts as empty and the screen closes without the
		// prompt.
		String content = contentEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(content)) {
			new AlertDialog.Builder(this)
					.setMessage(R.string.feedback_exit_message)
					.setPositiveButton(R.string.sure,
							new FeedbackExitListener(this))
					.setNegativeButton(R.string.cancel, null).show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		if (submitTask != null && submitTask.getStatus() != AsyncTask.Status.FINISHED) {
			submitTask.cancel(true);
		}
		super.onDestroy();
	}

	// Leaves the screen without asking to discard the typed feedback
	void exitWithoutConfirm() {
		// Calls the superclass directly, because calling the overridden onBackPressed here would
		// show the discard dialog again while content remains.
		super.onBackPressed();
	}

}

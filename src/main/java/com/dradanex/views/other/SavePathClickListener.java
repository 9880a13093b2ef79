/*
 * Opens the storage dialog when the save-path row is tapped. Because it extends ButterKnife's
 * DebouncingOnClickListener, a quick second tap is ignored, so doClick runs once.
 */
package com.dradanex.views.other;

import android.view.View;
import butterknife.internal.DebouncingOnClickListener;

final class SavePathClickListener extends DebouncingOnClickListener {
	final SettingsActivity_ViewBinding binding;
	final SettingsActivity activity;

	SavePathClickListener(SettingsActivity_ViewBinding binding, SettingsActivity activity) {
		super();
		this.binding = binding;
		this.activity = activity;
	}

	@Override
	public final void doClick(View v) {
		this.activity.onSavePathClicked();
	}
}

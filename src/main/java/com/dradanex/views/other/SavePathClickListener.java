package com.dradanex.views.other;

/**
 * Sends a click on the save path row to onSavePathClicked.
 */
final class SavePathClickListener extends butterknife.a.a_2 {
	final SettingsActivity_ViewBinding binding;
	final SettingsActivity activity;

	SavePathClickListener(SettingsActivity_ViewBinding binding, SettingsActivity activity) {
		super();
		this.binding = binding;
		this.activity = activity;
	}

	@Override
	public final void a() {
		this.activity.onSavePathClicked();
	}
}

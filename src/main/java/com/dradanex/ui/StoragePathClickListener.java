/*
 * Handles a pick in StoragePathDialog's list by reading that entry's path. It saves the path as
 * the storage preference only when it differs, and passes it to the application. It then calls the
 * dialog's optional listener and dismisses.
 */
package com.dradanex.ui;

import android.content.DialogInterface;

import com.dradanex.XApplication;

import java.util.Map;

final class StoragePathClickListener implements DialogInterface.OnClickListener {
	final StoragePathDialog dialog;

	StoragePathClickListener(StoragePathDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which indexes storages in the same order the adapter shows them.
		Map<String, String> map = this.dialog.storages.get(which);
		String savePath = map.get("path");
		if (!savePath.equals(this.dialog.settings.getSaveStorage())) {
			this.dialog.settings.putString2("save_storage", savePath);
		}
		
		XApplication.getInstance().setSavePath(savePath);

		if (this.dialog.onClickListener != null) {
			this.dialog.onClickListener.onClick(dialog, which);
		}
		dialog.dismiss();
	}
}

/*
 * Toggles a torrent tree node's check state on click: it updates the adapter's checkStates map,
 * recomputes ancestors, pushes a directory's new state to all its descendants, then notifies the
 * adapter's listener.
 */
package com.dradanex.adapter;

import android.view.View;

import com.dradanex.model.TorrentFile;

final class CheckClickListener implements View.OnClickListener {

	final TorrentTreeAdapter adapter;

	CheckClickListener(TorrentTreeAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		TorrentFile file = (TorrentFile) v.getTag();
		if (file.isDirectory()) {
			// A partial directory (1) becomes checked; only a fully checked one clears.
			if (adapter.checkStates.containsKey(file) && adapter.checkStates.get(file) == 2) {
				adapter.checkStates.put(file, 0);
			} else {
				adapter.checkStates.put(file, 2);
			}
			TorrentTreeAdapter.updateParentStates(adapter, file);
			adapter.setSubtreeState(file, adapter.checkStates.get(file));
		} else {
			if (adapter.checkStates.containsKey(file) && adapter.checkStates.get(file) != 0) {
				adapter.checkStates.put(file, 0);
			} else {
				adapter.checkStates.put(file, 2);
			}
			TorrentTreeAdapter.updateParentStates(adapter, file);
		}
		if (adapter.listener != null) {
			adapter.listener.onCheckStatesChanged(adapter.checkStates);
		}
	}
}

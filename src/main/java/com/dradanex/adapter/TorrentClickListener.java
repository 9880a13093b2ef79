/*
 * Routes clicks on a torrent tree row by view id: the content area expands or collapses a
 * directory or reports a file, and the play icon reports a play request, each to the adapter's
 * listener if set.
 */
package com.dradanex.adapter;

import android.view.View;

import com.dradanex.R;
import com.dradanex.model.TorrentFile;

final class TorrentClickListener implements View.OnClickListener {

	final TorrentTreeAdapter adapter;

	TorrentClickListener(TorrentTreeAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		TorrentFile file = (TorrentFile)v.getTag();
		switch (v.getId()) {
			case R.id.content: {
				if (file.isDirectory()) {
					adapter.toggleNode(file);
				} else {
					if (adapter.listener != null) {
						adapter.listener.onFileClicked(file);
					}
				}
				break;
			}
			case R.id.iv_play: {
				if (adapter.listener != null) {
					adapter.listener.onPlayClicked(file);
				}
				break;
			}
		}
	}
}

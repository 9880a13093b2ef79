/*
 * On message 0, refreshes the traffic stats, but only while the popup exists and is showing.
 * Messages run on the looper of the thread that created the popup.
 */
package com.dradanex.ui;

import android.os.Handler;
import android.os.Message;

final class TrafficStatsHandler extends Handler {
	final TrafficStatsPopup trafficPopup;

	TrafficStatsHandler(TrafficStatsPopup trafficPopup) {
		this.trafficPopup = trafficPopup;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 0 && this.trafficPopup.popup != null
				&& this.trafficPopup.popup.isShowing()) {
			this.trafficPopup.updateStats();
		}
	}
}

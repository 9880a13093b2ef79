/*
 * When the traffic popup is dismissed, it unregisters the popup's content observer, so later
 * traffic changes no longer trigger refreshes.
 */
package com.dradanex.ui;

import android.widget.PopupWindow;

final class TrafficPopupDismissListener implements PopupWindow.OnDismissListener {
	final TrafficStatsPopup trafficPopup;

	TrafficPopupDismissListener(TrafficStatsPopup trafficPopup) {
		this.trafficPopup = trafficPopup;
	}

	@Override
	public final void onDismiss() {
		trafficPopup.context.getContentResolver().unregisterContentObserver(trafficPopup.observer);
	}
}

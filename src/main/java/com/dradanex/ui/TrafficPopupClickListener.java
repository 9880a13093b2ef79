/*
 * Forwards clicks on the traffic popup's clear button to the listener given to TrafficStatsPopup's
 * constructor.
 */
package com.dradanex.ui;

import android.view.View;

final class TrafficPopupClickListener implements View.OnClickListener {
	final TrafficStatsPopup trafficPopup;

	TrafficPopupClickListener(TrafficStatsPopup trafficPopup) {
		this.trafficPopup = trafficPopup;
	}

	@Override
	public final void onClick(View v) {
		trafficPopup.clickListener.onClick(v);
	}
}

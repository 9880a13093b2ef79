/*
 * Popup listing data traffic split into mobile and Wi-Fi totals, refreshed while it is shown. The
 * constructor inflates the content and wires the clear button to the caller's listener. It then
 * registers an observer on the traffic stats URI and fills the list once. When the provider
 * reports a change, TrafficObserver sends message 0 to TrafficStatsHandler. The handler calls
 * updateStats only while the popup is showing. Dismissing the popup unregisters the observer.
 */
package com.dradanex.ui;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.dradanex.R;
import com.dradanex.model.TaskTrafficStats;
import com.dradanex.provider.TaskContract;
import com.dradanex.provider.TaskProvider;
import com.dradanex.util.FormatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Show traffic statistics.
 */
public final class TrafficStatsPopup {
	View.OnClickListener clickListener;
	public PopupWindow popup;
	public View anchor;
	Context context;
	private View contentView;
	private ListView listView;
	private Button clearButton;
	/**
	 * Field initializers run before the constructor body, so the observer exists when it is
	 * registered. The handler binds to the constructing thread's looper.
	 */
	ContentObserver observer = new TrafficObserver(new TrafficStatsHandler(TrafficStatsPopup.this));

	public TrafficStatsPopup(View anchor, View.OnClickListener listener) {
		context = anchor.getContext();
		this.anchor = anchor;
		clickListener = listener;
		popup = new PopupWindow(anchor);
		contentView = LayoutInflater.from(context).inflate(
				R.layout.window_traffic_stats, null);
		popup.setContentView(contentView);
		listView = (ListView) contentView.findViewById(R.id.lv_traffic_stats);
		clearButton = (Button) contentView.findViewById(R.id.btn_clear);

		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup.setTouchable(true);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		clearButton.setOnClickListener(new TrafficPopupClickListener(this));
		// With notifyForDescendants false, only changes reported on this exact URI notify.
		context.getContentResolver().registerContentObserver(
				TaskContract.TrafficStats.CONTENT_URI, false, observer);
		popup.setOnDismissListener(new TrafficPopupDismissListener(this));
		updateStats();
	}

	/**
	 * Sums all per-task stats, then derives Wi-Fi as the total minus mobile. For example, 500
	 * total and 120 mobile gives 380. Each call binds a fresh adapter, with mobile first.
	 */
	final void updateStats() {
		long totalBytes = 0;
		long mobileBytes = 0;
		for (TaskTrafficStats stats : TaskProvider.getAllTrafficStats(context)) {
			totalBytes += stats.getMyBytes();
			mobileBytes += stats.getMobileBytes();
		}

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", context.getString(R.string.traffic_stats_mobile));
		map.put("count", FormatUtil.formatSize(mobileBytes));
		list.add(map);

		map = new HashMap<String, String>();
		map.put("type", context.getString(R.string.traffic_stats_wifi));
		map.put("count", FormatUtil.formatSize(totalBytes - mobileBytes));
		list.add(map);

		SimpleAdapter adapter = new SimpleAdapter(context, list,
				R.layout.listitem_traffic_stats, new String[] { "type", "count" },
				new int[] { R.id.tv_network, R.id.tv_count });
		listView.setAdapter(adapter);
	}

	private final class TrafficObserver extends ContentObserver {
		private Handler handler;

		public TrafficObserver(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Sends message 0, the only code TrafficStatsHandler acts on.
			handler.sendEmptyMessage(0);
		}
	}
}

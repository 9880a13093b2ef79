/*
 * Runs the sending side of a share. It holds the file, the set of member dids and three parallel
 * lists of did, task id and start time. start() registers a receiver for group, data and Wi-Fi
 * broadcasts, starts PollHandler polling and shows or builds the QR code; stop() and detach() undo
 * this. A peer added to the group, or one sending code 9 or 11, triggers sharePathToPeer. That
 * call creates a task, sends a file offer and arms a 20-second timeout, which refreshPeers cancels
 * once the did appears among the group peers.
 */
package com.dradanex.views.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.zxing.WriterException;
import com.dradanex.AppState;
import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.base.BasePresenter;
import com.dradanex.base.BaseView;
import com.dradanex.group.GroupDevice;
import com.dradanex.group.PeerMessages;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.AddedPeerTaskInfo;
import com.dradanex.model.QRCodeInfo;
import com.dradanex.model.UserInfo;
import com.dradanex.util.AppPreferences;
import com.zxing.activity.QrEncoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class SharePresenter extends BasePresenter<SharePresenter.ShareView> {
    QrCodeTask qrTask;
	Bitmap qrBitmap;
	ShpManager.Peer peer;
	File sharePath;
    /**
     * Dids that refreshPeers counts as members; seeded by the constructor and grown by
     * sharePathToPeer.
     */
    Set<String> peerDids;
    private BroadcastReceiver receiver;
	/**
	 * sharedPaths, taskIds and startTimes are parallel: entry i of each belongs to the same peer
	 * did, so every add or remove must touch all three at the same index.
	 */
	List<String> sharedPaths = new ArrayList<String>();
	List<Integer> taskIds = new ArrayList<Integer>();
	List<Long> startTimes = new ArrayList<Long>();
	/**
	 * Timeout runnables posted on handler, keyed by did; an entry means the share to that did
	 * still awaits the peer.
	 */
	Map<String, ShareTimeoutTask> pendingTimeouts = new HashMap<String, ShareTimeoutTask>();

	// 刷新组内成员列表
	static void refreshPeers(SharePresenter presenter) {
		// Splits the current group peers into those in peerDids and the rest, and cancels the
		// pending timeout of each member it finds. The split and the cancelling run even without a
		// view; only the display is skipped.
		ShpManager.PeerInfo[] peers = ShpManager.getGroupPeers();
		List<ShpManager.PeerInfo> groups = new ArrayList<ShpManager.PeerInfo>();
		List<ShpManager.PeerInfo> others = new ArrayList<ShpManager.PeerInfo>();
		for (ShpManager.PeerInfo peer : peers){
		    if (presenter.peerDids.contains(peer.did)) {
		        groups.add(peer);
		        if (presenter.pendingTimeouts.containsKey(peer.did)) {
	            	ShareTimeoutTask timeout = presenter.pendingTimeouts.remove(peer.did);
	            	presenter.handler.removeCallbacks(timeout);
	            }
		    } else {
		        others.add(peer);
		    }
		}
		if (presenter.isViewAttached()){
    		presenter.getView().showPeers(groups);
    		presenter.getView().showOtherPeers(others);
    		// Dids still pending keep their sharing mark on every refresh until their timeout runs
    		// or is cancelled.
    		for (Map.Entry<String, ShareTimeoutTask> entry : presenter.pendingTimeouts.entrySet()) {
    			presenter.getView().showSharing(entry.getKey());
			}
    		
			ShpManager.PeerInfo localPeer = AppState.getInstance().localPeer;
			// onPeersChanged fires once for each member whose did equals the local peer's did.
			for (ShpManager.PeerInfo peer : groups) {
				if (localPeer != null
						&& TextUtils.equals(localPeer.did, peer.did)) {
					presenter.getView().onPeersChanged();
				}
			}
		}
	}

	/**
	 * shareTo must be non-null, and duplicate dids collapse in the set; the receiver is created
	 * here but registered only in start().
	 */
	public SharePresenter(String path, String[] shareTo) {
		sharePath = new File(path);
        peerDids = new HashSet<String>();
        peerDids.addAll(Arrays.asList(shareTo));
		receiver = new PeerEventReceiver();
	}

	@Override
	public void start() {
		super.start();
		IntentFilter filter = new IntentFilter();
		
		//peer 发现
		filter.addAction("com.idope.group.GROUP_CREATED");
		filter.addAction("com.idope.group.PEERS_CHANGED");
		filter.addAction("com.idope.group.ACTION_P2P_DEVICE_REMOVED");
		filter.addAction("com.idope.group.ACTION_PEER_ADDED_TO_GROUP");
		
		//消息接收
		filter.addAction("com.idope.group.ACTION_RECV_DATA");
		//wifi通道检测
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// Same API 33 split as the flagged overload; RECEIVER_NOT_EXPORTED keeps these actions
		// from other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getView().getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getView().getContext().registerReceiver(receiver, filter);
		}
		
		// Starts the PollHandler loop; stop() removes message 0 to end it.
		handler.sendEmptyMessage(0);
		
		if (qrBitmap != null){
			getView().showQrCode(qrBitmap);//Bitmap已经完成生成直接显示
		} else if (peer != null){//启动qrcode线程
			// A QR task that has not finished is cancelled so that only the newest peer's code is
			// delivered.
			if (qrTask != null && qrTask.getStatus() != AsyncTask.Status.FINISHED){
				qrTask.cancel(true);
			}
			qrTask = new QrCodeTask(getView().getContext(), peer);
			qrTask.execute();
		}
	}

	@Override
	public void stop() {
		// Undoes start(): unregisters the receiver, cancels an unfinished QR task and ends
		// polling.
		getView().getContext().unregisterReceiver(receiver);
		if (qrTask != null && qrTask.getStatus() != AsyncTask.Status.FINISHED){
			qrTask.cancel(true);
		}
		handler.removeMessages(0);
		super.stop();
	}

	@Override
	public void detach(boolean isFinish) {
		// Removes every pending timeout runnable from handler so none runs after the view is gone;
		// the map entries stay in place.
		for (Map.Entry<String, ShareTimeoutTask> timeout : pendingTimeouts.entrySet()) {
			handler.removeCallbacks(timeout.getValue());
		}
		super.detach(isFinish);
	}
	
	public interface ShareView extends BaseView{
		
		void showQrCode(Bitmap qrBitmap);

		void showPeers(List<ShpManager.PeerInfo> groupPeers);

		void showOtherPeers(List<ShpManager.PeerInfo> otherPeers);

		void showSharing(String did);

		void showSharingTimeout(String did);

		void showNickname(String nickName);

		void onPeersChanged();

		void showWifiWarning();
		
	}
	
	// 生成分享二维码
	private final class QrCodeTask extends AsyncTask<Void, Void, Bitmap> {
		private Context context;
		private ShpManager.Peer peer;
        @Override
        protected Bitmap doInBackground(Void... params) {
            return buildQrCode();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
        	// A non-null result is kept so a later start() shows it without rebuilding; a null
        	// result leaves start() to try again.
        	qrBitmap = result;
        	if (result != null && isViewAttached()){
        		getView().showQrCode(result);
        		// Refreshes the peers at once instead of waiting for the next poll.
        		SharePresenter.refreshPeers(SharePresenter.this);
        	}
            super.onPostExecute(result);
        }

		public QrCodeTask(Context context, ShpManager.Peer peer) {
			this.context = context;
			this.peer = peer;
		}
		
		/**
		 * Serialises a QRCodeInfo with Gson and encodes it into a bitmap. The info holds the
		 * peer's did, IP and port, the stored nickname (empty when there is no user) and a share:
		 * URL with the file's absolute path. A WriterException is logged and yields null.
		 */
		private Bitmap buildQrCode(){
			UserInfo user = AppPreferences.getInstance(context).getUserInfo();
			QRCodeInfo qrCode = new QRCodeInfo();
			qrCode.setDid(peer.did);
			qrCode.setConnIp(peer.connIp);
			qrCode.setName(user != null ? user.getNickname() : "");
			qrCode.setConnPort(peer.connPort);
			qrCode.setUrl("share:?path=" + sharePath.getAbsolutePath());
			
			String content = XApplication.gson.toJson(qrCode);
			Bitmap qrBitmap = null;
			try {
				qrBitmap = QrEncoder.encode(content, 400);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			return qrBitmap;
		}
    }
	
	/**
	 * Runs 20 seconds after sharePathToPeer unless refreshPeers has seen the did join; it drops
	 * the pending entry and tells the view that sharing to that did timed out.
	 */
	private final class ShareTimeoutTask implements Runnable {
		private String did;
		public ShareTimeoutTask(String did) {
			this.did = did;
		}
		@Override
		public void run() {
			pendingTimeouts.remove(did);
			getView().showSharingTimeout(did);
		}
		
	}
	
	/**
     * 接收p2p通信的消息.
     */
    private final class PeerEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent){
        	String action = intent.getAction();
        	if ("com.idope.group.GROUP_CREATED".equals(action)){
        		// The peer is stored even without a view, so a later start() can still build the
        		// code.
        		peer = (ShpManager.Peer) intent.getParcelableExtra("peer");
        		if (peer != null && isViewAttached()){
        			if (qrTask != null && qrTask.getStatus() != AsyncTask.Status.FINISHED){
        				qrTask.cancel(true);
        			}
        			qrTask = new QrCodeTask(getView().getContext(), peer);
        			qrTask.execute();
        			
        		}
        	} else if ("com.idope.group.PEERS_CHANGED".equals(action)){
        		Parcelable[] devices = intent.getParcelableArrayExtra("devices");
        		GroupDevice[] gDevices = new GroupDevice[devices.length];
        		for (int i = 0; i < gDevices.length; i++){
        			gDevices[i] = (GroupDevice) devices[i];
        		}
        	} else if ("com.idope.group.ACTION_P2P_DEVICE_REMOVED".equals(action)){
        	} else if("com.idope.group.ACTION_PEER_ADDED_TO_GROUP".equals(action)){
        		// The added peer's user data must be JSON with a code; code 9 or 11 shares the
        		// file to that peer as a non-invite.
        		AddedPeerTaskInfo peerTask = (AddedPeerTaskInfo) intent.getParcelableExtra("peer_task_info");
        		if (isViewAttached()){
    				String addedDid = peerTask.getPeer().did;
    				String userData = peerTask.getUserData();
    				try {
    					JSONObject json = new JSONObject(userData);
    					int code = json.getInt("code");
    					if (code == 11 || code == 9) {
							sharePathToPeer(addedDid, false);
						}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
        	} else if("com.idope.group.ACTION_RECV_DATA".equals(action)) {
        		if (isViewAttached()) {
        			String did = intent.getStringExtra("did");
        			String text = intent.getStringExtra("data");
        			try {
        				JSONObject json = new JSONObject(text);
        				int code = json.getInt("code");
        				// Same handling as the group-added path: share the file to the sender.
        				if (code == 11 || code == 9) {
        					sharePathToPeer(did, false);
        					
        				} else if (code == 13) {
        					// Code 13 ends the share to the sender. Its index is removed from all
        					// three parallel lists and from peerDids, so the next refresh lists it
        					// among the others, and the task is deleted. A did with no entry still
        					// gets the refresh and nickname.
        					int index = sharedPaths.indexOf(did);
        					if (index >= 0) {
        						peerDids.remove(did);
        						sharedPaths.remove(index);
        						int taskId = taskIds.remove(index);
        						startTimes.remove(index);
        						ShpManager.activeDelShareTask(taskId);
        					}
        					handler.removeMessages(0);
			        		handler.sendEmptyMessage(0);
			        		String nickName = json.getString("nickname");
			        		getView().showNickname(nickName);
        				}
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        		}
        	} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
        		if (isViewAttached()) {
        			WifiManager wifiManager = (WifiManager) getView().getContext().getSystemService(Context.WIFI_SERVICE);
        			WifiInfo currentInfo = wifiManager.getConnectionInfo();
        			boolean is5gWifi = false;
        			// The first scan result with the connected BSSID decides; with no connection
        			// info or no match, no warning is shown.
        			if (currentInfo != null) {
        				List<ScanResult> scanResults = wifiManager.getScanResults();
        				for(ScanResult result : scanResults) {
        					if (TextUtils.equals(result.BSSID, currentInfo.getBSSID())) {
        						int frequency = result.frequency;
        						// 5GHz频段
        						if (frequency > 4900 && frequency < 5900) {
        							is5gWifi = true;
        						}
        						break;
        					}
        				}
        			}
        			if (is5gWifi) {
        				getView().showWifiWarning();
        			}
        		}
        	}
        }
    }
	
	/**
	 * Field initialisers run before the constructor body, so handler is set before any start()
	 * call despite its place in the file.
	 */
	Handler handler = new PollHandler(this);
	
	/**
	 * Creates a share task for the file to did, and a task id above zero counts as success. On
	 * success, any old entry for the did leaves the parallel lists and a new one is appended, so a
	 * re-share moves the did to the last index. A file offer then goes out, the toast follows
	 * isInvite, the old timeout is replaced by a new 20-second one, polling restarts and the did
	 * shows as sharing. On failure only a failure toast appears.
	 */
	void sharePathToPeer(String did, boolean isInvite) {
	    ShpManager.ShareTask task = ShpManager.shareFile2Peer(sharePath.getAbsolutePath(), did);
		Resources res = getView().getContext().getResources();
		if(task.taskId > 0) {
			int index = sharedPaths.indexOf(did);
			if (index >= 0) {
				sharedPaths.remove(index);
				taskIds.remove(index);
				startTimes.remove(index);
			}
			sharedPaths.add(did);
			peerDids.add(did);
			taskIds.add(task.taskId);
			startTimes.add(System.currentTimeMillis());
            UserInfo user = AppPreferences.getInstance(getView().getContext()).getUserInfo();
            String nickName = user != null ? user.getNickname() : "";
			PeerMessages.sendFileOffer(did, sharePath.length(), sharePath.getName(), task.url, isInvite, nickName);
			if (isInvite) {
				getView().showToast(res.getString(R.string.share_members_invite_success));
			} else {
				getView().showToast(res.getString(R.string.share_members_add_success));
			}
			
			// Cancelling the old runnable first keeps two timeouts from running for one did.
			if (pendingTimeouts.containsKey(did)) {
				ShareTimeoutTask timeout = pendingTimeouts.remove(did);
				handler.removeCallbacks(timeout);
			}
			
			ShareTimeoutTask timeout = new ShareTimeoutTask(did);
			pendingTimeouts.put(did, timeout);
			
			handler.postDelayed(timeout, 20 * 1000);
            
			// Restarting message 0 refreshes the peers now rather than up to five seconds later.
			handler.removeMessages(0);
        		handler.sendEmptyMessage(0);
			
        		getView().showSharing(did);
		} else{
			if (isInvite) {
				getView().showToast(res.getString(R.string.share_members_invite_fail));
			} else {
				getView().showToast(res.getString(R.string.share_members_add_fail));
			}
		}
    }

}

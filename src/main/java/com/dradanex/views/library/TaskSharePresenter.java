/*
 * Drives the task sharing screen: it shows a QR code for joining this task, lists group peers and
 * cooperating peers, and invites peers to cooperate with a split of download progress. start
 * registers a broadcast receiver, a task-peer content observer and the 5-second group refresh, and
 * builds the QR code once a group peer is known; stop removes these. Group broadcasts, the
 * observer and ShareHandler messages lead to refreshCooperatePeers and refreshGroupPeers.
 * invitePeer records each invite in pendingRemovals until a 20-second timeout, a provider update
 * or a peer reply clears it.
 */
package com.dradanex.views.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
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
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.AddedPeerTaskInfo;
import com.dradanex.model.CooperateParams;
import com.dradanex.model.QRCodeInfo;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.UserInfo;
import com.dradanex.provider.TaskContract;
import com.dradanex.provider.TaskProvider;
import com.dradanex.util.AppPreferences;
import com.zxing.activity.QrEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class TaskSharePresenter extends BasePresenter<TaskSharePresenter.ShareView> {
   TaskInfo taskInfo;

   /**
    * Last list loaded from the provider; refreshCooperatePeers compares against it to find new
    * peers, and refreshGroupPeers hides these peers from the group list.
    */
   List<ShpManager.CooperatePeerInfo> cooperatePeers = new ArrayList<>();
   /**
    * Set from the GROUP_CREATED broadcast; while it is null, start builds no QR code and
    * invitePeer does nothing.
    */
   ShpManager.Peer peer;
   /**
    * Cached after QrCodeTask finishes, so a later start shows it again without re-encoding.
    */
   Bitmap qrBitmap;
   /**
    * Created during field initialization, so the presenter must be built on a thread with a
    * Looper; the observer below posts to this handler.
    */
   Handler handler = new ShareHandler(this);
   QrCodeTask qrCodeTask;
   private ContentObserver observer = new TaskSharePresenter.PeerObserver(this.handler);
   private BroadcastReceiver receiver;

   /**
    * Maps a peer did to its pending invite timeout; an entry means an invite was sent and not yet
    * confirmed, answered or expired.
    */
   Map<String, TaskSharePresenter.PeerRemovalTask> pendingRemovals = new HashMap<>();
   private ShpManager.CooperationType cooperationType;

   /**
    * Linear search of the native cooperation list for did in any state, unlike
    * isCooperationActive, which also requires state 1.
    */
   private static boolean isCooperating(int taskId, String did) {
      boolean isCooperating = false;
      ShpManager.CooperatePeerInfo[] cooperatePeers = ShpManager.getCooperationPeers(taskId);

      for(ShpManager.CooperatePeerInfo cooperatePeer : cooperatePeers) {
         if(TextUtils.equals(cooperatePeer.did, did)) {
            isCooperating = true;
            break;
         }
      }

      return isCooperating;
   }

   // True when the peer is in the task's cooperation list with state 1.
   private static boolean isCooperationActive(int taskId, String did) {
      for(ShpManager.CooperatePeerInfo cooperatePeer : ShpManager.getCooperationPeers(taskId)) {
         if(TextUtils.equals(cooperatePeer.did, did) && cooperatePeer.state == 1) {
            return true;
         }
      }

      return false;
   }

   /**
    * Only stores its arguments; nothing is registered until start.
    */
   public TaskSharePresenter(TaskInfo taskInfo, ShpManager.CooperationType cooperationType) {
      this.taskInfo = taskInfo;
      this.cooperationType = cooperationType;
      this.receiver = new TaskSharePresenter.ShareReceiver();
   }

   @Override
   public final void start() {
      super.start();
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.idope.group.GROUP_CREATED");
      filter.addAction("com.idope.group.PEERS_CHANGED");
      filter.addAction("com.idope.group.ACTION_P2P_DEVICE_REMOVED");
      filter.addAction("com.idope.group.ACTION_PEER_ADDED_TO_GROUP");
      filter.addAction("com.idope.group.ACTION_RECV_DATA");
      filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
      // From Android 13 a runtime receiver needs an export flag; not exported keeps out other
      // apps' broadcasts, while system ones such as WIFI_STATE_CHANGED still arrive.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         this.getView().getContext().registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
      } else {
         this.getView().getContext().registerReceiver(this.receiver, filter);
      }
      // Starts the group-peer loop: ShareHandler refreshes and re-posts message 1 every 5 seconds
      // until stop removes it.
      this.handler.sendEmptyMessage(1);
      // false means only changes to the task-peer URI itself, not its descendants, notify the
      // observer.
      this.getView().getContext().getContentResolver().registerContentObserver(TaskContract.TaskPeer.CONTENT_URI, false, this.observer);
      // A cached bitmap means an earlier start already built the code, so only the peer list is
      // reloaded. Otherwise a known peer starts a fresh build, cancelling any unfinished task so
      // that the old one's onPostExecute does not run.
      if(this.qrBitmap != null) {
         this.getView().showQrCode(this.qrBitmap);
         this.refreshCooperatePeers();
      } else if(this.peer != null) {
         if(this.qrCodeTask != null && this.qrCodeTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.qrCodeTask.cancel(true);
         }

         this.qrCodeTask = this.new QrCodeTask(this.getView().getContext(), this.peer);
         this.qrCodeTask.execute(new Void[0]);
      }
   }

   @Override
   public final void stop() {
      // stop must follow start: unregisterReceiver throws for a receiver that is not registered.
      this.getView().getContext().unregisterReceiver(this.receiver);
      this.getView().getContext().getContentResolver().unregisterContentObserver(this.observer);
      if(this.qrCodeTask != null && this.qrCodeTask.getStatus() != AsyncTask.Status.FINISHED) {
         this.qrCodeTask.cancel(true);
      }

      // Ends the 5-second group refresh; pending invite timeouts are kept until detach.
      this.handler.removeMessages(1);
      super.stop();
   }

   @Override
   public final void detach(boolean configChanged) {
      // Cancels each pending invite timeout so none calls onPeerRemoved after detach; the map
      // entries themselves remain.
      for(Map.Entry<String, TaskSharePresenter.PeerRemovalTask> entry : this.pendingRemovals.entrySet()) {
         this.handler.removeCallbacks(entry.getValue());
      }

      super.detach(configChanged);
   }

   /**
    * Reloads the task's active peers and compares them with the previous list. Each active peer
    * has its invite timeout cancelled. Each peer not in the old list gets a success toast, plus
    * onCooperationStart when it is this device. The message 2 loop ends once no invites are
    * pending.
    */
   final void refreshCooperatePeers() {
      // The old dids are captured before the list is replaced, for the new-peer check below.
      Set<String> tmpPeers = new HashSet<>();

      for(ShpManager.CooperatePeerInfo peer : this.cooperatePeers) {
         tmpPeers.add(peer.did);
      }

      // Needs an attached view, since getView is used without a check; ShareHandler and QrCodeTask
      // call this only after isViewAttached.
      this.cooperatePeers = TaskProvider.getActiveTaskPeers(this.getView().getContext(), this.taskInfo.getTaskHash());

      for(ShpManager.CooperatePeerInfo peer : this.cooperatePeers) {
         if(this.pendingRemovals.containsKey(peer.did)) {
            TaskSharePresenter.PeerRemovalTask runnable = this.pendingRemovals.remove(peer.did);
            this.handler.removeCallbacks(runnable);
         }

         // E.g. on the first load the old set is empty, so every active peer toasts once.
         if(!tmpPeers.contains(peer.did) && this.isViewAttached()) {
            this.getView().showToast(this.getView().getContext().getString(R.string.task_group_add_peer_success));
            ShpManager.PeerInfo localPeer = AppState.getInstance().localPeer;
            if(localPeer != null && TextUtils.equals(localPeer.did, peer.did)) {
               this.getView().onCooperationStart();
            }
         }
      }

      this.getView().showCooperatePeers(this.cooperatePeers);
      // With no invites pending, the 1.5-second message 2 chain is cut.
      if(this.pendingRemovals.size() == 0) {
         this.handler.removeMessages(2);
      }

   }

   // Shows the group peers that are not yet cooperating on this task.
   final void refreshGroupPeers() {
      // Filters with the cached cooperatePeers, so it should run after refreshCooperatePeers for
      // current data, as ShareHandler's message 0 does.
      Set<String> tmpPeers = new HashSet<>();

      for(ShpManager.CooperatePeerInfo peer : this.cooperatePeers) {
         tmpPeers.add(peer.did);
      }

      ShpManager.PeerInfo[] groupPeers = ShpManager.getGroupPeers();
      List<ShpManager.PeerInfo> peers = new ArrayList<>();

      for(ShpManager.PeerInfo info : groupPeers) {
         if(!tmpPeers.contains(info.did)) {
            peers.add(info);
         }
      }

      this.getView().showPeers(peers);

      // Re-sends onPeerInvited for each pending did after showPeers, so the view learns again
      // which listed peers have an open invite.
      for(Map.Entry<String, TaskSharePresenter.PeerRemovalTask> entry : this.pendingRemovals.entrySet()) {
         this.getView().onPeerInvited(entry.getKey());
      }
   }

   /**
    * Splits the task's progress among this device, the invitee and the existing active peers,
    * stores the split, and opens a cooperation connection through ShpManager. On success it shows
    * a message and starts a 20-second pending timeout for did. It does nothing unless the task id
    * is above 0 and the group peer is known.
    */
   final void invitePeer(String did, boolean confirm) {
      int taskId = this.taskInfo.getTaskId();
      if(taskId > 0 && this.peer != null) {
         int[] fileIndexs = this.taskInfo.getFileIndexs();
         // Holds the prior split per did for this task and is used to scale existing peers'
         // shares; with none stored, existing peers split evenly.
         Map<String, Integer> progressMap = AppState.getInstance().getHashIndexMap(taskId);
         if(progressMap == null) {
            progressMap = new HashMap<>();
         }

         Map<String, Integer> map = new HashMap<>();
         List<ShpManager.CooperatePeerInfo> peers = TaskProvider.getActiveTaskPeers(this.getView().getContext(), this.taskInfo.getTaskHash());
         // The invitee gets an equal slice counting the existing peers, itself and this device:
         // with 2 active peers, 100 / 4 = 25.
         int newProgress = 100 / (peers.size() + 2);
         map.put(did, Integer.valueOf(newProgress));
         // Share left for the existing peers and this device.
         int remainingShare = 100 - newProgress;
         int localProgress = remainingShare;
         List<String> tmpDids = new ArrayList<>();

         for(ShpManager.CooperatePeerInfo peerInfo : peers) {
            // A re-invited peer may already be active; its share stays the new slice set above.
            if(TextUtils.equals(peerInfo.did, did)) {
               continue;
            }

            // A peer with a stored share keeps it scaled to what is left: stored 40 with
            // remainingShare 75 gives 40 * 75 / 100 = 30, in integer math.
            if(progressMap.containsKey(peerInfo.did)) {
               int n = progressMap.get(peerInfo.did).intValue() * remainingShare / 100;
               map.put(peerInfo.did, Integer.valueOf(n));
               localProgress -= n;
            } else {
               tmpDids.add(peerInfo.did);
            }
         }

         // Peers without a stored share split what this device still holds: localProgress 75 with
         // 2 such peers gives 37 each, leaving 1.
         if(tmpDids.size() > 0) {
            int n = localProgress / tmpDids.size();

            for(String tmpDid : tmpDids) {
               map.put(tmpDid, Integer.valueOf(n));
               localProgress -= n;
            }
         }

         // This device takes what is left, so the stored values add to 100 as long as every did is
         // distinct, e.g. 25 + 37 + 37 + 1.
         map.put(this.peer.did, Integer.valueOf(localProgress));
         AppState.getInstance().putHashIndexMap(taskId, map);
         // Map order is unspecified, but both arrays are filled in the same pass, so index i pairs
         // a did with its share.
         String[] fileDids = new String[map.size()];
         int[] progresss = new int[map.size()];
         int i = 0;

         for(Map.Entry<String, Integer> entry : map.entrySet()) {
            fileDids[i] = entry.getKey();
            progresss[i] = entry.getValue().intValue();
            ++i;
         }

         UserInfo user = AppPreferences.getInstance(this.getView().getContext()).getUserInfo();
         CooperateParams params = new CooperateParams();
         params.setConfirm(confirm);
         params.setTaskName(this.taskInfo.getName());
         params.setPeerName(user != null?user.getNickname():"");
         String infoJson = XApplication.gson.toJson(params);
         // A did already in the cooperation list in any state is shut down before the new
         // connection is added.
         if(isCooperating(taskId, did)) {
            ShpManager.removeCooperatePeer(taskId, did, ShpManager.Reason.SHUTDOWN);
         }

         boolean isLocalTask = false;
         ShpManager.PeerInfo localPeer = AppState.getInstance().localPeer;
         // Inviting this device itself passes the isLocalTask flag as 1.
         if(localPeer != null && TextUtils.equals(localPeer.did, did)) {
            isLocalTask = true;
         }

         // Zero means success; any other result takes the failure messages below.
         int result = ShpManager.addCooperateConnection(this.taskInfo.getTaskId(), did, this.cooperationType, fileIndexs, localProgress, fileDids, progresss, isLocalTask?1:0, infoJson);
         Resources res = this.getView().getContext().getResources();
         if(result == 0) {
            if(confirm) {
               this.getView().showMessage(res.getString(R.string.share_members_invite_success));
            } else {
               this.getView().showMessage(res.getString(R.string.share_members_add_success));
            }

            // A repeated invite replaces the old timeout, so both timeouts do not run.
            if(this.pendingRemovals.containsKey(did)) {
               TaskSharePresenter.PeerRemovalTask runnable = this.pendingRemovals.remove(did);
               this.handler.removeCallbacks(runnable);
            }

            TaskSharePresenter.PeerRemovalTask runnable = this.new PeerRemovalTask(did);
            this.pendingRemovals.put(did, runnable);
            // If no provider update clears it within 20 seconds, PeerRemovalTask drops the entry
            // and tells the view.
            this.handler.postDelayed(runnable, 20000L);
            // Starts the message 2 loop, which ShareHandler keeps re-posting while the view is
            // attached until refreshCooperatePeers removes it with no invites pending.
            this.handler.sendEmptyMessage(2);
            this.handler.sendEmptyMessageDelayed(2, 1500L);
            this.getView().onPeerInvited(did);
         } else if(confirm) {
            this.getView().showMessage(res.getString(R.string.share_members_invite_fail));
         } else {
            this.getView().showMessage(res.getString(R.string.share_members_add_fail));
         }
      }

   }

   /**
    * Reacts to group and Wi-Fi broadcasts. A created group sets the peer and rebuilds the QR code.
    * A peer joining or sending data with code 9 or 10 triggers invitePeer without confirmation,
    * code 14 closes that peer's invite, and a Wi-Fi change checks for a 5 GHz link.
    */
   private final class ShareReceiver extends BroadcastReceiver {
      private ShareReceiver() {
      }

      @Override
      public final void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if("com.idope.group.GROUP_CREATED".equals(action)) {
            // The peer is stored even when the view is detached, so the next start can build the
            // code from it.
            TaskSharePresenter.this.peer = (ShpManager.Peer)intent.getParcelableExtra("peer");
            if(TaskSharePresenter.this.peer != null && TaskSharePresenter.this.isViewAttached()) {
               if(TaskSharePresenter.this.qrCodeTask != null && TaskSharePresenter.this.qrCodeTask.getStatus() != AsyncTask.Status.FINISHED) {
                  TaskSharePresenter.this.qrCodeTask.cancel(true);
               }

               TaskSharePresenter.this.qrCodeTask = TaskSharePresenter.this.new QrCodeTask(TaskSharePresenter.this.getView().getContext(), TaskSharePresenter.this.peer);
               TaskSharePresenter.this.qrCodeTask.execute(new Void[0]);
            }
         } else {
            if("com.idope.group.PEERS_CHANGED".equals(action)) {
               Parcelable[] parcelables = intent.getParcelableArrayExtra("devices");
               GroupDevice[] devices = new GroupDevice[parcelables.length];

               for(int index = 0; index < devices.length; index++) {
                  devices[index] = (GroupDevice)parcelables[index];
               }
            } else {
               if("com.idope.group.ACTION_P2P_DEVICE_REMOVED".equals(action)) {
                  // Removed devices need no handling here.
               } else if("com.idope.group.ACTION_PEER_ADDED_TO_GROUP".equals(action)) {
                  // Codes 9 and 10 lead to invitePeer with confirm false, other codes are ignored,
                  // and malformed JSON is only logged.
                  AddedPeerTaskInfo peerTaskInfo = (AddedPeerTaskInfo)intent.getParcelableExtra("peer_task_info");
                  if(TaskSharePresenter.this.isViewAttached()) {
                     String did = peerTaskInfo.getPeer().did;
                     String userData = peerTaskInfo.getUserData();

                     try {
                        JSONObject json = new JSONObject(userData);
                        int code = json.getInt("code");
                        if(code == 10 || code == 9) {
                           TaskSharePresenter.this.invitePeer(did, false);
                        }
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }
               } else if("com.idope.group.ACTION_RECV_DATA".equals(action)) {
                  if(TaskSharePresenter.this.isViewAttached()) {
                     String did = intent.getStringExtra("did");
                     String data = intent.getStringExtra("data");

                     try {
                        JSONObject json = new JSONObject(data);
                        int code = json.getInt("code");
                        if(code != 10 && code != 9) {
                           // For code 14, a did without an active cooperation (state 1) is shut
                           // down; then its pending entry and invited mark are cleared and the
                           // sender's nickname is shown.
                           if(code == 14) {
                              int taskId = TaskSharePresenter.this.taskInfo.getTaskId();
                              if(taskId > 0 && !isCooperationActive(TaskSharePresenter.this.taskInfo.getTaskId(), did)) {
                                 ShpManager.removeCooperatePeer(taskId, did, ShpManager.Reason.SHUTDOWN);
                              }

                              TaskSharePresenter.this.pendingRemovals.remove(did);
                              TaskSharePresenter.this.getView().onPeerRemoved(did);
                              String nickname = json.getString("nickname");
                              TaskSharePresenter.this.getView().showPeerNickname(nickname);
                           }
                        } else {
                           TaskSharePresenter.this.invitePeer(did, false);
                        }
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }
               } else if("android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())) {
                  if(TaskSharePresenter.this.isViewAttached()) {
                     // Finds the current access point in the last scan by BSSID and counts 4900 to
                     // 5900 MHz as 5 GHz: 5180 does, 2412 does not. An access point missing from
                     // the scan raises no warning.
                     WifiManager wifiManager = (WifiManager)TaskSharePresenter.this.getView().getContext().getSystemService("wifi");
                     WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                     boolean is5GhzWifi = false;
                     if(wifiInfo != null) {
                        for(ScanResult result : wifiManager.getScanResults()) {
                           if(TextUtils.equals(result.BSSID, wifiInfo.getBSSID())) {
                              int freq = result.frequency;
                              if(freq > 4900 && freq < 5900) {
                                 is5GhzWifi = true;
                              }
                              break;
                           }
                        }
                     }

                     if(is5GhzWifi) {
                        TaskSharePresenter.this.getView().showFiveGhzWarning();
                     }
                  }
               }
            }
         }

      }
   }

   /**
    * Encodes the group peer's address and port, this device's nickname and a task URL with the
    * info hash as JSON into a QR bitmap of size 400 off the main thread, then caches and shows it.
    */
   private final class QrCodeTask extends AsyncTask {
      private Context context;
      private ShpManager.Peer peer;

      public QrCodeTask(Context context, ShpManager.Peer peer) {
         this.context = context;
         this.peer = peer;
      }

      @Override
      protected final Object doInBackground(Object[] params) {
         return this.buildQrCode();
      }

      @Override
      protected final void onPostExecute(Object result) {
         Bitmap bitmap = (Bitmap)result;
         TaskSharePresenter.this.qrBitmap = bitmap;
         // A failed encode leaves qrBitmap null, so the next start tries again.
         if(bitmap != null && TaskSharePresenter.this.isViewAttached()) {
            TaskSharePresenter.this.getView().showQrCode(bitmap);
            TaskSharePresenter.this.refreshCooperatePeers();
         }

         super.onPostExecute(bitmap);
      }

      private Bitmap buildQrCode() {
         UserInfo userInfo = AppPreferences.getInstance(this.context).getUserInfo();
         QRCodeInfo qrCodeInfo = new QRCodeInfo();
         qrCodeInfo.setDid(this.peer.did);
         qrCodeInfo.setConnIp(this.peer.connIp);
         qrCodeInfo.setName(userInfo != null?userInfo.getNickname():"");
         qrCodeInfo.setConnPort(this.peer.connPort);
         qrCodeInfo.setUrl("task:?infohash=" + TaskSharePresenter.this.taskInfo.getInfoHash());
         String qrCodeStr = XApplication.gson.toJson(qrCodeInfo);
         Bitmap bitmap = null;

         try {
            bitmap = QrEncoder.encode(qrCodeStr, 400);
         } catch (WriterException e) {
            e.printStackTrace();
         }

         return bitmap;
      }
   }

   /**
    * Timeout posted by invitePeer: it clears the did's pending entry and, if the view is attached,
    * tells the view the invite ended.
    */
   private final class PeerRemovalTask implements Runnable {
      private String peerId;

      public PeerRemovalTask(String peerId) {
         this.peerId = peerId;
      }

      @Override
      public final void run() {
         TaskSharePresenter.this.pendingRemovals.remove(this.peerId);
         if(TaskSharePresenter.this.isViewAttached()) {
            TaskSharePresenter.this.getView().onPeerRemoved(this.peerId);
         }

      }
   }

   /**
    * Forwards task-peer provider changes to ShareHandler as message 0; because the handler is also
    * passed to super, onChange runs on that handler's thread.
    */
   public final class PeerObserver extends ContentObserver {
      private Handler handler;

      public PeerObserver(Handler handler) {
         super(handler);
         this.handler = handler;
      }

      @Override
      public final void onChange(boolean selfChange) {
         super.onChange(selfChange);
         this.handler.sendEmptyMessage(0);
      }
   }

   /**
    * Callbacks the presenter uses to update the screen; getContext from BaseView supplies the
    * receiver registration, resources and the content resolver.
    */
   public interface ShareView extends BaseView {
      void showQrCode(Bitmap bitmap);

      void showPeers(List<ShpManager.PeerInfo> peers);

      void showCooperatePeers(List<ShpManager.CooperatePeerInfo> peers);

      void onPeerInvited(String did);

      void onPeerRemoved(String did);

      void showPeerNickname(String nickname);

      void showToast(String message);

      void showFiveGhzWarning();

      void onCooperationStart();
   }
}

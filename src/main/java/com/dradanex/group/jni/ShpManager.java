/*
 * Java side of a native engine: static native methods, backed by libraries loaded when the class
 * initializes, create and control BT and HTTP tasks, peer groups, cooperative and shared
 * transfers, proxies, and web and VOD servers. Nested classes and enums hold the data these calls
 * take and return. Some of them are Parcelable and write their fields to an Android Parcel in a
 * fixed order, and some carry Gson names for JSON. Two plain static helpers classify a task id by
 * range and build a magnet link.
 */
package com.dradanex.group.jni;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class ShpManager {
    public static final int PROXY_TYPE_HTTP = 4;
    public static final int PROXY_TYPE_HTTP_PW = 5;
    public static final int PROXY_TYPE_I2P_PROX = 6;
    public static final int PROXY_TYPE_NONE = 0;
    public static final int PROXY_TYPE_SOCKS4 = 1;
    public static final int PROXY_TYPE_SOCKS5 = 2;
    public static final int PROXY_TYPE_SOCKS5_PW = 3;
    public static final int TASK_ERROR_FILE_TOO_LARGE = 27;
    public static final int TASK_ERROR_NO_SPACE_ON_DEVICE = 28;
    public static final int TASK_ERROR_OPERATION_NOT_PERMITTED = 1;
    public static final int TASK_ERROR_PERMISSION_DENIED = 13;
    public static final int TASK_ERROR_READ_ONLY_FILE_SYSTEM = 30;

    // Native libraries backing the methods below
    static {
        // The libraries load in this order during class initialization. If one fails, the
        // UnsatisfiedLinkError leaves the initializer, and later uses of ShpManager fail with
        // NoClassDefFoundError.
        System.loadLibrary("ijkffmpeg");
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("xb_torrent");
        System.loadLibrary("task");
    }

    /**
     * Argument to the native createTask. The parcel layout is url, savePath, taskType, needResume,
     * fileName, cooperationType, then the header count and key/value pairs; writeToParcel and the
     * parcel constructor must keep this exact order.
     */
    public static class AddTaskParams implements Parcelable {
        public static final Creator<AddTaskParams> CREATOR = new AddTaskParamsCreator();
        public CooperationType cooperationType;
        public String fileName;
        public Map<String, String> httpHeaders;
        public boolean needResume;
        public String savePath;
        public TaskType taskType;
        public String url;

        public String toString() {
            return "ShpManager.AddTaskParams(url=" + this.url + ", savePath=" + this.savePath + ", taskType=" + this.taskType + ", needResume=" + this.needResume + ", fileName=" + this.fileName + ", cooperationType=" + this.cooperationType + ", httpHeaders=" + this.httpHeaders + ")";
        }

        public AddTaskParams() {
            // fileName starts as an empty string, not null, in both constructors.
            this.fileName = "";
        }

        protected AddTaskParams(Parcel parcel) {
            this.fileName = "";
            this.url = parcel.readString();
            this.savePath = parcel.readString();
            int readInt = parcel.readInt();
            // -1 stands for a null enum. Any other value indexes values(), so 2 gives
            // TaskType.HTTP, and a value outside the enum throws ArrayIndexOutOfBoundsException.
            this.taskType = readInt == -1 ? null : TaskType.values()[readInt];
            this.needResume = parcel.readByte() != 0;
            this.fileName = parcel.readString();
            int readInt2 = parcel.readInt();
            this.cooperationType = readInt2 == -1 ? null : CooperationType.values()[readInt2];
            // The count is always written, as 0 when the map was null, so a null map comes back as
            // an empty HashMap rather than null.
            readInt2 = parcel.readInt();
            this.httpHeaders = new HashMap<>(readInt2);
            for (int i = 0; i < readInt2; i++) {
                String readString = parcel.readString();
                String readString2 = parcel.readString();
                // If a key repeats in the parcel, only its last value is kept.
                this.httpHeaders.put(readString, readString2);
            }
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Enums are written as their ordinal, so reordering TaskType or CooperationType constants
         * changes what an existing parcel decodes to; needResume is written as one byte, 1 or 0.
         */
        public void writeToParcel(Parcel parcel, int i) {
            int i2;
            parcel.writeString(this.url);
            parcel.writeString(this.savePath);
            if (this.taskType == null) {
                i2 = -1;
            } else {
                i2 = this.taskType.ordinal();
            }
            parcel.writeInt(i2);
            parcel.writeByte((byte) (this.needResume ? 1 : 0));
            parcel.writeString(this.fileName);
            if (this.cooperationType == null) {
                i2 = -1;
            } else {
                i2 = this.cooperationType.ordinal();
            }
            parcel.writeInt(i2);
            if (this.httpHeaders == null) {
                i2 = 0;
            } else {
                i2 = this.httpHeaders.size();
            }
            parcel.writeInt(i2);
            if (this.httpHeaders != null) {
                // Pairs follow the count in the map's iteration order, each key just before its
                // value.
                for (Map.Entry<String, String> entry : this.httpHeaders.entrySet()) {
                    parcel.writeString(entry.getKey());
                    parcel.writeString(entry.getValue());
                }
            }
        }
    }

    /**
     * Peer entry returned in the array from getGroupPeers.
     */
    public static class PeerInfo {
        public String did;
        public String name;
        public PeerStat state;

        public String toString() {
            return "ShpManager.PeerInfo(did=" + this.did + ", name=" + this.name + ", state=" + this.state + ")";
        }
    }

    /**
     * Pairs a task's type with its detail; the only detail field here is for torrents.
     */
    public static class TaskInfo {
        public TaskInfoDetail taskInfo;
        public TaskType taskType;
    }

    public static class CooperatePeerInfo {
        /**
         * Values for state; a new instance starts at STATE_INIT.
         */
        public static final int STATE_ACTIVE = 1;
        public static final int STATE_ERROR = 2;
        public static final int STATE_INIT = 0;
        public long baseCooperateBytes;
        public long baseSendBytes;
        public long canConsumeBlocks;
        public long cooperateBytes;
        public String did;
        public boolean isDataSynched;
        public String name;
        public int percent;
        public long recvSpeed;
        public long sendBytes;
        public int state = 0;

        public String toString() {
            return "ShpManager.CooperatePeerInfo(did=" + this.did + ", name=" + this.name + ", baseCooperateBytes=" + this.baseCooperateBytes + ", cooperateBytes=" + this.cooperateBytes + ", baseSendBytes=" + this.baseSendBytes + ", sendBytes=" + this.sendBytes + ", recvSpeed=" + this.recvSpeed + ", percent=" + this.percent + ", isDataSynched=" + this.isDataSynched + ", canConsumeBlocks=" + this.canConsumeBlocks + ", state=" + this.state + ")";
        }
    }

    /**
     * Snapshot returned by getHttpTaskInfo; its status uses the same BtTaskStatus enum as torrent
     * tasks.
     */
    public static class HttpTaskInfo {
        public long downloadSize;
        public long downloadSpeed;
        public int errCode;
        public String errDesc;
        public String fileName;
        public long fileSize;
        public String guid;
        public BtTaskStatus status;

        public String toString() {
            return "ShpManager.HttpTaskInfo(status=" + this.status + ", fileName=" + this.fileName + ", downloadSize=" + this.downloadSize + ", fileSize=" + this.fileSize + ", downloadSpeed=" + this.downloadSpeed + ", errCode=" + this.errCode + ", errDesc=" + this.errDesc + ", guid=" + this.guid + ")";
        }
    }

    /**
     * Peer connection data. Under Gson, connIp and connPort map to the JSON keys ip and port. The
     * parcel holds did, name, connIp and connPort in that order, and the parcel constructor reads
     * them back in the same order.
     */
    public static class Peer implements Parcelable {
        public static final Creator<Peer> CREATOR = new PeerCreator();
        @SerializedName("ip")
        public String connIp;
        @SerializedName("port")
        public int connPort;
        public String did;
        public String name;

        public String toString() {
            return "ShpManager.Peer(did=" + this.did + ", name=" + this.name + ", connIp=" + this.connIp + ", connPort=" + this.connPort + ")";
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.did);
            parcel.writeString(this.name);
            parcel.writeString(this.connIp);
            parcel.writeInt(this.connPort);
        }

        public Peer() {
        }

        protected Peer(Parcel parcel) {
            this.did = parcel.readString();
            this.name = parcel.readString();
            this.connIp = parcel.readString();
            this.connPort = parcel.readInt();
        }
    }

    /**
     * Result returned by shareFile2Peer.
     */
    public static class ShareTask {
        public int taskId;
        public String url;

        public String toString() {
            return "ShpManager.ShareTask(taskId=" + this.taskId + ", url=" + this.url + ")";
        }
    }

    /**
     * state holds one of the STATE_ values and stays at 0, STATE_INIT, until it is set.
     */
    public static class ShareTaskInfo {
        public static final int STATE_FAIL = 3;
        public static final int STATE_FINISH = 2;
        public static final int STATE_INIT = 0;
        public static final int STATE_SENDING = 1;
        public String did;
        public long fileSize;
        public String name;
        public boolean owner;
        public long recvSize;
        public long sendSize;
        public int state;

        public String toString() {
            return "ShpManager.ShareTaskInfo(did=" + this.did + ", owner=" + this.owner + ", name=" + this.name + ", state=" + this.state + ", fileSize=" + this.fileSize + ", sendSize=" + this.sendSize + ", recvSize=" + this.recvSize + ")";
        }
    }

    /**
     * Listener type that registerCallback and unregisterCallback take.
     */
    public interface ShpCallback {
        void onCreateGroup();

        void onPassiveAddGroupResp(String str, int i, String str2);

        void onPassiveTaskRecv(String str);

        void onPeerAddedToGroup(String str);

        void onRecvData(String str, String str2);

        void onStatisticData(String str);
    }

    /**
     * Passed to addGroup. Under Gson, taskHash maps to the JSON key hash, and it is the only field
     * in its parcel.
     */
    public static class TaskAcceptInfo implements Parcelable {
        public static final Creator<TaskAcceptInfo> CREATOR = new TaskAcceptInfoCreator();
        @SerializedName("hash")
        public String taskHash;

        public String toString() {
            return "ShpManager.TaskAcceptInfo(taskHash=" + this.taskHash + ")";
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.taskHash);
        }

        public TaskAcceptInfo() {
        }

        protected TaskAcceptInfo(Parcel parcel) {
            this.taskHash = parcel.readString();
        }
    }

    public enum BtTaskStatus {
        TASK_STATUS_NULL,
        NO_METADATA,
        SEEDING,
        DOWNLOADING,
        FINISHED,
        ERROR,
        CHECKING,
        SHP_UNKNOWN
    }

    /**
     * Gson writes these as "0", "1" and "2", which equal their ordinals, the values AddTaskParams
     * puts in a parcel. Adding or moving a constant changes the ordinal but not the Gson name, so
     * the two can diverge.
     */
    public enum CooperationType {
        @SerializedName("0")
        SHARE,
        @SerializedName("1")
        JUST_HELP,
        @SerializedName("2")
        PRIVATE
    }

    public enum PeerStat {
        NULL,
        INIT,
        ENABLE,
        DISABLE
    }

    public enum PeerType {
        OWN,
        FOLLOW
    }

    public enum Reason {
        TIME_OUT,
        SHUTDOWN,
        LOCAL_LINK_FAIL
    }

    public static class TaskInfoDetail {
        public TorrentTaskInfo torrentInfo;
    }

    /**
     * The Gson names match the ordinals written by AddTaskParams, and getTaskType returns NULL for
     * ids outside both known ranges.
     */
    public enum TaskType {
        @SerializedName("0")
        NULL,
        @SerializedName("1")
        BT,
        @SerializedName("2")
        HTTP
    }

    /**
     * Torrent snapshot from getBtTaskInfo, also reached through TaskInfo.taskInfo.torrentInfo.
     */
    public static class TorrentTaskInfo {
        public long downloadSize;
        public long downloadSpeed;
        public int errCode;
        public String fileName;
        public long fileSize;
        public String guid;
        public boolean haveMetadata;
        public String otherInfo;
        public int peersNum;
        public int seedsNum;
        public BtTaskStatus status;

        public String toString() {
            return "ShpManager.TorrentTaskInfo(status=" + this.status + ", fileName=" + this.fileName + ", downloadSize=" + this.downloadSize + ", fileSize=" + this.fileSize + ", downloadSpeed=" + this.downloadSpeed + ", seedsNum=" + this.seedsNum + ", peersNum=" + this.peersNum + ", haveMetadata=" + this.haveMetadata + ", otherInfo=" + this.otherInfo + ", errCode=" + this.errCode + ", guid=" + this.guid + ")";
        }
    }

    /**
     * Each native method binds to a symbol in the libraries loaded above; if none matches, the
     * first call throws UnsatisfiedLinkError.
     */
    public static native void activeDelShareTask(int i);

    public static native int addCooperateConnection(int i, String str, CooperationType cooperationType, int[] iArr, int i2, String[] strArr, int[] iArr2, int i3, String str2);

    public static native int addGroup(Peer peer, TaskAcceptInfo taskAcceptInfo, String str);

    public static native boolean applyProxy(int i, String str, int i2, String str2, String str3);

    public static native boolean canPlayGood(int i, long j, int i2);

    public static native void cancelPlayTime(int i);

    public static native int closeWebServer();

    public static native int closeWebServer(int i);

    public static native int createGroup(String str, int i, int i2, String str2, String str3);

    public static native int createMediaParserTask(int i, int i2);

    public static native int createShareTask(String str, String str2, String str3, long j);

    /**
     * Takes the parcelable AddTaskParams object itself, not a parcel or JSON form.
     */
    public static native int createTask(AddTaskParams addTaskParams);

    public static native int createVodServer(String str, int i);

    public static native void destoryMediaParserTask(int i);

    public static native void destoryVodServer();

    public static native ShareTaskInfo getActiveShareTaskInfo(int i);

    public static native String getBtFileInfo(int i, int[] iArr);

    public static native String getBtFilelist(int i);

    public static native TorrentTaskInfo getBtTaskInfo(int i);

    public static native String getBtVodUrl(int i, int i2);

    public static native long getCanConsumeBlocks(int i);

    public static native byte[] getCaptureData(int i);

    public static native int getCaptureStatus(int i);

    public static native int getConnPort();

    public static native CooperatePeerInfo[] getCooperationPeers(int i);

    public static native PeerInfo[] getGroupPeers();

    public static native HttpTaskInfo getHttpTaskInfo(int i);

    public static native String getHttpVodUrl(int i);

    public static native String getMetadataInfo(int i);

    public static native int getMetadataTaskStatus(int i);

    public static native String getMovieHash(int i, int i2);

    public static native ShareTaskInfo getPassiveShareTaskInfo(int i);

    public static native CooperatePeerInfo getPeerTaskInfo(String str, Peer peer);

    public static native String getVersion();

    public static native int getWebServerPort(int i);

    public static native void init(int i, String str, String str2, int i2, int i3);

    public static native boolean isBtUploadEnabled();

    public static native boolean isPaused(int i);

    public static native int openWebServer(String str, int i, String str2);

    public static native int passiveCreateTask(String str);

    public static native void passiveDelShareTask(int i);

    public static native int pauseTorrent(int i);

    public static native boolean registerCallback(ShpCallback shpCallback);

    public static native int removeCooperatePeer(int i, String str, Reason reason);

    public static native int removeGroup();

    public static native int removeGroupPeer(String str, Reason reason);

    public static native int removeHttp(int i, int i2);

    public static native void removeTaskFiles(String str, String str2);

    public static native int removeTorrent(int i, int i2);

    public static native int resumeTorrent(int i);

    public static native int sendDataToPeer(String str, String str2);

    public static native int setBtDownloadFilelist(int i, int[] iArr);

    public static native void setBtUploadEnable(boolean z);

    public static native void setDownloadLimit(int i);

    public static native int setPlayTime(int i, long j);

    public static native void setUploadLimit(int i);

    public static native ShareTask shareFile2Peer(String str, String str2);

    public static native int startCapture(int i, int i2);

    public static native void uninit();

    public static native boolean unregisterCallback(ShpCallback shpCallback);

    public static native int updatePercent(int i, int i2, String[] strArr, int[] iArr);

    /**
     * Prefixes the input without checking it: "abc" becomes "magnet:?xt=urn:btih:abc", and null
     * puts the text null after the prefix.
     */
    public static String infoHash2Magnet(String str) {
        return "magnet:?xt=urn:btih:" + str;
    }

    // Task ids 1000-1999 are BT tasks, 5000-5999 are HTTP tasks
    public static TaskType getTaskType(int i) {
        // Lower bounds are inclusive and upper bounds exclusive: 1999 is BT, 2000 and 4999 are
        // NULL, 5000 is HTTP, and 6000 or any negative id is NULL.
        if (i < 1000 || i >= 2000) {
            return (i < 5000 || i >= 6000) ? TaskType.NULL : TaskType.HTTP;
        } else {
            return TaskType.BT;
        }
    }
}

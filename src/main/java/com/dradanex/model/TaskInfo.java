/*
 * Holds the state of one download task as it is passed between Android components: its identity,
 * source, type, status, speed and byte counters, and two JSON strings that describe a BT task's
 * files. getFiles parses the fileList JSON into TorrentFile objects the first time it is called,
 * dropping pad entries. When fileInfo JSON is present, setDoneLength then copies each file's done
 * size onto those objects, and setFileInfo repeats that copy once the objects exist. The per-file
 * play position and playability arrays are sized to count, so count should be settled through
 * setCount, setFileList or getFiles before those setters run. writeToParcel and the Parcel
 * constructor must keep exactly the same field order.
 */
package com.dradanex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dradanex.AppState;
import com.dradanex.group.jni.ShpManager.CooperationType;
import com.dradanex.group.jni.ShpManager.TaskType;
import com.dradanex.util.TorrentTaskUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Lombok builds equals and hashCode from this class's own fields without consulting the
 * superclass, and adds toString plus getters for fields that have no hand-written getter.
 */
@EqualsAndHashCode(callSuper = false)
@ToString
@Getter
public class TaskInfo implements Parcelable {
	/**
	 * Constants are parceled by ordinal, so the writing and reading sides must share this exact
	 * order; isDownloaded and isDownloading group them.
	 */
	public enum TaskStatus {
		INVALID, PAUSED, DOWNLOADING, FINISHED, ERROR, STOPED, SEEDING, CHECKING, WAITING
    }

    /**
     * Key that getTaskId looks up in AppState to find the task's position.
     */
    private String taskHash;
    private String url;
    /**
     * Parceled as a size followed by key/value pairs; after unparceling this map is never null,
     * only empty.
     */
    private HashMap<String, String> httpHeaders;

    private String savePath;
    private String infoHash;
    private TaskType taskType;
    private CooperationType coopType;
    private CooperationType passiveCoopType;
    private TaskStatus status;

    private boolean haveMetadata;

    private String name;

    private float progress;
    private long doneLength;
    private long length; //总长度
    private long speed;
    private long coopSpeed;
    private long uploadSpeed;
    private long uploadBytes;

    /**
     * For BT tasks, once getFiles has run, this is the number of non-pad files; it also fixes the
     * length of the play position and play-good arrays.
     */
    private int count; //文件数量
    private long createTime; //任务创建时间
    private long duration;

    /**
     * fileList is parsed as BtFiles by getFiles; fileInfo is parsed as BtFileInfos by
     * setDoneLength and selectedDoneLength.
     */
    private String fileList;
    private String fileInfo;

    /**
     * selectedLength compares these values with TorrentFile index fields, not with positions in
     * the files array.
     */
    private int[] fileIndexs; //BT任务时，设置下载的文件
    private long [] filePlayPosition;//视频文件的播放位置, 与count个数相等
    private boolean[] filePlayGood;//视频文件是否可播放, 与count个数相等

    private long totalBytes;
    private long myBytes;
    private long otherBytes;
    private long mobileBytes;

    /**
     * Cache built by getFiles; it is not parceled, so an unparceled copy rebuilds it from
     * fileList.
     */
    private TorrentFile [] files;
    private int errCode;

    public TaskInfo() {

    }

    /**
     * taskType must already be BT for count to be refreshed here; getFiles parses only while files
     * is null, so if files was already built the count comes from the existing array.
     */
    public void setFileList(String fileList) {
        this.fileList = fileList;
        if(TaskType.BT == taskType) {
            this.count = getFiles().length;
        }
    }


    public void setHaveMetadata(boolean haveMetadata) {
        this.haveMetadata = haveMetadata;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public void setUploadSpeed(long uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDoneLength(long doneLength) {
        this.doneLength = doneLength;
    }

    public void setUploadBytes(long uploadBytes) {
        this.uploadBytes = uploadBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setOtherBytes(long otherBytes) {
        this.otherBytes = otherBytes;
    }

    public void setMobileBytes(long mobileBytes) {
        this.mobileBytes = mobileBytes;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setFiles(TorrentFile[] files) {
        this.files = files;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCoopSpeed(long coopSpeed) {
        this.coopSpeed = coopSpeed;
    }

    public void setCoopType(CooperationType coopType) {
        this.coopType = coopType;
    }

    public void setMyBytes(long myBytes) {
        this.myBytes = myBytes;
    }

    public void setFileInfo(String fileInfo) {
        this.fileInfo = fileInfo;
        // If the files have not been built yet, getFiles applies the done sizes when it builds
        // them.
        if(files != null) {
            setDoneLength();
        }
    }

    public void setInfoHash(String infoHash) {
        this.infoHash = infoHash;
    }

    public void setTaskType(TaskType taskType) {
        this.taskType = taskType;
    }

    public void setPassiveCoopType(CooperationType coopType) {
        this.passiveCoopType = coopType;
    }

    public void setStatus(TaskStatus status) {
        this.status = status;
    }

    public void setHttpHeaders(HashMap<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setFileIndexs(int[] fileIndexs) {
        this.fileIndexs = fileIndexs;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public void setFilePlayPosition(long[] filePlayPosition) {
        // A supplied array is kept only if its length equals count; otherwise it is replaced by
        // zeros, e.g. with count 3 a 2-element array becomes {0,0,0}.
        if(filePlayPosition == null || filePlayPosition.length != count) {
            this.filePlayPosition = new long[count];
        } else {
            this.filePlayPosition = filePlayPosition;
        }
    }

    public void setFilePlayGood(boolean[] filePlayGood) {
        if(filePlayGood == null || filePlayGood.length != count) {
            this.filePlayGood = new boolean[count];
        } else {
            this.filePlayGood = filePlayGood;
        }
    }

    public void setFilePlayPosition(int index, long position) {
        // Reallocating on a length mismatch discards the positions already stored; an index
        // outside the array is silently ignored.
        if(filePlayPosition == null || filePlayPosition.length != count) {
            this.filePlayPosition = new long[count];
        }

        if(index >=0 && index < filePlayPosition.length) {
            filePlayPosition[index] = position;
        }
    }

    public void setFilePlayGood(int index, boolean good) {
        if(filePlayGood == null || filePlayGood.length != count) {
            this.filePlayGood = new boolean[count];
        }

        if(index >=0 && index < filePlayGood.length) {
            filePlayGood[index] = good;
        }
    }

    public long getFilePlayPosition(int index) {
        // Returns 0 when no array exists or the index is out of range, the same value as an
        // unplayed file.
        if(filePlayPosition != null && index >= 0 && index < filePlayPosition.length) {
            return filePlayPosition[index];
        }
        return 0;
    }

    public boolean isFilePlayGood(int index) {
        if(filePlayGood != null && index >= 0 && index < filePlayGood.length) {
            return filePlayGood[index];
        }

        return false;
    }

    /**
     * 主文件是否可播放
     */
    public boolean isPlayGood() {
        // The main file is chosen by TorrentTaskUtil, and its index field, not its array position,
        // is used to look up filePlayGood; no main file means not playable.
        TorrentFile dwFile = TorrentTaskUtil.selectMainFile(this);

        if(dwFile != null) {
            return isFilePlayGood(dwFile.getIndex());
        } else {
            return false;
        }
    }


    public int getTaskId() {
        // Recomputed on every call from taskHash, so the result follows whatever order AppState
        // currently holds.
        AppState appState = AppState.getInstance();
        return appState.torrentIndexOf(taskHash);
    }

    public void setTaskHash(String taskHash) {
        this.taskHash = taskHash;
    }

    /**
     * 设置下载的字节数
     */
    private void setDoneLength() {
        // Pad files are dropped from files, so a file's index and its array position can differ;
        // e.g. indexes 0 and 2 with pad 1 removed give the map {0→0, 2→1}.
        Map<Integer, Integer> idx2Map = new HashMap<>(); //文件在File列表中的位置
        for(int i = 0; i < files.length; i++) {
            TorrentFile file = files[i];
            idx2Map.put(file.getIndex(), i);
        }

        Gson gson = new GsonBuilder().create();
        // A null fileInfo makes Gson return null, which the check below tolerates.
        BtFileInfos fileInfos = gson.fromJson(fileInfo, BtFileInfos.class);

        if(fileInfos != null && fileInfos.getFileInfo() != null) {
            BtFileInfo [] btFileInfos = fileInfos.getFileInfo();

            for(BtFileInfo btFileInfo : btFileInfos) {
                int index = btFileInfo.getFileindex();

                // Entries whose index has no matching non-pad file are skipped.
                if(idx2Map.containsKey(index)) {
                    TorrentFile file = files[idx2Map.get(index)]; //获取文件对象
                    file.setDoneLength(btFileInfo.getDonesize()); //设置已下载大小
                }
            }
        }
    }

    /**
     * 获得选中文件的下载总字节数
     */
    public long selectedDoneLength() {

        long doneSelectLength = 0;

        // For BT tasks this sums donesize over every fileInfo entry, e.g. entries of 100 and 250
        // give 350; other task types return the doneLength field.
        if(TaskType.BT == taskType) {
            if(fileInfo == null) {
                return 0;
            }

            Gson gson = new GsonBuilder().create();
            BtFileInfos fileInfos = gson.fromJson(fileInfo, BtFileInfos.class);
            if(fileInfos != null && fileInfos.getFileInfo() != null) {
                BtFileInfo [] btFileInfos = fileInfos.getFileInfo();
                for(BtFileInfo btFileInfo : btFileInfos) {
                    doneSelectLength += btFileInfo.getDonesize();
                }
            }
        } else {
            doneSelectLength = doneLength;
        }


        return doneSelectLength;
    }

    /**
     * 总共选择下载的字节数
     */
    public long selectedLength() {
        // For BT tasks fileIndexs must be set; e.g. selected indexes {0,2} over files of lengths
        // 10, 20 and 30 at indexes 0, 1 and 2 give 40. Other task types return length.
        if(TaskType.BT == taskType) {
            Set<Integer> selectedSet = new HashSet<>();
            for(int index : fileIndexs) {
                selectedSet.add(index);
            }

            long selectedLength = 0;
            TorrentFile [] torrentfiles = getFiles();
            for(TorrentFile tfile : torrentfiles) {
                if(selectedSet.contains(tfile.getIndex())) {
                    selectedLength += tfile.length();
                }
            }

            return selectedLength;
        } else {
            return length;
        }
    }

    public TorrentFile[] getFiles() {
        // Parsing happens only while the cache is empty, so later fileList changes do not rebuild
        // an existing array.
        if (this.files == null) {

            Gson gson = new GsonBuilder().create();
            BtFiles btFileList = gson.fromJson(fileList, BtFiles.class);
            // With null JSON or no file entries, files stays null, an empty array is returned, and
            // the next call tries parsing again.
            if (btFileList != null && btFileList.files != null) {
                // count is set to the raw entry count, pad files included. For BT tasks it is
                // replaced with the non-pad length once the list is built.
                count = btFileList.files.length;
                List<TorrentFile> nonPadFileList = new ArrayList<TorrentFile>();
                for (int i = 0, n = btFileList.files.length; i < n; ++i) {
                    BtFiles.BtFile btFile = btFileList.files[i];
                    if (!btFile.isPadFile()) {
                        String absolutePath = btFile.getFilepath();

                        // The leading slash is stripped and the name is whatever follows the last
                        // slash; e.g. "/dir/a.mp4" gives absolutePath "dir/a.mp4" and name
                        // "a.mp4".
                        if (absolutePath.startsWith("/")) {
                            absolutePath = absolutePath.substring(1);
                        }

                        String fileName = absolutePath;
                        int slashIndex = absolutePath.lastIndexOf("/");
                        if (slashIndex >= 0) {
                            fileName = absolutePath.substring(slashIndex + 1, absolutePath.length());
                        }

                        TorrentFile torrentFile = new TorrentFile();
                        torrentFile.setName(fileName);
                        torrentFile.setAbsolutePath(absolutePath);
                        torrentFile.setDirectory(false);
                        // Files of a multi-file torrent take the torrent name as their save path;
                        // a single file gets an empty one.
                        if (btFileList.isMultifile()) {
                            torrentFile.setSavePath(btFileList.getTorrentName());
                        } else {
                            torrentFile.setSavePath("");
                        }
                        torrentFile.setLength(btFile.getFilesize());
                        torrentFile.setIndex(btFile.getFileindex());
                        nonPadFileList.add(torrentFile);
                    }
                }


                files = nonPadFileList.toArray(new TorrentFile[nonPadFileList.size()]);
                // For other task types count keeps the raw entry count, pad files included.
                if (TaskType.BT == taskType) {
                    count = files.length;
                }
            }

            //初始化时，设置文件完成大小
            if(files != null && fileInfo != null) {
                setDoneLength();
            }
        }

        // Never returns null, so callers can iterate the result directly.
        return files != null ? files :new TorrentFile[0];
    }

    public boolean isDownloaded() {
        // A seeding task has finished downloading, so it counts as downloaded.
        return status == TaskStatus.FINISHED
                || status == TaskStatus.SEEDING;
    }

    public boolean isDownloading() {
        // A paused task still counts as downloading.
        return status == TaskStatus.PAUSED
                || status == TaskStatus.DOWNLOADING;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the constructor's read order field for field; files and
        // errCode are not written.
        dest.writeString(this.taskHash);
        dest.writeString(this.url);
        dest.writeInt(this.httpHeaders != null ? this.httpHeaders.size() : 0);
        if (this.httpHeaders != null) {
            for (Map.Entry<String, String> entry : this.httpHeaders.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        dest.writeString(this.savePath);
        dest.writeString(this.infoHash);
        // Enums are written as ordinals, with -1 standing for null.
        dest.writeInt(this.taskType == null ? -1 : this.taskType.ordinal());
        dest.writeInt(this.coopType == null ? -1 : this.coopType.ordinal());
        dest.writeInt(this.passiveCoopType == null ? -1 : this.passiveCoopType.ordinal());
        dest.writeInt(this.status != null ? this.status.ordinal() : -1);
        dest.writeByte(this.haveMetadata ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeFloat(this.progress);
        dest.writeLong(this.doneLength);
        dest.writeLong(this.length);
        dest.writeLong(this.speed);
        dest.writeLong(this.coopSpeed);
        dest.writeLong(this.uploadSpeed);
        dest.writeLong(this.uploadBytes);
        dest.writeInt(this.count);
        dest.writeLong(this.createTime);
        dest.writeLong(this.duration);
        dest.writeString(this.fileList);
        dest.writeString(this.fileInfo);
        // These arrays carry their own length prefix, and a null array reads back as null.
        dest.writeIntArray(this.fileIndexs);
        dest.writeLongArray(this.filePlayPosition);
        dest.writeBooleanArray(this.filePlayGood);
        dest.writeLong(this.totalBytes);
        dest.writeLong(this.myBytes);
        dest.writeLong(this.otherBytes);
        dest.writeLong(this.mobileBytes);
    }

    protected TaskInfo(Parcel in) {
        this.taskHash = in.readString();
        this.url = in.readString();
        // The header count comes first, then exactly that many key/value string pairs.
        int httpHeadersSize = in.readInt();
        this.httpHeaders = new HashMap<String, String>(httpHeadersSize);
        for (int i = 0; i < httpHeadersSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.httpHeaders.put(key, value);
        }
        this.savePath = in.readString();
        this.infoHash = in.readString();
        int tmpTaskType = in.readInt();
        // The ordinal indexes values(), so it must come from an enum with the same constant order
        // as the writer's.
        this.taskType = tmpTaskType == -1 ? null : TaskType.values()[tmpTaskType];
        int tmpCoopType = in.readInt();
        this.coopType = tmpCoopType == -1 ? null : CooperationType.values()[tmpCoopType];
        int tmpPassiveCoopType = in.readInt();
        this.passiveCoopType = tmpPassiveCoopType == -1 ? null : CooperationType.values()[tmpPassiveCoopType];
        int tmpStatus = in.readInt();
        this.status = tmpStatus == -1 ? null : TaskStatus.values()[tmpStatus];
        this.haveMetadata = in.readByte() != 0;
        this.name = in.readString();
        this.progress = in.readFloat();
        this.doneLength = in.readLong();
        this.length = in.readLong();
        this.speed = in.readLong();
        this.coopSpeed = in.readLong();
        this.uploadSpeed = in.readLong();
        this.uploadBytes = in.readLong();
        this.count = in.readInt();
        this.createTime = in.readLong();
        this.duration = in.readLong();
        this.fileList = in.readString();
        this.fileInfo = in.readString();
        this.fileIndexs = in.createIntArray();
        this.filePlayPosition = in.createLongArray();
        this.filePlayGood = in.createBooleanArray();
        this.totalBytes = in.readLong();
        this.myBytes = in.readLong();
        this.otherBytes = in.readLong();
        this.mobileBytes = in.readLong();
    }

    /**
     * Android's Parcelable contract requires this static CREATOR to rebuild instances and arrays
     * from a Parcel.
     */
    public static final Creator<TaskInfo> CREATOR = new Creator<TaskInfo>() {
        @Override
        public TaskInfo createFromParcel(Parcel source) {
            return new TaskInfo(source);
        }

        @Override
        public TaskInfo[] newArray(int size) {
            return new TaskInfo[size];
        }
    };
}

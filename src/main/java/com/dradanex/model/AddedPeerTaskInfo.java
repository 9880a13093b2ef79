/*
 * Holds the details of a peer that was added to a task: the task id, the remote peer, its accept
 * info and user data. Gson fills it from JSON using the serialized names, and the class is passed
 * between Android components as a Parcelable. CREATOR rebuilds each instance through the Parcel
 * constructor, which must mirror writeToParcel.
 */
package com.dradanex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dradanex.group.jni.ShpManager;

import lombok.Data;

@Data
public class AddedPeerTaskInfo implements Parcelable{

    private int taskId;

    @SerializedName("remote_peerinfo")
    private ShpManager.Peer peer;

    private ShpManager.TaskAcceptInfo taskInfo;

    @SerializedName("userdata")
    private String userData;

    public AddedPeerTaskInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (int, peer, accept info,
     * string). Reordering either side shifts and corrupts every later field.
     */
    protected AddedPeerTaskInfo(Parcel in) {
        taskId = in.readInt();
        // Nested Parcelables need a class loader that can find their classes. A null written here
        // reads back as null.
        peer = in.readParcelable(ShpManager.Peer.class.getClassLoader());
        taskInfo = in.readParcelable(ShpManager.TaskAcceptInfo.class.getClassLoader());
        userData = in.readString();
    }

    public static final Creator<AddedPeerTaskInfo> CREATOR = new Creator<AddedPeerTaskInfo>() {
        @Override
        public AddedPeerTaskInfo createFromParcel(Parcel in) {
            return new AddedPeerTaskInfo(in);
        }

        @Override
        public AddedPeerTaskInfo[] newArray(int size) {
            return new AddedPeerTaskInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(taskId);
        dest.writeParcelable(peer, flags);
        dest.writeParcelable(taskInfo, flags);
        dest.writeString(userData);
    }
}

/*
 * Describes an incoming transfer task. Gson reads it from the snake_case keys in its
 * SerializedName annotations, and Android passes it between components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order,
 * because Parcel values carry no names.
 */
package com.dradanex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.dradanex.group.jni.ShpManager;

import lombok.Data;

@Data
public class PassiveRecvTask implements Parcelable {
    @SerializedName("userdata")
    private String userData;
    @SerializedName("remote_peerinfo")
    private ShpManager.Peer remotePeer;
    @SerializedName("selected_filelist")
    private int[] fileIndexs;
    private ShpManager.TaskType taskType;
    private String url;
    @SerializedName("co_type")
    private ShpManager.CooperationType coopType;
    private int giveowner;
    private JsonObject percents;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userData);
        dest.writeParcelable(this.remotePeer, flags);
        dest.writeIntArray(this.fileIndexs);
        // Enums travel as ordinals, with -1 for null. Reordering the TaskType or CooperationType
        // constants changes what a parcelled value reads back as: for example, ordinal 2 becomes
        // whatever values()[2] is at read time.
        dest.writeInt(this.taskType == null ? -1 : this.taskType.ordinal());
        dest.writeString(this.url);
        dest.writeInt(this.coopType != null ? this.coopType.ordinal() : -1);
        dest.writeInt(this.giveowner);
        // JsonObject is not parcelable, so it is sent as its JSON text and reparsed on the other
        // side; null stays null.
        dest.writeString(this.percents == null ? null : this.percents.toString());
    }

    protected PassiveRecvTask(Parcel in) {
        this.userData = in.readString();
        this.remotePeer = in.readParcelable(ShpManager.Peer.class.getClassLoader());
        this.fileIndexs = in.createIntArray();
        int tmpTaskType = in.readInt();
        this.taskType = tmpTaskType == -1 ? null : ShpManager.TaskType.values()[tmpTaskType];
        this.url = in.readString();
        int tmpCoopType = in.readInt();
        this.coopType = tmpCoopType == -1 ? null : ShpManager.CooperationType.values()[tmpCoopType];
        this.giveowner = in.readInt();
        String tmpPercents = in.readString();
        this.percents = tmpPercents == null ? null : new JsonParser().parse(tmpPercents).getAsJsonObject();
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<PassiveRecvTask> CREATOR = new Creator<PassiveRecvTask>() {
        @Override
        public PassiveRecvTask createFromParcel(Parcel source) {
            return new PassiveRecvTask(source);
        }

        @Override
        public PassiveRecvTask[] newArray(int size) {
            return new PassiveRecvTask[size];
        }
    };
}

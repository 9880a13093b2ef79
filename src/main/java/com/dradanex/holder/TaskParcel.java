/*
 * Carries a task's hash, type, name, downloaded count and save path across Android Parcel
 * boundaries. writeToParcel and the Parcel constructor must keep the same field order, because
 * values are read back by position. CREATOR builds instances through the Parcel constructor.
 */
package com.dradanex.holder;

import android.os.Parcel;
import android.os.Parcelable;

public final class TaskParcel implements Parcelable {

    public final String hash;
    public final int type;
    public final boolean active;
    public final String name;
    /**
     * downloaded and savePath are mutable and start at 0 and null; callers set them after
     * construction.
     */
    public long downloaded;
    public String savePath;

    /**
     * Objects built here are always active.
     */
    public TaskParcel(String hash, int type, String name) {
        this.hash = hash;
        this.type = type;
        this.active = true;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.hash);
        dest.writeInt(this.type);
        // A boolean travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeLong(this.downloaded);
        dest.writeString(this.savePath);
    }

    protected TaskParcel(Parcel in) {
        this.hash = in.readString();
        this.type = in.readInt();
        this.active = in.readByte() != 0;
        this.name = in.readString();
        this.downloaded = in.readLong();
        this.savePath = in.readString();
    }

    public static final Creator<TaskParcel> CREATOR = new TaskParcelCreator();
}

/*
 * Lombok's @Data generates getters, setters, equals, hashCode and toString for the five fields.
 */
package com.dradanex.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

/**
 * The update the config server offers: its app type, whether it is forced, its version, the APK
 * url and the message shown with it. Parcelable so NewVersionActivity can take it in its intent.
 */
@Data
public class UpdateResult implements Parcelable {

    public static final Parcelable.Creator CREATOR = new UpdateResultCreator();

    private String appType;
    private boolean force;
    private String version;
    private String url;
    private String msg;

    public UpdateResult() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing one order without
     * the other would shift every field that follows.
     */
    UpdateResult(Parcel in) {
        appType = in.readString();
        force = in.readByte() != 0;
        version = in.readString();
        url = in.readString();
        msg = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appType);
        // The boolean travels as one byte, 1 or 0, and is read back as true for any non-zero
        // value.
        dest.writeByte((byte) (force ? 1 : 0));
        dest.writeString(version);
        dest.writeString(url);
        dest.writeString(msg);
    }
}

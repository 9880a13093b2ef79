/*
 * Describes one remote peer as the group code sees it, and carries it across Android Parcels, as
 * in the broadcasts GroupEventBroadcaster sends. Wi-Fi P2P identity, the data-connection address
 * and two status ints travel together. GroupManager2 rebuilds these objects on every peer refresh,
 * and the connection callbacks fill in ip and connPort.
 */
package com.dradanex.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 组播设备抽象 — 远程 P2P 对等端
 *
 * 关键字段:
 *   - ip/connPort: 与该设备之间的数据连接地址
 *   - groupType: 设备类型
 */
public final class GroupDevice implements Parcelable {

    /**
     * P2P 设备的 MAC 地址
     */
    public String deviceAddress;
    /**
     * A human-friendly name of the P2P device.
     */
    public String deviceName;
    /**
     * 设备头像
     */
    public String avatar;
    public String ip;
    //连接IP

    public int connPort;
    //连接端口

    public int p2pStatus;
    /**
     * refreshDevices sets this to WifiP2pDevice.CONNECTED or AVAILABLE for devices that are also
     * SHP group members.
     */
    public int status;//设备的连接状态

    public GroupManager2.GroupType groupType;

    /**
     * Reads fields in exactly the order writeToParcel writes them: four strings, three ints, then
     * the group type's ordinal. Changing one side without the other garbles every field after the
     * change.
     */
    protected GroupDevice(Parcel parcel) {
        this.deviceAddress = parcel.readString();
        this.deviceName = parcel.readString();
        this.avatar = parcel.readString();
        this.ip = parcel.readString();
        this.connPort = parcel.readInt();
        this.p2pStatus = parcel.readInt();
        this.status = parcel.readInt();
        int ordinal = parcel.readInt();
        // -1 encodes a null type. Other values index the enum, so SHARE travels as 1 and reads
        // back as values()[1]. Reordering the GroupType constants changes what a given number
        // decodes to.
        this.groupType = ordinal == -1 ? null : GroupManager2.GroupType.values()[ordinal];
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.deviceAddress);
        parcel.writeString(this.deviceName);
        parcel.writeString(this.avatar);
        parcel.writeString(this.ip);
        parcel.writeInt(this.connPort);
        parcel.writeInt(this.p2pStatus);
        parcel.writeInt(this.status);
        parcel.writeInt(this.groupType == null ? -1 : this.groupType.ordinal());
    }

    public final String toString() {
        return "GroupDevice(deviceAddress=" + this.deviceAddress + ", deviceName="
            + this.deviceName + ", avatar=" + this.avatar + ", ip=" + this.ip
            + ", connPort=" + this.connPort + ", p2pStatus=" +
               this.p2pStatus + ", status=" + this.status + ", groupType=" + this.groupType + ")";
    }

    public GroupDevice() {
    }

    /**
     * Parcelable requires this field; Android looks it up to rebuild GroupDevice objects and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<GroupDevice> CREATOR = new GroupDeviceCreator();
}

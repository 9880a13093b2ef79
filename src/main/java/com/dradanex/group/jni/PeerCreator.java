/*
 * Parcelable creator for ShpManager.Peer: it reads an instance through Peer's parcel constructor
 * and makes empty typed arrays of the given size.
 */
package com.dradanex.group.jni;

import android.os.Parcel;
import android.os.Parcelable;

final class PeerCreator implements Parcelable.Creator<ShpManager.Peer> {
    PeerCreator() {
    }

    @Override
    public final ShpManager.Peer createFromParcel(Parcel parcel) {
        return new ShpManager.Peer(parcel);
    }

    @Override
    public final ShpManager.Peer[] newArray(int i) {
        return new ShpManager.Peer[i];
    }
}

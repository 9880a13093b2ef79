/*
 * Parcelable creator for ShpManager.TaskAcceptInfo: it restores the single hash field through the
 * parcel constructor and makes arrays of the requested length.
 */
package com.dradanex.group.jni;

import android.os.Parcel;
import android.os.Parcelable;

final class TaskAcceptInfoCreator implements Parcelable.Creator<ShpManager.TaskAcceptInfo> {
    TaskAcceptInfoCreator() {
    }

    @Override
    public final ShpManager.TaskAcceptInfo createFromParcel(Parcel parcel) {
        return new ShpManager.TaskAcceptInfo(parcel);
    }

    @Override
    public final ShpManager.TaskAcceptInfo[] newArray(int i) {
        return new ShpManager.TaskAcceptInfo[i];
    }
}

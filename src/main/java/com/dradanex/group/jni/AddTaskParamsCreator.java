/*
 * Parcelable creator for ShpManager.AddTaskParams: it rebuilds an instance through the protected
 * parcel constructor and returns null-filled arrays of the requested length.
 */
package com.dradanex.group.jni;

import android.os.Parcel;
import android.os.Parcelable;

final class AddTaskParamsCreator implements Parcelable.Creator<ShpManager.AddTaskParams> {
    AddTaskParamsCreator() {
    }

    @Override
    public final ShpManager.AddTaskParams createFromParcel(Parcel parcel) {
        return new ShpManager.AddTaskParams(parcel);
    }

    @Override
    public final ShpManager.AddTaskParams[] newArray(int i) {
        return new ShpManager.AddTaskParams[i];
    }
}

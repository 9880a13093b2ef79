/*
 * Rebuilds TaskParcel objects from a Parcel through its Parcel constructor and makes typed arrays
 * of the requested size for the Parcelable framework.
 */
package com.dradanex.holder;

import android.os.Parcel;
import android.os.Parcelable;

final class TaskParcelCreator implements Parcelable.Creator<TaskParcel> {
    @Override
    public TaskParcel createFromParcel(Parcel source) {
        return new TaskParcel(source);
    }

    @Override
    public TaskParcel[] newArray(int size) {
        return new TaskParcel[size];
    }
}

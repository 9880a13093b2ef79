/*
 * Parcelable holder for one subtitle search result. The public constructor copies the file id,
 * language and file name out of an opensub4j SubtitleInfo. writeToParcel writes the three fields,
 * and CREATOR reads them back in the same order.
 */
package tv.danmaku.ijk.media.example.subtitle;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.wtekiela.opensub4j.response.SubtitleInfo;

/**
 * A search result as the dialogs pass it in a Bundle: the id of the subtitle file to download,
 * its language and its file name (opensub4j's SubtitleInfo is not Parcelable).
 */
public final class SubtitleEntry implements Parcelable {

    public final int fileId;

    public final String language;

    public final String fileName;

    public SubtitleEntry(SubtitleInfo info) {
        this(info.getSubtitleFileId(), info.getLanguage(), info.getFileName());
    }

    /**
     * Package-private; it is used by the public constructor and by CREATOR when rebuilding from a
     * Parcel.
     */
    SubtitleEntry(int fileId, String language, String fileName) {
        this.fileId = fileId;
        this.language = language;
        this.fileName = fileName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of the writes (int, then language, then fileName) must match the order of the
        // reads in createFromParcel. Swapping them would swap language and file name.
        dest.writeInt(fileId);
        dest.writeString(language);
        dest.writeString(fileName);
    }

    public static final Creator<SubtitleEntry> CREATOR = new Creator<SubtitleEntry>() {
        @Override
        public SubtitleEntry createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString yields the language
            // and the second the file name.
            return new SubtitleEntry(in.readInt(), in.readString(), in.readString());
        }

        @Override
        public SubtitleEntry[] newArray(int size) {
            return new SubtitleEntry[size];
        }
    };
}

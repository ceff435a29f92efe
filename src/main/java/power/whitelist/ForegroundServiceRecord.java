/*
 * Holds one foreground-service observation (uid, start time and package) and carries it across
 * processes as a Parcelable. Identity is only the pair of package name and uid. Records that
 * differ in activeSince or foreType therefore compare equal and hash alike, so sets and maps
 * collapse repeated observations of the same app.
 */
package power.whitelist;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class ForegroundServiceRecord implements Parcelable {
    /**
     * foreType is neither written to nor read from the parcel, so it comes back as 0 after
     * unparceling.
     */
    public int foreType;
    public int uid;
    public long activeSince;
    public String pkgName;

    public ForegroundServiceRecord() {
    }

    public ForegroundServiceRecord(int uid, long since, String pkgName) {
        this.uid = uid;
        this.activeSince = since;
        this.pkgName = pkgName;
    }

    public static final Creator<ForegroundServiceRecord> CREATOR = new Creator<ForegroundServiceRecord>() {
        @Override
        public ForegroundServiceRecord createFromParcel(Parcel in) {
            // The reads must follow the writeToParcel order exactly: int, then long, then string.
            return new ForegroundServiceRecord(in.readInt(), in.readLong(), in.readString());
        }

        @Override
        public ForegroundServiceRecord[] newArray(int size) {
            return new ForegroundServiceRecord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object params) {
        boolean r = false;
        if (params != null && ForegroundServiceRecord.class == params.getClass()) {
            ForegroundServiceRecord rd = (ForegroundServiceRecord) params;
            r = Objects.equals(pkgName, rd.pkgName) && uid == rd.uid;
        }
        return r;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, pkgName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeLong(activeSince);
        dest.writeString(pkgName);
    }
}

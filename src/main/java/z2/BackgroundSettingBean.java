/*
 * Carries one app's background-run setting, identified by package name plus uid, and passes it
 * between components as a Parcelable. The type field is meant to hold one of the TYPE_ constants,
 * alongside user, customise and activity data plus a label and icon for display. Equality, hashing
 * and getKey all rest on the same two identity fields, so beans for one app match whatever their
 * other values. Writing to and reading from a Parcel must keep one field order.
 */
package z2;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class BackgroundSettingBean implements Parcelable {
    /**
     * The three type values are 0, 1 and 2; since an int field starts at 0, a bean whose type was
     * never set reads as TYPE_SMART.
     */
    public static final int TYPE_ALLOW = 1;
    public static final int TYPE_DISALLOW = 2;
    public static final int TYPE_SMART = 0;
    public static final Creator<BackgroundSettingBean> CREATOR = new Creator<BackgroundSettingBean>() {
        @Override
        public BackgroundSettingBean createFromParcel(Parcel parcel) {
            return new BackgroundSettingBean(parcel);
        }

        @Override
        public BackgroundSettingBean[] newArray(int size) {
            return new BackgroundSettingBean[size];
        }
    };
    private long activeSince;
    private int count;
    private int customizeMode;
    private long customizeTime;
    private int id;
    private Bitmap icon;
    private int lastType;
    private String label;
    private String packageName;
    private String signature;
    private long timestamp;
    private int type;
    private int uid;
    private boolean userAction;

    public BackgroundSettingBean(String packageName, int uid) {
        this.uid = uid;
        this.packageName = packageName;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; lastType has no setter and is
     * filled only here.
     */
    public BackgroundSettingBean(Parcel parcel) {
        this.id = parcel.readInt();
        this.packageName = parcel.readString();
        this.uid = parcel.readInt();
        this.count = parcel.readInt();
        this.type = parcel.readInt();
        this.timestamp = parcel.readLong();
        // userAction travels as a single byte, 1 for true and 0 for false, so any non-zero byte is
        // read back as true.
        this.userAction = parcel.readByte() != 0;
        this.signature = parcel.readString();
        this.customizeMode = parcel.readInt();
        this.customizeTime = parcel.readLong();
        this.label = parcel.readString();
        // The Bitmap class loader is passed so the platform can rebuild the icon; a null icon
        // written by writeParcelable comes back as null.
        this.icon = (Bitmap) parcel.readParcelable(Bitmap.class.getClassLoader());
        this.lastType = parcel.readInt();
        this.activeSince = parcel.readLong();
    }

    public final int getCount() {
        return this.count;
    }

    public final int getCustomizeMode() {
        return this.customizeMode;
    }

    public final long getCustomizeTime() {
        return this.customizeTime;
    }

    public final Bitmap getIcon() {
        return this.icon;
    }

    public final int getId() {
        return this.id;
    }

    /**
     * Builds the identity string from the same two fields equals uses; package "com.example" with
     * uid 10001 gives "com.example,10001", so two equal beans always share a key.
     */
    public final String getKey() {
        return this.packageName + "," + this.uid;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getSignature() {
        return this.signature;
    }

    public final int getType() {
        return this.type;
    }

    public final int getUid() {
        return this.uid;
    }

    public final boolean isUserAction() {
        return this.userAction;
    }

    public final long getActiveSince() {
        return this.activeSince;
    }

    public final void setActiveSince(long activeSince) {
        this.activeSince = activeSince;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setCustomizeMode(int customizeMode) {
        this.customizeMode = customizeMode;
    }

    public final void setCustomizeTime(long customizeTime) {
        this.customizeTime = customizeTime;
    }

    public final void setIcon(Bitmap bitmap) {
        this.icon = bitmap;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final void setSignature(String signature) {
        this.signature = signature;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setUid(int uid) {
        this.uid = uid;
    }

    public final void setUserAction(boolean userAction) {
        this.userAction = userAction;
    }

    /**
     * Matches on package name and uid only, ignoring type, count and every other setting, so a
     * changed bean still equals its older copy; Objects.equals lets a null package name match
     * another null.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == null || BackgroundSettingBean.class != obj.getClass()) {
            return false;
        }
        BackgroundSettingBean other = (BackgroundSettingBean) obj;
        return Objects.equals(this.packageName, other.packageName) && this.uid == other.uid;
    }

    /**
     * Hashes the same two fields equals compares, keeping hash-based sets and maps consistent with
     * equality.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(this.packageName, this.uid);
    }

    /**
     * signature, userAction, lastType and icon are left out of this text.
     */
    @Override
    public final String toString() {
        return "BackgroundSettingBean{id=" + this.id + ", packageName='" + this.packageName + "', uid=" + this.uid + ", count=" + this.count + ", type=" + this.type + ", timestamp=" + this.timestamp + ", label='" + this.label + "', customizeMode=" + this.customizeMode + ", customizeTime=" + this.customizeTime + ", activeSince=" + this.activeSince + "}";
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format: the Parcel constructor reads id, name, uid, count,
     * type, timestamp, userAction, signature, customize data, label, icon, lastType, activeSince
     * in this same sequence.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.id);
        parcel.writeString(this.packageName);
        parcel.writeInt(this.uid);
        parcel.writeInt(this.count);
        parcel.writeInt(this.type);
        parcel.writeLong(this.timestamp);
        parcel.writeByte(this.userAction ? (byte) 1 : (byte) 0);
        parcel.writeString(this.signature);
        parcel.writeInt(this.customizeMode);
        parcel.writeLong(this.customizeTime);
        parcel.writeString(this.label);
        parcel.writeParcelable(this.icon, flags);
        parcel.writeInt(this.lastType);
        parcel.writeLong(this.activeSince);
    }

    /**
     * Leaves every field at its default: null strings and icon, zero numbers, and false
     * userAction.
     */
    public BackgroundSettingBean() {
    }
}

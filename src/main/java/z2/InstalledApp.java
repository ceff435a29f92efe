/*
 * Describes one installed app for listing: its application info, label, icon, type, usage counters
 * and times. Sorting orders apps by label through a collator for the Chinese locale, while
 * equality and hashing use package name and uid.
 */
package z2;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;

import java.text.Collator;
import java.util.Locale;
import java.util.Objects;

public final class InstalledApp implements Comparable<Object> {
    /**
     * One shared collator for every comparison, so label order follows Chinese-locale collation
     * rules rather than raw character codes.
     */
    public static final Collator collator = Collator.getInstance(Locale.CHINA);
    public ApplicationInfo appInfo;
    public int appType;
    public double consume;
    public int count;
    public boolean enabled;
    public long firstTime;
    public Bitmap icon;
    public String label;
    public long lastTime;
    public String packageName;
    public int uid;

    /**
     * Null labels sort first: both null gives 0, only the other null gives 1, only this one null
     * gives -1, and a null argument also gives -1; two labels go to the collator. Any object that
     * is not an InstalledApp fails the cast.
     */
    @Override
    public final int compareTo(Object obj) {
        InstalledApp installedApp = (InstalledApp) obj;
        String otherLabel;
        if (installedApp != null) {
            String ownLabel = this.label;
            if (ownLabel == null && installedApp.label == null) {
                return 0;
            }
            if (ownLabel != null) {
                otherLabel = installedApp.label;
                if (otherLabel == null) {
                    return 1;
                }
                return collator.compare(ownLabel, otherLabel);
            }
        }
        return -1;
    }

    /**
     * Two entries are equal when package name and boxed uid match, whatever their labels, so sort
     * order and equality can disagree.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || InstalledApp.class != obj.getClass()) {
            return false;
        }
        InstalledApp installedApp = (InstalledApp) obj;
        return Objects.equals(this.packageName, installedApp.packageName) && Integer.valueOf(this.uid).equals(Integer.valueOf(installedApp.uid));
    }

    @Override
    public final int hashCode() {
        return Objects.hash(new Object[]{this.packageName, Integer.valueOf(this.uid)});
    }
}

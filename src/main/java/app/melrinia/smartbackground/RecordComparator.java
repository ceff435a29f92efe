/*
 * Orders records, views or int arrays, with the id choosing the key and the direction. Most ids
 * sort AppBatteryUsage by consume from largest to smallest, and id 7 sorts it smallest first. Ids
 * 2, 3, 9 and 12 sort BatteryHistoryTable by ascending record time. The remaining ids use natural
 * order, view top, first array element or Z elevation.
 */
package app.melrinia.smartbackground;

import android.view.View;

import androidx.core.view.ViewCompat;

import com.motorola.mya.performance.database.BatteryHistoryTable;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import z2.AppBatteryUsage;


/**
 * 函数式接口Comparator的实现
 */
public final class RecordComparator implements Comparator {
    public final int id;

    public RecordComparator(int i) {
        this.id = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.id) {
            case 0:
                // Swapping the arguments reverses the order: consumes 10 and 4 compare as 4
                // against 10 and give a negative result, so 10 sorts first.
                return ComparisonsKt.compareValues(((AppBatteryUsage) obj2).consume, ((AppBatteryUsage) obj).consume);
            case 1:
                return ComparisonsKt.compareValues(((AppBatteryUsage) obj2).consume, ((AppBatteryUsage) obj).consume);
            case 2:
                // The arguments stay in natural order, so earlier record times come first.
                return ComparisonsKt.compareValues(((BatteryHistoryTable) obj).getRecordTime(), ((BatteryHistoryTable) obj2).getRecordTime());
            case 3:
                return ComparisonsKt.compareValues(((BatteryHistoryTable) obj).getRecordTime(), ((BatteryHistoryTable) obj2).getRecordTime());
            case 4:
                return ComparisonsKt.compareValues(((AppBatteryUsage) obj2).consume, ((AppBatteryUsage) obj).consume);
            case 5:
                return ComparisonsKt.compareValues(((AppBatteryUsage) obj2).consume, ((AppBatteryUsage) obj).consume);
            case 6:
                return ComparisonsKt.compareValues(((AppBatteryUsage) obj2).consume, ((AppBatteryUsage) obj).consume);
            case 7:
                // Unlike the other consume cases, the arguments keep their order, so smaller
                // consume comes first.
                return ComparisonsKt.compareValues(((AppBatteryUsage) obj).consume, ((AppBatteryUsage) obj2).consume);
            case 8:
                return ComparisonsKt.compareValues(((AppBatteryUsage) obj2).consume, ((AppBatteryUsage) obj).consume);
            case 9:
                return ComparisonsKt.compareValues(((BatteryHistoryTable) obj).getRecordTime(), ((BatteryHistoryTable) obj2).getRecordTime());
            case 10:
                return ComparisonsKt.compareValues(((AppBatteryUsage) obj2).consume, ((AppBatteryUsage) obj).consume);
            case 11:
                return ComparisonsKt.compareValues(((AppBatteryUsage) obj2).consume, ((AppBatteryUsage) obj).consume);
            case 12:
                return ComparisonsKt.compareValues(((BatteryHistoryTable) obj).getRecordTime(), ((BatteryHistoryTable) obj2).getRecordTime());
            case 13:
                // Both elements must implement Comparable, and their own compareTo decides the
                // order.
                return ((Comparable) obj).compareTo((Comparable) obj2);
            case 16:
                // Tops 40 and 100 give -60, so the view nearer the top sorts first.
                return ((View) obj).getTop() - ((View) obj2).getTop();
            case 17:
                // Only index 0 is compared, so arrays [2, 9] and [5, 1] give -3.
                return ((int[]) obj)[0] - ((int[]) obj2)[0];
            default:
                // Views with the higher Z come first.
                float z = ViewCompat.getZ((View) obj);
                float otherZ = ViewCompat.getZ((View) obj2);
                if (z > otherZ) {
                    return -1;
                }
                // Equal Z values return 0, so those views count as equal.
                return z < otherZ ? 1 : 0;
        }
    }
}

package app.melrinia.smartbackground;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.mya.performance.database.BatteryHistoryTable;

import indexed.IndexedEntry;

import java.util.Comparator;
import java.util.WeakHashMap;

import kotlin.comparisons.ComparisonsKt;

import ranked.RankedEntry;

import recycler.RecyclerTask;

import z2.AppBatteryUsage;

import views.ViewHelper;
import views.ViewTagStore;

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
        // The id selects the ordering. Each case casts both arguments to its own type.
        switch (this.id) {
            case 0:
                // The arguments are swapped, so this sorts by descending consume: 5 comes before
                // 3. compareValues treats null as smallest, so nulls go last here.
                return ComparisonsKt.compareValues(((AppBatteryUsage) obj2).consume, ((AppBatteryUsage) obj).consume);
            case 1:
                return ComparisonsKt.compareValues(((AppBatteryUsage) obj2).consume, ((AppBatteryUsage) obj).consume);
            case 2:
                // Sorts by ascending record time, with a null time first.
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
                // Unlike the other consume cases, this one sorts ascending.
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
                // Uses natural ordering, so both values must be comparable with each other.
                return ((Comparable) obj).compareTo((Comparable) obj2);
            case 14:
                // Tasks without a RecyclerView go last, then immediate ones first,
                // then by descending velocity and ascending distance.
                RecyclerTask task = (RecyclerTask) obj;
                RecyclerTask otherTask = (RecyclerTask) obj2;
                RecyclerView recyclerView = task.recyclerView;
                if ((recyclerView == null) != (otherTask.recyclerView == null)) {
                    return recyclerView == null ? 1 : -1;
                }
                boolean immediate = task.immediate;
                if (immediate != otherTask.immediate) {
                    return immediate ? -1 : 1;
                }
                // otherTask minus task gives descending velocity. With velocities 10 and 4,
                // comparing the 4 task to the 10 task yields 6, so the 10 task sorts first.
                int i = otherTask.velocity - task.velocity;
                if (i != 0) {
                    return i;
                }
                // Equal velocity falls back to the shorter distance first.
                return task.distance - otherTask.distance;
            case 15:
                IndexedEntry entry = (IndexedEntry) obj;
                IndexedEntry otherEntry = (IndexedEntry) obj2;
                return entry.index - otherEntry.index;
            case 16:
                return ((View) obj).getTop() - ((View) obj2).getTop();
            case 17:
                // Orders by the first element only, so every array needs at least one entry.
                return ((int[]) obj)[0] - ((int[]) obj2)[0];
            case 18:
                RankedEntry rankedEntry = (RankedEntry) obj;
                RankedEntry otherRankedEntry = (RankedEntry) obj2;
                return rankedEntry.rank - otherRankedEntry.rank;
            default:
                // Views with the higher Z come first.
                WeakHashMap map = ViewTagStore.map;
                float z = ViewHelper.getZ((View) obj);
                float otherZ = ViewHelper.getZ((View) obj2);
                if (z > otherZ) {
                    return -1;
                }
                // Equal Z returns 0. So does NaN on either side, because both comparisons are
                // false.
                return z < otherZ ? 1 : 0;
        }
    }
}

/*
 * Consumer whose kind picks one of three jobs, with target and extra typed to match. Kind 0 draws
 * a ChartNode on a Canvas through a drawer cached per node type on the ChartView. Kind 1 turns a
 * cumulative ForegroundDrainTable snapshot into per-interval figures by diffing it against the
 * previous record, taken from the saver's bgUsageMap or else from the repository, and appends the
 * result to a list. Other kinds copy a SearchIndexRow into a MatrixCursor row.
 */
package chart.nodes;

import android.database.MatrixCursor;
import android.graphics.Canvas;
import android.provider.SearchIndexablesContract;

import app.battery.trace.FgsDrainSaver;
import com.motorola.melrinia.widget.chart.ChartView;
import com.motorola.mya.performance.database.BatteryInfoRepository;
import com.motorola.mya.performance.database.ForegroundDrainTable;
import search.SearchIndexRow;
import app.melrinia.time.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

public final class TaskConsumer implements Consumer {

    public final Object target;
    public final Object extra;
    public final int kind;

    public TaskConsumer(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public void accept(Object object) {
        switch (this.kind) {
            case 0:
                final ChartNode node = (ChartNode) object;
                onDraw(ChartView.NONE, node, (ChartView) this.target, (Canvas) this.extra);
                break;
            case 1:
                ForegroundDrainTable tempTable = (ForegroundDrainTable) object;
                FgsDrainSaver instance = (FgsDrainSaver) this.target;
                // The in-memory map is checked first. The repository is queried only when the map
                // has no entry for the package.
                ForegroundDrainTable preTable = (ForegroundDrainTable) instance.bgUsageMap.get(tempTable.getPackageName());
                if (preTable == null) {
                    preTable = BatteryInfoRepository.getInstance().getLastRecord(tempTable.getPackageName());
                }
                if (preTable != null) {
                    ForegroundDrainTable table = new ForegroundDrainTable();
                    table.setPackageName(tempTable.getPackageName());
                    table.setRecordRealTime(tempTable.getRecordRealTime());
                    // A drop in cumulative duration is treated as a counter reset, and the delta
                    // falls back to the smaller of the real time elapsed since the previous record
                    // and the new total. Previous 9000, current 2000 and elapsed 600000 give 2000;
                    // previous 5000 and current 8000 give 3000.
                    if (tempTable.getDurationTotal() > preTable.getDurationTotal()) {
                        table.setDuration(tempTable.getDurationTotal() - preTable.getDurationTotal());
                    } else {
                        table.setDuration(Math.min(tempTable.getRecordRealTime() - preTable.getRecordRealTime(), tempTable.getDurationTotal()));
                    }

                    // Drain values follow the same rule, except that after a drop the whole
                    // current total counts as the interval's drain.
                    if (tempTable.getTotalFgsDrain() > preTable.getTotalFgsDrain()) {
                        table.setFgsDrain(tempTable.getTotalFgsDrain() - preTable.getTotalFgsDrain());
                    } else {
                        table.setFgsDrain(tempTable.getTotalFgsDrain());
                    }

                    if (tempTable.getTotalBgDrain() > preTable.getTotalBgDrain()) {
                        table.setBgDrain(tempTable.getTotalBgDrain() - preTable.getTotalBgDrain());
                    } else {
                        table.setBgDrain(tempTable.getTotalBgDrain());
                    }

                    // Cumulative totals are carried over unchanged, so this row can serve as the
                    // baseline for the next diff.
                    table.setTotalFgsDrain(tempTable.getTotalFgsDrain());
                    table.setTotalBgDrain(tempTable.getTotalBgDrain());
                    table.setUid(tempTable.getUid());
                    table.setDurationTotal(tempTable.getDurationTotal());
                    table.setRecordTime(TimeUtils.toRecordTime(table.getRecordRealTime()));
                    // Wake-lock time is the difference, clamped at zero if the counter went down.
                    table.setWakeLockTime(Math.max(tempTable.getWakeLockTime() - preTable.getWakeLockTime(), 0));
                    FgsDrainSaver.LOG.info("computeHourly " + table.getPackageName() + "pre duration " + preTable.getDuration() + " current duration " + table.getDuration());
                    ((List) this.extra).add(table);
                } else {
                    // With no baseline, the incoming snapshot itself is changed and added, with
                    // its duration capped at 3600000.
                    tempTable.setDuration(Math.min(3600000, tempTable.getDurationTotal()));
                    ((List) this.extra).add(tempTable);
                }
                break;
            default:
                final SearchIndexRow row = (SearchIndexRow) object;
                // each value sits at its column position in INDEXABLES_RAW_COLUMNS
                Object[] columns = new Object[SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.length];
                // Column 0 is left null. The array length comes from the contract, so addRow
                // receives exactly one value per column.
                columns[1] = row.title;
                columns[2] = null;
                columns[3] = null;
                columns[4] = null;
                columns[5] = row.keywords;
                columns[6] = row.screenTitle;
                columns[7] = row.className;
                columns[8] = row.iconResId;
                columns[9] = row.intentAction;
                columns[10] = row.intentTargetPackage;
                columns[11] = row.intentTargetClass;
                columns[12] = row.key;
                columns[13] = row.userId;
                ((MatrixCursor) this.extra).addRow(columns);
                break;
        }
    }

    private void onDraw(int index, ChartNode node, ChartView view, Canvas canvas) {
        final int type = node.type;
        // The drawer cache lives on the view and is created on the first draw.
        if (view.nodeIndex == null) {
            view.nodeIndex = new HashMap<>();
        }

        // Drawers are keyed by node type. Types 1 and 2 therefore get separate LabelNodeDrawer
        // instances, and types 4 and 5 get separate GridNodeDrawer(1) instances.
        NodeDrawer drawer = (NodeDrawer) view.nodeIndex.get(type);
        if (drawer == null) {
            switch (type) {
                case 0:
                    drawer = new GridNodeDrawer(0);
                    break;
                case 1:
                case 2:
                    drawer = new LabelNodeDrawer();
                    break;
                case 3:
                    drawer = new BarNodeDrawer();
                    break;
                case 4:
                    drawer = new GridNodeDrawer(1);
                    break;
                case 5:
                    drawer = new GridNodeDrawer(1);
                    break;
                default:
                    // Unknown types still get a cached drawer, which only logs a warning on init
                    // and on each draw.
                    drawer = new UnsupportedNodeDrawer(type);
                    break;
            }
            // init runs once per type, before that type's first draw. Drawing without it would use
            // null paints.
            drawer.init(view.getContext());
            view.nodeIndex.put(type, drawer);
        }

        drawer.draw(node, view, canvas);
    }
}

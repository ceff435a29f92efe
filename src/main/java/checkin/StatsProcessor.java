/*
 * Sums each package's battery usage rows from the last seven days into one row, then works out
 * each drain kind's share of the combined drain of all packages. The rows are sorted with the
 * supplied comparator and appended to the caller's list as one check-in entry each. The sums map
 * keeps first-seen order, and ArrayList.sort is stable, so rows the comparator ranks equal stay in
 * query order.
 */
package checkin;

import com.motorola.mya.performance.database.BatteryInfoRepository;
import com.motorola.mya.performance.database.BatteryUsageTable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Weekly stats: the last 7 days of BatteryUsageTable summed per package, each percent being the
 * share of all apps' consumption, sorted by comparator; one entry "app<rank>" per package.
 */
public final class StatsProcessor implements CheckInProcessor {
    /**
     * Decides the rank order, and so which package gets which entry key.
     */
    public Comparator comparator;

    @Override
    public List process(List entries) {
        long now = System.currentTimeMillis();
        // The window covers the 7 × 86,400,000 = 604,800,000 ms before the moment of the call.
        List<BatteryUsageTable> rows = BatteryInfoRepository.getInstance().queryBatteryUsage(now - TimeUnit.DAYS.toMillis(7), now);
        LinkedHashMap<String, BatteryUsageTable> sums = new LinkedHashMap<>();
        double total = 0;
        for (BatteryUsageTable row : rows) {
            BatteryUsageTable sum = sums.get(row.getPackageName());
            if (sum == null) {
                sum = new BatteryUsageTable();
                sum.setPackageName(row.getPackageName());
                sum.setUid(row.getUid());
                sum.setSystemApp(row.isSystemApp());
                sums.put(row.getPackageName(), sum);
            }
            sum.setFgDrain(sum.getFgDrain() + row.getFgDrain());
            sum.setFgsDrain(sum.getFgsDrain() + row.getFgsDrain());
            sum.setBgDrain(sum.getBgDrain() + row.getBgDrain());
            sum.setCacheDrain(sum.getCacheDrain() + row.getCacheDrain());
            // total gathers all four drains of every row, so each percent below is a share of the
            // grand total rather than of the package's own drain.
            total += row.getFgDrain() + row.getFgsDrain() + row.getBgDrain() + row.getCacheDrain();
        }
        ArrayList<BatteryUsageTable> tables = new ArrayList<>(sums.values());
        for (BatteryUsageTable table : tables) {
            table.setConsumePower(table.getFgDrain() + table.getFgsDrain() + table.getBgDrain() + table.getCacheDrain());
            // With no rows, or all drains zero, the percents stay unset, so nothing is divided by
            // zero. For example, A with fg 30 and B with fg 10 and bg 10 give a total of 50, so
            // A's fg is 60, B's fg is 20 and B's bg is 20.
            if (total > 0) {
                table.setFgPercent(table.getFgDrain() * 100 / total);
                table.setFgsPercent(table.getFgsDrain() * 100 / total);
                table.setBgPercent(table.getBgDrain() * 100 / total);
                table.setCachePercent(table.getCacheDrain() * 100 / total);
            }
        }
        tables.sort(comparator);
        for (int i = 0; i < tables.size(); i++) {
            // Keys start at app0 for the first sorted row, so the rank is zero-based.
            entries.add(new CheckInEntry("app" + i, tables.get(i).getCheckInData()));
        }
        // The same list that was passed in is returned, with the new entries at its end.
        return entries;
    }
}

/*
 * Reduces two table rows to the one with the larger id. With id 0 it works on BatteryHistoryTable
 * rows, and with any other id on BatteryUsageTable rows.
 */
package app.melrinia.smartbackground;

import com.motorola.mya.performance.database.BatteryHistoryTable;
import com.motorola.mya.performance.database.BatteryUsageTable;

import java.util.function.BinaryOperator;

/**
 * 函数式接口BinaryOperator的实现
 */
public final class MaxIdOperator implements BinaryOperator {
    public final int id;

    public MaxIdOperator(int i) {
        this.id = i;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object obj, Object obj2) {
        // Arguments of the wrong type for the chosen case throw ClassCastException.
        switch (this.id) {
            case 0: {
                BatteryHistoryTable table = (BatteryHistoryTable) obj;
                BatteryHistoryTable otherTable = (BatteryHistoryTable) obj2;
                // On a tie the second argument wins, so ids 5 and 5 return otherTable, while ids 7
                // and 3 return table.
                return table.getId() <= otherTable.getId() ? otherTable : table;
            }
            default: {
                BatteryUsageTable table = (BatteryUsageTable) obj;
                BatteryUsageTable otherTable = (BatteryUsageTable) obj2;
                return table.getId() <= otherTable.getId() ? otherTable : table;
            }
        }
    }
}

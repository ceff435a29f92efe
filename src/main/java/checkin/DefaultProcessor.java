package checkin;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes on the entries that have a name and a value.
 */
public final class DefaultProcessor implements CheckInProcessor {
    @Override
    public List process(List entries) {
        ArrayList<CheckInEntry> result = new ArrayList<>();
        for (CheckInEntry entry : (List<CheckInEntry>) entries) {
            if (!TextUtils.isEmpty(entry.name) && !TextUtils.isEmpty(entry.value)) {
                result.add(entry);
            }
        }
        return result;
    }
}

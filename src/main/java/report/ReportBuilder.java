package report;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The values behind one smart-background record (record_values), as a JSON object string.
 */
public final class ReportBuilder {
    public final JSONObject values = new JSONObject();

    public ReportBuilder put(String key, String value) {
        try {
            values.put(key, value);
        } catch (JSONException e) {
            // a null key only
        }
        return this;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}

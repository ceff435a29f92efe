/*
 * Value object pairing a user agent with the dates it was used, compared and hashed on both
 * fields.
 */
package heartbeat;

import java.util.ArrayList;
import java.util.List;

public final class HeartBeatResult {

    public final String userAgent;

    public final List<String> usedDates;

    public HeartBeatResult(String userAgent, ArrayList<String> usedDates) {
        if (userAgent == null) {
            throw new NullPointerException("Null userAgent");
        }

        this.userAgent = userAgent;
        // usedDates is stored as given, neither copied nor null-checked, while equals and hashCode
        // dereference it.
        this.usedDates = usedDates;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof HeartBeatResult)) {
            return false;
        } else {
            HeartBeatResult that = (HeartBeatResult) o;
            return this.userAgent.equals(that.userAgent) && this.usedDates.equals(that.usedDates);
        }
    }

    @Override
    public int hashCode() {
        int h = 1;
        // The long multiplier makes each product a long, and the compound assignment narrows it
        // back to int, so overflow wraps.
        h *= 1000003L;
        h ^= this.userAgent.hashCode();
        h *= 1000003L;
        h ^= this.usedDates.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "HeartBeatResult{userAgent=" + this.userAgent + ", usedDates=" + this.usedDates + "}";
    }
}

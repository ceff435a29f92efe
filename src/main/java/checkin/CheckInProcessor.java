package checkin;

import java.util.List;

/**
 * One step of building a check-in event: takes the entries so far and returns the entries to pass on.
 */
public interface CheckInProcessor {
    List process(List entries);
}
